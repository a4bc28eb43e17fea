/*
 * Callback receiving a fetched list of verses.
 */
package my.sydario.listeners

import my.sydario.models.Verse

interface OnFetchVerses {
    fun onFetched(result: ArrayList<Verse>)
}
