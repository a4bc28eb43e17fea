/*
 * Callback receiving a fetched count of surah audio.
 */
package my.sydario.listeners

interface OnFetchSurahAudioCount {
    fun onFetched(result: Int)
}
