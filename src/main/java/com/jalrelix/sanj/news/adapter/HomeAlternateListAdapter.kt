/*
 * Feeds a RecyclerView from one list: position 0 is a large banner story, positions 5, 10, 15 and
 * so on are ad slots, and every other position is an ordinary news row. getItemViewType picks the
 * kind of slot, and onCreateViewHolder inflates the matching layout into a bare MyViewHolder.
 * onBindViewHolder then fills the row, using getRealPosition to turn an adapter position into a
 * list index that skips the ad slots. getItemCount adds the ad slots to the list size, so it must
 * agree with getRealPosition on LIST_AD_DELTA. The comeFrom string decides which detail screen a
 * tap opens and whether a share passes the video field.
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
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.activity.NewsDetailActivity
import com.jalrelix.sanj.news.activity.VideoDetailActivity
import com.jalrelix.sanj.news.callback.ShareNewsCallback
import com.jalrelix.sanj.news.model.news.NewsDataItem

/**
 * Every entry bound as a news row or banner is cast to NewsDataItem, so those entries must be of
 * that type, and newsList must be non-null whenever RecyclerView asks for the count.
 */
class HomeAlternateListAdapter(
    private var context: Context,
    private var newsList: ArrayList<Any>?,
    private var comeFrom: String?,
    private var shareNewsCallback: ShareNewsCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * onCreateViewHolder and onBindViewHolder both compare against these codes, so the three codes
     * must stay distinct.
     */
    var AD_TYPE = 0
    var CONTENT_TYPE = 1
    var NEWS_BANNER_TYPE = 2
    /**
     * This is the spacing between ad slots, and getItemViewType, getRealPosition and getItemCount
     * all read it.
     */
    var LIST_AD_DELTA = 5

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view: View? = null

        if (viewType == AD_TYPE) {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_native_ad_list, parent, false)

        } else if (viewType == CONTENT_TYPE) {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_home_alternate_list, parent, false)

        } else if (viewType == NEWS_BANNER_TYPE) {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_news_banner_list, parent, false)
        }

        // getItemViewType only returns the three codes, so one branch above always sets view
        // before the non-null assertion.
        return MyViewHolder(view!!)
    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 is always the banner, and it reads list index 0 because getRealPosition(0) is
        // 0.
        if (position == 0) {
            return NEWS_BANNER_TYPE
        } else if (position > 0 && position % LIST_AD_DELTA == 0) {
            // With a delta of 5, this matches positions 5, 10, 15 and so on, and the check above
            // keeps position 0 out.
            return AD_TYPE
        } else {
            return CONTENT_TYPE
        }
    }

    /**
     * Maps an adapter position to the index in the news list, skipping the ad slots.
     */
    private fun getRealPosition(position: Int): Int {
        return if (LIST_AD_DELTA == 0) {
            position
        } else {
            // One index is subtracted for each ad slot at or before the position: position 7 gives
            // 7 - 7/5 = 6, and position 12 gives 12 - 2 = 10.
            position - position / LIST_AD_DELTA
        }
    }

    /**
     * The holder keeps no view references, so binding looks each child view up by id every time.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }


    override fun getItemCount(): Int {
        val baseItemCount = newsList!!.size
        val itemCount: Int
        itemCount = if (baseItemCount > 0 && LIST_AD_DELTA > 0) {
            if (baseItemCount > LIST_AD_DELTA) {
                // With 12 items, totalAdValue is 12/5 = 2 and (12 + 2)/5 = 2 ad slots, giving 14
                // positions. The ads sit at 5 and 10, and the last position, 13, maps back to
                // index 11.
                val totalAdValue = baseItemCount / LIST_AD_DELTA
                (baseItemCount + totalAdValue) / LIST_AD_DELTA
            } else {
                // No ads fit when the list is not longer than the ad delta.
                0
            }
        } else {
            0
        }
        // The result is the number of ad slots plus every list entry.
        return itemCount + newsList!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder.itemViewType == CONTENT_TYPE) {
            // News rows are the positions that are neither 0 nor a multiple of the delta, and they
            // are read through the ad-skipping index.
            val newsModel = newsList!![getRealPosition(position)] as NewsDataItem
            holder.itemView.findViewById<TextView>(R.id.tv_newstitle).text =
                newsModel.headingUnicode?.trim()
            holder.itemView.findViewById<TextView>(R.id.tv_date).text = newsModel.newsDate
            holder.itemView.findViewById<TextView>(R.id.tv_time).text = newsModel.newsTime
            // A null imageUrl shows the placeholder and gives the share listener an empty address.
            Glide.with(context).load(newsModel.imageUrl)
                .placeholder(R.drawable.ic_placeholder_trial)
                .error(R.drawable.ic_placeholder_trial).into(holder.itemView.findViewById<ImageView>(R.id.img_news))

            // In "video" mode the share passes newsModel.video as the last argument, and otherwise
            // it passes an empty string. A null heading reaches the callback as the text "null"
            // through toString.
            holder.itemView.findViewById<ImageView>(R.id.iv_shareNews).setOnClickListener {

                if (comeFrom == "video") {
                    shareNewsCallback.shareNews(
                        newsModel.imageUrl.orEmpty(),
                        newsModel.headingUnicode?.trim().toString(),
                        newsModel.webUrl.toString(),
                        newsModel.video
                    )
                } else {
                    shareNewsCallback.shareNews(
                        newsModel.imageUrl.orEmpty(),
                        newsModel.headingUnicode?.trim().toString(),
                        newsModel.webUrl.toString(),
                        ""
                    )
                }

            }

            // For "city" the tap opens NewsDetailActivity with the id under "city_id", and for
            // "video" it opens VideoDetailActivity with videoId as a string. Any other value, null
            // included, uses "news_id". A null id makes the non-null assertion throw on tap, and
            // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
            // Activity.
            holder.itemView.findViewById<LinearLayout>(R.id.ll_post).setOnClickListener {

                when (comeFrom) {
                    "city" -> {
                        val intent = Intent(context, NewsDetailActivity::class.java)
                        intent.putExtra("city_id", newsModel.id!!)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(intent)
                    }
                    "video" -> {
                        val intent = Intent(context, VideoDetailActivity::class.java)
                        intent.putExtra("video_id", newsModel.videoId.toString())
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(intent)
                    }
                    else -> {
                        val intent = Intent(context, NewsDetailActivity::class.java)
                        intent.putExtra("news_id", newsModel.id!!)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(intent)
                    }
                }

            }
        } else if (holder.itemViewType == NEWS_BANNER_TYPE) {

            // The banner repeats the news-row binding with its own view ids and a banner
            // placeholder, and its share and tap listeners route on comeFrom exactly as the row
            // listeners do.
            val newsModel = newsList!![getRealPosition(position)] as NewsDataItem
            holder.itemView.findViewById<TextView>(R.id.tv_newsBannerTitle).text =
                newsModel.headingUnicode?.trim()
            holder.itemView.findViewById<TextView>(R.id.tv_newsBannerDate).text =
                newsModel.newsDate
            holder.itemView.findViewById<TextView>(R.id.tv_newsBannerTime).text =
                newsModel.newsTime
            Glide.with(context).load(newsModel.imageUrl)
                .placeholder(R.drawable.ic_banner_placeholder)
                .error(R.drawable.ic_banner_placeholder)
                .into(holder.itemView.findViewById<ImageView>(R.id.iv_newsBannerImage))

            holder.itemView.findViewById<ImageView>(R.id.iv_shareBannerNews).setOnClickListener {

                if (comeFrom == "video") {
                    shareNewsCallback.shareNews(
                        newsModel.imageUrl.orEmpty(),
                        newsModel.headingUnicode?.trim().toString(),
                        newsModel.webUrl.toString(),
                        newsModel.video
                    )
                } else {
                    shareNewsCallback.shareNews(
                        newsModel.imageUrl.orEmpty(),
                        newsModel.headingUnicode?.trim().toString(),
                        newsModel.webUrl.toString(),
                        ""
                    )
                }

            }

            holder.itemView.findViewById<LinearLayout>(R.id.ll_newsBanner).setOnClickListener {

                when (comeFrom) {
                    "city" -> {
                        val intent = Intent(context, NewsDetailActivity::class.java)
                        intent.putExtra("city_id", newsModel.id!!)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(intent)
                    }
                    "video" -> {
                        val intent = Intent(context, VideoDetailActivity::class.java)
                        intent.putExtra("video_id", newsModel.videoId.toString())
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(intent)
                    }
                    else -> {
                        val intent = Intent(context, NewsDetailActivity::class.java)
                        intent.putExtra("news_id", newsModel.id!!)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(intent)
                    }
                }
            }
        } else if (holder.itemViewType == AD_TYPE) {
            // An ad slot takes no list entry, and a new ad request is made each time the slot is
            // bound, including on rebinding after scrolling.
            val adRequest: AdRequest = AdRequest.Builder().build()
            holder.itemView.findViewById<AdView>(R.id.adView).loadAd(adRequest)
        }
    }

}
