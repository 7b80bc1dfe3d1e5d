/*
 * Stores the image URL, title, web URL and optional video URL of a shared latest-news item on the
 * fragment, then calls its storage-permission check once those fields are set.
 */
package com.jalrelix.sanj.news.fragment

import com.jalrelix.sanj.news.callback.ShareNewsCallback

class LatestNewsShareCallback(private val homeNewsCallback: LatestNewsResponseCallback) : ShareNewsCallback {

    override fun shareNews(newsImageUrl: String, newsTitle: String, webUrl: String, videoUrl: String?) {
        homeNewsCallback.fragment.shareNewsImageUrl = newsImageUrl
        homeNewsCallback.fragment.shareNewsTitle = newsTitle
        homeNewsCallback.fragment.shareWebUrl = webUrl
        homeNewsCallback.fragment.shareVideoUrl = videoUrl
        homeNewsCallback.fragment.checkReadExternalStoragePermission()
    }

}
