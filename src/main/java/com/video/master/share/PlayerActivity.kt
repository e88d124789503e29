/*
 * Plays one stream inside player_view. ExoPlayerManager gets the saved state when it is built, so
 * a recreated activity picks up where the old one stopped; the manager writes that state in
 * onSaveInstanceState and is released in onDestroy.
 */
package com.video.master.share

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_player.*

/**
 * Plays the stream URL given in extra "path".
 */
class PlayerActivity : AppCompatActivity() {

    private lateinit var playerManager: ExoPlayerManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        // The Bundle is null on a first start. After recreation it holds what saveState wrote.
        playerManager = ExoPlayerManager(this, player_view, savedInstanceState)
        playerManager.play(intent.getStringExtra("path"))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        playerManager.saveState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        playerManager.release()
    }
}
