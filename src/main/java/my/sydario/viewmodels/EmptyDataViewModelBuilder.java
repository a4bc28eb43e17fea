/*
 * Declares the chain of setters that EmptyDataViewModel_ implements, each returning the builder so
 * further calls follow in one expression.
 */
package my.sydario.viewmodels;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * A Builder interface to ease constructing models in a chain.
 */
public interface EmptyDataViewModelBuilder {
    /**
     * Callbacks are typed with the concrete EmptyDataViewModel_ and its EmptyDataViewHolder, so a
     * listener gets the model and holder without casting.
     */
    EmptyDataViewModelBuilder onBind(
            OnModelBoundListener<EmptyDataViewModel_, EmptyDataViewModel.EmptyDataViewHolder> listener);

    EmptyDataViewModelBuilder onUnbind(
            OnModelUnboundListener<EmptyDataViewModel_, EmptyDataViewModel.EmptyDataViewHolder> listener);

    EmptyDataViewModelBuilder onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<EmptyDataViewModel_, EmptyDataViewModel.EmptyDataViewHolder> listener);

    EmptyDataViewModelBuilder onVisibilityChanged(
            OnModelVisibilityChangedListener<EmptyDataViewModel_, EmptyDataViewModel.EmptyDataViewHolder> listener);

    /**
     * The id overloads accept numbers, strings or a mix of both as the model's identity.
     */
    EmptyDataViewModelBuilder id(long id);

    EmptyDataViewModelBuilder id(long id1, long id2);

    EmptyDataViewModelBuilder id(CharSequence key);

    EmptyDataViewModelBuilder id(CharSequence key1, long key2);

    EmptyDataViewModelBuilder id(CharSequence key1, CharSequence... otherKeys);

    EmptyDataViewModelBuilder id(Number... ids);

    /**
     * layout takes a layout resource id, and spanSizeOverride sets a callback that decides the
     * span size.
     */
    EmptyDataViewModelBuilder layout(int res);

    EmptyDataViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback override);
}
