/*
 * Opens NewsListActivity when a category is picked on the dashboard, passing the category's id and
 * name as the extras "category_id" and "category_name".
 */
package com.jalrelix.sanj.news.fragment

import android.content.Context
import android.content.Intent
import com.jalrelix.sanj.news.activity.NewsListActivity
import com.jalrelix.sanj.news.callback.CategorySelectionCallback

class HomePageCategorySelectionCallback(private val fragment: DashboardFragment) : CategorySelectionCallback {

    override fun getPosition(position: Int, categoryId: Int, categoryName: String) {
        // The fragment must be attached here: a null activity makes the cast to Context throw.
        val intent = Intent(fragment.activity as Context, NewsListActivity::class.java)
        intent.putExtra("category_id", categoryId)
        intent.putExtra("category_name", categoryName)
        fragment.startActivity(intent)
    }
}
