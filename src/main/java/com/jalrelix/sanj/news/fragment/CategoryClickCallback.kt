/*
 * Opens NewsListActivity for a tapped category, passing its id and name as extras and starting it
 * from the dashboard fragment held by the home response callback.
 */
package com.jalrelix.sanj.news.fragment

import android.content.Intent
import com.jalrelix.sanj.news.activity.NewsListActivity
import com.jalrelix.sanj.news.callback.CategorySelectionCallback

class CategoryClickCallback(private val homeNewsCallback: HomeNewsResponseCallback) : CategorySelectionCallback{

    override fun getPosition(position: Int, categoryId: Int, categoryName: String) {
        val intent = Intent(homeNewsCallback.fragment.activity, NewsListActivity::class.java)
        intent.putExtra("category_id", categoryId)
        intent.putExtra("category_name", categoryName)
        homeNewsCallback.fragment.startActivity(intent)
    }

}
