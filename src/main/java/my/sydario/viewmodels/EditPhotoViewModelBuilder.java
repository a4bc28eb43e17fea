/*
 * Declares the chainable setters for a photo-editing row model; every method returns the builder,
 * so calls such as id, layout and clickListener can be joined in one expression. The six id
 * overloads accept a long, two longs, a key, a key with a long, several keys or several numbers,
 * and Epoxy reduces each form to the model's single long id. Unlike the Hafiz row builders, this
 * one also offers index and two click-listener forms.
 */
package my.sydario.viewmodels;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * A builder interface for generating {@link EditPhotoViewModel_}.
 */
public interface EditPhotoViewModelBuilder {
  EditPhotoViewModelBuilder id(long id);

  EditPhotoViewModelBuilder id(long id1, long id2);

  EditPhotoViewModelBuilder id(CharSequence key);

  EditPhotoViewModelBuilder id(CharSequence key, long id);

  EditPhotoViewModelBuilder id(CharSequence key, CharSequence... otherKeys);

  EditPhotoViewModelBuilder id(Number... ids);

  EditPhotoViewModelBuilder layout(int res);

  EditPhotoViewModelBuilder onBind(OnModelBoundListener<EditPhotoViewModel_, EditPhotoViewModel.ViewHolder> listener);

  EditPhotoViewModelBuilder onUnbind(OnModelUnboundListener<EditPhotoViewModel_, EditPhotoViewModel.ViewHolder> listener);

  EditPhotoViewModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<EditPhotoViewModel_, EditPhotoViewModel.ViewHolder> listener);

  EditPhotoViewModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<EditPhotoViewModel_, EditPhotoViewModel.ViewHolder> listener);

  EditPhotoViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback callback);

  EditPhotoViewModelBuilder index(int index);

  /**
   * Takes an Epoxy click listener that receives the model and its holder, while the next overload
   * takes a plain Android listener that receives only the view.
   */
  EditPhotoViewModelBuilder clickListener(OnModelClickListener<EditPhotoViewModel_, EditPhotoViewModel.ViewHolder> listener);

  EditPhotoViewModelBuilder clickListener(View.OnClickListener clickListener);
}
