package my.sydario.Utils

import my.sydario.models.Verse

import timber.log.Timber

/**
 * No analytics service is used: events only go to the log.
 */
object AnalyticUtils {

    fun init() {
        Timber.d("analytics init")
    }

    fun bookmark(verse: Verse) {
        Timber.d("analytics bookmark verse %d", verse.id)
    }
}
