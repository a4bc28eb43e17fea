/*
 * Describes the chainable configuration for an Epoxy list model whose holder is
 * AutoSpinnerViewModel.SpinnerViewHolder. Every method returns this builder, so identity, layout,
 * bind, unbind, visibility and span-size settings combine in one expression. Unlike the add-photo
 * builder, it offers no content or click setters.
 */
package my.sydario.viewmodels;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface AutoSpinnerViewModelBuilder {
    /**
     * The id overloads take numbers, strings or a mix of both, so a caller can build the model's
     * identity from whatever keys it already has.
     */
    AutoSpinnerViewModelBuilder id(long id);

    AutoSpinnerViewModelBuilder id(long id, long id2);

    AutoSpinnerViewModelBuilder id(CharSequence key);

    AutoSpinnerViewModelBuilder id(CharSequence key, long id);

    AutoSpinnerViewModelBuilder id(CharSequence key, CharSequence... otherKeys);

    AutoSpinnerViewModelBuilder id(Number... ids);

    AutoSpinnerViewModelBuilder layout(int layoutRes);

    AutoSpinnerViewModelBuilder onBind(OnModelBoundListener<AutoSpinnerViewModel_, AutoSpinnerViewModel.SpinnerViewHolder> listener);

    AutoSpinnerViewModelBuilder onUnbind(OnModelUnboundListener<AutoSpinnerViewModel_, AutoSpinnerViewModel.SpinnerViewHolder> listener);

    AutoSpinnerViewModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<AutoSpinnerViewModel_, AutoSpinnerViewModel.SpinnerViewHolder> listener);

    AutoSpinnerViewModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<AutoSpinnerViewModel_, AutoSpinnerViewModel.SpinnerViewHolder> listener);

    AutoSpinnerViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
