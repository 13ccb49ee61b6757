package com.talsania.core

/** Character style of the avatar. */
enum class AvatarStyle {
    /**
     * Renaming a constant changes its name and what valueOf accepts.
     */
    MOCHI,
    SPROUT,
    GLIDER,
    KITTEN;

    companion object
}
