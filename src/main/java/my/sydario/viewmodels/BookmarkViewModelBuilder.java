/*
 * Declares the chainable setters of the bookmark model. Each returns the builder, so calls can be
 * strung together. BookmarkViewModel_ supplies them by storing the value and returning itself.
 */
package my.sydario.viewmodels;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * A builder interface for generating {@link BookmarkViewModel_}.
 */
public interface BookmarkViewModelBuilder {
  /**
   * Six id forms accept longs, strings or numbers, and Epoxy turns each into the model's id.
   */
  BookmarkViewModelBuilder id(long id);

  BookmarkViewModelBuilder id(long id1, long id2);

  BookmarkViewModelBuilder id(CharSequence key);

  BookmarkViewModelBuilder id(CharSequence key, long id);

  BookmarkViewModelBuilder id(CharSequence key, CharSequence... otherKeys);

  BookmarkViewModelBuilder id(Number... ids);

  BookmarkViewModelBuilder layout(int res);

  /**
   * Listeners receive BookmarkViewModel_ and its ViewHolder, so they can read the bound model
   * directly.
   */
  BookmarkViewModelBuilder onBind(OnModelBoundListener<BookmarkViewModel_, BookmarkViewModel.ViewHolder> listener);

  BookmarkViewModelBuilder onUnbind(OnModelUnboundListener<BookmarkViewModel_, BookmarkViewModel.ViewHolder> listener);

  BookmarkViewModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<BookmarkViewModel_, BookmarkViewModel.ViewHolder> listener);

  BookmarkViewModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<BookmarkViewModel_, BookmarkViewModel.ViewHolder> listener);

  /**
   * Lets the model span a custom number of grid columns.
   */
  BookmarkViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback callback);
}
