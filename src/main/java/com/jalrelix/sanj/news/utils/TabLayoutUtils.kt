package com.jalrelix.sanj.news.utils

import android.view.View
import android.view.ViewGroup

import com.google.android.material.tabs.TabLayout

class TabLayoutUtils {
    companion object {
        /**
         * Does nothing when the layout or its tab container is absent. A null enable throws only
         * once at least one tab view exists.
         */
        fun enableTabs(tabLayout: TabLayout?, enable: Boolean?) {
            val tabsLayout = getTabViewGroup(tabLayout)
            if (tabsLayout != null) {
                for (i in 0 until tabsLayout.getChildCount()) {
                    val tabView = tabsLayout.getChildAt(i)
                    if (tabView != null) {
                        if (enable != null) {
                            tabView.isEnabled = enable
                        } else {
                            throw NullPointerException()
                        }
                    }
                }
            }
        }

        /**
         * Get the [View] that represents a specific tab position in a [TabLayout].
         *
         * @param tabLayout the [TabLayout] to get the tab view from.
         * @param position the position in the tab list of the [TabLayout] which view should be returned.
         *
         * @return returns the tab view for the specified position in the [TabLayout],
         * or null if [TabLayout] has no tab view with the specified position.
         */
        fun getTabView(tabLayout: TabLayout?, position: Int): View? {
            val tabsLayout = getTabViewGroup(tabLayout)
            // Positions past the last tab give null here. A negative position reaches getChildAt,
            // which also returns null for an out-of-range index.
            return if (tabsLayout != null && tabsLayout.getChildCount() > position) {
                tabsLayout.getChildAt(position)
            } else null
        }

        /**
         * Get the [ViewGroup] holding the views of the tabs in the [TabLayout].
         *
         * @param tabLayout the [TabLayout] to get the tab [ViewGroup] object from.
         *
         * @return returns the tab [ViewGroup] object for the specified [TabLayout], or null if getting the value fails.
         */
        private fun getTabViewGroup(tabLayout: TabLayout?): ViewGroup? {
            var tabViewGroup: ViewGroup? = null
            if (tabLayout != null && tabLayout.getChildCount() > 0) {
                val childView = tabLayout.getChildAt(0)
                if (childView != null && childView is ViewGroup) {
                    tabViewGroup = childView
                }
            }
            return tabViewGroup
        }
    }
}
