/*
 * Shows each ImagesDataItem's picture in its own RecyclerView row, loading the item's URL with
 * Glide into the row's iv_newsImage view. The adapter keeps a reference to the caller's list and
 * reads it by position on every bind.
 */
package com.jalrelix.sanj.news.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.model.news.ImagesDataItem
import java.util.ArrayList

class ProductImagesAdapter(private val context: Context,
                           private val imagesList: ArrayList<ImagesDataItem>): RecyclerView.Adapter<ProductImagesAdapter.MyViewHolder>() {

    class MyViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        /**
         * Passing parent with attachToRoot false gives the row the parent's layout params, while
         * RecyclerView attaches the row itself.
         */
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_images_list_item, parent, false))
    }

    override fun getItemCount(): Int {
        return imagesList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // Rows whose URL is null or empty load nothing and clear a recycled row's picture. This
        // check is what keeps the !! below from throwing.
        if(imagesList[position].imageUrl != null && !imagesList[position].imageUrl.isNullOrEmpty()){
            // The placeholder stays visible until the download completes. The ImageView is looked
            // up by id on each bind because the holder caches no view references.
            Glide.with(context).load(imagesList[position].imageUrl!!).placeholder(R.drawable.ic_short_news_placeholder).into(holder.itemView.findViewById<ImageView>(R.id.iv_newsImage))
        } else Glide.with(context).clear(holder.itemView.findViewById<ImageView>(R.id.iv_newsImage))



    }
}
