package my.sydario.viewmodels

import android.view.View
import androidx.annotation.IdRes
import com.airbnb.epoxy.EpoxyHolder
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

abstract class BaseEpoxyHolder : EpoxyHolder() {
    private lateinit var view: View
    /**
     * Must run before any property from bind() is read, since the lateinit view throws until it is
     * set.
     */
    override fun bindView(itemView: View) {
        view = itemView
    }

    /**
     * Lazily finds a view by ID in the view of this holder. The first call to getValue will find
     * the view and then cache it so that future calls return the view directly. If the view is not
     * found, the getValue() method will throw an IllegalStateException.
     */
    protected fun <V : View?> bind(@IdRes id: Int): ReadOnlyProperty<BaseEpoxyHolder, V> =
            Lazy { thisRef, property ->
                thisRef.view.findViewById<View>(id) as V ?: error("View ID $id for '${property.name}' not found.")
            }

    private class Lazy<out V>(private val initializer: (BaseEpoxyHolder, KProperty<*>) -> V) : ReadOnlyProperty<BaseEpoxyHolder, V> {
        /**
         * This sentinel separates "not looked up yet" from a lookup that returned null, so the
         * initializer runs at most once per property.
         */
        private object EMPTY

        private var value: Any? = EMPTY

        @Suppress("UNCHECKED_CAST")
        override operator fun getValue(thisRef: BaseEpoxyHolder, property: KProperty<*>): V {
            if (value == EMPTY) {
                value = initializer(thisRef, property)
            }
            return value as V
        }
    }
}
