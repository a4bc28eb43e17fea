/*
 * Wraps the search-verse model so it can be added to an Epoxy controller and configured by chained
 * calls. The model is built from an activity, a verse, the search keywords and a language. Besides
 * four optional bind, unbind and visibility listeners, it exposes the parent's count through a
 * setter that records the change with onMutation and a plain getter. The bind hooks check that the
 * model was not changed after being added. reset clears the listeners and sets count to 0, and
 * equals and hashCode cover the parent's state, which listeners are set, and count.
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

import my.sydario.models.Verse;

public class SearchVerseViewModel_ extends SearchVerseViewModel
    implements GeneratedModel<SearchVerseViewModel.ViewHolder>, SearchVerseViewModelBuilder {
  private OnModelBoundListener<SearchVerseViewModel_, ViewHolder> boundListener;

  private OnModelUnboundListener<SearchVerseViewModel_, ViewHolder> unboundListener;

  private OnModelVisibilityStateChangedListener<SearchVerseViewModel_, ViewHolder> visibilityStateListener;

  private OnModelVisibilityChangedListener<SearchVerseViewModel_, ViewHolder> visibilityListener;

  public SearchVerseViewModel_(Activity activity, Verse verse, String keywords,
      String language) {
    super(activity, verse, keywords, language);
  }

  @Override
  public void addTo(EpoxyController controller) {
    // Adding through the parent first, then recording the state, lets each later bind detect
    // changes made after this call.
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder epoxyHolder, ViewHolder object,
      final int position) {
    // Fails before binding if anything that equals compares, count included, changed since the
    // model was added.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final ViewHolder object, int position) {
    // The bound listener may read the holder the parent just filled. The check after it catches
    // any change the listener makes to the model.
    if (boundListener != null) {
      boundListener.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public SearchVerseViewModel_ onBind(
      OnModelBoundListener<SearchVerseViewModel_, ViewHolder> listener) {
    // Recorded as a mutation so that setting a listener on a model already in a controller is
    // flagged.
    onMutation();
    this.boundListener = listener;
    return this;
  }

  @Override
  public void unbind(ViewHolder object) {
    // The parent's unbind runs first, then the listener is told the holder was released.
    super.unbind(object);
    if (unboundListener != null) {
      unboundListener.onModelUnbound(this, object);
    }
  }

  @Override
  public SearchVerseViewModel_ onUnbind(
      OnModelUnboundListener<SearchVerseViewModel_, ViewHolder> listener) {
    onMutation();
    this.unboundListener = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState,
      ViewHolder object) {
    // The listener is called before the parent sees the new visibility state.
    if (visibilityStateListener != null) {
      visibilityStateListener.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public SearchVerseViewModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<SearchVerseViewModel_, ViewHolder> listener) {
    onMutation();
    this.visibilityStateListener = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, ViewHolder object) {
    // The visibility percentages and pixel sizes are passed to the listener unchanged, then to the
    // parent.
    if (visibilityListener != null) {
      visibilityListener.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public SearchVerseViewModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<SearchVerseViewModel_, ViewHolder> listener) {
    onMutation();
    this.visibilityListener = listener;
    return this;
  }

  @Override
  public SearchVerseViewModel_ count(int count) {
    // onMutation runs before the value changes, so a count set after adding is flagged rather than
    // shown stale.
    onMutation();
    super.setCount(count);
    return this;
  }

  /**
   * Read-only getter. It does not call onMutation and can be used at any time.
   */
  public int count() {
    return super.getCount();
  }

  @Override
  public SearchVerseViewModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public SearchVerseViewModel_ id(Number... arg0) {
    super.id(arg0);
    return this;
  }

  @Override
  public SearchVerseViewModel_ id(long arg0, long arg1) {
    super.id(arg0, arg1);
    return this;
  }

  @Override
  public SearchVerseViewModel_ id(CharSequence arg0) {
    super.id(arg0);
    return this;
  }

  @Override
  public SearchVerseViewModel_ id(CharSequence arg0, CharSequence... arg1) {
    super.id(arg0, arg1);
    return this;
  }

  @Override
  public SearchVerseViewModel_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public SearchVerseViewModel_ layout(int arg0) {
    super.layout(arg0);
    return this;
  }

  @Override
  public SearchVerseViewModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback arg0) {
    super.spanSizeOverride(arg0);
    return this;
  }

  @Override
  public SearchVerseViewModel_ show() {
    super.show();
    return this;
  }

  @Override
  public SearchVerseViewModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public SearchVerseViewModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  public SearchVerseViewModel_ reset() {
    boundListener = null;
    unboundListener = null;
    visibilityStateListener = null;
    visibilityListener = null;
    // Count returns to 0 along with the cleared listeners, matching a model that was never given a
    // count.
    super.setCount(0);
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if(!(o instanceof SearchVerseViewModel_)) return false;
    if (!super.equals(o)) return false;
    SearchVerseViewModel_ that = (SearchVerseViewModel_) o;
    // Only whether each listener is set matters, so replacing a callback with another does not
    // make models unequal.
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
    // Two models that differ only in count are unequal, so a count change causes a rebind.
    if (getCount() != that.getCount()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // With parent hash h, no listeners and count 3, the result is 31^5*h + 3.
    result = 31 * result + (boundListener != null ? 1 : 0);
    result = 31 * result + (unboundListener != null ? 1 : 0);
    result = 31 * result + (visibilityStateListener != null ? 1 : 0);
    result = 31 * result + (visibilityListener != null ? 1 : 0);
    result = 31 * result + getCount();
    return result;
  }

  @Override
  public String toString() {
    // count is the only value of this class printed before the parent's string.
    return "SearchVerseViewModel_{"
        + "count=" + getCount()
        + "}"
        + super.toString();
  }
}
