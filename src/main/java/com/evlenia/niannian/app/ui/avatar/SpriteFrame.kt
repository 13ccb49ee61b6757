package com.evlenia.niannian.app.ui.avatar

/** The frame slots of a sprite sheet, by ordinal. */
enum class SpriteFrame {
    /**
     * Declaration order is the index into SpriteSheet.frames; reordering or inserting shifts every
     * sheet's slots.
     */
    STANDBY,
    LISTENING,
    THINKING,
    SPEAKING,
    WAITING,
    PAUSED,
    BLINK,
    THINK_BLINK,
    NOTED,
    WOKE,
    MISSED,

    /** Bar frames. */
    THINKING_BAR,
    BAR_BLINK;

}
