/*
 * Callback receiving a single fetched Verse.
 */
package my.sydario.listeners

import my.sydario.models.Verse

interface OnFetchVerse {
    fun onFetched(result: Verse)
}
