/*
 * Wraps the search header model so it can be added to an Epoxy controller and set up through
 * chained calls, with optional callbacks for bind, unbind and visibility changes. Each listener
 * setter calls onMutation before storing the callback, and the bind hooks check that the model was
 * not changed between being added and being bound. The four listener fields are per-model state.
 * reset clears them, while equals and hashCode compare them only as set or unset, together with
 * the parent's state and the shown message and keyword.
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

public class SearchHeaderViewModel_ extends SearchHeaderViewModel
    implements GeneratedModel<SearchHeaderViewModel.EmptyDataViewHolder>,
        SearchHeaderViewModelBuilder {
  /**
   * Called after each bind with this model, the holder and the adapter position; null means no
   * callback.
   */
  private OnModelBoundListener<SearchHeaderViewModel_, EmptyDataViewHolder> boundListener;

  private OnModelUnboundListener<SearchHeaderViewModel_, EmptyDataViewHolder> unboundListener;

  private OnModelVisibilityStateChangedListener<SearchHeaderViewModel_, EmptyDataViewHolder> visibilityStateListener;

  private OnModelVisibilityChangedListener<SearchHeaderViewModel_, EmptyDataViewHolder> visibilityListener;

  /**
   * The message and keyword are passed straight to the parent. This class keeps no copy of them.
   */
  public SearchHeaderViewModel_(String message, String keyword) {
    super(message, keyword);
  }

  @Override
  public void addTo(EpoxyController controller) {
    // The parent adds the model first. The debug step then records its state, so later binds can
    // tell if it was changed after adding.
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, EmptyDataViewHolder object,
      final int position) {
    // Runs before the holder is bound and fails if the model's state no longer matches what was
    // recorded when it was added to the controller.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final EmptyDataViewHolder object, int position) {
    // The listener runs before the check, so a listener that changes the model during binding is
    // caught by the check that follows.
    if (boundListener != null) {
      boundListener.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public SearchHeaderViewModel_ onBind(
      OnModelBoundListener<SearchHeaderViewModel_, EmptyDataViewHolder> listener) {
    // onMutation comes before the store so that changing a model already added to a controller is
    // flagged rather than silently applied.
    onMutation();
    this.boundListener = listener;
    return this;
  }

  @Override
  public void unbind(EmptyDataViewHolder object) {
    // The parent's unbind runs before the listener is told, the reverse of the order used by the
    // visibility hooks below.
    super.unbind(object);
    if (unboundListener != null) {
      unboundListener.onModelUnbound(this, object);
    }
  }

  @Override
  public SearchHeaderViewModel_ onUnbind(
      OnModelUnboundListener<SearchHeaderViewModel_, EmptyDataViewHolder> listener) {
    onMutation();
    this.unboundListener = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState,
      EmptyDataViewHolder object) {
    // The listener hears the new state before the parent handles it.
    if (visibilityStateListener != null) {
      visibilityStateListener.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public SearchHeaderViewModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<SearchHeaderViewModel_, EmptyDataViewHolder> listener) {
    onMutation();
    this.visibilityStateListener = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, EmptyDataViewHolder object) {
    if (visibilityListener != null) {
      visibilityListener.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public SearchHeaderViewModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<SearchHeaderViewModel_, EmptyDataViewHolder> listener) {
    onMutation();
    this.visibilityListener = listener;
    return this;
  }

  @Override
  public SearchHeaderViewModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public SearchHeaderViewModel_ id(Number... arg0) {
    super.id(arg0);
    return this;
  }

  @Override
  public SearchHeaderViewModel_ id(long arg0, long arg1) {
    super.id(arg0, arg1);
    return this;
  }

  @Override
  public SearchHeaderViewModel_ id(CharSequence arg0) {
    super.id(arg0);
    return this;
  }

  @Override
  public SearchHeaderViewModel_ id(CharSequence arg0, CharSequence... arg1) {
    super.id(arg0, arg1);
    return this;
  }

  @Override
  public SearchHeaderViewModel_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public SearchHeaderViewModel_ layout(int arg0) {
    super.layout(arg0);
    return this;
  }

  @Override
  public SearchHeaderViewModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback arg0) {
    super.spanSizeOverride(arg0);
    return this;
  }

  @Override
  public SearchHeaderViewModel_ show() {
    super.show();
    return this;
  }

  @Override
  public SearchHeaderViewModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public SearchHeaderViewModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  public SearchHeaderViewModel_ reset() {
    // Listeners are cleared before the parent's reset, so no callback from an earlier setup
    // survives into a reused model.
    boundListener = null;
    unboundListener = null;
    visibilityStateListener = null;
    visibilityListener = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if(!(o instanceof SearchHeaderViewModel_)) return false;
    if (!super.equals(o)) return false;
    SearchHeaderViewModel_ that = (SearchHeaderViewModel_) o;
    // Listeners count only as set or unset, so swapping one callback for another keeps two models
    // equal and does not on its own cause a rebind.
    if ((boundListener == null) != (that.boundListener == null)) {
      return false;
    }
    if ((unboundListener == null) != (that.unboundListener == null)) {
      return false;
    }
    if ((visibilityStateListener == null) != (that.visibilityStateListener == null)) {
      return false;
    }
    if ((visibilityListener == null) != (that.visibilityListener == null)) {
      return false;
    }
    // The shown texts count too, so a rebuilt header with the same id is bound again.
    if (!getMessage().equals(that.getMessage()) || !getKeyword().equals(that.getKeyword())) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Mirrors equals: each listener adds 1 if set and 0 if not, then the message and keyword add
    // their own hashes.
    result = 31 * result + (boundListener != null ? 1 : 0);
    // With the parent's hash h and only boundListener set, the four listener steps give 31^4*h +
    // 31^3 before the two texts are added.
    result = 31 * result + (unboundListener != null ? 1 : 0);
    result = 31 * result + (visibilityStateListener != null ? 1 : 0);
    result = 31 * result + (visibilityListener != null ? 1 : 0);
    result = 31 * result + getMessage().hashCode();
    result = 31 * result + getKeyword().hashCode();
    return result;
  }

  @Override
  public String toString() {
    // No field of this class is printed: the empty braces are followed directly by the parent's
    // string.
    return "SearchHeaderViewModel_{"
        + "}"
        + super.toString();
  }
}
