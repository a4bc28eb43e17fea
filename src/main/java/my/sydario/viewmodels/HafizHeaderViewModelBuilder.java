/*
 * Declares the chainable setters that HafizHeaderViewModel_ implements, each returning the
 * builder. The six id overloads take longs, keys or numbers that Epoxy reduces to one long id. The
 * listener setters are typed to HafizHeaderViewModel_ and its ViewHolder. It has no click-listener
 * or index setter, unlike the photo-editing builder.
 */
package my.sydario.viewmodels;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * A builder interface for generating {@link HafizHeaderViewModel_}.
 */
public interface HafizHeaderViewModelBuilder {
  HafizHeaderViewModelBuilder id(long id);

  HafizHeaderViewModelBuilder id(long id1, long id2);

  HafizHeaderViewModelBuilder id(CharSequence key);

  HafizHeaderViewModelBuilder id(CharSequence key, long id);

  HafizHeaderViewModelBuilder id(CharSequence key, CharSequence... otherKeys);

  HafizHeaderViewModelBuilder id(Number... ids);

  HafizHeaderViewModelBuilder layout(int res);

  HafizHeaderViewModelBuilder onBind(OnModelBoundListener<HafizHeaderViewModel_, HafizHeaderViewModel.ViewHolder> listener);

  HafizHeaderViewModelBuilder onUnbind(OnModelUnboundListener<HafizHeaderViewModel_, HafizHeaderViewModel.ViewHolder> listener);

  HafizHeaderViewModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<HafizHeaderViewModel_, HafizHeaderViewModel.ViewHolder> listener);

  HafizHeaderViewModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<HafizHeaderViewModel_, HafizHeaderViewModel.ViewHolder> listener);

  HafizHeaderViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback callback);
}
