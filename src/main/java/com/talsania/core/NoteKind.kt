package com.talsania.core

/** A note's tag. */
enum class NoteKind {
    /**
     * Declaration order fixes ordinal and compareTo; reordering changes both.
     */
    FEATURE, IMPROVE, FIX, OTHER;

    companion object
}
