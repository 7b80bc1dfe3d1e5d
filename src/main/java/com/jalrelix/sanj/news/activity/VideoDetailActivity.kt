/*
 * Plays one YouTube video full screen, without a title bar, using the id from the "video_id"
 * extra, and closes itself when playback ends. onCreate sets the window flags before
 * setContentView. Then init sets up the YouTubePlayerView: its listener loads the video once the
 * player is ready and finishes the activity on the ENDED state. onDestroy releases the same player
 * view.
 */
package com.jalrelix.sanj.news.activity

import android.os.Bundle
import android.util.Log
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.utils.Global
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class VideoDetailActivity : AppCompatActivity(){

    /**
     * Read from the intent in init. It stays null if the "video_id" extra is missing.
     */
    private var videoId: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_video_detail)

        init()
    }

    private fun init(){
        // Without any extras, no player is set up and the screen stays empty.
        if(intent.extras!=null){
            videoId = intent.getStringExtra("video_id")

            try {
                val playerLayout = findViewById(R.id.youtube_player_view) as YouTubePlayerView

                playerLayout.initialize(object : YouTubePlayerListener {
                    override fun onReady(youTubePlayer: YouTubePlayer) {
                        // Starts at second 0; a null videoId is passed as the text "null".
                        youTubePlayer.loadVideo(videoId.toString(),0F)
                    }

                    override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
                        // Only ENDED closes the screen; pausing and buffering keep it open.
                        if (PlayerConstants.PlayerState.ENDED == state) {
                            Log.e(Global.TAG, "state::${state}")
                            this@VideoDetailActivity.finish()
                        }
                    }

                    // The remaining callbacks are required by the interface and do nothing.
                    override fun onApiChange(youTubePlayer: YouTubePlayer) {}

                    override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {}

                    override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {}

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

                    override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {}

                    override fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {}

                    override fun onVideoLoadedFraction(youTubePlayer: YouTubePlayer, loadedFraction: Float) {}

                }, true)

                // Enters full-screen mode right after setup, without waiting for onReady.
                findViewById<YouTubePlayerView>(R.id.youtube_player_view).enterFullScreen()
            } catch (e: java.lang.IllegalStateException) {
                // A failed setup is only logged, and the activity stays open without video.
                Log.e(Global.TAG, "exception:::" + e.localizedMessage)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the player whether the activity finished on ENDED or was left early.
        findViewById<YouTubePlayerView>(R.id.youtube_player_view).release()
    }
}
