/*
 * Wraps NoteHeaderViewModel as a chainable Epoxy model that stores optional bound, unbound and
 * visibility listeners and routes the framework's lifecycle calls to them. Each setter calls
 * onMutation() before writing state, so Epoxy can reject changes made after the model was added to
 * a controller. addTo records the model's state, and the pre-bind and post-bind hooks check that
 * state again. Because equals and hashCode feed that check and Epoxy's diffing, they include
 * listener presence and the filter text, so changing them changes the model's identity for
 * diffing.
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

/**
 * Epoxy model for {@link NoteHeaderViewModel} with chaining setters and listener support.
 */
public class NoteHeaderViewModel_ extends NoteHeaderViewModel implements GeneratedModel<NoteHeaderViewModel.ViewHolder>, NoteHeaderViewModelBuilder {
  /**
   * Set by onBind and read by handlePostBind; null means no callback, and reset clears it.
   */
  private OnModelBoundListener<NoteHeaderViewModel_, NoteHeaderViewModel.ViewHolder> onModelBoundListener_epoxyGeneratedModel;

  /**
   * Called from unbind after the superclass unbind has run; null skips the call.
   */
  private OnModelUnboundListener<NoteHeaderViewModel_, NoteHeaderViewModel.ViewHolder> onModelUnboundListener_epoxyGeneratedModel;

  /**
   * The title must be given at construction.
   */
  public NoteHeaderViewModel_(String title) {
    super(title);
  }

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Runs after the superclass adds the model, so the state recorded for later validation is the
    // final added state.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final ViewHolder object,
      final int position) {
    // Runs before any binding, so a change made between addTo and bind is reported here rather
    // than during the bind.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final ViewHolder object, int position) {
    // The listener runs after the view is bound, and the check below then catches any change the
    // listener or bind made to this model.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public NoteHeaderViewModel_ onBind(
      OnModelBoundListener<NoteHeaderViewModel_, NoteHeaderViewModel.ViewHolder> listener) {
    // Marks the change before storing the listener so that Epoxy can flag a setter called on a
    // model that is already added.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(NoteHeaderViewModel.ViewHolder holder) {
    // The superclass unbind runs first, so the listener sees the holder after the base cleanup.
    super.unbind(holder);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, holder);
    }
  }

  @Override
  public NoteHeaderViewModel_ onUnbind(
      OnModelUnboundListener<NoteHeaderViewModel_, NoteHeaderViewModel.ViewHolder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  private OnModelVisibilityChangedListener<NoteHeaderViewModel_, NoteHeaderViewModel.ViewHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  private OnModelVisibilityStateChangedListener<NoteHeaderViewModel_, NoteHeaderViewModel.ViewHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  @Override
  public void onVisibilityStateChanged(int visibilityState,
      ViewHolder object) {
    // The user listener is told first, then the superclass handler, for every visibility state
    // change.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public NoteHeaderViewModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<NoteHeaderViewModel_, NoteHeaderViewModel.ViewHolder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, ViewHolder object) {
    // As with the state callback, the listener receives the same four measures before the
    // superclass handler.
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public NoteHeaderViewModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<NoteHeaderViewModel_, NoteHeaderViewModel.ViewHolder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public NoteHeaderViewModel_ clickListener(
      OnModelClickListener<NoteHeaderViewModel_, NoteHeaderViewModel.ViewHolder> clickListener) {
    onMutation();
    // A null listener clears the click listener instead of wrapping null.
    if (clickListener == null) {
      super.setClickListener(null);
    } else {
      // Wrapping adapts the model-aware callback to a plain View.OnClickListener, which is the
      // type the superclass stores.
      super.setClickListener(new WrappedEpoxyModelClickListener<>(clickListener));
    }
    return this;
  }

  @Override
  public NoteHeaderViewModel_ clickListener(View.OnClickListener clickListener) {
    onMutation();
    super.setClickListener(clickListener);
    return this;
  }

  /**
   * Getter overload without arguments; it returns the stored View.OnClickListener, which may be
   * the wrapper above.
   */
  public View.OnClickListener clickListener() {
    return super.getClickListener();
  }

  @Override
  public NoteHeaderViewModel_ filterText(String filterText) {
    onMutation();
    super.setFilterText(filterText);
    return this;
  }

  public String filterText() {
    return super.getFilterText();
  }

  /**
   * Each id and layout overload delegates to the superclass and returns this typed as
   * NoteHeaderViewModel_ so chains keep the concrete type.
   */
  @Override
  public NoteHeaderViewModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public NoteHeaderViewModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public NoteHeaderViewModel_ id(long id, long idInvalidationData) {
    super.id(id, idInvalidationData);
    return this;
  }

  @Override
  public NoteHeaderViewModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public NoteHeaderViewModel_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public NoteHeaderViewModel_ id(CharSequence key, long idInvalidationData) {
    super.id(key, idInvalidationData);
    return this;
  }

  @Override
  public NoteHeaderViewModel_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public NoteHeaderViewModel_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverrideCallback) {
    super.spanSizeOverride(spanSizeOverrideCallback);
    return this;
  }

  @Override
  public NoteHeaderViewModel_ show() {
    super.show();
    return this;
  }

  @Override
  public NoteHeaderViewModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public NoteHeaderViewModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  public NoteHeaderViewModel_ reset() {
    // Clears every listener and the filter text before the superclass reset, returning the model
    // to its post-construction state apart from the title.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    super.setClickListener(null);
    super.setFilterText(null);
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof NoteHeaderViewModel_)) return false;
    if (!super.equals(o)) return false;
    NoteHeaderViewModel_ that = (NoteHeaderViewModel_) o;
    // Listeners are compared only by presence, so two models with different non-null listeners of
    // the same kind are still equal.
    if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) return false;
    if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) return false;
    if ((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) return false;
    if ((onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) return false;
    if ((getClickListener() == null) != (that.getClickListener() == null)) return false;
    // Filter text is compared by value, with two nulls counting as equal.
    if (getFilterText() != null ? !getFilterText().equals(that.getFilterText()) : that.getFilterText() != null) return false;
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Each listener adds only 1 or 0, matching equals; for example, with base hash h and only the
    // bound listener set, the hash after these four lines is (31h + 1)·31³.
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (getClickListener() != null ? 1 : 0);
    // A null filter text contributes 0, so a model without filter text hashes to h·31⁶ when no
    // listener is set either.
    result = 31 * result + (getFilterText() != null ? getFilterText().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Prints the click listener and filter text, then appends the superclass string.
    return "NoteHeaderViewModel_{"
        + "clickListener=" + getClickListener()
        + ", filterText=" + getFilterText()
        + "}"
        + super.toString();
  }
}
