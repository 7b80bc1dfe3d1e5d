// Stand-in for the glide slider library (not served by the registry): the page change listener
// that NewsDetailActivity's response object implements.
package com.glide.slider.library.tricks

abstract class ViewPagerEx {
    interface OnPageChangeListener {
        fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)

        fun onPageSelected(position: Int)

        fun onPageScrollStateChanged(state: Int)
    }
}
