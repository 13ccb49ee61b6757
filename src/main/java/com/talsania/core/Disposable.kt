/*
 * A destroy() contract plus a helper that destroys whichever arguments implement it.
 */
package com.talsania.core

interface Disposable {
    fun destroy()
    companion object {
        fun destroy(vararg args: Any?) {
            // Nulls and non-Disposable arguments are skipped, and the rest are destroyed in
            // argument order.
            args.filterIsInstance<Disposable>()
                .forEach(Disposable::destroy)
        }
    }
}
