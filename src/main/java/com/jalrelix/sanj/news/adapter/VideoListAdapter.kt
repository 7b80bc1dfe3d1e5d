/*
 * Binds video news rows that show a title, date, time and thumbnail, and plays the item's YouTube
 * video inside the row when the thumbnail is tapped. Every bind first resets the row so that the
 * thumbnail is visible and the player and play button are hidden, so a recycled row starts from
 * its thumbnail. A tap swaps the thumbnail for the player view and initializes that view. If the
 * view was initialized before, the IllegalStateException it throws is caught and the existing
 * player is fetched instead. Both paths cue the item's video and store the player in the bind's
 * playerView.
 */
package com.jalrelix.sanj.news.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.model.news.NewsDataItem
import com.jalrelix.sanj.news.utils.Global
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener
import kotlinx.android.synthetic.main.row_video_list_trial.view.*

class VideoListAdapter(
    private var context: Context,
    var newsList: ArrayList<NewsDataItem>?,
    private var comeFrom: String?
) :
    RecyclerView.Adapter<VideoListAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflatedView = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_video_list_trial, parent, false)
        return MyViewHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        // newsList must be non-null whenever the count is asked, because a null list throws
        // NullPointerException.
        return newsList!!.size

    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The cast to a non-null type throws if the list or the item at this position is null.
        val newsItem = newsList?.get(position) as NewsDataItem
        holder.itemView.tv_newstitle.text = newsList?.get(position)?.headingUnicode?.trim()
        holder.itemView.tv_date.text = newsList?.get(position)?.newsDate
        holder.itemView.tv_time.text = newsList?.get(position)?.newsTime
        Log.e(Global.TAG, "pos::" + position + " videoId::" + newsItem.videoId)
        Log.e(Global.TAG, "position::" + position + " newsItem videoId::" + newsItem.videoId)
        // With a null imageUrl no load is started, and a recycled row's thumbnail is cleared.
        if (newsItem.imageUrl != null) {
            Glide.with(context).load(newsItem.imageUrl)
                .into(holder.itemView.imageViewItem)
        } else Glide.with(context).clear(holder.itemView.imageViewItem)

        // The row is reset on every bind because a recycled row may still show the player opened
        // for an earlier item.
        holder.itemView.imageViewItem.visibility = View.VISIBLE
        holder.itemView.btnPlay.visibility = View.GONE
        holder.itemView.youtube_player_view.visibility = View.GONE
        // Scoped to this bind. It is set once this row's player is ready after a click of this
        // bind.
        var playerView: YouTubePlayer? = null
        // Only the thumbnail starts playback, since btnPlay stays hidden both in the bind and in
        // the click.
        holder.itemView.imageViewItem.setOnClickListener {
            holder.itemView.imageViewItem.visibility = View.GONE
            holder.itemView.youtube_player_view.visibility = View.VISIBLE
            holder.itemView.btnPlay.visibility = View.GONE

            var v = holder.itemView
            // initialize throws IllegalStateException when this view is already initialized, and
            // the catch below handles that case.
            try {
                v.youtube_player_view.initialize(object : YouTubePlayerListener {
                    override fun onApiChange(youTubePlayer: YouTubePlayer) {
                    }

                    override fun onCurrentSecond(
                        youTubePlayer: YouTubePlayer,
                        second: Float
                    ) {
                    }

                    override fun onError(
                        youTubePlayer: YouTubePlayer,
                        error: PlayerConstants.PlayerError
                    ) {
                    }


                    override fun onPlaybackQualityChange(
                        youTubePlayer: YouTubePlayer,
                        playbackQuality: PlayerConstants.PlaybackQuality
                    ) {
                    }

                    override fun onPlaybackRateChange(
                        youTubePlayer: YouTubePlayer,
                        playbackRate: PlayerConstants.PlaybackRate
                    ) {
                    }

                    // This runs once the player is ready, and the item's video is cued from 0
                    // seconds, which loads it without starting playback.
                    override fun onReady(youTubePlayer: YouTubePlayer) {
                        playerView = youTubePlayer
                        youTubePlayer.cueVideo((newsList?.get(position) as NewsDataItem).videoId.toString(), 0f)
                    }

                    override fun onStateChange(
                        youTubePlayer: YouTubePlayer,
                        state: PlayerConstants.PlayerState
                    ) {
                    }

                    override fun onVideoDuration(
                        youTubePlayer: YouTubePlayer,
                        duration: Float
                    ) {
                    }

                    override fun onVideoId(
                        youTubePlayer: YouTubePlayer,
                        videoId: String
                    ) {
                    }

                    override fun onVideoLoadedFraction(
                        youTubePlayer: YouTubePlayer,
                        loadedFraction: Float
                    ) {
                    }
                })
            } catch (ex: IllegalStateException) {
                // The view was initialized on an earlier click, maybe for another item of a
                // recycled row; cue this item's video in the existing player and play it.
                if (ex.localizedMessage?.contains(
                        "This YouTubePlayerView has already been initialized",
                        true
                    )!!
                ) {
                    // This is reached only when the message matches case-insensitively, so any
                    // other IllegalStateException is dropped. The callback runs once the existing
                    // player is ready and cues the item's video from 0 seconds.
                    v.youtube_player_view.getYouTubePlayerWhenReady(object : YouTubePlayerCallback {
                        override fun onYouTubePlayer(youTubePlayer: YouTubePlayer) {
                            playerView = youTubePlayer
                            youTubePlayer.cueVideo((newsList?.get(position) as NewsDataItem).videoId.toString(), 0f)
                        }
                    })
                    // This runs right after the callback is registered. It plays only if
                    // playerView was already set in this bind, for example by a callback that ran
                    // at once, and otherwise it does nothing.
                    playerView?.play()
                }
            }
        }
    }
}
