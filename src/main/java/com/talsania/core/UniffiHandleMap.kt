package com.talsania.core

import java.util.concurrent.ConcurrentHashMap

// Map handles to objects
//
// This is used when the Rust code expects an opaque handle to represent some foreign object.
//
// This class maps opaque integer values to objects that are kept alive by the map.
// Objects are inserted into the map, then passed through Rust and returned back in a callback.
// We can then use the handle to lookup the original object and use it.

    internal class UniffiHandleMap<T: Any> {
        private val map = ConcurrentHashMap<Long, T>()
        /**
         * Starts at 0 and only increases, so a handle is not handed out twice.
         */
        private val counter = java.util.concurrent.atomic.AtomicLong(0)

        val size: Int
            get() = map.size

        // Insert a new object into the handle map and get a handle for it
        fun insert(obj: T): Long {
            val handle = counter.getAndAdd(1)
            // The map holds a strong reference, keeping obj alive until remove is called.
            map.put(handle, obj)
            return handle
        }

        // Get an object from the handle map
        fun get(handle: Long): T {
            // An unknown or already removed handle throws InternalException instead of returning
            // null.
            return map.get(handle) ?: throw InternalException("UniffiHandleMap.get: Invalid handle")
        }

        // Remove an entry from the handlemap and get the Kotlin object back
        fun remove(handle: Long): T {
            // A second remove of the same handle throws.
            return map.remove(handle) ?: throw InternalException("UniffiHandleMap: Invalid handle")
        }
    }
