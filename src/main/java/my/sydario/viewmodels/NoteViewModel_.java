/*
 * Wraps NoteViewModel as an Epoxy model that holds a note's privacy label, text and comment count,
 * with four optional listeners and chaining setters that return this class. A controller builds
 * it, sets attributes, then calls addTo, which takes a snapshot of its hash. Epoxy later runs
 * handlePreBind, the bind, handlePostBind and finally unbind, and compares the current hash with
 * that snapshot to catch late edits. equals and hashCode drive both that comparison and Epoxy's
 * diffing, so they cover the three note attributes and only whether each listener is set.
 */
package my.sydario.viewmodels;

import android.app.Activity;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import my.sydario.models.Note;

/**
 * Epoxy model for {@link NoteViewModel} with chaining setters and listener support.
 */
public class NoteViewModel_ extends NoteViewModel implements GeneratedModel<NoteViewModel.ViewHolder>, NoteViewModelBuilder {
  /**
   * Each listener slot stays null until a caller sets it; every callback below checks for null
   * first, so an unset slot just skips notification.
   */
  private OnModelBoundListener<NoteViewModel_, NoteViewModel.ViewHolder> onModelBoundListener_epoxyGeneratedModel;

  private OnModelUnboundListener<NoteViewModel_, NoteViewModel.ViewHolder> onModelUnboundListener_epoxyGeneratedModel;

  private OnModelVisibilityStateChangedListener<NoteViewModel_, NoteViewModel.ViewHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  private OnModelVisibilityChangedListener<NoteViewModel_, NoteViewModel.ViewHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  /**
   * Passes every argument straight to NoteViewModel; this class keeps no state beyond the four
   * listener slots.
   */
  public NoteViewModel_(Activity activity, Note note, boolean hideUser, EpoxyController controller) {
    super(activity, note, hideUser, controller);
  }

  @Override
  public void addTo(EpoxyController controller) {
    // The model is added first, then addWithDebugValidation records the hash that handlePreBind
    // and handlePostBind later compare against.
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder viewHolder, NoteViewModel.ViewHolder holder,
      final int position) {
    // A change to anything counted in hashCode between addTo and this point fails the check with
    // this message; viewHolder and holder are not used here.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final NoteViewModel.ViewHolder holder, int position) {
    // The bound listener runs before the check, so an attribute it changes during bind is caught
    // under the second message.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, holder, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public NoteViewModel_ onBind(
      OnModelBoundListener<NoteViewModel_, NoteViewModel.ViewHolder> listener) {
    // onMutation comes before the assignment so Epoxy's debug validation can reject the change on
    // a model already added; setting a listener counts as a change because equals compares whether
    // it is null.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(NoteViewModel.ViewHolder holder) {
    // The superclass unbind runs first, so the listener is told only after the holder has been
    // unbound.
    super.unbind(holder);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, holder);
    }
  }

  @Override
  public NoteViewModel_ onUnbind(
      OnModelUnboundListener<NoteViewModel_, NoteViewModel.ViewHolder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, NoteViewModel.ViewHolder holder) {
    // Listeners hear a visibility change before the superclass handles it; onVisibilityChanged
    // below keeps the same order.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, holder, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, holder);
  }

  @Override
  public NoteViewModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<NoteViewModel_, NoteViewModel.ViewHolder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, NoteViewModel.ViewHolder holder) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
  }

  @Override
  public NoteViewModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<NoteViewModel_, NoteViewModel.ViewHolder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public NoteViewModel_ notePrivacy(String notePrivacy) {
    // Each attribute setter calls onMutation before the superclass setter, so a value changed
    // after addTo surfaces as a validation error rather than silently differing from the snapshot.
    onMutation();
    super.setNotePrivacy(notePrivacy);
    return this;
  }

  @Override
  public NoteViewModel_ noteText(String noteText) {
    onMutation();
    super.setNoteText(noteText);
    return this;
  }

  @Override
  public NoteViewModel_ noteCommentsCount(int noteCommentsCount) {
    // The count feeds hashCode directly, so going from 3 to 4 comments changes the hash and
    // Epoxy's diff treats the model as changed.
    onMutation();
    super.setNoteCommentsCount(noteCommentsCount);
    return this;
  }

  @Override
  public NoteViewModel_ id(long id) {
    // The id, layout, span and visibility overrides only delegate and return this as
    // NoteViewModel_, so a chain begun with them can still reach notePrivacy and the listener
    // setters.
    super.id(id);
    return this;
  }

  @Override
  public NoteViewModel_ id(Number... _epoxyIdHashCodes) {
    super.id(_epoxyIdHashCodes);
    return this;
  }

  @Override
  public NoteViewModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public NoteViewModel_ id(CharSequence _epoxyIdHashCode) {
    super.id(_epoxyIdHashCode);
    return this;
  }

  @Override
  public NoteViewModel_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public NoteViewModel_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public NoteViewModel_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public NoteViewModel_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public NoteViewModel_ show() {
    super.show();
    return this;
  }

  @Override
  public NoteViewModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public NoteViewModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  public NoteViewModel_ reset() {
    // Listeners are cleared first, then the three attributes go back to empty strings and zero
    // through the superclass setters, which bypass onMutation, and the base reset runs last.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    // Empty strings rather than null leave equals and hashCode able to call methods on both values
    // after a reset.
    super.setNotePrivacy("");
    super.setNoteText("");
    super.setNoteCommentsCount(0);
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof NoteViewModel_)) {
      return false;
    }
    // The superclass comparison runs first and its mismatch alone decides the result.
    if (!super.equals(o)) {
      return false;
    }
    NoteViewModel_ that = (NoteViewModel_) o;
    // Listeners are compared only by whether they are set, so replacing one lambda with a fresh
    // one on each build is not a change, while adding or removing one is.
    if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) {
      return false;
    }
    // This model's privacy and text must be non-null since equals is called on them; a null on the
    // other model just yields false.
    if (!getNotePrivacy().equals(that.getNotePrivacy())) {
      return false;
    }
    if (!getNoteText().equals(that.getNoteText())) {
      return false;
    }
    if (getNoteCommentsCount() != that.getNoteCommentsCount()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Folds each term in with the multiplier 31; with a base of 0 and only the bound listener set,
    // the four listener steps give 1, 31, 961 and 29791 before the strings and count are added,
    // and larger values wrap in int arithmetic.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + getNotePrivacy().hashCode();
    result = 31 * result + getNoteText().hashCode();
    result = 31 * result + getNoteCommentsCount();
    return result;
  }

  @Override
  public String toString() {
    // Prints the three compared attributes, then the superclass string; listeners are not shown.
    return "NoteViewModel_{"
        + "notePrivacy=" + getNotePrivacy()
        + ", noteText=" + getNoteText()
        + ", noteCommentsCount=" + getNoteCommentsCount()
        + "}"
        + super.toString();
  }
}
