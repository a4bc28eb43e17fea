package my.sydario.viewmodels;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * A builder interface for generating {@link NoteViewModel_}.
 */
public interface NoteViewModelBuilder {

  /**
   * @param id The new id.
   * @return This for chaining
   */
  NoteViewModelBuilder id(long id);

  /**
   * @param id The new id.
   * @param idInvalidationData Data used to generate id if not explicitly set.
   * @return This for chaining
   */
  NoteViewModelBuilder id(long id, long idInvalidationData);

  /**
   * @param key The new key.
   * @return This for chaining
   */
  NoteViewModelBuilder id(CharSequence key);

  /**
   * @param key The new key.
   * @param idInvalidationData Data used to generate id if not explicitly set.
   * @return This for chaining
   */
  NoteViewModelBuilder id(CharSequence key, long idInvalidationData);

  /**
   * @param key The new key.
   * @param otherKeys Other values that contribute to the hash code.
   * @return This for chaining
   */
  NoteViewModelBuilder id(CharSequence key, CharSequence... otherKeys);

  /**
   * @param ids New ids, assigned in order they are added.
   * @return This for chaining
   */
  NoteViewModelBuilder id(Number... ids);

  /**
   * @param layoutRes The layout resource ID of the {@link android.view.View}
   *   for this model.
   * @return This for chaining
   */
  NoteViewModelBuilder layout(int layoutRes);

  /**
   * @param listener The new listener to receive callbacks for attaching the model to a
   *     view.
   * @return This for chaining
   */
  NoteViewModelBuilder onBind(OnModelBoundListener<NoteViewModel_, NoteViewModel.ViewHolder> listener);

  /**
   * @param listener The new listener to receive callbacks for detaching the model from a
   *      view.
   * @return This for chaining
   */
  NoteViewModelBuilder onUnbind(
      OnModelUnboundListener<NoteViewModel_, NoteViewModel.ViewHolder> listener);

  /**
   * @param listener A callback that will be invoked when the visibility state of the model's
   * view changes.
   */
  NoteViewModelBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<NoteViewModel_, NoteViewModel.ViewHolder> listener);

  /**
   * @param listener A callback that will be invoked when the visible part of the model's view
   * changes.
   */
  NoteViewModelBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<NoteViewModel_, NoteViewModel.ViewHolder> listener);

  /**
   * @param spanSizeCallback A callback to determine how many spans this model takes.
   * @return This for chaining
   */
  NoteViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

  /**
   * Sets the comment count shown for a note. The parameter is named noteComments although the
   * setter is noteCommentsCount. Like the other setters here, it returns the builder so calls can
   * be chained.
   */
  NoteViewModelBuilder noteCommentsCount(int noteComments);

  /**
   * Sets the note's privacy value as a plain string. No range or allowed values are enforced by
   * this interface, so callers must pass what the view expects.
   */
  NoteViewModelBuilder notePrivacy(String notePrivacy);

  /**
   * Sets the note body text. Unlike the header builder, this interface offers no click listener
   * setters, so clicks cannot be attached through it.
   */
  NoteViewModelBuilder noteText(String noteText);

}
