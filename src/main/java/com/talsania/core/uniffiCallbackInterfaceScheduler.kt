/*
 * Exposes a Kotlin Scheduler to Rust as a callback vtable with schedule, cancel and free entries.
 * schedule lifts a ScheduleRequest from its RustBuffer, calls the Kotlin object and writes the
 * lowered ScheduleOutcome into the out buffer, while cancel lifts the reminder id and returns
 * nothing. Both resolve their target through the shared handle map that uniffiFree prunes, and
 * report exceptions through the call status.
 */
package com.talsania.core

import com.sun.jna.Pointer

internal object uniffiCallbackInterfaceScheduler {
    internal object cancel : UniffiCallbackInterfaceSchedulerMethod1 {
        override fun callback(
            uniffiHandle: Long,
            reminderId: Long,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj =
                FfiConverterTypeScheduler.handleMap.get(uniffiHandle)
                    as com.talsania.core.Scheduler
            val makeCall = { ->
                uniffiObj.`cancel`(
                    FfiConverterLong.lift(
                        reminderId,
                    ),
                )
            }
            val writeReturn = { _: Unit -> }
            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                // Report the failure to Rust as an unexpected error
                uniffiCallStatus.code = 2
                uniffiCallStatus.error_buf = FfiConverterString.lower(e.toString())
            }
        }
    }
    internal object schedule : UniffiCallbackInterfaceSchedulerMethod0 {
        override fun callback(
            uniffiHandle: Long,
            request: RustBuffer.ByValue,
            uniffiOutReturn: RustBuffer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj =
                FfiConverterTypeScheduler.handleMap.get(uniffiHandle)
                    as com.talsania.core.Scheduler
            val makeCall = { ->
                uniffiObj.`schedule`(
                    FfiConverterTypeScheduleRequest.lift(
                        request,
                    ),
                )
            }
            val writeReturn = { value: com.talsania.core.ScheduleOutcome ->
                uniffiOutReturn.setValue(
                    FfiConverterTypeScheduleOutcome.lower(
                        value,
                    ),
                )
            }
            // Only Exception subclasses are caught here; other Throwables raised by the Kotlin
            // scheduler are not turned into a call status.
            try {
                // If schedule throws, writeReturn is never reached, and Rust gets code 2 with the
                // exception's toString text in error_buf instead of an outcome.
                writeReturn(makeCall())
            } catch (e: Exception) {
                // Report the failure to Rust as an unexpected error
                uniffiCallStatus.code = 2
                uniffiCallStatus.error_buf = FfiConverterString.lower(e.toString())
            }
        }
    }
    internal object uniffiFree : UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            FfiConverterTypeScheduler.handleMap.remove(handle)
        }
    }

    /**
     * schedule comes first even though cancel is declared first in this object. The slots follow
     * the Method0 and Method1 interface numbering, so swapping these arguments would send calls to
     * the wrong method.
     */
    internal var vtable =
        UniffiVTableCallbackInterfaceScheduler.UniffiByValue(
            schedule,
            cancel,
            uniffiFree,
        )

    // Registers the foreign callback with the Rust side.
    internal fun register(lib: UniffiLib) {
        lib.uniffi_appcore_fn_init_callback_vtable_scheduler(vtable)
    }
}
