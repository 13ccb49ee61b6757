/*
 * Backs UniffiCleaner with java.lang.ref.Cleaner, wrapping each registration's handle as a
 * Cleanable.
 */
package com.talsania.core

import java.lang.ref.Cleaner

internal class JavaLangRefCleaner : UniffiCleaner {
    /**
     * Each instance creates its own Cleaner, with its own thread.
     */
    val cleaner = Cleaner.create()

    override fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable =
        JavaLangRefCleanable(cleaner.register(value, cleanUpTask))
}
