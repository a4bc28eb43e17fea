/*
 * Declares the chaining calls for configuring a SearchHeaderViewModel_, each returning the builder
 * so they can be strung together. Listeners are typed to SearchHeaderViewModel_ with its
 * EmptyDataViewHolder, and no content setter is declared, so a header set up through this
 * interface carries only its key, layout, span and listener settings.
 */
package my.sydario.viewmodels;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * A builder interface for generating {@link SearchHeaderViewModel_}.
 */
public interface SearchHeaderViewModelBuilder {
  /**
   * Six id overloads offer different ways to form the key; a key that stays the same across builds
   * lets diffing match the same header each time.
   */
  SearchHeaderViewModelBuilder id(long id);

  SearchHeaderViewModelBuilder id(long id1, long id2);

  SearchHeaderViewModelBuilder id(CharSequence key);

  SearchHeaderViewModelBuilder id(CharSequence key, long id);

  SearchHeaderViewModelBuilder id(CharSequence key, CharSequence... otherKeys);

  SearchHeaderViewModelBuilder id(Number... ids);

  SearchHeaderViewModelBuilder layout(int res);

  /**
   * The type parameters name EmptyDataViewHolder, so every callback receives that holder class.
   */
  SearchHeaderViewModelBuilder onBind(OnModelBoundListener<SearchHeaderViewModel_, SearchHeaderViewModel.EmptyDataViewHolder> listener);

  SearchHeaderViewModelBuilder onUnbind(OnModelUnboundListener<SearchHeaderViewModel_, SearchHeaderViewModel.EmptyDataViewHolder> listener);

  SearchHeaderViewModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<SearchHeaderViewModel_, SearchHeaderViewModel.EmptyDataViewHolder> listener);

  SearchHeaderViewModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<SearchHeaderViewModel_, SearchHeaderViewModel.EmptyDataViewHolder> listener);

  SearchHeaderViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback callback);
}
