package com.video.master.share

import android.content.Context
import android.graphics.Color
import android.os.Bundle

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ui.StyledPlayerView

/**
 * Keys under which playback position and playing state are saved.
 */
private const val TAG_SAVE_POS = "position"

private const val TAG_SAVE_IS_PLAY = "is_playing"

private const val DEFAULT_COLOR = "#000000"

/**
 * Plays one URL in playerView. The position and playing state saved by saveState are taken up
 * again when the recreated activity hands its saved state in.
 */
class ExoPlayerManager(context: Context, private val playerView: StyledPlayerView, savedInstanceState: Bundle?) {

    private val player = ExoPlayer.Builder(context).build()
    private val startPosition = savedInstanceState?.getLong(TAG_SAVE_POS) ?: 0L
    private val playWhenReady = savedInstanceState?.getBoolean(TAG_SAVE_IS_PLAY) ?: true

    init {
        playerView.setBackgroundColor(Color.parseColor(DEFAULT_COLOR))
        playerView.player = player
    }

    fun play(url: String?) {
        player.setMediaItem(MediaItem.fromUri(url ?: return), startPosition)
        player.playWhenReady = playWhenReady
        player.prepare()
    }

    fun saveState(outState: Bundle) {
        outState.putLong(TAG_SAVE_POS, player.currentPosition)
        outState.putBoolean(TAG_SAVE_IS_PLAY, player.playWhenReady)
    }

    fun release() {
        playerView.player = null
        player.release()
    }
}
