/*
 * Binds each BlockDataItem to a row showing its title and a Glide-loaded picture, and a tap on the
 * row's post area opens NewsDetailActivity with that item's id in the "block_id" extra. The same
 * list supplies both the row count and each bound row, so it must be non-null before the
 * RecyclerView first asks for its size.
 */
package com.jalrelix.sanj.news.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.activity.NewsDetailActivity
import com.jalrelix.sanj.news.model.block.BlockDataItem
import kotlinx.android.synthetic.main.row_block_list.view.*

class BlockListAdapter(
    private var context: Context, private var blockList: ArrayList<BlockDataItem>?
) : RecyclerView.Adapter<BlockListAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_block_list, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The double-bang throws if the list was passed as null; an empty list simply gives zero
        // rows.
        return blockList!!.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.itemView.apply {
            tv_newstitle.text = blockList?.get(position)?.title
            // A null imageUrl leaves the picture empty.
            Glide.with(this@BlockListAdapter.context).load(blockList?.get(position)?.imageUrl)
                .into(img_news)
            ll_post.setOnClickListener {
                val intent = Intent(this@BlockListAdapter.context, NewsDetailActivity::class.java)
                // Throws when the item or its id is null, because the id is forced non-null before
                // being put into the extra.
                intent.putExtra("block_id", blockList?.get(position)?.id!!)
                // Lets the launch succeed even when the stored context is not an Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                this@BlockListAdapter.context.startActivity(intent)
            }
        }
    }
}
