/*
 * Wraps WriteNoteViewModel as an Epoxy model built from an activity and a verse id, with four
 * optional listeners and chaining setters that return this class. addTo records the model's hash,
 * and handlePreBind and handlePostBind compare against it to detect edits made after adding or
 * during bind. This class adds no compared attributes of its own, so equals and hashCode add only
 * whether each listener is set on top of the superclass result.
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

/**
 * Epoxy model for {@link WriteNoteViewModel} with chaining setters and listener support. The
 * privacy and public id that the model changes itself after it is added stay out of equals and
 * hashCode, so Epoxy's checks do not trip.
 */
public class WriteNoteViewModel_ extends WriteNoteViewModel implements GeneratedModel<WriteNoteViewModel.ViewHolder>, WriteNoteViewModelBuilder {
  /**
   * Each listener slot starts null; every callback checks its slot and skips notification when
   * unset.
   */
  private OnModelBoundListener<WriteNoteViewModel_, WriteNoteViewModel.ViewHolder> onModelBoundListener_epoxyGeneratedModel;

  private OnModelUnboundListener<WriteNoteViewModel_, WriteNoteViewModel.ViewHolder> onModelUnboundListener_epoxyGeneratedModel;

  private OnModelVisibilityStateChangedListener<WriteNoteViewModel_, WriteNoteViewModel.ViewHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  private OnModelVisibilityChangedListener<WriteNoteViewModel_, WriteNoteViewModel.ViewHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  /**
   * The verse id is fixed at construction and goes to the superclass; no chaining setter changes
   * it here.
   */
  public WriteNoteViewModel_(Activity activity, int verseId) {
    super(activity, verseId);
  }

  @Override
  public void addTo(EpoxyController controller) {
    // The model is added first, then addWithDebugValidation records the hash used by the bind-time
    // checks.
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder viewHolder, WriteNoteViewModel.ViewHolder holder,
      final int position) {
    // Fails with this message if anything covered by hashCode changed between addTo and now;
    // viewHolder and holder are not used.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final WriteNoteViewModel.ViewHolder holder, int position) {
    // The bound listener runs before the check, so a hashed change it makes during bind is
    // reported under the second message.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, holder, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public WriteNoteViewModel_ onBind(
      OnModelBoundListener<WriteNoteViewModel_, WriteNoteViewModel.ViewHolder> listener) {
    // onMutation precedes the assignment so Epoxy's debug validation can reject a listener set on
    // a model already added.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(WriteNoteViewModel.ViewHolder holder) {
    // The superclass unbind runs first; the listener is told afterwards.
    super.unbind(holder);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, holder);
    }
  }

  @Override
  public WriteNoteViewModel_ onUnbind(
      OnModelUnboundListener<WriteNoteViewModel_, WriteNoteViewModel.ViewHolder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, WriteNoteViewModel.ViewHolder holder) {
    // The listener hears the change before the superclass, here and in onVisibilityChanged below.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, holder, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, holder);
  }

  @Override
  public WriteNoteViewModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<WriteNoteViewModel_, WriteNoteViewModel.ViewHolder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, WriteNoteViewModel.ViewHolder holder) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
  }

  @Override
  public WriteNoteViewModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<WriteNoteViewModel_, WriteNoteViewModel.ViewHolder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public WriteNoteViewModel_ id(long id) {
    // The id, layout, span and visibility overrides delegate unchanged and return this as
    // WriteNoteViewModel_ so chains keep this type.
    super.id(id);
    return this;
  }

  @Override
  public WriteNoteViewModel_ id(Number... _epoxyIdHashCodes) {
    super.id(_epoxyIdHashCodes);
    return this;
  }

  @Override
  public WriteNoteViewModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public WriteNoteViewModel_ id(CharSequence _epoxyIdHashCode) {
    super.id(_epoxyIdHashCode);
    return this;
  }

  @Override
  public WriteNoteViewModel_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public WriteNoteViewModel_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public WriteNoteViewModel_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public WriteNoteViewModel_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public WriteNoteViewModel_ show() {
    super.show();
    return this;
  }

  @Override
  public WriteNoteViewModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public WriteNoteViewModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  public WriteNoteViewModel_ reset() {
    // Only listener slots are cleared here; everything else is left to the base reset.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof WriteNoteViewModel_)) {
      return false;
    }
    // The superclass comparison decides first; only if it matches are the listener checks reached.
    if (!super.equals(o)) {
      return false;
    }
    WriteNoteViewModel_ that = (WriteNoteViewModel_) o;
    // Listeners count only by whether they are set, so a new lambda on each build still compares
    // equal.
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
    return true;
  }

  @Override
  public int hashCode() {
    // With a base of 7 and no listeners, the four steps multiply by 31 each time for 7 times
    // 923521, that is 6464647; each set listener adds 1 at its step before the remaining
    // multiplications.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Empty braces because this class prints no fields of its own before the superclass string.
    return "WriteNoteViewModel_{"
        + "}"
        + super.toString();
  }
}
