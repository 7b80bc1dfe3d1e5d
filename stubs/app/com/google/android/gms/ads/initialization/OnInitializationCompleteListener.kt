// Stand-in for the Google Mobile Ads SDK: the initialization callback.
package com.google.android.gms.ads.initialization

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete()
}
