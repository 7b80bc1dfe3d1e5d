/*
 * Feeds a RecyclerView with a news list. The first row is a large banner story, every fifth
 * position after it is a native ad, and the rest are regular story rows. getItemViewType picks the
 * row kind from the position alone. getItemCount widens the list size to make room for ads, and
 * getRealPosition maps an adapter position back to its newsList index by subtracting the ads
 * before it. onBindViewHolder fills banner and story rows from a NewsDataItem, sends share taps to
 * the ShareNewsCallback and row taps to a detail screen chosen by comeFrom, and loads an ad into
 * ad rows.
 */
package com.jalrelix.sanj.news.adapter

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdRequest
import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.activity.NewsDetailActivity
import com.jalrelix.sanj.news.activity.VideoDetailActivity
import com.jalrelix.sanj.news.callback.ShareNewsCallback
import com.jalrelix.sanj.news.model.news.NewsDataItem
import com.jalrelix.sanj.news.utils.Global
import kotlinx.android.synthetic.main.row_home_list.view.*
import kotlinx.android.synthetic.main.row_native_ad_list.view.*
import kotlinx.android.synthetic.main.row_news_banner_list.view.*

class HomeListAdapter(
    private var context: Context,
    private var newsList: ArrayList<Any>?,
    private var comeFrom: String?,
    private var shareNewsCallback: ShareNewsCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    // Create the delta (distance) between the inserted ad
    private var LIST_AD_DELTA: Int = 5


    // Keeps no view references; binding reaches child views through the synthetic properties on
    // itemView.
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    // Row kinds returned by getItemViewType and checked in both onCreateViewHolder and
    // onBindViewHolder, so each must stay distinct: the same value picks the layout and the
    // binding branch.
    var AD_TYPE: Int = 0
    var CONTENT_TYPE: Int = 1
    var NEWS_BANNER_TYPE: Int = 2

    // onCreateViewHolder of viewholder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = if (viewType == AD_TYPE) {
            // item is an ad

            LayoutInflater.from(parent.context).inflate(R.layout.row_native_ad_list, parent, false)

        } else if (viewType == CONTENT_TYPE) {
            // item is a regular item
            LayoutInflater.from(parent.context).inflate(R.layout.row_home_list, parent, false)

        } else if (viewType == NEWS_BANNER_TYPE) {

            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_news_banner_list, parent, false)


        } else {
            // No other view types are possible
            null
        }
        // Any view type other than the three above leaves itemView null, so this throws
        // NullPointerException instead of returning a holder.
        return itemView?.let { MyViewHolder(it) } ?: throw NullPointerException()
    }

    //item view type
    override fun getItemViewType(position: Int): Int {
        return when {
            // Position 0 is tested before the ad rule, so the banner is always row 0; with a delta
            // of 5, positions 5, 10, 15 and on are ads and all others are stories.
            position == 0 -> NEWS_BANNER_TYPE
            position > 0 && position % LIST_AD_DELTA == 0 -> AD_TYPE
            else -> CONTENT_TYPE
        }
    }

    private fun getRealPosition(position: Int): Int {
        // Guards the division below, which would fail with a delta of 0.
        if (LIST_AD_DELTA == 0) {
            return position
        } else {
            // Subtracts the ads that come before a position: position 7 maps to 7 - 7/5 = 6 and
            // position 13 to 13 - 2 = 11, while position 0 maps to 0, so the banner shows the
            // first list item.
            return position - position / LIST_AD_DELTA
        }
    }

    // get item count of list
    override fun getItemCount(): Int {
        // A null list throws here, so newsList must be set before RecyclerView asks for the count.
        var itemCount = newsList?.size ?: throw NullPointerException()
        if (itemCount
            > 0 && LIST_AD_DELTA > 0
        ) {
            // Ads are added only when the list holds more than LIST_AD_DELTA items, as (n + n/5)/5
            // extra rows: 12 items give (12 + 2)/5 = 2, so 14 rows with ads at 5 and 10, and row
            // 13 maps back to index 11; 5 items add none.
            itemCount += if (newsList!!.size > LIST_AD_DELTA) {
                (itemCount
                        + (itemCount
                        / LIST_AD_DELTA)) / LIST_AD_DELTA
            } else {
                0
            }
        }
        return itemCount
    }

    //onBindViewHolder of viewholder
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type comes from getItemViewType for this position, so it matches the layout inflated
        // in onCreateViewHolder.
        val itemViewType = holder.getItemViewType()
        if (itemViewType == CONTENT_TYPE) {
            // fetch actual data
            val newsData = newsList!![getRealPosition(position)] as NewsDataItem
            holder.itemView.tv_newstitle.text = newsData.headingUnicode?.trim()
            holder.itemView.tv_date.text = newsData.newsDate
            holder.itemView.tv_time.text = newsData.newsTime
            // A null imageUrl shows the placeholder, and the share handlers below then pass an
            // empty image address, which shares nothing.
            Glide.with(context).load(newsData.imageUrl)
                .placeholder(R.drawable.ic_placeholder_trial).error(R.drawable.ic_placeholder_trial)
                .into(holder.itemView.img_news)
            // Listeners are set on every bind, replacing the one left from the previous item when
            // a row is recycled.
            holder.itemView.iv_newsShare.setOnClickListener {
                // Only rows shown from the video source pass newsData.video as the last share
                // argument; every other source passes an empty string.
                if (comeFrom == "video") {
                    Log.e(Global.TAG, "video Id:::" + newsData.video)
                    shareNewsCallback.shareNews(
                        newsData.imageUrl.orEmpty(),
                        newsData.headingUnicode?.trim().toString(),
                        newsData.webUrl.toString(),
                        newsData.video
                    )
                } else {
                    shareNewsCallback.shareNews(
                        newsData.imageUrl.orEmpty(),
                        newsData.headingUnicode?.trim().toString(),
                        newsData.webUrl.toString(),
                        ""
                    )
                }
            }
            // Video-source rows always open VideoDetailActivity, city rows send the id as city_id,
            // and other rows open the video screen only when videoId is non-empty.
            holder.itemView.ll_post.setOnClickListener {
                when (comeFrom) {
                    "video" -> {
                        val intent = Intent(context, VideoDetailActivity::class.java)
                        intent.putExtra("video_id", newsData.videoId.toString())
                        // context is typed only as Context, and starting an activity from a
                        // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(intent)
                    }
                    "city" -> {
                        val intent = Intent(context, NewsDetailActivity::class.java)
                        // A null id throws when the row is tapped, not when it is bound.
                        intent.putExtra("city_id", newsData.id ?: throw NullPointerException())
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(intent)
                    }
                    else -> {
                        if (newsData.videoId.isNullOrEmpty()) {
                            val intent = Intent(context, NewsDetailActivity::class.java)
                            intent.putExtra("news_id", newsData.id ?: throw NullPointerException())
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            context.startActivity(intent)
                        } else {
                            val intent = Intent(context, VideoDetailActivity::class.java)
                            intent.putExtra("video_id", newsData.videoId.toString())
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            context.startActivity(intent)
                        }
                    }
                }
            }
        } else if ((holder.getItemViewType() == NEWS_BANNER_TYPE)) {
            // fetch actual data
            val newsData = newsList!![getRealPosition(position)] as NewsDataItem

            // Banner rows bind the same NewsDataItem fields as story rows, into the banner layout
            // with a banner placeholder.
            holder.itemView.tv_newsBannerTitle.text = newsData.headingUnicode?.trim()
            holder.itemView.tv_newsBannerDate.text = newsData.newsDate
            holder.itemView.tv_newsBannerTime.text = newsData.newsTime
            Glide.with(context).load(newsData.imageUrl)
                .placeholder(R.drawable.ic_banner_placeholder)
                .error(R.drawable.ic_banner_placeholder).into(holder.itemView.iv_newsBannerImage)

            // Share and tap handling repeat the story row's rules, so a change to one branch needs
            // the same change here.
            holder.itemView.iv_shareBannerNews.setOnClickListener {
                if (comeFrom == "video") {
                    Log.e(Global.TAG, "video Id:::" + newsData.video)
                    shareNewsCallback.shareNews(
                        newsData.imageUrl.orEmpty(),
                        newsData.headingUnicode?.trim().toString(),
                        newsData.webUrl.toString(),
                        newsData.video
                    )
                } else {
                    shareNewsCallback.shareNews(
                        newsData.imageUrl.orEmpty(),
                        newsData.headingUnicode?.trim().toString(),
                        newsData.webUrl.toString(),
                        ""
                    )
                }
            }
            holder.itemView.ll_newsBanner.setOnClickListener {
                when (comeFrom) {
                    "video" -> {
                        val intent = Intent(context, VideoDetailActivity::class.java)
                        intent.putExtra("video_id", newsData.videoId.toString())
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(intent)
                    }
                    "city" -> {
                        val intent = Intent(context, NewsDetailActivity::class.java)
                        intent.putExtra("city_id", newsData.id ?: throw NullPointerException())
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(intent)
                    }
                    else -> {
                        if (newsData.videoId.isNullOrEmpty()) {
                            val intent = Intent(context, NewsDetailActivity::class.java)
                            intent.putExtra("news_id", newsData.id ?: throw NullPointerException())
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            context.startActivity(intent)
                        } else {
                            val intent = Intent(context, VideoDetailActivity::class.java)
                            intent.putExtra("video_id", newsData.videoId.toString())
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            context.startActivity(intent)
                        }
                    }
                }
            }
        } else {
            if ((holder.getItemViewType() == AD_TYPE)) {
                // A fresh request is built and loaded each time an ad row is bound, including when
                // a recycled ad row is shown again.
                val adRequest = AdRequest.Builder().build()
                holder.itemView.adView.loadAd(adRequest)
            }
        }

    }
}
