/*
 * Declares the chainable setters used to configure a search-verse list model before it is added to
 * an Epoxy controller. Each method returns the builder so calls can be chained, and
 * SearchVerseViewModel_ implements it by returning itself with its own type. count is the one
 * setting beyond the shared id, layout, span and listener options.
 */
package my.sydario.viewmodels;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * Builder interface for {@link SearchVerseViewModel_}.
 */
public interface SearchVerseViewModelBuilder {
  /**
   * The six overloads set the same model id from different keys: numbers, text, or a text key
   * paired with a number.
   */
  SearchVerseViewModelBuilder id(long id);

  SearchVerseViewModelBuilder id(CharSequence id);

  SearchVerseViewModelBuilder id(Number... ids);

  SearchVerseViewModelBuilder id(long id1, long id2);

  SearchVerseViewModelBuilder id(CharSequence id1, CharSequence... idN);

  SearchVerseViewModelBuilder id(CharSequence key, long value);

  /**
   * @param layoutRes Layout resource id to be inflated for the model.
   */
  SearchVerseViewModelBuilder layout(int layoutRes);

  SearchVerseViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

  /**
   * Passing null removes a callback, since the implementation only calls listeners that are set.
   */
  SearchVerseViewModelBuilder onBind(
      OnModelBoundListener<SearchVerseViewModel_, SearchVerseViewModel.ViewHolder> onModelBoundListener);

  SearchVerseViewModelBuilder onUnbind(
      OnModelUnboundListener<SearchVerseViewModel_, SearchVerseViewModel.ViewHolder> onModelUnboundListener);

  SearchVerseViewModelBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<SearchVerseViewModel_, SearchVerseViewModel.ViewHolder> onModelVisibilityStateChangedListener);

  SearchVerseViewModelBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<SearchVerseViewModel_, SearchVerseViewModel.ViewHolder> onModelVisibilityChangedListener);

  /**
   * Stored through the parent's setCount; reset brings it back to 0.
   */
  SearchVerseViewModelBuilder count(int count);
}
