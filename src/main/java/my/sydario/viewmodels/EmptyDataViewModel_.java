/*
 * Wraps EmptyDataViewModel, an item built from a message and optionally an image id, button title,
 * button click listener and layout type, with the chainable setters of EmptyDataViewModelBuilder.
 * Listener setters call onMutation before storing, and each setter returns this. Epoxy calls addTo
 * to register the model, and the pre- and post-bind hooks fail if the model changed since it was
 * added. This model has no index or click listener of its own, so equality depends on the base
 * class plus whether each of the four callbacks is set.
 */
package my.sydario.viewmodels;

import android.view.View;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public class EmptyDataViewModel_ extends EmptyDataViewModel
        implements GeneratedModel<EmptyDataViewModel.EmptyDataViewHolder>, EmptyDataViewModelBuilder {
    /**
     * Each of the four callback fields is null until set through the builder and is cleared again
     * by reset.
     */
    private OnModelBoundListener<EmptyDataViewModel_, EmptyDataViewHolder> boundListener;

    private OnModelUnboundListener<EmptyDataViewModel_, EmptyDataViewHolder> unboundListener;

    private OnModelVisibilityStateChangedListener<EmptyDataViewModel_, EmptyDataViewHolder> visibilityStateChangedListener;

    private OnModelVisibilityChangedListener<EmptyDataViewModel_, EmptyDataViewHolder> visibilityChangedListener;

    /**
     * Each constructor passes its arguments unchanged to the base constructor with the same
     * parameters; the shorter forms simply pass fewer of them.
     */
    public EmptyDataViewModel_(String message, int imageId, String buttonTitle,
            View.OnClickListener buttonClickListener, EmptyDataViewModel.LayoutType type) {
        super(message, imageId, buttonTitle, buttonClickListener, type);
    }

    public EmptyDataViewModel_(String message, int imageId, String buttonTitle,
            View.OnClickListener buttonClickListener) {
        super(message, imageId, buttonTitle, buttonClickListener);
    }

    public EmptyDataViewModel_(String message, int imageId, String buttonTitle) {
        super(message, imageId, buttonTitle);
    }

    public EmptyDataViewModel_(String message, int imageId) {
        super(message, imageId);
    }

    public EmptyDataViewModel_(String message) {
        super(message);
    }

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        // Records the state at adding time, which handlePreBind and handlePostBind later compare
        // against.
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder viewHolder,
            final EmptyDataViewHolder object, final int position) {
        // Fails before binding if a setter ran after the model was added; the position identifies
        // the item.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(final EmptyDataViewHolder object, int position) {
        // The bound listener runs before the second check, so any edit it makes to the model is
        // reported too.
        if (boundListener != null) {
            boundListener.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public EmptyDataViewModel_ onBind(
            OnModelBoundListener<EmptyDataViewModel_, EmptyDataViewHolder> listener) {
        // onMutation must precede the assignment so that a change to an already added model is
        // reported.
        onMutation();
        this.boundListener = listener;
        return this;
    }

    @Override
    public void unbind(EmptyDataViewHolder object) {
        // Base cleanup runs first, then the listener is told the holder was released.
        super.unbind(object);
        if (unboundListener != null) {
            unboundListener.onModelUnbound(this, object);
        }
    }

    @Override
    public EmptyDataViewModel_ onUnbind(
            OnModelUnboundListener<EmptyDataViewModel_, EmptyDataViewHolder> listener) {
        onMutation();
        this.unboundListener = listener;
        return this;
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState,
            final EmptyDataViewHolder object) {
        // The listener sees each visibility state before the base class handles it.
        if (visibilityStateChangedListener != null) {
            visibilityStateChangedListener.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public EmptyDataViewModel_ onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<EmptyDataViewModel_, EmptyDataViewHolder> listener) {
        onMutation();
        this.visibilityStateChangedListener = listener;
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
            int visibleHeight, int visibleWidth, final EmptyDataViewHolder object) {
        // Forwards the visible fractions and pixel sizes to the listener, then to the base class.
        if (visibilityChangedListener != null) {
            visibilityChangedListener.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public EmptyDataViewModel_ onVisibilityChanged(
            OnModelVisibilityChangedListener<EmptyDataViewModel_, EmptyDataViewHolder> listener) {
        onMutation();
        this.visibilityChangedListener = listener;
        return this;
    }

    /**
     * These overrides only narrow the return type, keeping chained calls typed as
     * EmptyDataViewModel_.
     */
    @Override
    public EmptyDataViewModel_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public EmptyDataViewModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public EmptyDataViewModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public EmptyDataViewModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public EmptyDataViewModel_ id(CharSequence key1, CharSequence... keys) {
        super.id(key1, keys);
        return this;
    }

    @Override
    public EmptyDataViewModel_ id(CharSequence key1, long id2) {
        super.id(key1, id2);
        return this;
    }

    @Override
    public EmptyDataViewModel_ layout(int layoutRes) {
        super.layout(layoutRes);
        return this;
    }

    @Override
    public EmptyDataViewModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    @Override
    public EmptyDataViewModel_ show() {
        super.show();
        return this;
    }

    @Override
    public EmptyDataViewModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public EmptyDataViewModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    public EmptyDataViewModel_ reset() {
        // Clears only the callbacks here; every other field is reset by the base class.
        boundListener = null;
        unboundListener = null;
        visibilityStateChangedListener = null;
        visibilityChangedListener = null;
        super.reset();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires an EmptyDataViewModel_; the base class then compares its own fields.
        if (!(o instanceof EmptyDataViewModel_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        EmptyDataViewModel_ that = (EmptyDataViewModel_) o;
        // Only presence is compared, so replacing one bound listener with another keeps the models
        // equal.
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
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mirrors equals: each listener adds 1 when set; for example a base hash of 1 with only a
        // visibility-changed listener gives 31, 961, 29791 and then 31*29791+1 = 923522.
        result = 31 * result + (boundListener != null ? 1 : 0);
        result = 31 * result + (unboundListener != null ? 1 : 0);
        result = 31 * result + (visibilityStateChangedListener != null ? 1 : 0);
        result = 31 * result + (visibilityChangedListener != null ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // There are no fields of its own to print, so only braces precede the base class's string.
        return "EmptyDataViewModel_{"
                + "}" + super.toString();
    }
}
