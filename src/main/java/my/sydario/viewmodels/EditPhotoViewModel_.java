/*
 * Wraps EditPhotoViewModel, built from a SelectedPhoto and an arrangeable flag, with the chainable
 * setters of EditPhotoViewModelBuilder and optional bind, unbind and visibility callbacks. Each
 * setter returns this, so calls can be chained, and the callback, index and click setters call
 * onMutation before changing state. Epoxy drives the lifecycle: addTo registers the model, and
 * handlePreBind and handlePostBind check that nothing changed since it was added. unbind and the
 * visibility hooks forward to whichever callbacks are stored. equals and hashCode look at whether
 * each callback is set, not at which one, plus the index, so the controller's diff treats swapping
 * one callback for another as no change.
 */
package my.sydario.viewmodels;

import android.view.View;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;

import my.sydario.models.SelectedPhoto;

public class EditPhotoViewModel_ extends EditPhotoViewModel
    implements GeneratedModel<EditPhotoViewModel.ViewHolder>, EditPhotoViewModelBuilder {
  /**
   * Callback run after each bind; null means none, and reset sets it back to null.
   */
  private OnModelBoundListener<EditPhotoViewModel_, EditPhotoViewModel.ViewHolder> boundListener;

  private OnModelUnboundListener<EditPhotoViewModel_, EditPhotoViewModel.ViewHolder>
      unboundListener;

  private OnModelVisibilityStateChangedListener<EditPhotoViewModel_, EditPhotoViewModel.ViewHolder>
      visibilityStateChangedListener;

  private OnModelVisibilityChangedListener<EditPhotoViewModel_, EditPhotoViewModel.ViewHolder>
      visibilityChangedListener;

  public EditPhotoViewModel_(SelectedPhoto photo, boolean arrangeable) {
    super(photo, arrangeable);
  }

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // After the normal add, records the model's state so the bind hooks can later detect changes
    // made after this point.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder viewHolder,
      final EditPhotoViewModel.ViewHolder object, final int position) {
    // Runs before the holder is bound and fails if the model's state differs from when it was
    // added; the position goes into the error message.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final EditPhotoViewModel.ViewHolder object, int position) {
    if (boundListener != null) {
      boundListener.onModelBound(this, object, position);
    }
    // Checked after the listener, so a bound listener that edits the model is caught as well.
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public EditPhotoViewModel_ onBind(
      OnModelBoundListener<EditPhotoViewModel_, EditPhotoViewModel.ViewHolder> listener) {
    // onMutation comes before the assignment so that a change to a model already added to a
    // controller is reported rather than silently applied.
    onMutation();
    this.boundListener = listener;
    return this;
  }

  @Override
  public void unbind(EditPhotoViewModel.ViewHolder object) {
    // The base unbind runs first, so the listener sees the holder after the model's own cleanup.
    super.unbind(object);
    if (unboundListener != null) {
      unboundListener.onModelUnbound(this, object);
    }
  }

  @Override
  public EditPhotoViewModel_ onUnbind(
      OnModelUnboundListener<EditPhotoViewModel_, EditPhotoViewModel.ViewHolder> listener) {
    onMutation();
    this.unboundListener = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState,
      final EditPhotoViewModel.ViewHolder object) {
    // The listener is told before the base class handles the new state.
    if (visibilityStateChangedListener != null) {
      visibilityStateChangedListener.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public EditPhotoViewModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EditPhotoViewModel_, EditPhotoViewModel.ViewHolder> listener) {
    onMutation();
    this.visibilityStateChangedListener = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, final EditPhotoViewModel.ViewHolder object) {
    if (visibilityChangedListener != null) {
      visibilityChangedListener.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public EditPhotoViewModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<EditPhotoViewModel_, EditPhotoViewModel.ViewHolder> listener) {
    onMutation();
    this.visibilityChangedListener = listener;
    return this;
  }

  @Override
  public EditPhotoViewModel_ index(int index) {
    // The index is part of equals and hashCode, so changing it makes the model differ on the next
    // diff.
    onMutation();
    super.setIndex(index);
    return this;
  }

  public int index() {
    return super.getIndex();
  }

  @Override
  public EditPhotoViewModel_ clickListener(OnModelClickListener<EditPhotoViewModel_, EditPhotoViewModel.ViewHolder> listener) {
    onMutation();
    // A null listener clears the click handler; otherwise the typed listener is wrapped so it can
    // serve as a plain View.OnClickListener and still receive this model.
    if (listener == null) {
      super.setClickListener(null);
    } else {
      super.setClickListener(new WrappedEpoxyModelClickListener<EditPhotoViewModel_, EditPhotoViewModel.ViewHolder>(listener));
    }
    return this;
  }

  @Override
  public EditPhotoViewModel_ clickListener(View.OnClickListener clickListener) {
    onMutation();
    super.setClickListener(clickListener);
    return this;
  }

  public View.OnClickListener clickListener() {
    return super.getClickListener();
  }

  /**
   * The id, layout, span and visibility overrides only narrow the return type so a chain keeps the
   * EditPhotoViewModel_ type.
   */
  @Override
  public EditPhotoViewModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public EditPhotoViewModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public EditPhotoViewModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public EditPhotoViewModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public EditPhotoViewModel_ id(CharSequence key1, CharSequence... keys) {
    super.id(key1, keys);
    return this;
  }

  @Override
  public EditPhotoViewModel_ id(CharSequence key1, long id2) {
    super.id(key1, id2);
    return this;
  }

  @Override
  public EditPhotoViewModel_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public EditPhotoViewModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  @Override
  public EditPhotoViewModel_ show() {
    super.show();
    return this;
  }

  @Override
  public EditPhotoViewModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public EditPhotoViewModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected EditPhotoViewModel.ViewHolder createNewHolder() {
    // Creates the nested EditPhotoViewModel.ViewHolder that bind and unbind receive.
    return new ViewHolder();
  }

  @Override
  public EditPhotoViewModel_ reset() {
    // Returns the model to its unset state: no callbacks, index 0 and no click handler, then the
    // base fields.
    boundListener = null;
    unboundListener = null;
    visibilityStateChangedListener = null;
    visibilityChangedListener = null;
    super.setIndex(0);
    super.setClickListener(null);
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
    	return true;
    }
    // Any other class, including a plain EditPhotoViewModel, is never equal.
    if (!(o instanceof EditPhotoViewModel_)) {
    	return false;
    }
    if (!super.equals(o)) {
    	return false;
    }
    EditPhotoViewModel_ that = (EditPhotoViewModel_) o;
    // Listeners are compared by presence only: two models that each hold a different bound
    // listener are still equal.
    if ((boundListener == null) != (that.boundListener == null)) {
    	return false;
    }
    if ((unboundListener == null) != (that.unboundListener == null)) {
    	return false;
    }
    if ((visibilityStateChangedListener == null) != (that.visibilityStateChangedListener == null)) {
    	return false;
    }
    if ((visibilityChangedListener == null) != (that.visibilityChangedListener == null)) {
    	return false;
    }
    if (getIndex() != that.getIndex()) {
    	return false;
    }
    if ((getClickListener() == null) != (that.getClickListener() == null)) {
    	return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Follows the same rules as equals, with each listener adding 1 or 0; for example a base hash
    // of 0 with only index 2 set gives 31*0+2 = 2 at the index step and 62 after the click step.
    result = 31 * result + (boundListener != null ? 1 : 0);
    result = 31 * result + (unboundListener != null ? 1 : 0);
    result = 31 * result + (visibilityStateChangedListener != null ? 1 : 0);
    result = 31 * result + (visibilityChangedListener != null ? 1 : 0);
    result = 31 * result + getIndex();
    result = 31 * result + (getClickListener() != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Prints the index and click listener, then appends the base class's own string.
    return "EditPhotoViewModel_{"
        + "index=" + getIndex()
        + ", clickListener=" + getClickListener()
        + "}" + super.toString();
  }
}
