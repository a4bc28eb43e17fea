/*
 * Callback receiving a single fetched Surah.
 */
package my.sydario.listeners

import my.sydario.models.Surah

interface OnFetchSurah {
    fun onFetched(result: Surah)
}
