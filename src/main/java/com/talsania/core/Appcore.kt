/*
 * Bridges Kotlin callers to the native appcore library over JNA, and wraps each native call so
 * that failures become Kotlin exceptions. Every outgoing call gets a fresh UniffiRustCallStatus
 * record that the native side fills in. uniffiCheckCallStatus then reads it and throws an
 * error-handler exception, an InternalException, or nothing. Calls in the other direction, where
 * native code runs Kotlin code, go through the trait-interface helpers, which write failures back
 * into the same kind of status record instead of throwing. Two startup checks compare the
 * library's contract version and many per-symbol checksums against fixed constants. The public
 * functions at the end each lower their arguments, make one checked native call and lift the
 * result into a Kotlin type.
 */
package com.talsania.core

import com.sun.jna.Library
import com.sun.jna.Native

@Suppress("RemoveRedundantBackticks")
@Synchronized
internal fun findLibraryName(componentName: String): String {
    // The key embeds componentName verbatim, so an override only takes effect when the caller
    // passes exactly the string used in the key. System.getProperty returns null when the key is
    // unset.
    val libOverride = System.getProperty("uniffi.component.$componentName.libraryOverride")
    // Any non-null value is returned unchanged, with no trimming or checking here. A name that
    // does not resolve only fails later, when JNA tries to load it.
    if (libOverride != null) {
        return libOverride
    }
    // componentName plays no part in this fallback, so every component without an override
    // resolves to the same library name.
    return "appcore"
}

/**
 * Status codes found in UniffiRustCallStatus.code, stored as Byte because that field is assigned
 * these constants directly below. The trait-interface helpers write the same values when native
 * code calls into Kotlin. A code of 0 means the call finished and its return value may be used.
 */
internal const val UNIFFI_CALL_SUCCESS: Byte = 0

/**
 * A code of 1 marks a declared error: error_buf holds a serialized error that the caller's
 * UniffiRustCallStatusErrorHandler lifts into its exception type.
 */
internal const val UNIFFI_CALL_ERROR: Byte = 1

/**
 * A code of 2 marks a failure outside any declared error type. error_buf then holds either a
 * message string or nothing, the two cases uniffiCheckCallStatus distinguishes.
 */
internal const val UNIFFI_CALL_UNEXPECTED_ERROR: Byte = 2

// Helpers for calling Rust

internal inline fun <U, E: Exception> uniffiRustCallWithError(errorHandler: UniffiRustCallStatusErrorHandler<E>, callback: (UniffiRustCallStatus) -> U): U {
    // A fresh status record is created for every call. The callback hands it to the native
    // function, so no status state is shared between calls, even on different threads.
    var status = UniffiRustCallStatus()
    // The callback's value is captured before the status is inspected. If the status reports
    // failure, this value is dropped because the next step throws, so a caller never receives a
    // result from a failed call.
    var return_value = callback(status)
    // This check must sit between the callback and the return. Moving it after the return, or
    // dropping it, would let a failed call hand back whatever placeholder value the native side
    // produced.
    uniffiCheckCallStatus(errorHandler, status)
    return return_value
}

// Check UniffiRustCallStatus and throw an error if the call wasn't successful
internal fun<E: Exception> uniffiCheckCallStatus(errorHandler: UniffiRustCallStatusErrorHandler<E>, status: UniffiRustCallStatus) {
    // The success path returns without reading error_buf.
    if (status.isSuccess()) {
        return
    } else if (status.isError()) {
        // For a declared error, the handler chosen by the caller converts the buffer into its type
        // E, and that exception is thrown as is. Plain calls pass
        // UniffiNullRustCallStatusErrorHandler here, so their error statuses go to that handler's
        // lift.
        throw errorHandler.lift(status.error_buf)
    } else if (status.isPanic()) {
        // a panic may carry its message in the buffer, or come with an empty buffer
        if (status.error_buf.len > 0) {
            // A non-empty buffer is read as text with FfiConverterString.lift and becomes the
            // InternalException message. An empty buffer skips the read and uses the fixed text in
            // the else branch.
            throw InternalException(FfiConverterString.lift(status.error_buf))
        } else {
            throw InternalException("Rust panic")
        }
    } else {
        // Any code other than the three known ones lands here, with the raw code put into the
        // message. For example, a code of 7 gives "Unknown rust call status: 7".
        throw InternalException("Unknown rust call status: ${status.code}")
    }
}

// Call a rust function that returns a plain value
internal inline fun <U> uniffiRustCall(callback: (UniffiRustCallStatus) -> U): U {
    // Plain functions reuse the error-aware helper, so they share the same status check and panic
    // handling. Because they have no declared error type, an error status goes to
    // UniffiNullRustCallStatusErrorHandler.lift rather than to a typed error.
    return uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler, callback)
}

internal const val IDX_CALLBACK_FREE = 0

/**
 * These Int codes for callbacks use the same numbering (0 success, 1 declared error, 2 unexpected
 * error) as the Byte UNIFFI_CALL_* codes above, so a value means the same outcome in either form.
 */
internal const val UNIFFI_CALLBACK_SUCCESS = 0

internal const val UNIFFI_CALLBACK_ERROR = 1

internal const val UNIFFI_CALLBACK_UNEXPECTED_ERROR = 2

/**
 * Run a trait-interface call.  On errors, set `callStatus` to UNIFFI_CALL_UNEXPECTED_ERROR
 * and put the error message into its buffer.
 *
 * `makeCall` makes the actual call and `writeReturn` writes its result.
 */
public fun <T> uniffiTraitInterfaceCall(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
) {
    // makeCall runs first, and writeReturn only receives its value. Both sit inside the try, so an
    // exception while writing the return is reported the same way as one from the call itself.
    // Only Exception subclasses are caught; an Error such as OutOfMemoryError passes through. On
    // success callStatus.code is not written, so it keeps whatever value it held on entry.
    try {
        writeReturn(makeCall())
    } catch(e: Exception) {
        // With no declared error type to map to, every caught exception is reported as unexpected.
        callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
        // The message is e.toString(), which for JVM exceptions is the class name followed by the
        // message, for example "java.lang.IllegalStateException: not ready". This is the only
        // detail that crosses back, since the exception object itself stays on the Kotlin side.
        callStatus.error_buf = FfiConverterString.lower(e.toString())
    }
}
/**
 * Run a trait interface call that returns a Result<>, with either a return value or an error
 */
internal inline fun <T, reified E: Throwable> uniffiTraitInterfaceCallWithError(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
    lowerError: (E) -> RustBuffer.ByValue
) {
    // Being inline with reified E lets the catch block test `e is E` at runtime, which plain
    // generics could not do because of type erasure. As in the plain variant, only Exception
    // subclasses are caught, so an E that is not an Exception never reaches that test. A
    // successful call leaves callStatus.code untouched.
    try {
        writeReturn(makeCall())
    } catch(e: Exception) {
        // Example: if E is the declared error class, throwing that class takes the first branch
        // and lowerError serializes it. Throwing an IllegalArgumentException takes the second
        // branch, and only its toString text is sent.
        if (e is E) {
            // it's trying to return an error
            callStatus.code = UNIFFI_CALL_ERROR
            // lowerError produces the buffer for the declared error. Code 1 tells the receiving
            // side to read that buffer as the error type rather than as a plain message, so the
            // buffer's layout has to be the one the receiver expects for that type.
            callStatus.error_buf = lowerError(e)
        } else {
            // not the expected error type: report it as an unexpected error
            callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
            // This is the same reporting as uniffiTraitInterfaceCall, so an unexpected exception
            // looks identical on the receiving side whichever helper ran.
            callStatus.error_buf = FfiConverterString.lower(e.toString())
        }
    }
}

/**
 * Asks the loaded library for its contract version and stops with an exception if it differs from
 * the version these bindings expect. A mismatch means the two sides disagree on how status
 * records, buffers and arguments cross the boundary, which every function in this file depends on.
 */
internal fun uniffiCheckContractApiVersion(
    lib: UniffiLib
) {
    // Contract version the bindings were generated for
    val bindingsContractVersion = 26
    // Get the scaffolding contract version by calling into the library
    val scaffoldingContractVersion = lib.ffi_appcore_uniffi_contract_version()
    // The test is exact equality, so both older and newer libraries fail. For example, a library
    // reporting 25 or 27 is rejected against the expected 26.
    if (bindingsContractVersion != scaffoldingContractVersion) {
        // RuntimeException is unchecked, so callers need not declare it. It surfaces as an
        // exception from wherever this check is called.
        throw RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project")
    }
}

/**
 * The reified Lib makes Lib::class.java usable inside the inline body, so this one helper can load
 * any JNA Library interface by component name.
 */
private inline fun <reified Lib : Library> loadIndirect(
    componentName: String
): Lib {
    // Native.load binds the interface's declared functions to the library found under the resolved
    // name. If no library with that name can be found, JNA throws UnsatisfiedLinkError instead of
    // returning.
    return Native.load<Lib>(findLibraryName(componentName), Lib::class.java)
}
/**
 * Compares a 16-bit checksum reported by the library with a constant held here, for every exported
 * function, object method, constructor and interface method. The first difference throws, and the
 * remaining checks are skipped. A difference means a signature changed on one side only. Every
 * entry throws the same message text, so the stack trace line tells which symbol was checked.
 */
internal fun uniffiCheckApiChecksums(
    lib: UniffiLib
) {
    // Standalone functions come first: auth_profile, barge_in_verdict, extract_document_blocks and
    // local_llm_gpu_layers, the same four that have Kotlin wrappers at the end of this file. 542
    // fits in a Short, so toShort leaves it unchanged.
    if (lib.uniffi_appcore_checksum_func_auth_profile() != 542.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Every constant in this list lies between 0 and 65535 as written. toShort maps 0 to 32767 to
    // themselves and maps 32768 to 65535 into the negative range by subtracting 65536. 28419 falls
    // in the first range.
    if (lib.uniffi_appcore_checksum_func_barge_in_verdict() != 28419.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 37820 is above 32767, so 37820.toShort() keeps the low 16 bits and yields 37820 - 65536 =
    // -27716. The comparison therefore works on the bit pattern, and the Short returned by the
    // library must carry that same pattern.
    if (lib.uniffi_appcore_checksum_func_extract_document_blocks() != 37820.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_func_local_llm_gpu_layers() != 21199.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // The authclient methods follow, named object_method in lowercase. Within each object the
    // entries run alphabetically, so account_delete_confirm comes before account_delete_send_code.
    if (lib.uniffi_appcore_checksum_method_authclient_account_delete_confirm() != 31687.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_authclient_account_delete_send_code() != 17764.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_authclient_end_session() != 47101.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_authclient_otp_send() != 25997.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_authclient_otp_sign_in() != 34417.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_authclient_password_sign_in() != 52316.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_authclient_refresh() != 25476.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // The chatcore methods start here and make up most of the list, in alphabetical order from
    // active_generation through whats_new. The order only decides which mismatch is reported
    // first, not whether a mismatch is caught, so a new entry can go anywhere without changing
    // behavior.
    if (lib.uniffi_appcore_checksum_method_chatcore_active_generation() != 16417.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_active_local_llm_id() != 55780.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_add_contact() != 28041.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 1407 is small enough that toShort changes nothing.
    if (lib.uniffi_appcore_checksum_method_chatcore_add_geo_reminder() != 1407.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_add_kb_file() != 39424.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_add_kb_file_tag() != 27067.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Another wrapped constant: 62539.toShort() is 62539 - 65536 = -2997.
    if (lib.uniffi_appcore_checksum_method_chatcore_add_memory() != 62539.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_add_subtask() != 5422.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_add_tag() != 22612.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_agent_approve() != 1742.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_agent_authorize() != 4951.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_agent_connect() != 23929.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_agent_delete_version() != 15226.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_agent_delete_work() != 56184.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_agent_disconnect() != 44318.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_agent_download_file() != 15409.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_agent_draw_image() != 29544.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_agent_features() != 18688.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_agent_fetch_media() != 2969.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_agent_import_image() != 61891.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_agent_interrupt() != 12860.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_agent_list_threads() != 55735.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_agent_list_versions() != 44781.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_agent_list_works() != 39763.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_agent_new_thread() != 473.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_agent_rename_work() != 1013.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_agent_reset_workspace() != 51067.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_agent_send() != 51808.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_agent_set_cover() != 52988.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_agent_switch_thread() != 46622.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_agent_threads_cached() != 48092.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_agent_upload_file() != 1726.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_agent_works_cached() != 38055.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_allow_slow_cpu() != 64832.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_apply_credits_snapshot() != 35237.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_apply_update_manifest() != 58068.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_asr_feed() != 38446.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_asr_finish() != 34587.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // asr_start and asr_start_for_session are separate exports with separate checksums, so
    // changing one signature trips only its own check.
    if (lib.uniffi_appcore_checksum_method_chatcore_asr_start() != 25438.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_asr_start_for_session() != 59828.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_assistant_needs_login() != 18126.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_auto_enrich() != 13491.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_avatar_present() != 32062.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_avatar_style() != 38382.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_bench_local_llm() != 24678.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_bind_kb_folder() != 31408.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_butler_available() != 52473.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_cancel_download() != 3657.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_cancel_kb_index() != 53810.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_cancel_task() != 7748.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_cancel_timer() != 41352.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_cancel_update_download() != 49411.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_claim_reminder_fired() != 14185.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_clear_account_caches() != 21934.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_clear_credits_snapshot() != 5679.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_clear_memories() != 37975.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_clear_task_sms_notify() != 4348.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_complete_task() != 24809.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_confirm_handoff() != 7779.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_confirm_private_answer() != 50611.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_confirm_task_suggestion() != 30020.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_consent_status() != 9515.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_consolidate_memories() != 57507.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_contact_usage() != 32041.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_create_kb() != 21101.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_create_scheduled_task() != 39972.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_create_session() != 64955.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_create_session_with() != 35273.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_create_task() != 60807.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_credits_endpoint() != 14575.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_credits_snapshot() != 58403.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_credits_snapshot_age_ms() != 39565.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_daily_briefing() != 6146.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_daily_calendar_events() != 38051.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_daily_recall() != 25956.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_default_assistant() != 29223.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_default_kb_id() != 64241.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_delete_cloud_data() != 28767.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_delete_contact() != 43189.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_delete_kb() != 22537.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_delete_kb_file() != 47670.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_delete_memory() != 42588.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_delete_model() != 58695.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_delete_session() != 5051.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_delete_subtask() != 4195.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_delete_task() != 60246.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_device_tier() != 23402.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_device_tier_for() != 62065.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_dismiss_handoff() != 21173.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_dismiss_private_answer() != 5352.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 4 lies in the unchanged range, so toShort gives 4.
    if (lib.uniffi_appcore_checksum_method_chatcore_dismiss_recall() != 4.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_edit_task() != 60611.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_enrich_kb_file() != 53243.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_full_duplex() != 7632.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_get_kb() != 1570.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_get_kb_file() != 8146.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_get_messages() != 21702.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_get_task() != 48686.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_has_user_content() != 40286.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_import_kb_file_copied() != 6414.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_import_kb_file_shared() != 51673.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_import_kb_folder_file() != 12234.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_import_kb_folder_image() != 5549.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_incognito() != 2719.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_install_update() != 57986.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_is_asr_loaded() != 31973.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_is_asr_ready_for_session() != 26391.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_is_embed_loaded() != 31488.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_is_generating() != 11358.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_kb_archive_chat_files() != 54378.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_kb_auto_recall() != 16189.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_kb_file_tags() != 17639.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_kb_folder_file_count() != 3841.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_kb_image_caption() != 13330.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_kb_index_in_flight() != 52790.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_kb_sync_enabled() != 20240.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_kws_feed() != 19532.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_kws_loaded() != 26462.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_landing() != 33077.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_list_active_timers() != 2566.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_list_contacts() != 45177.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_list_geo_reminders() != 38972.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_list_kb_files() != 10827.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_list_kb_folders() != 36632.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_list_kbs() != 35191.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_list_memories() != 15930.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_list_models() != 8868.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_list_names() != 54368.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_list_sessions() != 884.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_list_subtasks() != 26792.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_list_tasks() != 48602.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_llm_profile() != 39070.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_load_asr() != 64353.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_load_asr_two_pass() != 20697.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_load_embed() != 37800.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_load_kws() != 59372.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_load_llm() != 40933.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_local_llm_min_ram_mb() != 23810.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_local_llm_opt_in_required() != 39489.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_mark_sync_prompt_seen() != 15575.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_mark_whats_new_seen() != 54757.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_onboarding_begin() != 38829.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_onboarding_done() != 6219.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_onboarding_plan() != 26594.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_parse_and_create() != 46501.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_parse_payment_order() != 36846.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_parse_plans() != 25475.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_parse_subscribe_result() != 14715.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_parse_time() != 7406.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_parse_wallet_subscription() != 53290.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_persona() != 59668.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_plans_endpoint() != 9476.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_rearm_geofences() != 57941.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_record_consent() != 13379.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_refresh_user_profile() != 11253.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_reindex_all_kbs() != 46088.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_reindex_kb_file() != 58104.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_related_kb_files() != 7711.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_release_idle_local_engines() != 8222.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_release_notes_log() != 15705.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_reminder_speech() != 31326.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_remove_geo_reminder() != 59137.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_remove_kb_file_tag() != 27526.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_remove_tag() != 11046.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_rename_kb() != 30148.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_reopen_task() != 64314.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_report_document_extracted() != 39126.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_report_download_complete() != 39636.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_report_download_failed() != 44930.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_report_download_progress() != 2388.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_report_extract_failed() != 31289.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_report_folder_scan() != 46948.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_report_geofence_triggered() != 60804.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_report_reminder_action() != 14716.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_report_reminder_fired() != 22434.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_report_sms_result() != 34741.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_reschedule_pending() != 55130.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_reschedule_task() != 13810.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_response_style() != 1370.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_restore_memory() != 52766.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_resume_local_llm() != 8644.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_resync_calendar() != 39718.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_retry_last_turn() != 43751.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_retry_timer() != 18856.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_send_image_message() != 2582.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_send_message() != 35598.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_session_assistant() != 10210.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_session_kbs() != 63675.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_app_version() != 42114.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_authenticated() != 6103.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_auto_enrich() != 16307.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_avatar_style() != 5698.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_calendar() != 6055.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_default_assistant() != 21397.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_device_hardware() != 61392.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_device_tier() != 32359.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // set_document_extractor, set_downloader, set_installer, set_scheduler and the other setters
    // below share names with the interface groups checked at the end of this function. Each side
    // still has its own checksum.
    if (lib.uniffi_appcore_checksum_method_chatcore_set_document_extractor() != 9930.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_downloader() != 16415.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_full_duplex() != 18302.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_geofence() != 38817.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_incognito() != 2192.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_installer() != 30932.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_kb_archive_chat_files() != 54884.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_kb_auto_recall() != 62883.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_kb_folder_enabled() != 40228.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_kb_folder_sync_images() != 24071.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_kb_image_caption() != 60088.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_kb_sync_enabled() != 55577.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_language() != 20890.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_last_surface() != 56304.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_llm_profile() != 16345.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_local_llm_opt_in() != 10928.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_location_provider() != 47828.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_onboarding_done() != 9753.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_persona() != 15960.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_release_notes() != 25644.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_scheduler() != 50124.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_scheduler_lookahead() != 28271.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_session_kbs() != 12796.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_style_preset() != 2565.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_subtask_done() != 47343.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_sync_enabled() != 33124.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_task_list() != 56673.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_task_sms_notify() != 49266.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_token_provider() != 49818.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_tts_speed() != 62492.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_tts_voice() != 29656.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_voice_reminder() != 9544.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_wake_enabled() != 55428.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_wake_keywords() != 65123.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_set_weather_city() != 20731.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 65143 is near the top of the range: 65143 - 65536 gives -393 after toShort.
    if (lib.uniffi_appcore_checksum_method_chatcore_shutdown() != 65143.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_skip_update() != 49728.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_snooze_update() != 35580.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_start_download() != 25869.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_start_update_download() != 13181.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_stop_generation() != 50918.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_style_preset() != 51881.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_subscribe() != 36575.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_suggest_reschedule() != 41471.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_suggest_slot() != 30714.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_suspend_local_llm() != 13528.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_switch_assistant() != 15884.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_sync_enabled() != 53777.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_sync_now() != 57257.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_sync_pending_count() != 49671.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_sync_prompt_due() != 2613.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_tags_of() != 33762.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_task_sms_notify() != 39757.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_test_llm_profile() != 45528.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_tts_speak() != 50177.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_tts_speed() != 54363.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_tts_stop() != 6489.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_tts_synthesize() != 4555.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_tts_voice() != 48802.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_unbind_kb_folder() != 8177.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_unload_kws() != 26414.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_unregister_pending() != 16073.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_update_check_due() != 17468.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_update_contact() != 23688.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_update_manifest_url() != 34120.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_update_memory() != 7635.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_update_ready_apk() != 46028.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_update_status() != 5415.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_user_profile() != 6327.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_voice_reminder() != 3501.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_wake_enabled() != 32516.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_wake_keywords() != 10603.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_wallet_order_endpoint() != 63542.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_wallet_recharge_endpoint() != 915.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_wallet_subscribe_endpoint() != 22854.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_wallet_subscription_endpoint() != 29419.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_weather_city() != 42347.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_chatcore_whats_new() != 1450.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Constructor checksums follow: authclient_new, chatcore_new and chatcore_with_options, each
    // checked exactly like a method.
    if (lib.uniffi_appcore_checksum_constructor_authclient_new() != 26453.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_constructor_chatcore_new() != 45627.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_constructor_chatcore_with_options() != 39288.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Interface method checksums close the list: appinstaller, calendarsync, documentextractor,
    // downloader, eventlistener, geofence, locationprovider, scheduler and tokenprovider. Here the
    // interfaces run alphabetically but their methods do not; for example, upsert_event comes
    // before delete_event and extract before cancel.
    if (lib.uniffi_appcore_checksum_method_appinstaller_install() != 18815.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_calendarsync_upsert_event() != 27263.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_calendarsync_delete_event() != 24775.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_calendarsync_pull() != 27802.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_documentextractor_extract() != 59986.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_documentextractor_cancel() != 5392.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_downloader_download() != 9719.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_downloader_cancel() != 38645.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_eventlistener_on_event() != 44358.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_geofence_add() != 6465.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_geofence_remove() != 46735.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_locationprovider_last_known() != 43871.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_scheduler_schedule() != 10712.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_appcore_checksum_method_scheduler_cancel() != 23263.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // This is the last check. When every comparison passes, the function returns Unit and throws
    // nothing.
    if (lib.uniffi_appcore_checksum_method_tokenprovider_fresh_access_token() != 40990.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
}

// Runs the block and then destroys the receiver, which may be null
public inline fun <T : Disposable?, R> T.use(block: (T) -> R): R =
    try {
        // The block's result becomes use's result. If the block throws, the finally still runs
        // destroy and the block's exception continues to the caller.
        block(this)
    } finally {
        // destroy gets its own try so that a failure there cannot replace the block's exception or
        // its return value. Throwable is caught, so even an Error from destroy is dropped.
        try {
            // The ?. operator skips destroy for a null receiver, which the T : Disposable? bound
            // allows. The block still ran with null before this point.
            this?.destroy()
        } catch (e: Throwable) {
            // errors while destroying are ignored
        }
    }

// Prefer java.lang.ref.Cleaner when it exists, otherwise fall back to the JNA cleaner
internal fun UniffiCleaner.Companion.create(): UniffiCleaner =
    try {
        // This only probes for the class and drops the returned Class object. When the class is
        // present, the next line builds JavaLangRefCleaner.
        Class.forName("java.lang.ref.Cleaner")
        JavaLangRefCleaner()
    } catch (e: ClassNotFoundException) {
        // Reached only through ClassNotFoundException. Any other exception from the probe leaves
        // create without a cleaner being built.
        UniffiJnaCleaner()
    }

/**
 * Lowers the optional idToken, calls auth_profile through uniffiRustCall and lifts the result into
 * AuthProfile. A null idToken is lowered as an absent value rather than rejected. Having no
 * declared error type, this function reports failures only as exceptions from
 * uniffiCheckCallStatus or its null handler.
 */
@Suppress("ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE")
fun  authProfile(`idToken`: String?): AuthProfile {
    // The lift runs only after uniffiRustCall has checked the status, so a failed call never
    // reaches FfiConverterTypeAuthProfile.lift.
    return FfiConverterTypeAuthProfile.lift(
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_appcore_fn_func_auth_profile(
        FfiConverterOptionalString.lower(`idToken`),_status)
}
    )
}

/**
 * Passes the partial text, the speaking flag and the hits count to barge_in_verdict and lifts the
 * answer into BargeInVerdict. Arguments are lowered left to right and passed by position, with
 * _status always last. Their order must therefore stay aligned with the native function's
 * parameters.
 */
@Suppress("ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE")
fun  bargeInVerdict(`partial`: String, `speaking`: Boolean, `hits`: UInt): BargeInVerdict {
    // hits is a UInt lowered with FfiConverterUInt, so negative counts cannot be expressed and
    // values up to 4294967295 are accepted. speaking goes through FfiConverterBoolean rather than
    // as a raw JVM boolean.
    return FfiConverterTypeBargeInVerdict.lift(
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_appcore_fn_func_barge_in_verdict(
        FfiConverterString.lower(`partial`),
        FfiConverterBoolean.lower(`speaking`),
        FfiConverterUInt.lower(`hits`),_status)
}
    )
}

@Throws(DocExtractException::class) @Suppress("ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE")
fun  extractDocumentBlocks(`uri`: String, `mime`: String): List<ExtractedBlock> {
    // The sequence converter lifts the whole list in one step after the status check passes, so
    // callers receive either a complete List<ExtractedBlock> or an exception, never part of a
    // list.
    return FfiConverterSequenceTypeExtractedBlock.lift(
    uniffiRustCallWithError(DocExtractException) { _status ->
    UniffiLib.INSTANCE.uniffi_appcore_fn_func_extract_document_blocks(
        FfiConverterString.lower(`uri`),
        FfiConverterString.lower(`mime`),_status)
}
    )
}

/**
 * Takes no arguments, so the native call receives only the status record. Its result is lifted
 * with FfiConverterUInt. As a plain call, an error status goes through
 * UniffiNullRustCallStatusErrorHandler.
 */
@Suppress("ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE")
fun  localLlmGpuLayers(): UInt {
    // The result type is UInt, so the value seen in Kotlin is never negative. Code that mixes it
    // with Int must convert it explicitly.
    return FfiConverterUInt.lift(
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_appcore_fn_func_local_llm_gpu_layers(_status)
}
    )
}
