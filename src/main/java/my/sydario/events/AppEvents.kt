/*
 * Groups empty marker classes whose types alone name app-wide events, such as login changes,
 * display settings, navigation and prayer-time updates.
 */
package my.sydario.events

class AppEvents {
    class LoggedIn
    class LoggedOut
    class ForceLogOut
    class UpdatedProfile

    class UpdateFontSize
    class UpdateTajwidDisplay
    class UpdateAppTheme
    class UpdateCustomTheme
    class UpdateCurrentData
    class UpdateCurrentPlayingAyat
    class NoteAdded
    class BookmarkedVerseInPage
    class UpdatedAppLanguage

    class OpenDrawerLayout
    class OpenNavigationFragment

    class PrayerTimeUpdated
    class EnableLocationClicked
    class RequestChangeLocationManually
}
