package my.sydario.viewmodels;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * A builder interface for generating {@link NoteHeaderViewModel_}.
 */
public interface NoteHeaderViewModelBuilder {

  /**
   * @param id The new id.
   * @return This for chaining
   */
  NoteHeaderViewModelBuilder id(long id);

  /**
   * @param id The new id.
   * @param idInvalidationData Data used to generate id if not explicitly set.
   * @return This for chaining
   */
  NoteHeaderViewModelBuilder id(long id, long idInvalidationData);

  /**
   * @param key The new key.
   * @return This for chaining
   */
  NoteHeaderViewModelBuilder id(CharSequence key);

  /**
   * @param key The new key.
   * @param idInvalidationData Data used to generate id if not explicitly set.
   * @return This for chaining
   */
  NoteHeaderViewModelBuilder id(CharSequence key, long idInvalidationData);

  /**
   * @param key The new key.
   * @param otherKeys Other values that contribute to the hash code.
   * @return This for chaining
   */
  NoteHeaderViewModelBuilder id(CharSequence key, CharSequence... otherKeys);

  /**
   * @param ids New ids, assigned in order they are added.
   * @return This for chaining
   */
  NoteHeaderViewModelBuilder id(Number... ids);

  /**
   * @param layoutRes The layout resource ID of the {@link android.view.View}
   *   for this model.
   * @return This for chaining
   */
  NoteHeaderViewModelBuilder layout(int layoutRes);

  /**
   * @param listener The new listener to receive callbacks for attaching the model to a
   *     view.
   * @return This for chaining
   */
  NoteHeaderViewModelBuilder onBind(
      OnModelBoundListener<NoteHeaderViewModel_, NoteHeaderViewModel.ViewHolder> listener);

  /**
   * @param listener The new listener to receive callbacks for detaching the model from a
   *      view.
   * @return This for chaining
   */
  NoteHeaderViewModelBuilder onUnbind(
      OnModelUnboundListener<NoteHeaderViewModel_, NoteHeaderViewModel.ViewHolder> listener);

  /**
   * @param listener A callback that will be invoked when the visibility state of the model's
   * view changes.
   */
  NoteHeaderViewModelBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<NoteHeaderViewModel_, NoteHeaderViewModel.ViewHolder> listener);

  /**
   * @param listener A callback that will be invoked when the visible part of the model's view
   * changes.
   */
  NoteHeaderViewModelBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<NoteHeaderViewModel_, NoteHeaderViewModel.ViewHolder> listener);

  /**
   * Clears the click listener when given null; any other value is wrapped so the callback receives
   * the model, its view holder, the clicked view and the position. Returns this for chaining.
   */
  NoteHeaderViewModelBuilder clickListener(
      OnModelClickListener<NoteHeaderViewModel_, NoteHeaderViewModel.ViewHolder> clickListener);

  /**
   * Plain view listener, stored as is. Sharing one store with the overload above means the last
   * call wins.
   */
  NoteHeaderViewModelBuilder clickListener(View.OnClickListener clickListener);

  /**
   * Text held by the header model. It takes part in equality by value, so a new string makes the
   * model count as changed.
   */
  NoteHeaderViewModelBuilder filterText(String filterText);

  /**
   * @param spanSizeCallback A callback to determine how many spans this model takes.
   * @return This for chaining
   */
  NoteHeaderViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

}
