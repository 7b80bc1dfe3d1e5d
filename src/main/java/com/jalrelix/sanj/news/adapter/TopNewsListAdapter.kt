/*
 * Shows top news as rows with a heading and a Glide-loaded image, and opens NewsDetailActivity for
 * a tapped row. Each bind fills a row_top_news_list row and sets a click listener that sends the
 * item's id as the "news_id" extra.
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
import com.jalrelix.sanj.news.model.home.TopNewsDataItem
import kotlinx.android.synthetic.main.row_top_news_list.view.*

class TopNewsListAdapter(
    private var context: Context,
    private var topNewsList: ArrayList<TopNewsDataItem>?
) : RecyclerView.Adapter<TopNewsListAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflatedView = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_top_news_list, parent, false)
        return MyViewHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        // The list may be typed as null, but it must be set here because a null list throws
        // NullPointerException.
        return topNewsList?.size!!
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.itemView.tv_newstitle.text = topNewsList?.get(position)?.headingUnicode
        Glide.with(context).load(topNewsList?.get(position)?.imageUrl).into(holder.itemView.img_news)
        holder.itemView.rl_topNews.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(context, NewsDetailActivity::class.java)
                // The item is read at click time, using the position given at bind time, and a
                // null id throws.
                intent.putExtra("news_id",topNewsList?.get(position)?.id!!)
                // This flag is needed when context is not an Activity, because Android starts an
                // activity from such a context only in a new task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        });
    }
}
