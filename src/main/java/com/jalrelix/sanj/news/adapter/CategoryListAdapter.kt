/*
 * Lists category names, and a tap on a row's card hands that row's position, category id and name
 * to the CategorySelectionCallback given by the caller, which decides what a selection does. The
 * list here is non-null, so an empty list just shows no rows.
 */
package com.jalrelix.sanj.news.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.callback.CategorySelectionCallback
import com.jalrelix.sanj.news.model.home.CategoryDataItem
import kotlinx.android.synthetic.main.row_category_list.view.*

class CategoryListAdapter(
    private var context: Context, private var categoryList: ArrayList<CategoryDataItem>,
    private var categorySelectionCallback: CategorySelectionCallback
) : RecyclerView.Adapter<CategoryListAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_category_list, parent, false)
        return CategoryListAdapter.MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return categoryList.size
    }

    override fun onBindViewHolder(holder: CategoryListAdapter.MyViewHolder, position: Int) {
        holder.itemView.apply {
            tv_dashboardTitle.text = categoryList[position].categoryName
            cv_category.setOnClickListener {
                // The position is the one captured when this row was bound; categoryId!! throws
                // for a null id, while toString turns a null name into the text "null".
                categorySelectionCallback.getPosition(
                    position,
                    categoryList[position].categoryId!!,
                    categoryList[position].categoryName.toString()
                )
            }
        }
    }
}
