/*
 * Stores a shared item's image, title, web link and optional video link on the DashboardFragment
 * reached through the category callback, then calls the fragment's read storage permission check.
 */
package com.jalrelix.sanj.news.fragment

import com.jalrelix.sanj.news.callback.ShareNewsCallback

class NewsCategoryShareCallback(private val outer: NewsCategoryCallback) : ShareNewsCallback {

    override fun shareNews(
        newsImageUrl: String,
        newsTitle: String,
        webUrl: String,
        videoUrl: String?
    ) {
        outer.owner.shareNewsImageUrl = newsImageUrl
        outer.owner.shareNewsTitle = newsTitle
        outer.owner.shareWebUrl = webUrl
        outer.owner.shareVideoUrl = videoUrl
        // The four fields are set before this call, so they are already in place when the check
        // runs.
        outer.owner.checkReadExternalStoragePermission()
    }
}
