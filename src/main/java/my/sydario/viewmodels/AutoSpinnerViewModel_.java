/*
 * Wraps the spinner model for use in an Epoxy controller. Each setter stores its value through the
 * parent and returns this, so chained calls keep the subclass type. Up to four optional listeners
 * are kept here and fired around the parent's bind, unbind and visibility callbacks. Every
 * listener setter calls onMutation first, so the change goes through Epoxy's check against editing
 * a model already added. equals and hashCode add only whether each listener is set to the parent's
 * result, so a new lambda replacing an old one does not count as a change.
 */
package my.sydario.viewmodels;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * Epoxy model for {@link AutoSpinnerViewModel} with chaining setters and listener support.
 */
public class AutoSpinnerViewModel_ extends AutoSpinnerViewModel implements GeneratedModel<AutoSpinnerViewModel.SpinnerViewHolder>, AutoSpinnerViewModelBuilder {
  /**
   * Called after each bind with the model, the holder and the adapter position. Null means there
   * is no listener.
   */
  private OnModelBoundListener<AutoSpinnerViewModel_, AutoSpinnerViewModel.SpinnerViewHolder> onModelBoundListener_epoxyGeneratedModel;

  /**
   * Called after the parent's unbind has run. Null means there is no listener.
   */
  private OnModelUnboundListener<AutoSpinnerViewModel_, AutoSpinnerViewModel.SpinnerViewHolder> onModelUnboundListener_epoxyGeneratedModel;

  /**
   * Receives visibility state changes before the parent handles them.
   */
  private OnModelVisibilityStateChangedListener<AutoSpinnerViewModel_, AutoSpinnerViewModel.SpinnerViewHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  /**
   * Receives visible-area percentages and pixel sizes before the parent handles them.
   */
  private OnModelVisibilityChangedListener<AutoSpinnerViewModel_, AutoSpinnerViewModel.SpinnerViewHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  public AutoSpinnerViewModel_() {
    super();
  }

  /**
   * Passes the spinner type straight to the parent. The no-argument form leaves the choice to the
   * parent.
   */
  public AutoSpinnerViewModel_(AutoSpinnerViewModel.SpinnerType type) {
    super(type);
  }

  @Override
  public void addTo(EpoxyController controller) {
    // The parent adds the model first. The controller is then handed to Epoxy's validation, so
    // changes made after adding can be caught.
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder viewHolder, AutoSpinnerViewModel.SpinnerViewHolder holder,
      final int position) {
    // Runs before binding. The model's state must still match its state when added, or Epoxy
    // reports the change.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final AutoSpinnerViewModel.SpinnerViewHolder holder, int position) {
    // The listener runs before the second check, so any edit this listener makes to the model is
    // caught as well.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, holder, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public AutoSpinnerViewModel_ onBind(
      OnModelBoundListener<AutoSpinnerViewModel_, AutoSpinnerViewModel.SpinnerViewHolder> listener) {
    // onMutation comes before the assignment, so a forbidden change fails before the field is
    // touched.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(AutoSpinnerViewModel.SpinnerViewHolder holder) {
    // The parent's clean-up runs first, and the listener sees the holder after it.
    super.unbind(holder);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, holder);
    }
  }

  @Override
  public AutoSpinnerViewModel_ onUnbind(
      OnModelUnboundListener<AutoSpinnerViewModel_, AutoSpinnerViewModel.SpinnerViewHolder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, AutoSpinnerViewModel.SpinnerViewHolder holder) {
    // The listener runs first and then the parent, the reverse of the order in unbind.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, holder, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, holder);
  }

  @Override
  public AutoSpinnerViewModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<AutoSpinnerViewModel_, AutoSpinnerViewModel.SpinnerViewHolder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, AutoSpinnerViewModel.SpinnerViewHolder holder) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
  }

  @Override
  public AutoSpinnerViewModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<AutoSpinnerViewModel_, AutoSpinnerViewModel.SpinnerViewHolder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public AutoSpinnerViewModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public AutoSpinnerViewModel_ id(Number... _epoxyIdHashCodes) {
    super.id(_epoxyIdHashCodes);
    return this;
  }

  @Override
  public AutoSpinnerViewModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public AutoSpinnerViewModel_ id(CharSequence _epoxyIdHashCode) {
    super.id(_epoxyIdHashCode);
    return this;
  }

  @Override
  public AutoSpinnerViewModel_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public AutoSpinnerViewModel_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public AutoSpinnerViewModel_ layout(int layoutRes) {
    // layout, spanSizeOverride, show and hide follow the same forward-and-return pattern.
    super.layout(layoutRes);
    return this;
  }

  @Override
  public AutoSpinnerViewModel_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public AutoSpinnerViewModel_ show() {
    super.show();
    return this;
  }

  @Override
  public AutoSpinnerViewModel_ show(boolean show) {
    // show(false) hides the item without removing the model from the controller.
    super.show(show);
    return this;
  }

  @Override
  public AutoSpinnerViewModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  public AutoSpinnerViewModel_ reset() {
    // The listeners are cleared here because the parent's reset does not touch these four fields.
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
    if (!(o instanceof AutoSpinnerViewModel_)) {
      return false;
    }
    // The parent compares its own fields first. After that, listeners are matched only on being
    // set or unset, so models whose listeners are different objects but follow the same set/unset
    // pattern are equal.
    if (!super.equals(o)) {
      return false;
    }
    AutoSpinnerViewModel_ that = (AutoSpinnerViewModel_) o;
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
    // Each step multiplies the result by 31 and adds 1 if the listener is set. With parent hash h
    // and only the bound listener set, the result is 923521h + 29791, wrapping on int overflow.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Prints nothing of its own between the braces, followed by the parent's text.
    return "AutoSpinnerViewModel_{"
        + "}"
        + super.toString();
  }
}
