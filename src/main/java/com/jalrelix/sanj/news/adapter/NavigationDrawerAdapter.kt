/*
 * Lists category names in the navigation drawer and reports a tapped row to
 * CategorySelectionCallback with its position, category id and name.
 */
package com.jalrelix.sanj.news.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.callback.CategorySelectionCallback
import com.jalrelix.sanj.news.model.category.CategoryDataItem
import kotlinx.android.synthetic.main.row_navigation_item.view.*

class NavigationDrawerAdapter(
    private var context: Context, private var homePostListArrayList: ArrayList<CategoryDataItem>,
    private var positionCallback: CategorySelectionCallback
) :
    RecyclerView.Adapter<NavigationDrawerAdapter.MyViewHolder>() {

    // Keeps no view references; binding reads tv_naviitem and navi_item through itemView's
    // synthetic properties.
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    //onCreateViewHolder of viewholder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.row_navigation_item, parent, false)
        return MyViewHolder(itemView)
    }

    //get item count of list
    override fun getItemCount(): Int {
        return homePostListArrayList.size
    }

    //onBindViewHolder of viewholder
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.itemView.tv_naviitem.text = homePostListArrayList[position].categoryName
        // The click reads the item again using the position captured at bind time. A null
        // categoryId throws NullPointerException on tap, while a null categoryName is passed as
        // the string "null" by toString().
        holder.itemView.navi_item.setOnClickListener {
            positionCallback.getPosition(
                position, homePostListArrayList[position].categoryId
                    ?: throw NullPointerException(), homePostListArrayList[position].categoryName.toString()
            )
        }
    }

}
