package com.talsania.core

// Registers a clean-up task to run for a value once it is released.
interface UniffiCleaner {
    interface Cleanable {
        fun clean()
    }

    /**
     * Each call returns its own Cleanable for the cleanUpTask it registers.
     */
    fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable

    companion object
}
