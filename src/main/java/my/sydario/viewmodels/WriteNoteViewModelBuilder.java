/*
 * Declares chainable setters for configuring a note-writing list model: the common id, layout and
 * span options plus optional bind, unbind and visibility callbacks typed on WriteNoteViewModel_
 * and its ViewHolder. Every method returns the builder, so calls can be chained in one expression.
 * Unlike the search-verse builder, it declares no setter for data of its own.
 */
package my.sydario.viewmodels;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * Builder interface for {@link WriteNoteViewModel_}.
 */
public interface WriteNoteViewModelBuilder {
  /**
   * The overloads give the model's id from numbers, text, or a text key with a number.
   */
  WriteNoteViewModelBuilder id(long id);

  WriteNoteViewModelBuilder id(CharSequence id);

  WriteNoteViewModelBuilder id(Number... ids);

  WriteNoteViewModelBuilder id(long id1, long id2);

  WriteNoteViewModelBuilder id(CharSequence id1, CharSequence... idN);

  WriteNoteViewModelBuilder id(CharSequence key, long value);

  /**
   * @param layoutRes Layout resource id to be inflated for the model.
   */
  WriteNoteViewModelBuilder layout(int layoutRes);

  WriteNoteViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

  /**
   * Callbacks are typed on WriteNoteViewModel_, so a listener receives the model without a cast.
   */
  WriteNoteViewModelBuilder onBind(
      OnModelBoundListener<WriteNoteViewModel_, WriteNoteViewModel.ViewHolder> onModelBoundListener);

  WriteNoteViewModelBuilder onUnbind(
      OnModelUnboundListener<WriteNoteViewModel_, WriteNoteViewModel.ViewHolder> onModelUnboundListener);

  WriteNoteViewModelBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<WriteNoteViewModel_, WriteNoteViewModel.ViewHolder> onModelVisibilityStateChangedListener);

  WriteNoteViewModelBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<WriteNoteViewModel_, WriteNoteViewModel.ViewHolder> onModelVisibilityChangedListener);
}
