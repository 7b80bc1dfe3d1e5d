// Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt here): it loads nothing and
// reports the initialization as complete at once.
package com.google.android.gms.ads

import android.content.Context

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        listener.onInitializationComplete()
    }
}
