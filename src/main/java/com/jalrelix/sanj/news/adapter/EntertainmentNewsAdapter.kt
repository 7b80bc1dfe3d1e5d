/*
 * Binds a list of news items to entertainment news rows in a RecyclerView, filling heading, time,
 * date and an image loaded by Glide. Each bound row gets two click handlers: the share icon hands
 * the item's fields to the supplied ShareNewsCallback, and the post area opens NewsDetailActivity
 * for that item. The list must not be null when the RecyclerView asks for the item count.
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
import com.jalrelix.sanj.news.callback.ShareNewsCallback
import com.jalrelix.sanj.news.model.news.NewsDataItem
import kotlinx.android.synthetic.main.row_entertainment_news_list.view.*

import java.util.ArrayList

class EntertainmentNewsAdapter(private var context: Context, private var newsList: ArrayList<NewsDataItem>?, private var shareNewsCallback: ShareNewsCallback) : RecyclerView.Adapter<EntertainmentNewsAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_entertainment_news_list, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // Throws if newsList is null; an empty list simply shows no rows.
        return newsList!!.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.itemView.apply {
            tv_newstitle.text = newsList?.get(position)?.headingUnicode?.trim()
            tv_time.text = newsList?.get(position)?.newsTime?.trim()
            tv_date.text = newsList?.get(position)?.newsDate?.trim()
            // Use the adapter's context rather than the item view's
            Glide.with(this@EntertainmentNewsAdapter.context).load(newsList?.get(position)?.imageUrl).into(img_news)
            // The listener captures the position given at bind time, so it refers to whatever item
            // sat there when the row was last bound.
            iv_shareNews.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // A null or empty video is passed on as an empty string in the else branch. If
                    // the heading or web URL is null, toString() turns it into the text "null".
                    if (!newsList?.get(position)?.video.isNullOrEmpty()) {
                        shareNewsCallback.shareNews(newsList?.get(position)?.imageUrl.orEmpty(), newsList?.get(position)?.headingUnicode?.trim().toString(), newsList?.get(position)?.webUrl.toString(), newsList?.get(position)?.video)
                    } else {
                        shareNewsCallback.shareNews(newsList?.get(position)?.imageUrl.orEmpty(), newsList?.get(position)?.headingUnicode?.trim().toString(), newsList?.get(position)?.webUrl.toString(), "")
                    }
                }
            })
            ll_post.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val intent = Intent(this@EntertainmentNewsAdapter.context, NewsDetailActivity::class.java)
                    // Throws if the list is null or the item's id is null.
                    intent.putExtra("news_id", newsList!![position].id!!)
                    // Starting an activity from a non-Activity context, such as the application
                    // context, requires this flag.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    this@EntertainmentNewsAdapter.context.startActivity(intent)
                }
            })
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
