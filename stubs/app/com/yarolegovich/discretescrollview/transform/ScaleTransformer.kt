// Stand-in for the discrete carousel library: scales the centred item to full size and the others
// down towards the minimum scale, in proportion to their distance from the centre.
package com.yarolegovich.discretescrollview.transform

import android.view.View

import kotlin.math.abs

class ScaleTransformer private constructor(private val minScale: Float) : DiscreteScrollItemTransformer {

    override fun transformItem(item: View, position: Float) {
        val scale = 1f - (1f - minScale) * abs(position)
        item.scaleX = scale
        item.scaleY = scale
    }

    class Builder {
        private var minScale = 0.8f

        fun setMinScale(scale: Float): Builder {
            minScale = scale
            return this
        }

        fun build() = ScaleTransformer(minScale)
    }
}
