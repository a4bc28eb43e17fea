/*
 * Describes a chainable setup for an Epoxy list model that has a button which can be shown or
 * hidden. Every method returns this same builder, so a caller can set the button, click handling,
 * identity, layout, lifecycle listeners and span size in one expression. The listener parameters
 * are typed to AddPhotoViewModel_ and AddPhotoViewModel.ViewHolder, so callbacks receive those
 * concrete types without casting.
 */
package my.sydario.viewmodels;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface AddPhotoViewModelBuilder {
    AddPhotoViewModelBuilder showButton(boolean show);

    /**
     * There are two click overloads. This one hands the callback the model and its holder, while
     * the View.OnClickListener form below receives only the clicked view.
     */
    AddPhotoViewModelBuilder clickListener(OnModelClickListener<AddPhotoViewModel_, AddPhotoViewModel.ViewHolder> clickListener);

    AddPhotoViewModelBuilder clickListener(View.OnClickListener clickListener);

    AddPhotoViewModelBuilder id(long id);

    AddPhotoViewModelBuilder id(long id, long id2);

    AddPhotoViewModelBuilder id(CharSequence key);

    AddPhotoViewModelBuilder id(CharSequence key, long id);

    AddPhotoViewModelBuilder id(CharSequence key, CharSequence... otherKeys);

    AddPhotoViewModelBuilder id(Number... ids);

    AddPhotoViewModelBuilder layout(int layoutRes);

    AddPhotoViewModelBuilder onBind(OnModelBoundListener<AddPhotoViewModel_, AddPhotoViewModel.ViewHolder> listener);

    AddPhotoViewModelBuilder onUnbind(OnModelUnboundListener<AddPhotoViewModel_, AddPhotoViewModel.ViewHolder> listener);

    AddPhotoViewModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<AddPhotoViewModel_, AddPhotoViewModel.ViewHolder> listener);

    AddPhotoViewModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<AddPhotoViewModel_, AddPhotoViewModel.ViewHolder> listener);

    AddPhotoViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
