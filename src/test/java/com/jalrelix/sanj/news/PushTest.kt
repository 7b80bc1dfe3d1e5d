/*
 * Robolectric tests check how push messages reach the user. Messages go to
 * MyFirebaseMessagingService and broadcasts go to FirebaseDataReceiver, and either one should post
 * a notification that opens NewsDetailActivity with the news id. Each test first calls
 * appInForeground, which sets the one running process the shadow ActivityManager reports, so the
 * code under test sees the app as either in front or cached. message creates a new service for
 * each call. assertPosted reads notification id 0, so when a test sends a second message, the
 * check sees what that second message left at id 0.
 */
package com.jalrelix.sanj.news

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent

import com.google.firebase.messaging.RemoteMessage
import com.jalrelix.sanj.news.activity.NewsDetailActivity
import com.jalrelix.sanj.news.notificationUtils.NotificationUtils
import com.jalrelix.sanj.news.receiver.FirebaseDataReceiver
import com.jalrelix.sanj.news.service.MyFirebaseMessagingService

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushTest {
    /**
     * A getter, not a stored value, so each test reads the application Robolectric built for that
     * test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** The host's record of this app's process, in the foreground or not. */
    private fun appInForeground(foreground: Boolean) {
        // setProcesses replaces the whole list, so this process, with this package as its only
        // package, is the only one the ActivityManager knows.
        val process = ActivityManager.RunningAppProcessInfo(app.packageName, 1, arrayOf(app.packageName))
        // CACHED is the background case. The last test shows that
        // NotificationUtils.isAppIsInBackground turns on this importance alone.
        process.importance = if (foreground) ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        else ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setProcesses(listOf(process))
    }

    /**
     * The notification payload defaults to null, so a call with only a data map sends a data-only
     * message.
     */
    private fun message(data: Map<String, String>, notification: RemoteMessage.Notification? = null) =
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage(data, notification))

    /**
     * The title, short text and big text must all match, and tapping must open NewsDetailActivity
     * with news_id as an Int. That means the string value sent in the data is parsed to a number.
     */
    private fun assertPosted(title: String, text: String, newsId: Int) {
        val posted = notifications.getNotification(0)!!
        assertEquals(title, posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(text, posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(text, posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        val opens = shadowOf(posted.contentIntent).savedIntents.last()
        assertEquals(NewsDetailActivity::class.java.name, opens.component?.className)
        assertEquals(newsId, opens.getSerializableExtra("news_id"))
    }

    @Test
    fun aMessageInTheForegroundPostsANotificationThatOpensItsNews() {
        appInForeground(true)
        // The spaces around each value must be trimmed: " Flood alert " is shown as "Flood alert",
        // and " 7 " is parsed to 7.
        message(mapOf("title" to " Flood alert ", "body" to " Rivers rise ", "news_id" to " 7 "))
        assertPosted("Flood alert", "Rivers rise", 7)
        // With only news_id in the data, the title and body are taken from the notification
        // payload.
        message(mapOf("news_id" to "3"), RemoteMessage.Notification("Match day", "Final tonight"))
        assertPosted("Match day", "Final tonight", 3)
        // Two posts must share a single channel, not make one channel per message.
        assertEquals(1, notifications.notificationChannels.size)
    }

    @Test
    fun aMessageWithoutANewsIdOrInTheBackgroundPostsNothing() {
        appInForeground(true)
        // A message without news_id posts nothing, even in the foreground.
        message(mapOf("title" to "No id", "body" to "Text"))
        assertEquals(0, notifications.size())
        appInForeground(false)
        // The service posts nothing in the background. The next test shows the broadcast path
        // posting in that case instead.
        message(mapOf("title" to "Late", "body" to "Text", "news_id" to "2"))
        assertEquals(0, notifications.size())
    }

    @Test
    fun theBroadcastInTheBackgroundPostsTheSameNotification() {
        appInForeground(false)
        // The broadcast has the FCM receive action and is limited to this package, with the data
        // fields passed as plain extras.
        app.sendBroadcast(Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName)
            .putExtra("title", "Storm").putExtra("body", "Schools shut").putExtra("news_id", "5"))
        // Idling the main looper lets the registered receiver run before the assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertPosted("Storm", "Schools shut", 5)
    }

    @Test
    fun theReceiverIgnoresOtherActionsAndTheForegroundAndLogsABadIntent() {
        val receiver = FirebaseDataReceiver()
        appInForeground(false)
        // Any other action is ignored, even in the background.
        receiver.onReceive(app, Intent("other.ACTION").putExtra("body", "x").putExtra("news_id", "5"))
        appInForeground(true)
        // The right action in the foreground is also ignored, because the service handles
        // foreground messages.
        receiver.onReceive(app, Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("body", "x").putExtra("news_id", "5"))
        assertEquals(0, notifications.size())
        // An Intent with no action or extras must not throw. It must log an entry under the tag
        // "Newsline" that starts with "Background receiver::".
        receiver.onReceive(app, Intent())
        assertTrue(ShadowLog.getLogsForTag("Newsline").any { it.msg.startsWith("Background receiver::") })
    }

    @Test
    fun isAppIsInBackgroundFollowsTheProcessImportance() {
        appInForeground(true)
        assertFalse(NotificationUtils.isAppIsInBackground(app))
        appInForeground(false)
        assertTrue(NotificationUtils.isAppIsInBackground(app))
    }
}
