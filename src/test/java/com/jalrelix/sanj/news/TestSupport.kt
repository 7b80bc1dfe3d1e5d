package com.jalrelix.sanj.news

import android.os.Looper

import com.jalrelix.sanj.news.backend.NewsBackend
import com.jalrelix.sanj.news.utils.Global

import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the backend stand-in and points the app at it through its own setting. */
fun startBackend(): NewsBackend {
    val backend = NewsBackend().start()
    Global.setUrls(RuntimeEnvironment.getApplication(), backend.baseUrl, backend.baseUrl + "images/")
    return backend
}

/** Runs the main looper until the condition holds, or fails after the deadline. */
fun waitUntil(seconds: Long = 10, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + seconds * 1000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "condition not met in $seconds s" }
        Thread.sleep(20)
    }
}
