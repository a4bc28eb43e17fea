/*
 * Wraps HafizActivityViewModel with optional bind, unbind and visibility listeners, and returns
 * the concrete type from every chained setter. Each listener setter calls onMutation before
 * storing, so Epoxy's validation can reject a change once the model has been added. addTo records
 * the model's state when it is added, and handlePreBind and handlePostBind then check that state
 * is unchanged, with the bound listener called between them. equals and hashCode look only at
 * whether each listener is set, and reset clears the listeners before the base state.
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
 * Epoxy model for {@link HafizActivityViewModel} with chaining setters and listener support.
 */
public class HafizActivityViewModel_ extends HafizActivityViewModel implements GeneratedModel<HafizActivityViewModel.ViewHolder>, HafizActivityViewModelBuilder {
  /**
   * The four listener fields start null and stay null until their setter runs; a null field means
   * the matching callback is skipped.
   */
  private OnModelBoundListener<HafizActivityViewModel_, HafizActivityViewModel.ViewHolder> onModelBoundListener_epoxyGeneratedModel;

  private OnModelUnboundListener<HafizActivityViewModel_, HafizActivityViewModel.ViewHolder> onModelUnboundListener_epoxyGeneratedModel;

  private OnModelVisibilityStateChangedListener<HafizActivityViewModel_, HafizActivityViewModel.ViewHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  private OnModelVisibilityChangedListener<HafizActivityViewModel_, HafizActivityViewModel.ViewHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  public HafizActivityViewModel_(Activity activity) {
    super(activity);
  }

  /**
   * The base class adds the model first; addWithDebugValidation then lets Epoxy note the
   * controller and, when debug validation is on, the hash that the bind checks compare against.
   */
  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  /**
   * Runs before the base bind; if the hash differs from the one taken in addTo, validation fails
   * with this message and the position, which catches setters called after adding.
   */
  @Override
  public void handlePreBind(final EpoxyViewHolder viewHolder, HafizActivityViewModel.ViewHolder holder,
      final int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  /**
   * The bound listener runs before the check, so a listener that changes the model during the bind
   * is caught with the second message; with no listener set, only the check runs.
   */
  @Override
  public void handlePostBind(final HafizActivityViewModel.ViewHolder holder, int position) {
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, holder, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  /**
   * onMutation comes before the assignment, so a model already added is refused before its
   * listener changes; passing null clears the listener and makes the model unequal to one that has
   * a listener.
   */
  @Override
  public HafizActivityViewModel_ onBind(
      OnModelBoundListener<HafizActivityViewModel_, HafizActivityViewModel.ViewHolder> listener) {
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  /**
   * The base unbind runs first and the listener afterwards, so the listener sees the holder once
   * the base class is done with it.
   */
  @Override
  public void unbind(HafizActivityViewModel.ViewHolder holder) {
    super.unbind(holder);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, holder);
    }
  }

  @Override
  public HafizActivityViewModel_ onUnbind(
      OnModelUnboundListener<HafizActivityViewModel_, HafizActivityViewModel.ViewHolder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  /**
   * The order is the reverse of unbind: the listener hears the new state before the base class
   * handles it.
   */
  @Override
  public void onVisibilityStateChanged(int visibilityState, HafizActivityViewModel.ViewHolder holder) {
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, holder, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, holder);
  }

  @Override
  public HafizActivityViewModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<HafizActivityViewModel_, HafizActivityViewModel.ViewHolder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, HafizActivityViewModel.ViewHolder holder) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
  }

  @Override
  public HafizActivityViewModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<HafizActivityViewModel_, HafizActivityViewModel.ViewHolder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  /**
   * Each id overload only forwards to the base setter and returns this as HafizActivityViewModel_,
   * so a chain keeps access to the listener setters.
   */
  @Override
  public HafizActivityViewModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public HafizActivityViewModel_ id(Number... _epoxyIdHashCodes) {
    super.id(_epoxyIdHashCodes);
    return this;
  }

  @Override
  public HafizActivityViewModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public HafizActivityViewModel_ id(CharSequence _epoxyIdHashCode) {
    super.id(_epoxyIdHashCode);
    return this;
  }

  @Override
  public HafizActivityViewModel_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public HafizActivityViewModel_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public HafizActivityViewModel_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public HafizActivityViewModel_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  /**
   * show, show(boolean) and hide forward in the same way, so visibility can be set inside a chain.
   */
  @Override
  public HafizActivityViewModel_ show() {
    super.show();
    return this;
  }

  @Override
  public HafizActivityViewModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public HafizActivityViewModel_ hide() {
    super.hide();
    return this;
  }

  /**
   * The base reset cannot reach these private fields, so they are nulled here first; the base
   * state is then reset and the instance returned for chaining.
   */
  @Override
  public HafizActivityViewModel_ reset() {
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    super.reset();
    return this;
  }

  /**
   * Listeners are compared only by being set or null, not by identity, so two models that each
   * hold a fresh lambda still compare equal, while adding or removing a listener makes them
   * differ.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof HafizActivityViewModel_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    HafizActivityViewModel_ that = (HafizActivityViewModel_) o;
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

  /**
   * Mixes one bit per listener into the base hash in field order, matching equals. Example: a base
   * hash of 7 with only the bound listener set gives ((7*31+1)*31+0)*31+0, then *31+0, which is
   * 6,494,438.
   */
  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    return result;
  }

  /**
   * The braces are empty because this class adds no printed fields; the base string follows them.
   */
  @Override
  public String toString() {
    return "HafizActivityViewModel_{"
        + "}"
        + super.toString();
  }
}
