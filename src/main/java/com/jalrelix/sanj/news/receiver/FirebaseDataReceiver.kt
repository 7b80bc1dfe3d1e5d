/*
 * Shows a system notification for an incoming push broadcast, but only while the app is in the
 * background; tapping it opens NewsDetailActivity for the pushed news id. onReceive copies the
 * title, body and news_id extras into instance fields and stores a back-stack PendingIntent in
 * contentIntent. It then calls setNormalNotification, which reads those fields, creates the
 * notification channel on Android O and later if it is missing, and posts the notification.
 * Because the fields are the hand-off between the two steps, they must be filled before
 * setNormalNotification runs. Any exception along the way is caught and only logged.
 */
package com.jalrelix.sanj.news.receiver

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat

import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.activity.NewsDetailActivity
import com.jalrelix.sanj.news.notificationUtils.NotificationUtils
import com.jalrelix.sanj.news.utils.Global

import java.io.Serializable

class FirebaseDataReceiver : BroadcastReceiver() {
    /**
     * A missing or empty title or body extra leaves the previous value in place, which on a fresh
     * instance is the initial value.
     */
    var title = ""
    var message: String? = ""
    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            // An intent with no action throws here and ends in the catch at the bottom.
            if (intent != null && intent.action!!.equals("com.google.android.c2dm.intent.RECEIVE", ignoreCase = true)) {
                // While the app is in the foreground, the broadcast is ignored here.
                if (NotificationUtils.isAppIsInBackground(context)) {
                    var str = intent.getStringExtra("title")
                    if (str != null && !str.isEmpty()) {
                        // Trimming characters up to ' ' strips spaces and control characters at
                        // both ends, e.g. "  Headline\n" becomes "Headline".
                        title = str.trim { it <= ' ' }
                    }
                    str = intent.getStringExtra("body")
                    if (str != null && !str.isEmpty()) {
                        message = str.trim { it <= ' ' }
                    }
                    str = intent.getStringExtra("news_id")
                    if (str != null && !str.isEmpty()) {
                        // The id must be digits, because toInt() below throws
                        // NumberFormatException otherwise, which the outer catch absorbs, so no
                        // notification is shown.
                        newsId = str.trim()
                    }

                    Log.e(Global.TAG, "com.google.android.c2dm.intent.RECEIVE")

                    // addParentStack puts NewsDetailActivity's declared parent activities under
                    // it, so Back from the opened article goes to the parent.
                    stackBuilder = TaskStackBuilder.create(context!!)
                    notifyIntent = Intent(context, NewsDetailActivity::class.java)
                    notifyIntent!!.putExtra("come_from","news")
                    // A missing news id is passed on as a null extra
                    notifyIntent!!.putExtra("news_id", newsId?.toInt() as Serializable?)
                    stackBuilder!!.addParentStack(NewsDetailActivity::class.java)
                    stackBuilder!!.addNextIntent(notifyIntent!!)
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                    // replaces its extras, so a tap opens the news id of the latest push.
                    contentIntent = stackBuilder!!.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
                    // Must come after the assignments above, since the notification is built from
                    // title, message and contentIntent.
                    setNormalNotification(context)
                }
            }
        } catch (e: Exception) {
            Log.e(Global.TAG, "Background receiver::${e.printStackTrace()}")
        }
    }

    private fun setNormalNotification(context: Context) {
        val largeIcon = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
        val color = ContextCompat.getColor(context, R.color.white)
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // The channel is created only once, so its user-visible name stays the title of the first
        // push; later titles do not rename it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("Sanj Samachar", title, NotificationManager.IMPORTANCE_HIGH)
            channel.enableVibration(true)
            // The pattern waits 100 ms and then vibrates for 200 ms.
            channel.vibrationPattern = longArrayOf(100, 200)
            if (nm.getNotificationChannel("Sanj Samachar") == null) {
                nm.createNotificationChannel(channel)
            }
        }
        // The channel id must match the one created above for the notification to use that channel
        // on Android O and later.
        val notificationBuilder = NotificationCompat.Builder(context, "Sanj Samachar")
        // setWhen(0) sets the timestamp to the epoch; setPriority only affects versions before
        // Android O, where there are no channels.
        val notification: Notification = notificationBuilder
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(contentIntent)
                .setTicker(title)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setColor(color)
                .setWhen(0)
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSound(alarmSound)
                .setSmallIcon(setNotificationIcon(context, notificationBuilder))
                .setLargeIcon(largeIcon)
                .setContentText(message).build()

        // The defaults are ORed into the built Notification: vibrate 2, lights 4 and sound 1
        // combine to 7.
        notification.defaults = notification.defaults or Notification.DEFAULT_VIBRATE
        notification.defaults = notification.defaults or Notification.DEFAULT_LIGHTS
        notification.defaults = notification.defaults or Notification.DEFAULT_SOUND

        // The fixed id 0 makes each new push replace the previous notification instead of adding
        // another one.
        nm.notify(0, notification)
        Log.e(Global.TAG, "notify:::")

    }

    /**
     * These fields are written by onReceive and read by setNormalNotification.
     */
    private var contentIntent: PendingIntent? = null
    private var notifyIntent: Intent? = null
    private var stackBuilder: TaskStackBuilder? = null
    /**
     * It is kept across broadcasts to the same instance, so a push without news_id reuses an
     * earlier id, or null on a fresh instance.
     */
    private var newsId: String? = null
    /**
     * Returns the small icon; on Lollipop and later it also sets the builder's colour to the same
     * white the chain already sets, and both branches return the same icon.
     */
    private fun setNotificationIcon(context: Context,
                                    notificationBuilder: NotificationCompat.Builder): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(ContextCompat.getColor(context, R.color.white))
            R.mipmap.ic_launcher
        } else {
            R.mipmap.ic_launcher
        }
    }
}
