// Stand-in for the Google Mobile Ads SDK's banner view: an empty view that loads and shows nothing.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun loadAd(request: AdRequest) {}

    fun pause() {}

    fun resume() {}

    fun destroy() {}
}
