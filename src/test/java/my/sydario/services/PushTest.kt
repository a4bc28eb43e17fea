/*
 * Runs both push services under Robolectric and follows a message from receipt to a posted
 * notification, then from that notification's content intent into MainActivity, and on to the
 * screen the payload names. The first test drives the FCM service and then the HMS service in one
 * process. It finds posted notifications by title through the shadow NotificationManager, and it
 * finds the device registration request in log messages caught by a planted Timber tree. The
 * second test starts MainActivity directly with a payload extra and checks that unusable payloads
 * start nothing.
 */
package my.sydario.services

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import com.google.firebase.messaging.RemoteMessage
import my.sydario.R
import my.sydario.Utils.FcmUtils
import my.sydario.Utils.UserSettings
import my.sydario.await
import my.sydario.freshEventBus
import my.sydario.screens.MainActivity
import my.sydario.screens.note.NoteDetailsActivity
import my.sydario.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import timber.log.Timber
import java.util.Collections

/** Job 7: push messages from FCM and HMS, the notification they post, what MainActivity makes of it, and the device registration. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun newProcess() = freshEventBus()

    /** The posted notification with this title: the manager keeps them in no order. */
    private fun notification(title: String): Notification =
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .single { shadowOf(it).contentTitle == title }

    /** MainActivity opened from the notification, as the system would start its intent. */
    private fun openFrom(notification: Notification): MainActivity {
        // Fails when the notification was posted on any channel but the app's default one.
        assertEquals(app.getString(R.string.default_notification_channel_id), notification.channelId)
        // The shadow PendingIntent keeps the Intent it was made with, so the activity is built
        // from exactly what a tap would send.
        val intent = shadowOf(notification.contentIntent).savedIntent
        // setup() takes MainActivity through create, start and resume, so it handles the intent as
        // it would on a real launch.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    @Test
    fun messagesPostNotificationsThatMainActivityOpensAndTheNewTokenRegistersTheDevice() {
        UserSettings.userDefaultLanguageSet = true
        // Log lines may come from other threads while await reads the list on the test thread, so
        // the list is synchronized.
        val urls = Collections.synchronizedList(ArrayList<String>())
        Timber.plant(object : Timber.Tree() {
            // Every message is kept, whatever its priority or tag; the registration check below
            // searches them.
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { urls.add(message) }
        })
        val firebase = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        // The token has to be stored before MainActivity starts, because the registration checked
        // below is sent on that start.
        firebase.onNewToken("fcm-token-1")
        assertEquals("fcm-token-1", FcmUtils.getFcmToken())
        // In FCM data the payload is one key whose value is JSON text; type new_comment_note with
        // note_public_id n123 should lead to NoteDetailsActivity.
        firebase.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com")
            .addData("payload", """{"title":"New comment","body":"On your note","type":"new_comment_note","note_public_id":"n123"}""").build())
        val main = openFrom(notification("New comment"))
        // nextStartedActivity hands back the activity MainActivity started and consumes it.
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(NoteDetailsActivity::class.java.name, opened.component!!.className)
        assertEquals("n123", opened.getStringExtra("note_public_id"))
        // the stored token is sent with the device on MainActivity's start
        assertTrue(await { urls.any { it.contains("Fetching url") && it.endsWith("/api/device/") } })
        // Removing the tree keeps later log lines out of urls.
        Timber.uprootAll()

        val hms = Robolectric.setupService(HMSPushMessagingService::class.java)
        // Here payload is a nested JSON object inside the message data, not JSON text as in the
        // FCM message above.
        hms.onMessageReceived(com.huawei.hms.push.RemoteMessage(
            """{"payload":{"title":"Read","body":"A link","type":"open_url","url":"http://127.0.0.1/read"}}"""))
        // openFrom also checks the channel, so the HMS path must post on the same default channel
        // as FCM.
        val view = shadowOf(openFrom(notification("Read"))).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse("http://127.0.0.1/read"), view.data)

        // Another key beside the payload, in plain words, is left alone; a message with no payload posts nothing.
        firebase.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com")
            .addData("payload", """{"title":"Reply","body":"On your note"}""").addData("sent_by", "Salam, from Ali").build())
        // single() fails on zero or two "Reply" notifications, so the extra sent_by key neither
        // stopped nor doubled the post.
        notification("Reply")
        // The count after the last post is the baseline for the two messages without a payload.
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size
        firebase.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").addData("sent_by", "Ali").build())
        hms.onMessageReceived(com.huawei.hms.push.RemoteMessage("""{"sent_by":"Ali"}"""))
        // An unchanged count means neither service posted for a message lacking the payload key.
        assertEquals(posted, shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size)
    }

    @Test
    fun payloadsWithoutATargetOrOfAnotherTypeOpenNothing() {
        UserSettings.userDefaultLanguageSet = true
        // Three cases: a blank note id, open_url with no url, and an unknown type that carries
        // both a url and a note id.
        for (payload in listOf("""{"type":"new_comment_note","note_public_id":""}""", """{"type":"open_url"}""",
                """{"type":"promo","url":"http://127.0.0.1/x","note_public_id":"n1"}""")) {
            // The payload goes straight in as the extra, skipping the push service and the
            // notification.
            val intent = Intent(app, MainActivity::class.java).putExtra("payload", payload)
            val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            settle()
            // The payload is the failure message, so a failing case names itself.
            assertNull(payload, shadowOf(main).nextStartedActivity)
        }
    }
}
