/*
 * Holds one video's name, image and video URLs, duration and favorite flag.
 */
package com.video.master.share

data class VideoModel(
        val name: String?,
        val imageUrl: String?,
        val videoUrl: String?,
        val durationModel: String,
        var isFavorite: Boolean
)
