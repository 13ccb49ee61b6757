package com.evlenia.niannian.app.ui.avatar

/** A one-shot cue in flight, with the time at which its clip began. */
class PlayingCue(
    val type: RigCue,
    val done: (() -> Unit)? = null,
) {
    /** Set while the cue's clock waits for the first drawn frame. */
    var waitsForFrame = false
    /** < 0: no frame drawn under this cue yet. */
    var t0 = -1L
}
