package com.jalrelix.sanj.news.fragment

import com.jalrelix.sanj.news.callback.ShareNewsCallback

/**
 * Stores a shared item's image URL, title, web link and nullable video URL on the
 * DashboardFragment, then starts the fragment's read-storage permission check only after all four
 * are set.
 */
class HomePageShareNewsCallback(private val fragment: DashboardFragment) : ShareNewsCallback {

    override fun shareNews(newsImageUrl: String, newsTitle: String, webUrl: String, videoUrl: String?) {
        fragment.shareNewsImageUrl = newsImageUrl
        fragment.shareNewsTitle = newsTitle
        fragment.shareWebUrl = webUrl
        fragment.shareVideoUrl = videoUrl
        fragment.checkReadExternalStoragePermission()
    }
}
