package com.evlenia.niannian.app.ui.avatar

import androidx.compose.ui.graphics.ImageBitmap

/** The frame bitmaps of the bar sheets, plus the stage sheet's full-size frames when loaded. */
class SpriteImages(
    private val bar: Map<SpriteSheet, Array<ImageBitmap>>,
    private val stageSheet: SpriteSheet,
    private val stageFrames: Array<ImageBitmap>?,
) {
    /**
     * Compared by identity: the full-size frames replace bar frames only for that exact sheet
     * instance, and only once loaded.
     */
    fun of(sheet: SpriteSheet): Array<ImageBitmap>? =
        if (sheet === stageSheet && stageFrames != null) stageFrames else bar[sheet]
}
