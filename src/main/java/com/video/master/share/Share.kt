package com.video.master.share

import android.content.Context
import android.content.Intent

/**
 * Offers the URL to any app that takes shared text.
 */
fun shareUrl(context: Context, url: String?) {
    val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, url)
    context.startActivity(Intent.createChooser(intent, null))
}
