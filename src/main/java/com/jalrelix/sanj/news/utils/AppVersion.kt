/*
 * Reports whether the device runs at least a given Android release, each companion function
 * comparing Build.VERSION.SDK_INT with the matching version code, from Lollipop to Oreo.
 */
package com.jalrelix.sanj.news.utils

import android.os.Build

class AppVersion {
    companion object {
        fun isLollipopOrLater(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        }

        fun isMarshMallowOrLater(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        }

        fun isNougatOrLater(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
        }

        fun isOreoOrLater(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        }
    }
}
