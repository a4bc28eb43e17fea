/*
 * Declares the chainable setters that HafizActivityViewModel_ implements, and each one returns the
 * builder so calls chain. Ids may be given as longs, keys or numbers, and Epoxy reduces them to
 * one long id. The four listener setters take callbacks typed to HafizActivityViewModel_ and its
 * ViewHolder, so a callback gets the concrete model and holder without casting. spanSizeOverride
 * lets a grid choose the row's width.
 */
package my.sydario.viewmodels;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * A builder interface for generating {@link HafizActivityViewModel_}.
 */
public interface HafizActivityViewModelBuilder {
  HafizActivityViewModelBuilder id(long id);

  HafizActivityViewModelBuilder id(long id1, long id2);

  HafizActivityViewModelBuilder id(CharSequence key);

  HafizActivityViewModelBuilder id(CharSequence key, long id);

  HafizActivityViewModelBuilder id(CharSequence key, CharSequence... otherKeys);

  HafizActivityViewModelBuilder id(Number... ids);

  HafizActivityViewModelBuilder layout(int res);

  HafizActivityViewModelBuilder onBind(OnModelBoundListener<HafizActivityViewModel_, HafizActivityViewModel.ViewHolder> listener);

  HafizActivityViewModelBuilder onUnbind(OnModelUnboundListener<HafizActivityViewModel_, HafizActivityViewModel.ViewHolder> listener);

  HafizActivityViewModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<HafizActivityViewModel_, HafizActivityViewModel.ViewHolder> listener);

  HafizActivityViewModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<HafizActivityViewModel_, HafizActivityViewModel.ViewHolder> listener);

  HafizActivityViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback callback);
}
