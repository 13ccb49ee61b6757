package com.talsania.core

/** The states the avatar can take. */
enum class AvatarPose {
    /**
     * Declaration order sets ordinal, so reordering changes ordinal, compareTo and entries.
     */
    STANDBY,
    LISTENING,
    THINKING,
    SPEAKING,
    WAITING,
    PAUSED;

    companion object
}
