/*
 * Declares the chaining calls a controller uses to configure a SahabatsViewModel_ before adding
 * it, each returning the builder so calls can follow one another in any order. Listener parameters
 * are typed to SahabatsViewModel_ and its ViewHolder, and the one content setting is the list of
 * Sahabat items.
 */
package my.sydario.viewmodels;

import java.util.ArrayList;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import my.sydario.models.Sahabat;

/**
 * A builder interface for generating {@link SahabatsViewModel_}.
 */
public interface SahabatsViewModelBuilder {
  /**
   * The six id overloads are alternative ways to key the model; SahabatsViewModel_ passes each
   * unchanged to the superclass.
   */
  SahabatsViewModelBuilder id(long id);

  SahabatsViewModelBuilder id(long id1, long id2);

  SahabatsViewModelBuilder id(CharSequence key);

  SahabatsViewModelBuilder id(CharSequence key, long id);

  SahabatsViewModelBuilder id(CharSequence key, CharSequence... otherKeys);

  SahabatsViewModelBuilder id(Number... ids);

  SahabatsViewModelBuilder layout(int res);

  SahabatsViewModelBuilder onBind(OnModelBoundListener<SahabatsViewModel_, SahabatsViewModel.ViewHolder> listener);

  SahabatsViewModelBuilder onUnbind(OnModelUnboundListener<SahabatsViewModel_, SahabatsViewModel.ViewHolder> listener);

  SahabatsViewModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<SahabatsViewModel_, SahabatsViewModel.ViewHolder> listener);

  SahabatsViewModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<SahabatsViewModel_, SahabatsViewModel.ViewHolder> listener);

  SahabatsViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback callback);

  /**
   * The only content attribute; in SahabatsViewModel_ it has no part in equality, unlike the
   * listeners.
   */
  SahabatsViewModelBuilder sahabatItems(ArrayList<Sahabat> sahabatItems);
}
