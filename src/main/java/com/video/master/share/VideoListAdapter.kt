/*
 * Shows a list of VideoModel rows, inflating video_model for each one and binding its image and
 * share button. A row click sends the row position to the listener. A share click passes that
 * item's videoUrl to shareUrl. The list is held by reference, so the caller must notify the
 * adapter after changing it.
 */
package com.video.master.share

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.video_model.view.*

class VideoListAdapter(private val list: List<VideoModel>, private val listener: OnVideoItemClickListener) : RecyclerView.Adapter<VideoListAdapter.VideoItem>() {
    // Only the position is passed, so the receiver must index the same list that it gave the
    // adapter.
    interface OnVideoItemClickListener {
        fun onVideoItemClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoItem {
        return VideoItem(LayoutInflater.from(parent.context).inflate(R.layout.video_model, parent, false), listener)
    }

    override fun onBindViewHolder(holder: VideoItem, position: Int) {
        val videoModel = list[position]

        val itemView = holder.itemView
        itemView.image.setImageURI(videoModel.imageUrl)

        // The click listener is set again on every bind, so a recycled row shares its current item
        // and not an earlier one.
        itemView.shareBtn.setOnClickListener {
            shareUrl(itemView.context, videoModel.videoUrl)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    // The click listener is attached once, when the holder is created. It reads adapterPosition at
    // click time, which is RecyclerView.NO_POSITION (-1) while an update is pending.
    class VideoItem(itemView: View, listener: OnVideoItemClickListener) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener { listener.onVideoItemClick(adapterPosition) }
        }
    }

}
