/*
 * Callback with a single signal, fired when a list's last position is reached.
 */
package com.jalrelix.sanj.news.callback

interface ScrollCallback {
    fun lastPositionReached()
}
