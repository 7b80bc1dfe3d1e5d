// Stand-in for the glide slider library (not served by the registry): the slide click listener
// that NewsDetailActivity's response object implements.
package com.glide.slider.library.slidertypes

abstract class BaseSliderView {
    interface OnSliderClickListener {
        fun onSliderClick(slider: BaseSliderView?)
    }
}
