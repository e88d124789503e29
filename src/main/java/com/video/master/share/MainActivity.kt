package com.video.master.share

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

/**
 * The background-videos screen: shows VideoListFragment. A recreated activity keeps the fragment
 * that the fragment manager restores.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.container, VideoListFragment.newInstance())
                    .commit()
        }
    }
}
