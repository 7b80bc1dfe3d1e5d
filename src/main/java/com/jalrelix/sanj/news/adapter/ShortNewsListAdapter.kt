/*
 * Shows short news items as images in a RecyclerView and handles paging, header toggling and
 * sharing from onBindViewHolder. Binding the final row calls ScrollCallback.lastPositionReached,
 * so the owner can load and append more items. Every bind reinstalls three listeners. A long press
 * flips the row's header between VISIBLE and INVISIBLE, a tap on the visible header hides it, and
 * the share icon passes only the image URL to ShareNewsCallback.
 */
package com.jalrelix.sanj.news.adapter

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.callback.ScrollCallback
import com.jalrelix.sanj.news.callback.ShareNewsCallback
import com.jalrelix.sanj.news.model.shortNews.ShortNewsDataItem
import com.jalrelix.sanj.news.utils.Global
import java.util.ArrayList

class ShortNewsListAdapter(private val mActivity: Activity, var context: Context, private var newsList: ArrayList<ShortNewsDataItem>, private val scrollCallback : ScrollCallback, private var shareNewsCallback: ShareNewsCallback) : RecyclerView.Adapter<ShortNewsListAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_short_news_list, parent,  false))
    }

    override fun getItemCount(): Int {
        return newsList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // With 10 items this fires when row 9 binds. It fires again whenever that row is rebound,
        // for example after scrolling away and back, so the callback can run more than once for
        // the same list size.
        if(position == newsList.size-1){
            scrollCallback.lastPositionReached()
        }

        // error swaps in the same placeholder drawable when the load fails, so a failed row looks
        // like one that is still loading.
        Glide.with(context).load(newsList[position].imageUrl).placeholder(R.drawable.ic_short_news_placeholder).error(R.drawable.ic_short_news_placeholder).into(holder.itemView.findViewById<ImageView>(R.id.iv_shortNews))
        // Long press toggles the header between visible and invisible
        holder.itemView.setOnLongClickListener(object : View.OnLongClickListener{
            override fun onLongClick(p0: View?): Boolean {
                Log.e(Global.TAG, "Long click detected")
                // The header only moves between INVISIBLE and VISIBLE, so it keeps its layout
                // space. A header in any state other than INVISIBLE, including GONE, becomes
                // INVISIBLE on a long press.
                if(holder.itemView.findViewById<RelativeLayout>(R.id.header).visibility == View.INVISIBLE){
                    holder.itemView.findViewById<RelativeLayout>(R.id.header).visibility = View.VISIBLE
                }else{
                    holder.itemView.findViewById<RelativeLayout>(R.id.header).visibility = View.INVISIBLE
                }
                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                return true
            }
        })

        holder.itemView.findViewById<RelativeLayout>(R.id.header).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // A tap can only hide the header. Showing it again needs another long press on the
                // row.
                if(holder.itemView.findViewById<RelativeLayout>(R.id.header).visibility == View.VISIBLE){
                    holder.itemView.findViewById<RelativeLayout>(R.id.header).visibility = View.INVISIBLE
                }
            }
        })

        // The listener reads newsList at the position captured during this bind, not at the row's
        // current adapter position.
        holder.itemView.findViewById<ImageView>(R.id.iv_share).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Only the image URL is shared; an item without one passes an empty address.
                shareNewsCallback.shareNews(newsList[position].imageUrl.orEmpty(),"","","")
            }
        })

    }
}
