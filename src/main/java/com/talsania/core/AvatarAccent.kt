package com.talsania.core

/** Accent applied to the character on stage. */
enum class AvatarAccent {
    /**
     * Declaration order fixes each ordinal; reordering changes ordinal and compareTo results.
     */
    NONE,
    SEED,
    INK_RING;

    companion object
}
