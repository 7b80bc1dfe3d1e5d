/*
 * Lists related news items in a RecyclerView, showing each item's title, time, date and picture.
 * Each bind attaches two click handlers. The share icon passes the item's image URL, trimmed
 * heading and web URL to the ShareNewsCallback. The ll_post layout opens NewsDetailActivity with
 * the item's id under the "news_id" extra. newsList is nullable, but getItemCount dereferences it
 * with !!, so a list must be set before RecyclerView asks for its size.
 */
package com.jalrelix.sanj.news.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.activity.NewsDetailActivity
import com.jalrelix.sanj.news.callback.ShareNewsCallback
import com.jalrelix.sanj.news.model.news.NewsDetailModel
import java.util.ArrayList

class RelatedNewsAdapter(private var context: Context, private var newsList: ArrayList<NewsDetailModel>?,

                         private var shareNewsCallback: ShareNewsCallback):RecyclerView.Adapter<RelatedNewsAdapter.MyViewHolder>() {
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_related_news_list, parent, false))    }

    override fun getItemCount(): Int {
        return newsList!!.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // A null item or heading sets null text, which leaves the TextView empty. trim removes
        // whitespace around the heading.
        holder.itemView.findViewById<TextView>(R.id.tv_newstitle).text = newsList?.get(position)?.headingUnicode?.trim()
        holder.itemView.findViewById<TextView>(R.id.tv_time).text =  newsList?.get(position)?.newsTime
        holder.itemView.findViewById<TextView>(R.id.tv_date).text =  newsList?.get(position)?.newsDate

        // A row without an image URL leaves its picture empty, and its share passes an empty address.
        Glide.with(context).load(newsList?.get(position)?.imageUrl).into(holder.itemView.findViewById<ImageView>(R.id.img_news))
        holder.itemView.findViewById<ImageView>(R.id.iv_shareNews).setOnClickListener(object  : View.OnClickListener{
            override fun onClick(view: View?) {
                // position is the value captured when the row was bound. A null heading or webUrl
                // becomes the text "null" through toString, while the image URL falls back to an
                // empty string. The last argument is always empty.
                shareNewsCallback.shareNews(newsList?.get(position)?.imageUrl.orEmpty(), newsList?.get(position)?.headingUnicode?.trim().toString(),newsList?.get(position)?.webUrl.toString(),"")
            }
        })

        holder.itemView.findViewById<LinearLayout>(R.id.ll_post).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(context, NewsDetailActivity::class.java)
                // Both !! operators throw if the list or the item's id is null, so the extra is
                // always a non-null id.
                intent.putExtra("news_id", newsList!![position].id!!)
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when context is not an
                // Activity, such as an application context.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        })


    }



}
