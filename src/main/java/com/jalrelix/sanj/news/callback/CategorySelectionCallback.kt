/*
 * Callback that reports a chosen category's list position, numeric id and display name.
 */
package com.jalrelix.sanj.news.callback

interface CategorySelectionCallback {
    fun getPosition(position: Int, categoryId: Int,categoryName:String)
}
