/*
 * Displays category name strings as plain rows with no click handling; it only renders the strings
 * it is given.
 */
package com.jalrelix.sanj.news.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.jalrelix.sanj.news.R
import kotlinx.android.synthetic.main.row_detail_category_list.view.*

class DetailCategoryListAdapter(
    private var context: Context, private var categoryList: ArrayList<String>?
) : RecyclerView.Adapter<DetailCategoryListAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_detail_category_list, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Throws if the list was passed as null, so callers must supply at least an empty list.
        return categoryList!!.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.itemView.apply {
            // The safe call guards only a null list; a null entry leaves the text view empty.
            tv_categoryName.text = categoryList?.get(position)
        }
    }
}
