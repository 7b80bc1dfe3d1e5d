/*
 * Reports whether the app has no foreground process by scanning the ActivityManager's list of
 * running processes.
 */
package com.jalrelix.sanj.news.notificationUtils

import android.app.ActivityManager
import android.content.Context

class NotificationUtils {
    companion object {
        /**
         * True when none of this app's running processes is in the foreground.
         */
        fun isAppIsInBackground(context: Context?): Boolean {
            val activityManager = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // A missing process list counts as background.
            val processes = activityManager.runningAppProcesses ?: return true
            return processes.none {
                // A process counts only when it is in the foreground and its package list holds
                // this app's package; a null package list never matches.
                it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        it.pkgList?.contains(context.packageName) == true
            }
        }
    }
}
