package com.evlenia.niannian.app.ui.avatar

/**
 * A sprite sheet: its frame resources and the layout measures of the drawn body,
 * as fractions of the sheet.
 */
class SpriteSheet(
    /** The style this sheet was made in. */
    val style: String,
    /** The persona it performs. */
    val who: String,
    val fit: Float,
    val box: FloatArray,
    val crop: FloatArray,
    val mouth: FloatArray,
    /** Absent where the sheet has no mark. */
    val mark: FloatArray?,
    /** Absent where the sheet has no tint of its own. */
    val tint: FloatArray?,
    /** Absent where the sheet has no tail. */
    val tail: FloatArray?,
    /** Frame resource ids, one slot per [SpriteFrame] ordinal; 0 where a frame is missing. */
    val frames: IntArray,
) {
    /** Whether the sheet has its own THINKING_BAR frame. */
    val hasBarFrames: Boolean get() = frames[SpriteFrame.THINKING_BAR.ordinal] != 0
}
