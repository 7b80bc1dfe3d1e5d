/*
 * Callback that reports a chosen city's name together with its position in a list.
 */
package com.jalrelix.sanj.news.callback

interface MyCityCallback {
    fun getCity(name: String, position: Int)
}
