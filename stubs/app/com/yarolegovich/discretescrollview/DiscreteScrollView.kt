// Stand-in for the discrete carousel library (not served by the registry): a horizontal
// RecyclerView that snaps one item to the centre, lets the item transformer scale each child by
// its distance from the centre, and moves between items in the transition time.
package com.yarolegovich.discretescrollview

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer

class DiscreteScrollView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    private var transformer: DiscreteScrollItemTransformer? = null
    private var transitionTimeMillis = 150

    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        object : PagerSnapHelper() {
            override fun createScroller(layoutManager: LayoutManager): SmoothScroller =
                object : LinearSmoothScroller(context) {
                    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics) =
                        transitionTimeMillis.toFloat() / width.coerceAtLeast(1)

                    override fun onTargetFound(target: android.view.View, state: State, action: Action) {
                        val distances = calculateDistanceToFinalSnap(layoutManager, target) ?: return
                        action.update(distances[0], distances[1], transitionTimeMillis, mDecelerateInterpolator)
                    }
                }
        }.attachToRecyclerView(this)
    }

    fun setItemTransformer(transformer: DiscreteScrollItemTransformer) {
        this.transformer = transformer
        applyItemTransform()
    }

    fun setItemTransitionTimeMillis(millis: Int) {
        transitionTimeMillis = millis
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        applyItemTransform()
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        applyItemTransform()
    }

    /** Position is the child's distance from the centre in child widths, -1 to 1. */
    private fun applyItemTransform() {
        val current = transformer ?: return
        val centre = width / 2f
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val childCentre = (child.left + child.right) / 2f
            val position = ((childCentre - centre) / child.width.coerceAtLeast(1)).coerceIn(-1f, 1f)
            current.transformItem(child, position)
        }
    }
}
