/*
 * Tracks which fragment the pager has live at each position, recording it when the base adapter
 * creates or restores an item and dropping it when the item is destroyed.
 */
package my.sydario.adapters

import android.app.Fragment
import android.app.FragmentManager
import android.util.SparseArray
import android.view.ViewGroup
import androidx.legacy.app.FragmentStatePagerAdapter

abstract class CustomFragmentStatePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    private val registeredFragments = SparseArray<Fragment>()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val fragment = super.instantiateItem(container, position) as Fragment
        registeredFragments.put(position, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        registeredFragments.remove(position)
        super.destroyItem(container, position, obj)
    }

    /**
     * Returns null for a position with no live fragment, such as a page that the pager has
     * destroyed after it scrolled out of range.
     */
    fun getRegisteredFragment(position: Int): Fragment? {
        return registeredFragments.get(position)
    }
}
