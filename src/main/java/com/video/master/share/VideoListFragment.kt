/*
 * Lists the downloaded videos from App's LiveData, and a tap opens PlayerActivity with that item's
 * videoUrl under "path". listBG is the one shared list: the observer refills it in place, and the
 * adapter wraps that same instance. onCreate reads the arguments, then onViewCreated registers the
 * observer and sets up the RecyclerView.
 */
package com.video.master.share

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.fragment_video_list.view.*

private const val LIST = "list"

class VideoListFragment : Fragment() {

    /**
     * This is created lazily, on first use in onViewCreated. It holds listBG by reference, so
     * reassigning listBG would leave the adapter on the old list.
     */
    private val adapter by lazy { VideoListAdapter(listBG, object : VideoListAdapter.OnVideoItemClickListener {
        override fun onVideoItemClick(position: Int) {
            startActivity(Intent(activity, PlayerActivity::class.java)
                    .putExtra("path", listBG[position].videoUrl))
        }
    }) }
    /**
     * This stays null when there are no arguments, which is the case when the fragment comes from
     * newInstance.
     */
    private var listNumber: Int? = null
    private var listBG = arrayListOf<VideoModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            listNumber = it.getInt(LIST)

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_video_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each emission replaces the contents entirely. For example, a new list of 3 after 5 items
        // leaves exactly 3 rows, all redrawn.
        App.getInstance().getDownloadedBGList().observe(this, Observer {
            listBG.clear()
            listBG.addAll(it)
            adapter.notifyDataSetChanged()
        })
        // view is non-null here because onCreateView returned the inflated layout.
        this.view!!.videoList.setHasFixedSize(true)
        this.view!!.videoList.adapter = adapter
        this.view!!.videoList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }


    companion object {

        @JvmStatic
        fun newInstance() = VideoListFragment()
    }
}
