/*
 * Sets up the main screen's four pages in fixed order: home, verse selection, verse search and
 * settings. The titles are stored but hidden, so getPageTitle returns null.
 */
package my.sydario.adapters

import android.app.FragmentManager
import my.sydario.screens.main.home.HomeFragment
import my.sydario.screens.main.searchverse.SearchVerseFragment
import my.sydario.screens.main.selectverse.SelectVerseFragment
import my.sydario.screens.main.settings.SettingsFragment

class MainPagerAdapter(fm: FragmentManager) : CommonPagerAdapter(fm) {
    init {
        setHideTitle(true)
        addFragment(HomeFragment(), "Sydario")
        addFragment(SelectVerseFragment(), "Ayat")
        addFragment(SearchVerseFragment(), "Search")
        addFragment(SettingsFragment(), "Settings")
    }
}
