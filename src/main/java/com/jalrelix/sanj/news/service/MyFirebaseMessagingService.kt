/*
 * Receives Firebase Cloud Messaging messages, reads a title, body and news_id from the
 * notification and data payloads, and posts a system notification whose tap opens
 * NewsDetailActivity for that news. onMessageReceived records the context and notification text,
 * handleDataMessage lets data values override them and goes on only when both a body and a news_id
 * are present, handleNotification builds the tap intent, and setNormalNotification posts it. These
 * steps pass state through fields, so mContext and contentIntent must be set before the
 * notification is built. onTaskRemoved starts the service again when the app's task is removed.
 */
package com.jalrelix.sanj.news.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.activity.NewsDetailActivity
import com.jalrelix.sanj.news.notificationUtils.NotificationUtils
import com.jalrelix.sanj.news.utils.ComplexPreferences
import com.jalrelix.sanj.news.utils.Global
import java.io.Serializable

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * handleNotification rebuilds these for each message that qualifies, and setNormalNotification
     * reads contentIntent from here.
     */
    private var complexPreferences: ComplexPreferences? = null
    private var stackBuilder: TaskStackBuilder? = null
    private var notifyIntent: Intent? = null
    private var contentIntent: PendingIntent? = null
    /**
     * The title and message carry over between messages, so a message that lacks a key keeps the
     * value from an earlier message. newsId is cleared for each message.
     */
    private var title = ""
    private var message = ""
    private var newsId = ""
    /**
     * Set to the application context on every message; handleNotification and setNotificationIcon
     * dereference it with !!, so they rely on onMessageReceived having run first.
     */
    private var mContext: Context? = null


    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        Log.e(Global.TAG, "task removed!!")
        // The service restarts with a plain startService: it never calls startForeground, so
        // starting it as a foreground service would crash the app on Android O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && rootIntent == null) {
            applicationContext.startService(
                Intent(applicationContext, MyFirebaseMessagingService::class.java)
            )
        } else {
            applicationContext.startService(
                Intent(
                    applicationContext,
                    MyFirebaseMessagingService::class.java
                )
            )
        }
    }

    /**
     * A notification payload with a body sets message and title, and a null title becomes empty;
     * non-blank data values then override them. Example: notification body "A" with data body "B"
     * and news_id "7" posts "B".
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        applicationContext?.let {
            mContext = applicationContext
            Log.e(Global.TAG, "remote message::" + remoteMessage.data)
            if (remoteMessage.notification != null && remoteMessage.notification?.body != null) {
                message = remoteMessage.notification?.body!!
                title = remoteMessage.notification?.title ?: ""
                Log.e("Notification Msg", remoteMessage.notification?.body)
                Log.e("Notification title", remoteMessage.notification?.title)
            }
            if (remoteMessage.data != null) {
                Log.e(Global.TAG, "data::" + remoteMessage.data)
                handleDataMessage(remoteMessage)
            }
        }
    }

    private fun handleDataMessage(remoteMessage: RemoteMessage) {
        // Each message names its own news, so an earlier message's news_id is not reused.
        newsId = ""
        // Emptiness is checked before trimming, and the trim strips spaces and control characters
        // from both ends. A value of only spaces therefore passes the check and is stored as an
        // empty string, and an empty body leaves message empty so no notification is posted.
        if (remoteMessage.data["title"] != null && remoteMessage.data["title"]?.toString()?.isNotEmpty()!!) {
            title = remoteMessage.data["title"]?.toString()?.trim { it <= ' ' }!!
        }

        if (remoteMessage.data["body"] != null && remoteMessage.data["body"]?.toString()?.isNotEmpty()!!) {
            message = remoteMessage.data["body"]?.toString()?.trim { it <= ' ' }!!
        }

        if (remoteMessage.data["news_id"] != null && remoteMessage.data["news_id"]?.toString()?.isNotEmpty()!!) {
            newsId = remoteMessage.data["news_id"]?.toString()?.trim { it <= ' ' }!!
        }
        // Title may be empty, but the text and the news to open are both required.
        if (message.isNotEmpty() && newsId.isNotEmpty()) {
            handleNotification()
        }
    }

    private fun handleNotification() {
        Log.e(
            Global.TAG,
            "isAppIsInBackground::" + NotificationUtils.isAppIsInBackground(applicationContext)
        )
        complexPreferences = ComplexPreferences(mContext!!)
        stackBuilder = TaskStackBuilder.create(mContext!!)
        notifyIntent = Intent(mContext, NewsDetailActivity::class.java)
        // news_id is passed as an Int extra, so it must parse as a decimal integer; a value like
        // "abc" makes toInt throw NumberFormatException and nothing is posted.
        notifyIntent?.putExtra("news_id", newsId.toInt() as Serializable)
        notifyIntent?.putExtra("come_from", "news")
        // Places NewsDetailActivity's declared parent activities beneath it, so Back from the
        // detail screen leads to them.
        stackBuilder?.addParentStack(NewsDetailActivity::class.java)
        // The notification is built only when isAppIsInBackground returns false.
        if (!NotificationUtils.isAppIsInBackground(applicationContext)) {
            if (notifyIntent != null && stackBuilder != null) {
                // NEW_TASK with CLEAR_TASK replaces any existing task with the rebuilt stack when
                // the notification is tapped.
                notifyIntent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                stackBuilder!!.addNextIntent(notifyIntent!!)
                contentIntent =
                    stackBuilder!!.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
                setNormalNotification()
            }
        }
    }

    private fun setNormalNotification() {
        val notificationIconColor = ContextCompat.getColor(applicationContext, R.color.white)
        val notificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val mChannelID = "Sanj Samachar"
        val notificationSound =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only when it is missing, so its user-visible name is the
            // title of the first message posted on Oreo or later, and later titles don't rename
            // it.
            var channel = notificationManager.getNotificationChannel(mChannelID)
            if (channel == null) {
                channel = NotificationChannel(
                    mChannelID,
                    title,
                    NotificationManager.IMPORTANCE_HIGH
                )
                channel.enableVibration(true)
                // Durations in milliseconds, alternating off and on: wait 100, then vibrate 200.
                channel.vibrationPattern = longArrayOf(100, 200)
                notificationManager.createNotificationChannel(channel)
            }
        }
        val notificationBuilder = NotificationCompat.Builder(applicationContext, mChannelID)
        val notification = notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC)
            .setAutoCancel(true)
            .setContentTitle(title)
            .setContentIntent(contentIntent)
            .setTicker(title)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setColor(notificationIconColor).setWhen(0)
            .setPriority(Notification.PRIORITY_HIGH)
            .setDefaults(Notification.DEFAULT_VIBRATE)
            .setSound(notificationSound)
            .setSmallIcon(setNotificationIcon(notificationBuilder)).setLargeIcon(
                BitmapFactory.decodeResource(
                    applicationContext.resources,
                    R.mipmap.ic_launcher
                )
            )
            .setContentText(message).build()
        // These flags are OR-ed onto the built notification, adding lights and sound to the
        // vibrate default set on the builder.
        notification.defaults = notification.defaults or Notification.DEFAULT_LIGHTS
        notification.defaults = notification.defaults or Notification.DEFAULT_VIBRATE
        notification.defaults = notification.defaults or Notification.DEFAULT_SOUND
        // The ID is fixed at 0, so each new news notification replaces the one shown before it.
        notificationManager.notify(0, notification)

        Log.e(Global.TAG, "notify:::")
    }

    /**
     * On Lollipop and later this also sets the builder's color to white; it returns the same logo
     * drawable on every version.
     */
    private fun setNotificationIcon(notificationBuilder: NotificationCompat.Builder): Int {
        val useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        if (useWhiteIcon) {
            notificationBuilder.color = ContextCompat.getColor(mContext!!, R.color.white)
            return R.drawable.ic_logo_notification
        }
        return R.drawable.ic_logo_notification
    }
}
