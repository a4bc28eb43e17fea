/*
 * Callback signalling that a surah's audio has been deleted.
 */
package my.sydario.listeners

interface OnDeleteSurahAudio {
    fun onDeleted()
}
