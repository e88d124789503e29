package com.video.master.share

/**
 * Keys under which playback position and playing state are saved.
 */
private const val TAG_SAVE_POS = "position"

private const val TAG_SAVE_IS_PLAY = "is_playing"

private const val DEFAULT_COLOR = "#000000"
