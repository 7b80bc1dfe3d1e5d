/*
 * Holds one navigation drawer entry's name and an optional integer icon.
 */
package com.jalrelix.sanj.news.model

class NavigationDrawerModel() {
    var naviItemName: String = ""
    var naviItemIcon: Int? = null
}
