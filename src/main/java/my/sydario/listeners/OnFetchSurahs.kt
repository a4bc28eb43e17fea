/*
 * Callback receiving a fetched list of surahs.
 */
package my.sydario.listeners

import my.sydario.models.Surah

interface OnFetchSurahs {
    fun onFetched(result: ArrayList<Surah>)
}
