/*
 * Wraps a native auth object held through a JNA Pointer and exposes its operations. Each method
 * lowers its Kotlin arguments, calls one native function through uniffiRustCall, and lifts the
 * returned value into a Kotlin result type. Lifetime is tracked by callCounter, which starts at 1
 * for this wrapper's own reference. callWithPointer raises the count for the length of each call,
 * and destroy or close removes the own reference once, so the native free in UniffiCleanAction
 * runs only after the count reaches zero.
 */
package com.talsania.core

import com.sun.jna.Pointer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

class AuthClient : Disposable, AutoCloseable, AuthClientInterface {
    /**
     * Makes destroy release the wrapper's own count at most once, even when destroy or close is
     * called repeatedly or from several threads.
     */
    private val wasDestroyed = AtomicBoolean(false)
    /**
     * Starts at 1 for the wrapper's own reference; with two calls in flight it reads 3, after
     * destroy it reads 2, and the native object is freed only when the last call drops it to 0.
     */
    private val callCounter = AtomicLong(1L)

    /**
     * Takes ownership of a native pointer and registers a clean action for it; the action holds
     * only the pointer, so it does not keep this wrapper reachable.
     */
    constructor(pointer: Pointer) {
        this.pointer = pointer
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))
    }

    /**
     * This constructor can be used to instantiate a fake object. Any attempt to actually
     * use an object constructed this way will fail as there is no connected Rust object.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(noPointer: NoPointer) {
        // With a null pointer, any method call throws at pointer!! in uniffiClonePointer, and the
        // clean action frees nothing.
        this.pointer = null
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(null))
    }

    /**
     * Creates a new native instance and passes its pointer to the primary constructor.
     */
    constructor() :
        this(
            uniffiRustCall { uniffiRustCallStatus ->
                UniffiLib.INSTANCE.uniffi_appcore_fn_constructor_authclient_new(uniffiRustCallStatus)
            },
        )

    protected val pointer: Pointer?
    protected val cleanable: UniffiCleaner.Cleanable

    override fun destroy() {
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable.clean()
            }
        }
    }

    @Synchronized
    override fun close() {
        // Lets use or try-with-resources release the object; repeated close calls have no further
        // effect because destroy checks wasDestroyed.
        this.destroy()
    }

    internal inline fun <R> callWithPointer(block: (ptr: Pointer) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            // Zero means destroy has run and no calls remain, so the pointer may already be freed.
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            // Refusing here keeps c + 1 from wrapping to a negative count.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (!this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the pointer being freed concurrently.
        try {
            // Each call passes a fresh clone of the stored pointer to the block, taken while the
            // count is raised.
            return block(this.uniffiClonePointer())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable.clean()
            }
        }
    }

    // Nested class that holds only the pointer, not the owning AuthClient.
    private class UniffiCleanAction(private val pointer: Pointer?) : Runnable {
        /**
         * Calls the native free function only for a non-null pointer; for a null pointer it does
         * nothing.
         */
        override fun run() {
            pointer?.let { ptr ->
                uniffiRustCall { status ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_free_authclient(ptr, status)
                }
            }
        }
    }

    /**
     * Asks the native side for a clone of the held pointer; throws NullPointerException when
     * pointer is null.
     */
    fun uniffiClonePointer(): Pointer =
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_appcore_fn_clone_authclient(pointer!!, status)
        }

    /**
     * Lowers refreshToken to its FFI form, calls the native refresh method, and lifts the result
     * into an AuthRefreshResult.
     */
    override fun refresh(refreshToken: String): AuthRefreshResult =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCall { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_authclient_refresh(
                        pointer,
                        FfiConverterString.lower(refreshToken),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterTypeAuthRefreshResult.lift(it)
        }

    /**
     * The trailing empty let discards the native return, so endSession returns Unit.
     */
    override fun endSession(idToken: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCall { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_authclient_end_session(
                        pointer,
                        FfiConverterString.lower(idToken),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    /**
     * Sends both credentials to the native sign-in and lifts an AuthSignInResult.
     */
    override fun passwordSignIn(
        username: String,
        password: String,
    ): AuthSignInResult =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCall { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_authclient_password_sign_in(
                        pointer,
                        FfiConverterString.lower(username),
                        FfiConverterString.lower(password),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterTypeAuthSignInResult.lift(it)
        }

    /**
     * Lowers the channel enum and the target together; the lifted result says whether a code was
     * sent.
     */
    override fun otpSend(
        channel: AuthOtpChannel,
        target: String,
    ): AuthOtpSendResult =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCall { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_authclient_otp_send(
                        pointer,
                        FfiConverterTypeAuthOtpChannel.lower(channel),
                        FfiConverterString.lower(target),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterTypeAuthOtpSendResult.lift(it)
        }

    override fun otpSignIn(
        flowId: String,
        code: String,
    ): AuthSignInResult =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCall { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_authclient_otp_sign_in(
                        pointer,
                        FfiConverterString.lower(flowId),
                        FfiConverterString.lower(code),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterTypeAuthSignInResult.lift(it)
        }

    override fun accountDeleteSendCode(accessToken: String): AuthAccountDeleteCodeResult =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCall { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_authclient_account_delete_send_code(
                        pointer,
                        FfiConverterString.lower(accessToken),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterTypeAuthAccountDeleteCodeResult.lift(it)
        }

    /**
     * Lowers all three strings in argument order before the native call.
     */
    override fun accountDeleteConfirm(
        accessToken: String,
        flowId: String,
        code: String,
    ): AuthAccountDeleteResult =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCall { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_authclient_account_delete_confirm(
                        pointer,
                        FfiConverterString.lower(accessToken),
                        FfiConverterString.lower(flowId),
                        FfiConverterString.lower(code),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterTypeAuthAccountDeleteResult.lift(it)
        }

    companion object
}
