/*
 * Callback that shares a news item from its image URL, title, web URL and optional video URL.
 */
package com.jalrelix.sanj.news.callback

interface ShareNewsCallback {
    fun shareNews(newsImageUrl: String, newsTitle: String, webUrl:String, videoUrl:String?)
}
