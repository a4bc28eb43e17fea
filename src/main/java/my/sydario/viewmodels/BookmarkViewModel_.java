/*
 * Adapts the bookmark model to an Epoxy controller. Setters forward to the parent and return this,
 * so chains keep the BookmarkViewModel_ type that the builder interface requires. Four optional
 * listeners live here and are called around the parent's bind, unbind and visibility hooks, and
 * each listener setter calls onMutation before storing its value. Equality and hashing add only
 * which listeners are set, so a fresh lambda on each rebuild does not make Epoxy see a changed
 * item.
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

import my.sydario.controllers.FeedController;
import my.sydario.models.Bookmark;

/**
 * Epoxy model for {@link BookmarkViewModel} with chaining setters and listener support.
 */
public class BookmarkViewModel_ extends BookmarkViewModel implements GeneratedModel<BookmarkViewModel.ViewHolder>, BookmarkViewModelBuilder {
  /**
   * Null unless onBind was called. When set, it is invoked after every bind.
   */
  private OnModelBoundListener<BookmarkViewModel_, BookmarkViewModel.ViewHolder> onModelBoundListener_epoxyGeneratedModel;

  /**
   * Fired once the parent has finished unbinding the holder.
   */
  private OnModelUnboundListener<BookmarkViewModel_, BookmarkViewModel.ViewHolder> onModelUnboundListener_epoxyGeneratedModel;

  /**
   * Given the new visibility state before the parent is.
   */
  private OnModelVisibilityStateChangedListener<BookmarkViewModel_, BookmarkViewModel.ViewHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  /**
   * Given the visible percentages and pixel sizes before the parent is.
   */
  private OnModelVisibilityChangedListener<BookmarkViewModel_, BookmarkViewModel.ViewHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  /**
   * The activity, bookmark and parent FeedController go to the parent unchanged. No other
   * constructor exists, so each model needs all three.
   */
  public BookmarkViewModel_(Activity activity, Bookmark bookmark, FeedController parentController) {
    super(activity, bookmark, parentController);
  }

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Runs after the parent has added the model, so Epoxy can later compare the model's state with
    // its state when it was added.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder viewHolder, BookmarkViewModel.ViewHolder holder,
      final int position) {
    // A change made between adding and binding is reported here, before any view is filled.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final BookmarkViewModel.ViewHolder holder, int position) {
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      // Runs after the parent's bind. The check that follows also catches any edits this listener
      // makes.
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, holder, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public BookmarkViewModel_ onBind(
      OnModelBoundListener<BookmarkViewModel_, BookmarkViewModel.ViewHolder> listener) {
    // onMutation may throw before the field changes, which leaves the old listener in place.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(BookmarkViewModel.ViewHolder holder) {
    // The parent's unbind runs first and the listener second.
    super.unbind(holder);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, holder);
    }
  }

  @Override
  public BookmarkViewModel_ onUnbind(
      OnModelUnboundListener<BookmarkViewModel_, BookmarkViewModel.ViewHolder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, BookmarkViewModel.ViewHolder holder) {
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      // The listener hears the new state before the parent does.
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, holder, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, holder);
  }

  @Override
  public BookmarkViewModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<BookmarkViewModel_, BookmarkViewModel.ViewHolder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, BookmarkViewModel.ViewHolder holder) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    // Same order as the state callback: listener first, then the parent.
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
  }

  @Override
  public BookmarkViewModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<BookmarkViewModel_, BookmarkViewModel.ViewHolder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  /**
   * The id overloads forward to the parent and return this as BookmarkViewModel_, matching the
   * builder interface's chained calls.
   */
  @Override
  public BookmarkViewModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public BookmarkViewModel_ id(Number... _epoxyIdHashCodes) {
    super.id(_epoxyIdHashCodes);
    return this;
  }

  @Override
  public BookmarkViewModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public BookmarkViewModel_ id(CharSequence _epoxyIdHashCode) {
    super.id(_epoxyIdHashCode);
    return this;
  }

  @Override
  public BookmarkViewModel_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public BookmarkViewModel_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public BookmarkViewModel_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public BookmarkViewModel_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public BookmarkViewModel_ show() {
    super.show();
    return this;
  }

  @Override
  public BookmarkViewModel_ show(boolean show) {
    // show(boolean) sets visibility either way, and hide is the false case.
    super.show(show);
    return this;
  }

  @Override
  public BookmarkViewModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  public BookmarkViewModel_ reset() {
    // The four listener fields are cleared before the parent's reset, which does not touch them.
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
    if (!(o instanceof BookmarkViewModel_)) {
      return false;
    }
    // After the type and parent checks, listeners count only as present or absent. Models that
    // differ only in which lambda they hold are therefore equal.
    if (!super.equals(o)) {
      return false;
    }
    BookmarkViewModel_ that = (BookmarkViewModel_) o;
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
    // Starting from parent hash h with all four listeners set, the steps give 31h+1, then 961h+32,
    // then 29791h+993, then 923521h+30784, wrapping on overflow.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Adds no fields of its own between the braces, followed by the parent's string.
    return "BookmarkViewModel_{"
        + "}"
        + super.toString();
  }
}
