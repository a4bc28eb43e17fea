/*
 * Turns Huawei push data messages into system notifications that open MainActivity, and records
 * new push tokens. onMessageReceived parses the data, packs the payload into a launch Intent and
 * passes title, body, an empty channel id and that Intent to showNotification. showNotification
 * draws one random number that serves as both PendingIntent request code and notification id,
 * picks a channel on O and later, and posts the notification. Tokens go through the same
 * FcmUtils.storeFcmToken call the Firebase service makes.
 */
package my.sydario.services

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import my.sydario.R
import my.sydario.Utils.FcmUtils
import my.sydario.Utils.isValid
import my.sydario.screens.MainActivity
import org.json.JSONObject
import timber.log.Timber
import java.util.Random

class HMSPushMessagingService : HmsMessageService() {
    /**
     * Called with each new token, which is stored through the FCM utility unchanged.
     */
    override fun onNewToken(fcmToken: String) {
        Timber.d("Received HSM token")
        FcmUtils.storeFcmToken(fcmToken)
    }

    /**
     * The data is parsed as JSON in full, so text that is not a JSON object throws JSONException
     * out of this method.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Timber.d("Received HMS message foreground = ${remoteMessage.data}")
        // Only the "payload" object is read. Its title and body fill the notification, and the
        // whole object reaches MainActivity as a string extra. A message without one posts
        // nothing.
        val payload = JSONObject(remoteMessage.data.toString())
            .optJSONObject("payload") ?: return

        val intent = Intent(this, MainActivity::class.java)
        val notificationChannelId = ""
        // Closes activities above an existing MainActivity in the task so the tap lands on it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("payload", payload.toString())
        // optString gives "" for a missing key, so the payload {"title":"Hi"} yields title "Hi"
        // and an empty body.
        val title = payload.optString("title")
        val body = payload.optString("body")
        showNotification(
            title, body, notificationChannelId,
            intent
        )
    }

    private fun showNotification(title: String, message: String, channelId: String, intent: Intent) {
        val notificationId = Random().nextInt()
        // The random id as request code keeps each notification's PendingIntent apart, since
        // differing extras alone don't; FLAG_ONE_SHOT lets it fire once.
        val pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT)
        // This sound and PRIORITY_MAX shape alerting before O; from O the channel's settings
        // govern.
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // The random channel id given here is always replaced on O and later.
        val notificationBuilder = NotificationCompat.Builder(this, notificationId.toString())
            .setSmallIcon(R.drawable.tabbar_bookmark_normal)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(pendingIntent)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A given id is used only if it passes isValid and differs from the default; otherwise
            // the default resource id is set.
            if (channelId.isValid() && channelId != getString(R.string.default_notification_channel_id)) {
                notificationBuilder.setChannelId(channelId)
            } else {
                notificationBuilder.setChannelId(getString(R.string.default_notification_channel_id))
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE)
        }
        // The id is never returned, so auto cancel on tap removes it; drawing the same number
        // again replaces the older notification.
        notificationManager.notify(notificationId, notificationBuilder.build())
    }
}
