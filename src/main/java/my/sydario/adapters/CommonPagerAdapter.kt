/*
 * Keeps fragments and their titles in two parallel lists that back a state-saving pager;
 * subclasses fill them through addFragment, and the pager reads them by position through getItem,
 * getCount and getPageTitle.
 */
package my.sydario.adapters

import android.app.Fragment
import android.app.FragmentManager
import java.util.ArrayList

open class CommonPagerAdapter(fm: FragmentManager) : CustomFragmentStatePagerAdapter(fm) {
    /**
     * Index i here matches index i in mFragmentTitles, because addFragment is the only place that
     * appends to either list.
     */
    private val mFragments = ArrayList<Fragment>()
    private val mFragmentTitles = ArrayList<String>()
    private var hideTitle: Boolean = false

    fun addFragment(fragment: Fragment, title: String) {
        mFragments.add(fragment)
        mFragmentTitles.add(title)
    }

    override fun getItem(position: Int): Fragment {
        return mFragments[position]
    }

    override fun getCount(): Int {
        return mFragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if (hideTitle) null else mFragmentTitles[position]
    }

    fun isValidPosition(position: Int): Boolean {
        return position in 0 until count
    }

    fun getFragment(position: Int): Fragment? {
        return if (isValidPosition(position)) {
            mFragments[position]
        } else null;

    }

    fun setHideTitle(hideTitle: Boolean) {
        this.hideTitle = hideTitle
    }
}
