/*
 * Declares the Kotlin view of the native appcore library's C-level entry points, which JNA binds
 * by matching each method name to an exported symbol of the same name. The companion's INSTANCE
 * loads the library on first access, passes it through the contract-version and checksum checks,
 * and registers nine callback-interface vtables before handing it out, so every native call goes
 * through one prepared proxy. Object methods take a Pointer first and a UniffiRustCallStatus last,
 * which native code fills to report errors, while strings and compound values cross as RustBuffer
 * structs. The tail covers buffer management, the polling protocol for native futures, and
 * argument-free checksum getters.
 */
package com.talsania.core

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer

// JNA binding to the native "appcore" library.
internal interface UniffiLib : Library {
    /**
     * Holds the two process-wide values. Each has its own lazy delegate, so neither the native
     * load nor the cleaner is created until first use, and reading CLEANER on its own never loads
     * the library or registers any vtable.
     */
    companion object {
        /**
         * Kotlin's default lazy is synchronized, so when several threads touch INSTANCE at once,
         * only one runs this block and the others wait and then share the same proxy. If any step
         * inside throws, no value is stored and the next access runs the whole block again,
         * including Native.load and any register calls that had already completed on the failed
         * attempt.
         */
        internal val INSTANCE: UniffiLib by lazy {
            // This name is not handed to JNA directly; it goes through findLibraryName first, and
            // whatever that returns is the name JNA resolves on its library search path. Changing
            // this string therefore changes which native file every binding below is resolved
            // against.
            val componentName = "appcore"
            // Native.load returns a proxy whose methods JNA binds lazily to exported symbols by
            // name, so a symbol missing from the library surfaces as an error only when that
            // method is first called, not here. The also block receives the proxy and returns it
            // unchanged, so lib is exactly the object the checks and registrations below operated
            // on.
            val lib = Native.load<UniffiLib>(findLibraryName(componentName), UniffiLib::class.java).also {
                // Runs before the checksum pass and before any register call. Whatever this call
                // throws escapes the lazy block, so native code never receives a vtable from a
                // library that failed this step, and INSTANCE stays uninitialized for a retry on
                // the next access.
                uniffiCheckContractApiVersion(it)
                // Runs after the contract-version step and still before registration. The checksum
                // getters at the end of this interface take neither a Pointer nor a status
                // argument, so they can be called at this stage, before any ChatCore or AuthClient
                // object exists.
                uniffiCheckApiChecksums(it)
                // Register the callback interface vtables
                uniffiCallbackInterfaceAppInstaller.register(it)
                // Each of these calls receives the freshly loaded proxy as its only argument. The
                // nine registrations here match, one for one, the nine init_callback_vtable entry
                // points declared below, so adding a callback interface means adding both a
                // declaration and a register call in this block.
                uniffiCallbackInterfaceCalendarSync.register(it)
                uniffiCallbackInterfaceDocumentExtractor.register(it)
                uniffiCallbackInterfaceDownloader.register(it)
                uniffiCallbackInterfaceEventListener.register(it)
                uniffiCallbackInterfaceGeofence.register(it)
                uniffiCallbackInterfaceLocationProvider.register(it)
                uniffiCallbackInterfaceScheduler.register(it)
                uniffiCallbackInterfaceTokenProvider.register(it)
            }
            // The proxy is returned only after every registration call has returned, so any code
            // that obtains INSTANCE sees a library with all nine callback vtables already handed
            // over.
            lib
        }

        /**
         * Kept apart from INSTANCE so that creating the cleaner does not depend on the native load
         * succeeding; a failed Native.load or check leaves this value untouched and still
         * obtainable.
         */
        internal val CLEANER: UniffiCleaner by lazy {
            // Built once on first access and shared by every later reader, because the lazy
            // delegate caches the successful result for the life of the process.
            UniffiCleaner.create()
        }
    }

    /**
     * The clone and free pairs manage native object lifetimes: in the UniFFI scheme each Pointer
     * held by Kotlin owns one reference to the native object, clone returns a Pointer owning one
     * more reference to the same object, and free gives one back. Every clone must be matched by
     * exactly one free, or the object leaks, or is released while another holder still calls into
     * it.
     */
    fun uniffi_appcore_fn_clone_authclient(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Pointer
    fun uniffi_appcore_fn_clone_chatcore(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Pointer
    /**
     * Takes only the status argument, so a construction failure is visible solely through
     * uniffi_out_err; the returned Pointer is meaningful only when that status reports success and
     * must not be passed to any method otherwise.
     */
    fun uniffi_appcore_fn_constructor_authclient_new(uniffi_out_err: UniffiRustCallStatus): Pointer
    /**
     * dataDir and sharedDir cross as RustBuffer values because strings are lowered into Rust-owned
     * buffers rather than passed as JVM objects. Buffers passed by value into native code are
     * taken over by the callee under the UniFFI convention, so the caller must not free them again
     * after the call.
     */
    fun uniffi_appcore_fn_constructor_chatcore_new(`dataDir`: RustBuffer.ByValue, `sharedDir`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Pointer
    /**
     * Unlike ramMb in set_device_hardware, which is a plain Long, localLlmMinRamMb travels as a
     * serialized RustBuffer, so a raw number cannot be passed here. allowSlowCpu is a Byte because
     * booleans cross this boundary as a single byte, 1 for true and 0 for false.
     */
    fun uniffi_appcore_fn_constructor_chatcore_with_options(`dataDir`: RustBuffer.ByValue, `sharedDir`: RustBuffer.ByValue, `localLlmMinRamMb`: RustBuffer.ByValue, `allowSlowCpu`: Byte, uniffi_out_err: UniffiRustCallStatus): Pointer
    /**
     * Returns nothing, so the status is the only place an error from releasing can show. After
     * this call the same Pointer must not reach any authclient method, because the reference it
     * owned has been given back.
     */
    fun uniffi_appcore_fn_free_authclient(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_free_chatcore(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    /**
     * The func_ entries are free functions with no object Pointer, so they can be called without
     * constructing either object. A RustBuffer they return belongs to the caller and has to end up
     * in ffi_appcore_rustbuffer_free once its contents have been read.
     */
    fun uniffi_appcore_fn_func_auth_profile(`idToken`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    /**
     * Mixes the three scalar encodings used throughout this interface: a string in a RustBuffer, a
     * boolean as Byte and a 32-bit count as Int. JNA checks no native signature, so reordering
     * speaking and hits here would still link and run, but the native side would read the byte and
     * the integer from the wrong slots.
     */
    fun uniffi_appcore_fn_func_barge_in_verdict(`partial`: RustBuffer.ByValue, `speaking`: Byte, `hits`: Int, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_func_extract_document_blocks(`uri`: RustBuffer.ByValue, `mime`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    /**
     * Returns a plain Int, the same type load_llm takes for nGpuLayers, so the value can be
     * forwarded to that call without conversion; unlike most queries it needs no object Pointer.
     */
    fun uniffi_appcore_fn_func_local_llm_gpu_layers(uniffi_out_err: UniffiRustCallStatus): Int
    /**
     * Each init_callback_vtable entry hands native code a structure of function pointers through
     * which it calls back into Kotlin. There is no status argument, so this call cannot report
     * failure. The structure must stay reachable on the JVM side for as long as native code may
     * call through it, since JNA frees a Structure's native memory once the object is collected.
     */
    fun uniffi_appcore_fn_init_callback_vtable_appinstaller(`vtable`: UniffiVTableCallbackInterfaceAppInstaller): Unit
    fun uniffi_appcore_fn_init_callback_vtable_calendarsync(`vtable`: UniffiVTableCallbackInterfaceCalendarSync): Unit
    fun uniffi_appcore_fn_init_callback_vtable_documentextractor(`vtable`: UniffiVTableCallbackInterfaceDocumentExtractor): Unit
    fun uniffi_appcore_fn_init_callback_vtable_downloader(`vtable`: UniffiVTableCallbackInterfaceDownloader): Unit
    fun uniffi_appcore_fn_init_callback_vtable_eventlistener(`vtable`: UniffiVTableCallbackInterfaceEventListener): Unit
    fun uniffi_appcore_fn_init_callback_vtable_geofence(`vtable`: UniffiVTableCallbackInterfaceGeofence): Unit
    fun uniffi_appcore_fn_init_callback_vtable_locationprovider(`vtable`: UniffiVTableCallbackInterfaceLocationProvider): Unit
    fun uniffi_appcore_fn_init_callback_vtable_scheduler(`vtable`: UniffiVTableCallbackInterfaceScheduler): Unit
    fun uniffi_appcore_fn_init_callback_vtable_tokenprovider(`vtable`: UniffiVTableCallbackInterfaceTokenProvider): Unit
    /**
     * The authclient methods take the AuthClient Pointer first. ChatCore handles use the same
     * Pointer type, so nothing at the type level stops a ChatCore handle from being passed here;
     * which native object a Pointer refers to must be tracked by the caller.
     */
    fun uniffi_appcore_fn_method_authclient_account_delete_confirm(`ptr`: Pointer, `accessToken`: RustBuffer.ByValue, `flowId`: RustBuffer.ByValue, `code`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_authclient_account_delete_send_code(`ptr`: Pointer, `accessToken`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    /**
     * Like every Unit-returning entry, success or failure of ending the session is reported only
     * through uniffi_out_err, so a caller that ignores the status cannot tell the two apart.
     */
    fun uniffi_appcore_fn_method_authclient_end_session(`ptr`: Pointer, `idToken`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_authclient_otp_send(`ptr`: Pointer, `channel`: RustBuffer.ByValue, `target`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    /**
     * flowId and code arrive as separate RustBuffer arguments of the same type, so swapping them
     * at a call site compiles and links; the argument order written here is the only thing that
     * pairs each value with the native parameter it belongs to.
     */
    fun uniffi_appcore_fn_method_authclient_otp_sign_in(`ptr`: Pointer, `flowId`: RustBuffer.ByValue, `code`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_authclient_password_sign_in(`ptr`: Pointer, `username`: RustBuffer.ByValue, `password`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_authclient_refresh(`ptr`: Pointer, `refreshToken`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    /**
     * From here every chatcore method takes the ChatCore Pointer as its first argument. Results
     * that are not a single fixed-width scalar come back as a RustBuffer the caller must read and
     * then free, while yes/no queries such as is_generating return a Byte that needs no cleanup.
     */
    fun uniffi_appcore_fn_method_chatcore_active_generation(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_active_local_llm_id(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_add_contact(`ptr`: Pointer, `name`: RustBuffer.ByValue, `phone`: RustBuffer.ByValue, `note`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    /**
     * Coordinates are 64-bit Double while radiusM is a 32-bit Float. JNA converts each argument by
     * its declared Kotlin type, so declaring radiusM as Double would pass a double where native
     * code reads a float. onEnter is a boolean encoded as one byte.
     */
    fun uniffi_appcore_fn_method_chatcore_add_geo_reminder(`ptr`: Pointer, `taskId`: RustBuffer.ByValue, `lat`: Double, `lon`: Double, `radiusM`: Float, `onEnter`: Byte, uniffi_out_err: UniffiRustCallStatus): Long
    /**
     * kbId and sizeBytes are signed 64-bit Long values, so sizes up to Long.MAX_VALUE fit; a 3 GiB
     * file is 3221225472 bytes, beyond the Int limit of 2147483647 but well inside Long. The Long
     * result has the same type as the fileId parameter of add_kb_file_tag, enrich_kb_file and
     * reindex_kb_file.
     */
    fun uniffi_appcore_fn_method_chatcore_add_kb_file(`ptr`: Pointer, `kbId`: Long, `displayName`: RustBuffer.ByValue, `uri`: RustBuffer.ByValue, `mime`: RustBuffer.ByValue, `sizeBytes`: Long, `contentHash`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Long
    fun uniffi_appcore_fn_method_chatcore_add_kb_file_tag(`ptr`: Pointer, `fileId`: Long, `tag`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_add_memory(`ptr`: Pointer, `content`: RustBuffer.ByValue, `kind`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Long
    fun uniffi_appcore_fn_method_chatcore_add_subtask(`ptr`: Pointer, `taskId`: RustBuffer.ByValue, `title`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Long
    fun uniffi_appcore_fn_method_chatcore_add_tag(`ptr`: Pointer, `taskId`: RustBuffer.ByValue, `tag`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_agent_approve(`ptr`: Pointer, `idJson`: RustBuffer.ByValue, `decisionJson`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    /**
     * A Byte result encodes a boolean under UniFFI's lowering, 1 for true and 0 for false, so
     * callers test it against 0 rather than using it as a count.
     */
    fun uniffi_appcore_fn_method_chatcore_agent_authorize(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Byte
    fun uniffi_appcore_fn_method_chatcore_agent_connect(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_agent_delete_version(`ptr`: Pointer, `id`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_agent_delete_work(`ptr`: Pointer, `workId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_agent_disconnect(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_agent_download_file(`ptr`: Pointer, `relPath`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    /**
     * Takes eight RustBuffer arguments after the Pointer: prompt, source, mask, size, quality,
     * count, parentId and workId. Because they share one type, JNA accepts them in any order, so
     * keeping exactly this sequence is the only thing that ties each value to its native
     * parameter. count is a serialized buffer here, not an Int.
     */
    fun uniffi_appcore_fn_method_chatcore_agent_draw_image(`ptr`: Pointer, `prompt`: RustBuffer.ByValue, `source`: RustBuffer.ByValue, `mask`: RustBuffer.ByValue, `size`: RustBuffer.ByValue, `quality`: RustBuffer.ByValue, `count`: RustBuffer.ByValue, `parentId`: RustBuffer.ByValue, `workId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_agent_features(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_agent_fetch_media(`ptr`: Pointer, `file`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_agent_import_image(`ptr`: Pointer, `image`: RustBuffer.ByValue, `workId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_agent_interrupt(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    /**
     * Returns nothing, while agent_threads_cached returns a RustBuffer. Any thread list therefore
     * cannot come back through this call's return value; the same split holds between
     * agent_list_works and agent_works_cached.
     */
    fun uniffi_appcore_fn_method_chatcore_agent_list_threads(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_agent_list_versions(`ptr`: Pointer, `workId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_agent_list_works(`ptr`: Pointer, `before`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_agent_new_thread(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_agent_rename_work(`ptr`: Pointer, `workId`: RustBuffer.ByValue, `title`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_agent_reset_workspace(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_agent_send(`ptr`: Pointer, `text`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_agent_set_cover(`ptr`: Pointer, `workId`: RustBuffer.ByValue, `id`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_agent_switch_thread(`ptr`: Pointer, `threadId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_agent_threads_cached(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    /**
     * Both paths are lowered strings, and the RustBuffer result is owned by the caller;
     * agent_download_file has the same shape with a single relPath argument.
     */
    fun uniffi_appcore_fn_method_chatcore_agent_upload_file(`ptr`: Pointer, `localPath`: RustBuffer.ByValue, `destName`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_agent_works_cached(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_allow_slow_cpu(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Byte
    fun uniffi_appcore_fn_method_chatcore_apply_credits_snapshot(`ptr`: Pointer, `json`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_apply_update_manifest(`ptr`: Pointer, `json`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    /**
     * streamId has the same Long type that asr_start and asr_start_for_session return, and pcm16k
     * crosses as a RustBuffer rather than as a JVM array. Feeding a stream after asr_finish, or
     * with a value no start call returned, hands native code an id it did not issue.
     */
    fun uniffi_appcore_fn_method_chatcore_asr_feed(`ptr`: Pointer, `streamId`: Long, `pcm16k`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_asr_finish(`ptr`: Pointer, `streamId`: Long, uniffi_out_err: UniffiRustCallStatus): Unit
    /**
     * Returns a 64-bit Long with no arguments beyond the Pointer; the session-bound variant below
     * takes a sessionId buffer and returns the same type, so results from both can be passed to
     * asr_feed and asr_finish.
     */
    fun uniffi_appcore_fn_method_chatcore_asr_start(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Long
    fun uniffi_appcore_fn_method_chatcore_asr_start_for_session(`ptr`: Pointer, `sessionId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Long
    fun uniffi_appcore_fn_method_chatcore_assistant_needs_login(`ptr`: Pointer, `kind`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Byte
    fun uniffi_appcore_fn_method_chatcore_auto_enrich(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Byte
    fun uniffi_appcore_fn_method_chatcore_avatar_present(`ptr`: Pointer, `inputs`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_avatar_style(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    /**
     * maxTokens is a signed 32-bit Int, so any value above 2147483647 cannot be expressed, and a
     * negative Int reaches native code unchanged.
     */
    fun uniffi_appcore_fn_method_chatcore_bench_local_llm(`ptr`: Pointer, `prompt`: RustBuffer.ByValue, `maxTokens`: Int, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_bind_kb_folder(`ptr`: Pointer, `kbId`: Long, `treeUri`: RustBuffer.ByValue, `displayName`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Long
    fun uniffi_appcore_fn_method_chatcore_butler_available(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Byte
    fun uniffi_appcore_fn_method_chatcore_cancel_download(`ptr`: Pointer, `modelId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    /**
     * Returns a Byte boolean, as do cancel_timer and remove_geo_reminder, while cancel_download
     * and cancel_task return Unit; only the Byte-returning cancels give the caller an outcome
     * besides the status.
     */
    fun uniffi_appcore_fn_method_chatcore_cancel_kb_index(`ptr`: Pointer, `fileId`: Long, uniffi_out_err: UniffiRustCallStatus): Byte
    fun uniffi_appcore_fn_method_chatcore_cancel_task(`ptr`: Pointer, `id`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_cancel_timer(`ptr`: Pointer, `reminderId`: Long, uniffi_out_err: UniffiRustCallStatus): Byte
    fun uniffi_appcore_fn_method_chatcore_cancel_update_download(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_claim_reminder_fired(`ptr`: Pointer, `reminderId`: Long, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_clear_account_caches(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_clear_credits_snapshot(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_clear_memories(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_clear_task_sms_notify(`ptr`: Pointer, `taskId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_complete_task(`ptr`: Pointer, `id`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_confirm_handoff(`ptr`: Pointer, `sessionId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_confirm_private_answer(`ptr`: Pointer, `sessionId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_confirm_task_suggestion(`ptr`: Pointer, `title`: RustBuffer.ByValue, `desc`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_consent_status(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_consolidate_memories(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Int
    fun uniffi_appcore_fn_method_chatcore_contact_usage(`ptr`: Pointer, `id`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Long
    fun uniffi_appcore_fn_method_chatcore_create_kb(`ptr`: Pointer, `name`: RustBuffer.ByValue, `scene`: RustBuffer.ByValue, `isPrivate`: Byte, uniffi_out_err: UniffiRustCallStatus): Long
    /**
     * startMs and endMs are two Long arguments of the same type, so swapping them compiles and
     * links, and nothing in the signature requires startMs to be less than endMs.
     */
    fun uniffi_appcore_fn_method_chatcore_create_scheduled_task(`ptr`: Pointer, `title`: RustBuffer.ByValue, `startMs`: Long, `endMs`: Long, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_create_session(`ptr`: Pointer, `title`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_create_session_with(`ptr`: Pointer, `title`: RustBuffer.ByValue, `assistant`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_create_task(`ptr`: Pointer, `draft`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_credits_endpoint(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_credits_snapshot(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    /**
     * Despite the numeric-looking name, the result is a RustBuffer rather than a Long, so it must
     * be read through the buffer path and freed afterwards, not treated as a raw count.
     */
    fun uniffi_appcore_fn_method_chatcore_credits_snapshot_age_ms(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_daily_briefing(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_daily_calendar_events(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_daily_recall(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_default_assistant(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    /**
     * isPrivate is a boolean byte; the Long result has the same type as kbId parameters elsewhere,
     * such as in add_kb_file and list_kb_files.
     */
    fun uniffi_appcore_fn_method_chatcore_default_kb_id(`ptr`: Pointer, `isPrivate`: Byte, uniffi_out_err: UniffiRustCallStatus): Long
    fun uniffi_appcore_fn_method_chatcore_delete_cloud_data(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_delete_contact(`ptr`: Pointer, `id`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Byte
    fun uniffi_appcore_fn_method_chatcore_delete_kb(`ptr`: Pointer, `id`: Long, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_delete_kb_file(`ptr`: Pointer, `id`: Long, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_delete_memory(`ptr`: Pointer, `id`: Long, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_delete_model(`ptr`: Pointer, `modelId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_delete_session(`ptr`: Pointer, `sessionId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_delete_subtask(`ptr`: Pointer, `id`: Long, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_delete_task(`ptr`: Pointer, `id`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_device_tier(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    /**
     * Takes ramMb as a Long and i8mm as a boolean byte, the same encodings set_device_hardware
     * uses for those two values, but returns a RustBuffer instead of storing anything.
     */
    fun uniffi_appcore_fn_method_chatcore_device_tier_for(`ptr`: Pointer, `ramMb`: Long, `i8mm`: Byte, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_dismiss_handoff(`ptr`: Pointer, `sessionId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_dismiss_private_answer(`ptr`: Pointer, `sessionId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_dismiss_recall(`ptr`: Pointer, `memoryId`: Long, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_edit_task(`ptr`: Pointer, `id`: RustBuffer.ByValue, `draft`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_enrich_kb_file(`ptr`: Pointer, `fileId`: Long, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_full_duplex(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Byte
    fun uniffi_appcore_fn_method_chatcore_get_kb(`ptr`: Pointer, `id`: Long, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_get_kb_file(`ptr`: Pointer, `id`: Long, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_get_messages(`ptr`: Pointer, `sessionId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_get_task(`ptr`: Pointer, `id`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_has_user_content(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Byte
    fun uniffi_appcore_fn_method_chatcore_import_kb_file_copied(`ptr`: Pointer, `kbId`: Long, `displayName`: RustBuffer.ByValue, `srcPath`: RustBuffer.ByValue, `mime`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Long
    /**
     * Shares its argument list with import_kb_file_copied, yet returns a RustBuffer where that one
     * returns a Long, so the two results cannot be handled the same way.
     */
    fun uniffi_appcore_fn_method_chatcore_import_kb_file_shared(`ptr`: Pointer, `kbId`: Long, `displayName`: RustBuffer.ByValue, `srcPath`: RustBuffer.ByValue, `mime`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    /**
     * Carries eight values after the Pointer; sizeBytes and mtime are both Long and sit apart,
     * with contentHash between them, so a call that puts mtime where sizeBytes belongs still links
     * and silently stores the wrong numbers.
     */
    fun uniffi_appcore_fn_method_chatcore_import_kb_folder_file(`ptr`: Pointer, `folderId`: Long, `displayName`: RustBuffer.ByValue, `uri`: RustBuffer.ByValue, `mime`: RustBuffer.ByValue, `sizeBytes`: Long, `contentHash`: RustBuffer.ByValue, `mtime`: Long, uniffi_out_err: UniffiRustCallStatus): Long
    /**
     * sourceSize and mtime are adjacent Long arguments of the same type, so their order here is
     * the only thing keeping each in its native slot; srcPath and sourceUri are separate
     * RustBuffer strings.
     */
    fun uniffi_appcore_fn_method_chatcore_import_kb_folder_image(`ptr`: Pointer, `folderId`: Long, `displayName`: RustBuffer.ByValue, `srcPath`: RustBuffer.ByValue, `mime`: RustBuffer.ByValue, `sourceUri`: RustBuffer.ByValue, `sourceSize`: Long, `mtime`: Long, uniffi_out_err: UniffiRustCallStatus): Long
    fun uniffi_appcore_fn_method_chatcore_incognito(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Byte
    fun uniffi_appcore_fn_method_chatcore_install_update(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_is_asr_loaded(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Byte
    fun uniffi_appcore_fn_method_chatcore_is_asr_ready_for_session(`ptr`: Pointer, `sessionId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Byte
    fun uniffi_appcore_fn_method_chatcore_is_embed_loaded(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Byte
    fun uniffi_appcore_fn_method_chatcore_is_generating(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Byte
    fun uniffi_appcore_fn_method_chatcore_kb_archive_chat_files(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Byte
    fun uniffi_appcore_fn_method_chatcore_kb_auto_recall(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Byte
    fun uniffi_appcore_fn_method_chatcore_kb_file_tags(`ptr`: Pointer, `fileId`: Long, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_kb_folder_file_count(`ptr`: Pointer, `folderId`: Long, uniffi_out_err: UniffiRustCallStatus): Long
    fun uniffi_appcore_fn_method_chatcore_kb_image_caption(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Byte
    fun uniffi_appcore_fn_method_chatcore_kb_index_in_flight(`ptr`: Pointer, `fileId`: Long, uniffi_out_err: UniffiRustCallStatus): Byte
    fun uniffi_appcore_fn_method_chatcore_kb_sync_enabled(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Byte
    fun uniffi_appcore_fn_method_chatcore_kws_feed(`ptr`: Pointer, `pcm16k`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_kws_loaded(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Byte
    fun uniffi_appcore_fn_method_chatcore_landing(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_list_active_timers(`ptr`: Pointer, `sessionId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_list_contacts(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_list_geo_reminders(`ptr`: Pointer, `taskId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_list_kb_files(`ptr`: Pointer, `kbId`: Long, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_list_kb_folders(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_list_kbs(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_list_memories(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_list_models(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_list_names(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_list_sessions(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_list_subtasks(`ptr`: Pointer, `taskId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_list_tasks(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_llm_profile(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_load_asr(`ptr`: Pointer, `modelDir`: RustBuffer.ByValue, `language`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_load_asr_two_pass(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_load_embed(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_load_kws(`ptr`: Pointer, `modelDir`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    /**
     * nCtx, nThreads and nGpuLayers are three Int arguments in a row, so JNA cannot detect a swap
     * between them; the value from func_local_llm_gpu_layers has the matching type for the last
     * one.
     */
    fun uniffi_appcore_fn_method_chatcore_load_llm(`ptr`: Pointer, `modelPath`: RustBuffer.ByValue, `nCtx`: Int, `nThreads`: Int, `nGpuLayers`: Int, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_local_llm_min_ram_mb(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Long
    fun uniffi_appcore_fn_method_chatcore_local_llm_opt_in_required(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Byte
    fun uniffi_appcore_fn_method_chatcore_mark_sync_prompt_seen(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_mark_whats_new_seen(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_onboarding_begin(`ptr`: Pointer, `modelIds`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_onboarding_done(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Byte
    fun uniffi_appcore_fn_method_chatcore_onboarding_plan(`ptr`: Pointer, `profile`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_parse_and_create(`ptr`: Pointer, `text`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_parse_payment_order(`ptr`: Pointer, `json`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_parse_plans(`ptr`: Pointer, `json`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_parse_subscribe_result(`ptr`: Pointer, `json`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_parse_time(`ptr`: Pointer, `text`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_parse_wallet_subscription(`ptr`: Pointer, `json`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_persona(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_plans_endpoint(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_rearm_geofences(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    /**
     * atMs travels as a serialized RustBuffer rather than a Long, so a plain millisecond count
     * cannot be passed here directly.
     */
    fun uniffi_appcore_fn_method_chatcore_record_consent(`ptr`: Pointer, `channel`: RustBuffer.ByValue, `atMs`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_refresh_user_profile(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_reindex_all_kbs(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_reindex_kb_file(`ptr`: Pointer, `fileId`: Long, uniffi_out_err: UniffiRustCallStatus): Unit
    /**
     * k is a 64-bit Long, unlike the Int maxTokens in bench_local_llm, so counts need widening to
     * Long at the call site.
     */
    fun uniffi_appcore_fn_method_chatcore_related_kb_files(`ptr`: Pointer, `fileId`: Long, `k`: Long, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_release_idle_local_engines(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_release_notes_log(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_reminder_speech(`ptr`: Pointer, `reminderId`: Long, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_remove_geo_reminder(`ptr`: Pointer, `reminderId`: Long, uniffi_out_err: UniffiRustCallStatus): Byte
    fun uniffi_appcore_fn_method_chatcore_remove_kb_file_tag(`ptr`: Pointer, `fileId`: Long, `tag`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_remove_tag(`ptr`: Pointer, `taskId`: RustBuffer.ByValue, `tag`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_rename_kb(`ptr`: Pointer, `id`: Long, `name`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_reopen_task(`ptr`: Pointer, `id`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_report_document_extracted(`ptr`: Pointer, `fileId`: Long, `blocks`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_report_download_complete(`ptr`: Pointer, `modelId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_report_download_failed(`ptr`: Pointer, `modelId`: RustBuffer.ByValue, `reason`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    /**
     * Both byte counters are 64-bit, so sizes past the Int limit of 2147483647 fit. Any progress
     * ratio has to be computed by the receiver of these values; for example 536870912 of
     * 2147483648 bytes is one quarter.
     */
    fun uniffi_appcore_fn_method_chatcore_report_download_progress(`ptr`: Pointer, `modelId`: RustBuffer.ByValue, `downloadedBytes`: Long, `totalBytes`: Long, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_report_extract_failed(`ptr`: Pointer, `fileId`: Long, `reason`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    /**
     * Unlike the other report_ entries, which return Unit, this one returns a RustBuffer, so a
     * caller must read and free the result even when it only wants to report the scan.
     */
    fun uniffi_appcore_fn_method_chatcore_report_folder_scan(`ptr`: Pointer, `folderId`: Long, `entries`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_report_geofence_triggered(`ptr`: Pointer, `reminderId`: Long, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_report_reminder_action(`ptr`: Pointer, `reminderId`: Long, `action`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_report_reminder_fired(`ptr`: Pointer, `reminderId`: Long, uniffi_out_err: UniffiRustCallStatus): Unit
    /**
     * ok is a boolean byte and reason a lowered string; the native side receives both together, so
     * a failure reason can be sent alongside ok set to 0.
     */
    fun uniffi_appcore_fn_method_chatcore_report_sms_result(`ptr`: Pointer, `taskId`: RustBuffer.ByValue, `ok`: Byte, `reason`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_reschedule_pending(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_reschedule_task(`ptr`: Pointer, `id`: RustBuffer.ByValue, `newDueMs`: Long, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_response_style(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_restore_memory(`ptr`: Pointer, `content`: RustBuffer.ByValue, `kind`: RustBuffer.ByValue, `source`: RustBuffer.ByValue, `sessionId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Long
    fun uniffi_appcore_fn_method_chatcore_resume_local_llm(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_resync_calendar(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_retry_last_turn(`ptr`: Pointer, `sessionId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    /**
     * durationMs is a plain Long while the result is a RustBuffer that the caller owns.
     */
    fun uniffi_appcore_fn_method_chatcore_retry_timer(`ptr`: Pointer, `sessionId`: RustBuffer.ByValue, `durationMs`: Long, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    /**
     * Has exactly the same parameter list as send_message below, so the two can be swapped at a
     * call site without any compile or link error; only the symbol name selects which native
     * routine runs.
     */
    fun uniffi_appcore_fn_method_chatcore_send_image_message(`ptr`: Pointer, `sessionId`: RustBuffer.ByValue, `text`: RustBuffer.ByValue, `attachments`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_send_message(`ptr`: Pointer, `sessionId`: RustBuffer.ByValue, `text`: RustBuffer.ByValue, `attachments`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_session_assistant(`ptr`: Pointer, `sessionId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_session_kbs(`ptr`: Pointer, `sessionId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_set_app_version(`ptr`: Pointer, `versionCode`: Long, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_authenticated(`ptr`: Pointer, `authenticated`: Byte, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_auto_enrich(`ptr`: Pointer, `on`: Byte, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_avatar_style(`ptr`: Pointer, `style`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_calendar(`ptr`: Pointer, `calendar`: Long, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_default_assistant(`ptr`: Pointer, `assistant`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    /**
     * dotprod, fp16 and i8mm are three consecutive boolean bytes, so their relative order here is
     * the only guard against passing one CPU flag in another's slot.
     */
    fun uniffi_appcore_fn_method_chatcore_set_device_hardware(`ptr`: Pointer, `ramMb`: Long, `dotprod`: Byte, `fp16`: Byte, `i8mm`: Byte, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_device_tier(`ptr`: Pointer, `tier`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    /**
     * The entries that take a Long handle instead of an object are set_calendar,
     * set_document_extractor, set_downloader, set_geofence, set_installer, set_location_provider,
     * set_scheduler, set_token_provider and subscribe, nine in all, matching the nine registered
     * vtables. Native code calls back through those vtables with this handle, so the registrations
     * done while initializing INSTANCE necessarily precede these calls.
     */
    fun uniffi_appcore_fn_method_chatcore_set_document_extractor(`ptr`: Pointer, `extractor`: Long, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_downloader(`ptr`: Pointer, `downloader`: Long, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_full_duplex(`ptr`: Pointer, `on`: Byte, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_geofence(`ptr`: Pointer, `geofence`: Long, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_incognito(`ptr`: Pointer, `on`: Byte, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_installer(`ptr`: Pointer, `installer`: Long, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_kb_archive_chat_files(`ptr`: Pointer, `on`: Byte, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_kb_auto_recall(`ptr`: Pointer, `on`: Byte, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_kb_folder_enabled(`ptr`: Pointer, `folderId`: Long, `enabled`: Byte, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_kb_folder_sync_images(`ptr`: Pointer, `folderId`: Long, `enabled`: Byte, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_kb_image_caption(`ptr`: Pointer, `on`: Byte, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_kb_sync_enabled(`ptr`: Pointer, `on`: Byte, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_language(`ptr`: Pointer, `tag`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_last_surface(`ptr`: Pointer, `surface`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_llm_profile(`ptr`: Pointer, `profile`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_local_llm_opt_in(`ptr`: Pointer, `on`: Byte, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_location_provider(`ptr`: Pointer, `provider`: Long, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_onboarding_done(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_persona(`ptr`: Pointer, `persona`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_release_notes(`ptr`: Pointer, `json`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_scheduler(`ptr`: Pointer, `scheduler`: Long, uniffi_out_err: UniffiRustCallStatus): Unit
    /**
     * count is an Int, so lookahead values are limited to 2147483647 and a negative value is
     * passed through unchanged.
     */
    fun uniffi_appcore_fn_method_chatcore_set_scheduler_lookahead(`ptr`: Pointer, `count`: Int, uniffi_out_err: UniffiRustCallStatus): Unit
    /**
     * kbIds is a single RustBuffer, so the whole list of ids is serialized into one buffer rather
     * than passed as Long arguments.
     */
    fun uniffi_appcore_fn_method_chatcore_set_session_kbs(`ptr`: Pointer, `sessionId`: RustBuffer.ByValue, `kbIds`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_style_preset(`ptr`: Pointer, `preset`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_subtask_done(`ptr`: Pointer, `id`: Long, `done`: Byte, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_sync_enabled(`ptr`: Pointer, `on`: Byte, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_task_list(`ptr`: Pointer, `taskId`: RustBuffer.ByValue, `listId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_task_sms_notify(`ptr`: Pointer, `taskId`: RustBuffer.ByValue, `personId`: RustBuffer.ByValue, `body`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_token_provider(`ptr`: Pointer, `provider`: Long, uniffi_out_err: UniffiRustCallStatus): Unit
    /**
     * speed is an Int, the same type tts_speed returns, so a value read from tts_speed can be
     * stored back without conversion.
     */
    fun uniffi_appcore_fn_method_chatcore_set_tts_speed(`ptr`: Pointer, `speed`: Int, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_tts_voice(`ptr`: Pointer, `voice`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_voice_reminder(`ptr`: Pointer, `on`: Byte, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_wake_enabled(`ptr`: Pointer, `on`: Byte, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_wake_keywords(`ptr`: Pointer, `keywords`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_set_weather_city(`ptr`: Pointer, `city`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_shutdown(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_skip_update(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_snooze_update(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_start_download(`ptr`: Pointer, `modelId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_start_update_download(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_stop_generation(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_style_preset(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    /**
     * The listener is a Long handle like the set_ provider handles; native code reaches the Kotlin
     * listener through the event-listener vtable registered at load time.
     */
    fun uniffi_appcore_fn_method_chatcore_subscribe(`ptr`: Pointer, `listener`: Long, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_suggest_reschedule(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_suggest_slot(`ptr`: Pointer, `durationMin`: Long, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    /**
     * Returns a RustBuffer, while resume_local_llm returns Unit, so only the suspend side hands
     * data back to the caller.
     */
    fun uniffi_appcore_fn_method_chatcore_suspend_local_llm(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_switch_assistant(`ptr`: Pointer, `currentSessionId`: RustBuffer.ByValue, `title`: RustBuffer.ByValue, `assistant`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_sync_enabled(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Byte
    fun uniffi_appcore_fn_method_chatcore_sync_now(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_sync_pending_count(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Long
    fun uniffi_appcore_fn_method_chatcore_sync_prompt_due(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Byte
    fun uniffi_appcore_fn_method_chatcore_tags_of(`ptr`: Pointer, `taskId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_task_sms_notify(`ptr`: Pointer, `taskId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_test_llm_profile(`ptr`: Pointer, `profile`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_tts_speak(`ptr`: Pointer, `text`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_tts_speed(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Int
    fun uniffi_appcore_fn_method_chatcore_tts_stop(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_tts_synthesize(`ptr`: Pointer, `text`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_tts_voice(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    /**
     * removeFiles is a boolean byte; the same folderId type is used by set_kb_folder_enabled and
     * kb_folder_file_count.
     */
    fun uniffi_appcore_fn_method_chatcore_unbind_kb_folder(`ptr`: Pointer, `folderId`: Long, `removeFiles`: Byte, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_unload_kws(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_unregister_pending(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_update_check_due(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Byte
    fun uniffi_appcore_fn_method_chatcore_update_contact(`ptr`: Pointer, `id`: RustBuffer.ByValue, `name`: RustBuffer.ByValue, `phone`: RustBuffer.ByValue, `note`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_update_manifest_url(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_update_memory(`ptr`: Pointer, `id`: Long, `content`: RustBuffer.ByValue, `kind`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    fun uniffi_appcore_fn_method_chatcore_update_ready_apk(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_update_status(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_user_profile(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_voice_reminder(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Byte
    fun uniffi_appcore_fn_method_chatcore_wake_enabled(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Byte
    fun uniffi_appcore_fn_method_chatcore_wake_keywords(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_wallet_order_endpoint(`ptr`: Pointer, `orderId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_wallet_recharge_endpoint(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_wallet_subscribe_endpoint(`ptr`: Pointer, `planId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_wallet_subscription_endpoint(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_weather_city(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_appcore_fn_method_chatcore_whats_new(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    /**
     * Allocates a buffer with Rust's allocator. Buffers from alloc, from_bytes or reserve belong
     * to that allocator and must be released with ffi_appcore_rustbuffer_free, never by JVM means.
     */
    fun ffi_appcore_rustbuffer_alloc(`size`: Long, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    /**
     * Builds a new Rust-owned RustBuffer from the bytes a ForeignBytes struct points at; the
     * ForeignBytes memory stays with the caller, while the returned buffer follows the same free
     * rule as alloc.
     */
    fun ffi_appcore_rustbuffer_from_bytes(`bytes`: ForeignBytes.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    /**
     * Takes the buffer by value and returns nothing, so after this call the struct's data pointer
     * must not be read or freed again; a second free of the same buffer releases memory twice.
     */
    fun ffi_appcore_rustbuffer_free(`buf`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    /**
     * Returns a buffer with room for at least additional more bytes. buf is passed by value and
     * the result replaces it, so the old struct must not be used or freed afterwards, or the same
     * memory could be released twice.
     */
    fun ffi_appcore_rustbuffer_reserve(`buf`: RustBuffer.ByValue, `additional`: Long, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    /**
     * Each poll, cancel, free and complete group drives a native future named by a Long handle.
     * poll registers callback, which native code invokes with callbackData once the future can
     * make progress; the caller repeats poll until ready, calls complete once to read the result
     * and status, then frees the handle. Each result type has its own group, and using another
     * type's suffix on a handle reads the result at the wrong width.
     */
    fun ffi_appcore_rust_future_poll_u8(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long): Unit
    /**
     * Takes only the handle and returns nothing; the handle must still go through the matching
     * free afterwards.
     */
    fun ffi_appcore_rust_future_cancel_u8(`handle`: Long): Unit
    /**
     * After free the handle is dead, and passing it to poll, cancel or complete afterwards hands
     * native code a stale value.
     */
    fun ffi_appcore_rust_future_free_u8(`handle`: Long): Unit
    /**
     * An unsigned 8-bit result arrives in a signed Byte with the same bits: a native 200 reads as
     * -56, and toUByte() or masking with 0xFF recovers 200. The i8 variant below returns the same
     * Kotlin type, so only the suffix records signedness.
     */
    fun ffi_appcore_rust_future_complete_u8(`handle`: Long, uniffi_out_err: UniffiRustCallStatus): Byte
    fun ffi_appcore_rust_future_poll_i8(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long): Unit
    fun ffi_appcore_rust_future_cancel_i8(`handle`: Long): Unit
    fun ffi_appcore_rust_future_free_i8(`handle`: Long): Unit
    fun ffi_appcore_rust_future_complete_i8(`handle`: Long, uniffi_out_err: UniffiRustCallStatus): Byte
    fun ffi_appcore_rust_future_poll_u16(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long): Unit
    fun ffi_appcore_rust_future_cancel_u16(`handle`: Long): Unit
    fun ffi_appcore_rust_future_free_u16(`handle`: Long): Unit
    /**
     * The u16 and i16 variants both return Short: a native 65535 reads here as -1, and toUShort()
     * restores 65535.
     */
    fun ffi_appcore_rust_future_complete_u16(`handle`: Long, uniffi_out_err: UniffiRustCallStatus): Short
    fun ffi_appcore_rust_future_poll_i16(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long): Unit
    fun ffi_appcore_rust_future_cancel_i16(`handle`: Long): Unit
    fun ffi_appcore_rust_future_free_i16(`handle`: Long): Unit
    fun ffi_appcore_rust_future_complete_i16(`handle`: Long, uniffi_out_err: UniffiRustCallStatus): Short
    fun ffi_appcore_rust_future_poll_u32(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long): Unit
    fun ffi_appcore_rust_future_cancel_u32(`handle`: Long): Unit
    fun ffi_appcore_rust_future_free_u32(`handle`: Long): Unit
    /**
     * A native u32 of 4000000000 exceeds Int.MAX_VALUE and reads as -294967296, since 4000000000
     * minus 4294967296 gives that value; toUInt() restores the original.
     */
    fun ffi_appcore_rust_future_complete_u32(`handle`: Long, uniffi_out_err: UniffiRustCallStatus): Int
    fun ffi_appcore_rust_future_poll_i32(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long): Unit
    fun ffi_appcore_rust_future_cancel_i32(`handle`: Long): Unit
    fun ffi_appcore_rust_future_free_i32(`handle`: Long): Unit
    fun ffi_appcore_rust_future_complete_i32(`handle`: Long, uniffi_out_err: UniffiRustCallStatus): Int
    fun ffi_appcore_rust_future_poll_u64(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long): Unit
    fun ffi_appcore_rust_future_cancel_u64(`handle`: Long): Unit
    fun ffi_appcore_rust_future_free_u64(`handle`: Long): Unit
    /**
     * Both 64-bit variants return Long, so an unsigned result of 2 to the 63rd power reads as
     * Long.MIN_VALUE, and toULong() recovers it.
     */
    fun ffi_appcore_rust_future_complete_u64(`handle`: Long, uniffi_out_err: UniffiRustCallStatus): Long
    fun ffi_appcore_rust_future_poll_i64(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long): Unit
    fun ffi_appcore_rust_future_cancel_i64(`handle`: Long): Unit
    fun ffi_appcore_rust_future_free_i64(`handle`: Long): Unit
    fun ffi_appcore_rust_future_complete_i64(`handle`: Long, uniffi_out_err: UniffiRustCallStatus): Long
    fun ffi_appcore_rust_future_poll_f32(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long): Unit
    fun ffi_appcore_rust_future_cancel_f32(`handle`: Long): Unit
    fun ffi_appcore_rust_future_free_f32(`handle`: Long): Unit
    /**
     * Floating-point results keep their width: the f32 group returns Float and the f64 group
     * returns Double, with no signedness issue.
     */
    fun ffi_appcore_rust_future_complete_f32(`handle`: Long, uniffi_out_err: UniffiRustCallStatus): Float
    fun ffi_appcore_rust_future_poll_f64(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long): Unit
    fun ffi_appcore_rust_future_cancel_f64(`handle`: Long): Unit
    fun ffi_appcore_rust_future_free_f64(`handle`: Long): Unit
    fun ffi_appcore_rust_future_complete_f64(`handle`: Long, uniffi_out_err: UniffiRustCallStatus): Double
    fun ffi_appcore_rust_future_poll_pointer(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long): Unit
    fun ffi_appcore_rust_future_cancel_pointer(`handle`: Long): Unit
    fun ffi_appcore_rust_future_free_pointer(`handle`: Long): Unit
    /**
     * The return type is nullable because JNA maps a native null pointer to null, so a caller must
     * check for null before using the result as an object handle.
     */
    fun ffi_appcore_rust_future_complete_pointer(`handle`: Long, uniffi_out_err: UniffiRustCallStatus): Pointer?
    fun ffi_appcore_rust_future_poll_rust_buffer(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long): Unit
    fun ffi_appcore_rust_future_cancel_rust_buffer(`handle`: Long): Unit
    fun ffi_appcore_rust_future_free_rust_buffer(`handle`: Long): Unit
    /**
     * The returned RustBuffer belongs to the caller and must be freed with
     * ffi_appcore_rustbuffer_free once read, separately from freeing the future handle.
     */
    fun ffi_appcore_rust_future_complete_rust_buffer(`handle`: Long, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun ffi_appcore_rust_future_poll_void(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long): Unit
    fun ffi_appcore_rust_future_cancel_void(`handle`: Long): Unit
    fun ffi_appcore_rust_future_free_void(`handle`: Long): Unit
    /**
     * Returns Unit, so for a future with no result the status written through uniffi_out_err is
     * the only outcome complete reports.
     */
    fun ffi_appcore_rust_future_complete_void(`handle`: Long, uniffi_out_err: UniffiRustCallStatus): Unit
    /**
     * Takes neither a status argument nor an object, so it can be called right after Native.load,
     * before any object or vtable exists.
     */
    fun ffi_appcore_uniffi_contract_version(): Int
    /**
     * Each checksum getter takes no arguments and returns a 16-bit Short. A Short holds the exact
     * bits, so a native value above 32767 appears negative here; comparing it with another Short
     * still matches only identical bits.
     */
    fun uniffi_appcore_checksum_constructor_authclient_new(): Short
    fun uniffi_appcore_checksum_constructor_chatcore_new(): Short
    fun uniffi_appcore_checksum_constructor_chatcore_with_options(): Short
    fun uniffi_appcore_checksum_func_auth_profile(): Short
    fun uniffi_appcore_checksum_func_barge_in_verdict(): Short
    fun uniffi_appcore_checksum_func_extract_document_blocks(): Short
    fun uniffi_appcore_checksum_func_local_llm_gpu_layers(): Short
    /**
     * Checksum getters also exist for callback methods, such as this one and the calendarsync,
     * documentextractor, downloader, eventlistener, geofence, locationprovider, scheduler and
     * tokenprovider entries, though none of those has an fn_ entry point here; their
     * implementations live on the Kotlin side and native code reaches them through the vtables
     * registered at load time.
     */
    fun uniffi_appcore_checksum_method_appinstaller_install(): Short
    fun uniffi_appcore_checksum_method_authclient_account_delete_confirm(): Short
    fun uniffi_appcore_checksum_method_authclient_account_delete_send_code(): Short
    fun uniffi_appcore_checksum_method_authclient_end_session(): Short
    fun uniffi_appcore_checksum_method_authclient_otp_send(): Short
    fun uniffi_appcore_checksum_method_authclient_otp_sign_in(): Short
    fun uniffi_appcore_checksum_method_authclient_password_sign_in(): Short
    fun uniffi_appcore_checksum_method_authclient_refresh(): Short
    fun uniffi_appcore_checksum_method_calendarsync_delete_event(): Short
    fun uniffi_appcore_checksum_method_calendarsync_pull(): Short
    fun uniffi_appcore_checksum_method_calendarsync_upsert_event(): Short
    /**
     * The chatcore getters run from active_generation to whats_new, 274 of them, the same count as
     * the chatcore fn_ entries declared above in the same alphabetical order.
     */
    fun uniffi_appcore_checksum_method_chatcore_active_generation(): Short
    fun uniffi_appcore_checksum_method_chatcore_active_local_llm_id(): Short
    fun uniffi_appcore_checksum_method_chatcore_add_contact(): Short
    fun uniffi_appcore_checksum_method_chatcore_add_geo_reminder(): Short
    fun uniffi_appcore_checksum_method_chatcore_add_kb_file(): Short
    fun uniffi_appcore_checksum_method_chatcore_add_kb_file_tag(): Short
    fun uniffi_appcore_checksum_method_chatcore_add_memory(): Short
    fun uniffi_appcore_checksum_method_chatcore_add_subtask(): Short
    fun uniffi_appcore_checksum_method_chatcore_add_tag(): Short
    fun uniffi_appcore_checksum_method_chatcore_agent_approve(): Short
    fun uniffi_appcore_checksum_method_chatcore_agent_authorize(): Short
    fun uniffi_appcore_checksum_method_chatcore_agent_connect(): Short
    fun uniffi_appcore_checksum_method_chatcore_agent_delete_version(): Short
    fun uniffi_appcore_checksum_method_chatcore_agent_delete_work(): Short
    fun uniffi_appcore_checksum_method_chatcore_agent_disconnect(): Short
    fun uniffi_appcore_checksum_method_chatcore_agent_download_file(): Short
    fun uniffi_appcore_checksum_method_chatcore_agent_draw_image(): Short
    fun uniffi_appcore_checksum_method_chatcore_agent_features(): Short
    fun uniffi_appcore_checksum_method_chatcore_agent_fetch_media(): Short
    fun uniffi_appcore_checksum_method_chatcore_agent_import_image(): Short
    fun uniffi_appcore_checksum_method_chatcore_agent_interrupt(): Short
    fun uniffi_appcore_checksum_method_chatcore_agent_list_threads(): Short
    fun uniffi_appcore_checksum_method_chatcore_agent_list_versions(): Short
    fun uniffi_appcore_checksum_method_chatcore_agent_list_works(): Short
    fun uniffi_appcore_checksum_method_chatcore_agent_new_thread(): Short
    fun uniffi_appcore_checksum_method_chatcore_agent_rename_work(): Short
    fun uniffi_appcore_checksum_method_chatcore_agent_reset_workspace(): Short
    fun uniffi_appcore_checksum_method_chatcore_agent_send(): Short
    fun uniffi_appcore_checksum_method_chatcore_agent_set_cover(): Short
    fun uniffi_appcore_checksum_method_chatcore_agent_switch_thread(): Short
    fun uniffi_appcore_checksum_method_chatcore_agent_threads_cached(): Short
    fun uniffi_appcore_checksum_method_chatcore_agent_upload_file(): Short
    fun uniffi_appcore_checksum_method_chatcore_agent_works_cached(): Short
    fun uniffi_appcore_checksum_method_chatcore_allow_slow_cpu(): Short
    fun uniffi_appcore_checksum_method_chatcore_apply_credits_snapshot(): Short
    fun uniffi_appcore_checksum_method_chatcore_apply_update_manifest(): Short
    fun uniffi_appcore_checksum_method_chatcore_asr_feed(): Short
    fun uniffi_appcore_checksum_method_chatcore_asr_finish(): Short
    fun uniffi_appcore_checksum_method_chatcore_asr_start(): Short
    fun uniffi_appcore_checksum_method_chatcore_asr_start_for_session(): Short
    fun uniffi_appcore_checksum_method_chatcore_assistant_needs_login(): Short
    fun uniffi_appcore_checksum_method_chatcore_auto_enrich(): Short
    fun uniffi_appcore_checksum_method_chatcore_avatar_present(): Short
    fun uniffi_appcore_checksum_method_chatcore_avatar_style(): Short
    fun uniffi_appcore_checksum_method_chatcore_bench_local_llm(): Short
    fun uniffi_appcore_checksum_method_chatcore_bind_kb_folder(): Short
    fun uniffi_appcore_checksum_method_chatcore_butler_available(): Short
    fun uniffi_appcore_checksum_method_chatcore_cancel_download(): Short
    fun uniffi_appcore_checksum_method_chatcore_cancel_kb_index(): Short
    fun uniffi_appcore_checksum_method_chatcore_cancel_task(): Short
    fun uniffi_appcore_checksum_method_chatcore_cancel_timer(): Short
    fun uniffi_appcore_checksum_method_chatcore_cancel_update_download(): Short
    fun uniffi_appcore_checksum_method_chatcore_claim_reminder_fired(): Short
    fun uniffi_appcore_checksum_method_chatcore_clear_account_caches(): Short
    fun uniffi_appcore_checksum_method_chatcore_clear_credits_snapshot(): Short
    fun uniffi_appcore_checksum_method_chatcore_clear_memories(): Short
    fun uniffi_appcore_checksum_method_chatcore_clear_task_sms_notify(): Short
    fun uniffi_appcore_checksum_method_chatcore_complete_task(): Short
    fun uniffi_appcore_checksum_method_chatcore_confirm_handoff(): Short
    fun uniffi_appcore_checksum_method_chatcore_confirm_private_answer(): Short
    fun uniffi_appcore_checksum_method_chatcore_confirm_task_suggestion(): Short
    fun uniffi_appcore_checksum_method_chatcore_consent_status(): Short
    fun uniffi_appcore_checksum_method_chatcore_consolidate_memories(): Short
    fun uniffi_appcore_checksum_method_chatcore_contact_usage(): Short
    fun uniffi_appcore_checksum_method_chatcore_create_kb(): Short
    fun uniffi_appcore_checksum_method_chatcore_create_scheduled_task(): Short
    fun uniffi_appcore_checksum_method_chatcore_create_session(): Short
    fun uniffi_appcore_checksum_method_chatcore_create_session_with(): Short
    fun uniffi_appcore_checksum_method_chatcore_create_task(): Short
    fun uniffi_appcore_checksum_method_chatcore_credits_endpoint(): Short
    fun uniffi_appcore_checksum_method_chatcore_credits_snapshot(): Short
    fun uniffi_appcore_checksum_method_chatcore_credits_snapshot_age_ms(): Short
    fun uniffi_appcore_checksum_method_chatcore_daily_briefing(): Short
    fun uniffi_appcore_checksum_method_chatcore_daily_calendar_events(): Short
    fun uniffi_appcore_checksum_method_chatcore_daily_recall(): Short
    fun uniffi_appcore_checksum_method_chatcore_default_assistant(): Short
    fun uniffi_appcore_checksum_method_chatcore_default_kb_id(): Short
    fun uniffi_appcore_checksum_method_chatcore_delete_cloud_data(): Short
    fun uniffi_appcore_checksum_method_chatcore_delete_contact(): Short
    fun uniffi_appcore_checksum_method_chatcore_delete_kb(): Short
    fun uniffi_appcore_checksum_method_chatcore_delete_kb_file(): Short
    fun uniffi_appcore_checksum_method_chatcore_delete_memory(): Short
    fun uniffi_appcore_checksum_method_chatcore_delete_model(): Short
    fun uniffi_appcore_checksum_method_chatcore_delete_session(): Short
    fun uniffi_appcore_checksum_method_chatcore_delete_subtask(): Short
    fun uniffi_appcore_checksum_method_chatcore_delete_task(): Short
    fun uniffi_appcore_checksum_method_chatcore_device_tier(): Short
    fun uniffi_appcore_checksum_method_chatcore_device_tier_for(): Short
    fun uniffi_appcore_checksum_method_chatcore_dismiss_handoff(): Short
    fun uniffi_appcore_checksum_method_chatcore_dismiss_private_answer(): Short
    fun uniffi_appcore_checksum_method_chatcore_dismiss_recall(): Short
    fun uniffi_appcore_checksum_method_chatcore_edit_task(): Short
    fun uniffi_appcore_checksum_method_chatcore_enrich_kb_file(): Short
    fun uniffi_appcore_checksum_method_chatcore_full_duplex(): Short
    fun uniffi_appcore_checksum_method_chatcore_get_kb(): Short
    fun uniffi_appcore_checksum_method_chatcore_get_kb_file(): Short
    fun uniffi_appcore_checksum_method_chatcore_get_messages(): Short
    fun uniffi_appcore_checksum_method_chatcore_get_task(): Short
    fun uniffi_appcore_checksum_method_chatcore_has_user_content(): Short
    fun uniffi_appcore_checksum_method_chatcore_import_kb_file_copied(): Short
    fun uniffi_appcore_checksum_method_chatcore_import_kb_file_shared(): Short
    fun uniffi_appcore_checksum_method_chatcore_import_kb_folder_file(): Short
    fun uniffi_appcore_checksum_method_chatcore_import_kb_folder_image(): Short
    fun uniffi_appcore_checksum_method_chatcore_incognito(): Short
    fun uniffi_appcore_checksum_method_chatcore_install_update(): Short
    fun uniffi_appcore_checksum_method_chatcore_is_asr_loaded(): Short
    fun uniffi_appcore_checksum_method_chatcore_is_asr_ready_for_session(): Short
    fun uniffi_appcore_checksum_method_chatcore_is_embed_loaded(): Short
    fun uniffi_appcore_checksum_method_chatcore_is_generating(): Short
    fun uniffi_appcore_checksum_method_chatcore_kb_archive_chat_files(): Short
    fun uniffi_appcore_checksum_method_chatcore_kb_auto_recall(): Short
    fun uniffi_appcore_checksum_method_chatcore_kb_file_tags(): Short
    fun uniffi_appcore_checksum_method_chatcore_kb_folder_file_count(): Short
    fun uniffi_appcore_checksum_method_chatcore_kb_image_caption(): Short
    fun uniffi_appcore_checksum_method_chatcore_kb_index_in_flight(): Short
    fun uniffi_appcore_checksum_method_chatcore_kb_sync_enabled(): Short
    fun uniffi_appcore_checksum_method_chatcore_kws_feed(): Short
    fun uniffi_appcore_checksum_method_chatcore_kws_loaded(): Short
    fun uniffi_appcore_checksum_method_chatcore_landing(): Short
    fun uniffi_appcore_checksum_method_chatcore_list_active_timers(): Short
    fun uniffi_appcore_checksum_method_chatcore_list_contacts(): Short
    fun uniffi_appcore_checksum_method_chatcore_list_geo_reminders(): Short
    fun uniffi_appcore_checksum_method_chatcore_list_kb_files(): Short
    fun uniffi_appcore_checksum_method_chatcore_list_kb_folders(): Short
    fun uniffi_appcore_checksum_method_chatcore_list_kbs(): Short
    fun uniffi_appcore_checksum_method_chatcore_list_memories(): Short
    fun uniffi_appcore_checksum_method_chatcore_list_models(): Short
    fun uniffi_appcore_checksum_method_chatcore_list_names(): Short
    fun uniffi_appcore_checksum_method_chatcore_list_sessions(): Short
    fun uniffi_appcore_checksum_method_chatcore_list_subtasks(): Short
    fun uniffi_appcore_checksum_method_chatcore_list_tasks(): Short
    fun uniffi_appcore_checksum_method_chatcore_llm_profile(): Short
    fun uniffi_appcore_checksum_method_chatcore_load_asr(): Short
    fun uniffi_appcore_checksum_method_chatcore_load_asr_two_pass(): Short
    fun uniffi_appcore_checksum_method_chatcore_load_embed(): Short
    fun uniffi_appcore_checksum_method_chatcore_load_kws(): Short
    fun uniffi_appcore_checksum_method_chatcore_load_llm(): Short
    fun uniffi_appcore_checksum_method_chatcore_local_llm_min_ram_mb(): Short
    fun uniffi_appcore_checksum_method_chatcore_local_llm_opt_in_required(): Short
    fun uniffi_appcore_checksum_method_chatcore_mark_sync_prompt_seen(): Short
    fun uniffi_appcore_checksum_method_chatcore_mark_whats_new_seen(): Short
    fun uniffi_appcore_checksum_method_chatcore_onboarding_begin(): Short
    fun uniffi_appcore_checksum_method_chatcore_onboarding_done(): Short
    fun uniffi_appcore_checksum_method_chatcore_onboarding_plan(): Short
    fun uniffi_appcore_checksum_method_chatcore_parse_and_create(): Short
    fun uniffi_appcore_checksum_method_chatcore_parse_payment_order(): Short
    fun uniffi_appcore_checksum_method_chatcore_parse_plans(): Short
    fun uniffi_appcore_checksum_method_chatcore_parse_subscribe_result(): Short
    fun uniffi_appcore_checksum_method_chatcore_parse_time(): Short
    fun uniffi_appcore_checksum_method_chatcore_parse_wallet_subscription(): Short
    fun uniffi_appcore_checksum_method_chatcore_persona(): Short
    fun uniffi_appcore_checksum_method_chatcore_plans_endpoint(): Short
    fun uniffi_appcore_checksum_method_chatcore_rearm_geofences(): Short
    fun uniffi_appcore_checksum_method_chatcore_record_consent(): Short
    fun uniffi_appcore_checksum_method_chatcore_refresh_user_profile(): Short
    fun uniffi_appcore_checksum_method_chatcore_reindex_all_kbs(): Short
    fun uniffi_appcore_checksum_method_chatcore_reindex_kb_file(): Short
    fun uniffi_appcore_checksum_method_chatcore_related_kb_files(): Short
    fun uniffi_appcore_checksum_method_chatcore_release_idle_local_engines(): Short
    fun uniffi_appcore_checksum_method_chatcore_release_notes_log(): Short
    fun uniffi_appcore_checksum_method_chatcore_reminder_speech(): Short
    fun uniffi_appcore_checksum_method_chatcore_remove_geo_reminder(): Short
    fun uniffi_appcore_checksum_method_chatcore_remove_kb_file_tag(): Short
    fun uniffi_appcore_checksum_method_chatcore_remove_tag(): Short
    fun uniffi_appcore_checksum_method_chatcore_rename_kb(): Short
    fun uniffi_appcore_checksum_method_chatcore_reopen_task(): Short
    fun uniffi_appcore_checksum_method_chatcore_report_document_extracted(): Short
    fun uniffi_appcore_checksum_method_chatcore_report_download_complete(): Short
    fun uniffi_appcore_checksum_method_chatcore_report_download_failed(): Short
    fun uniffi_appcore_checksum_method_chatcore_report_download_progress(): Short
    fun uniffi_appcore_checksum_method_chatcore_report_extract_failed(): Short
    fun uniffi_appcore_checksum_method_chatcore_report_folder_scan(): Short
    fun uniffi_appcore_checksum_method_chatcore_report_geofence_triggered(): Short
    fun uniffi_appcore_checksum_method_chatcore_report_reminder_action(): Short
    fun uniffi_appcore_checksum_method_chatcore_report_reminder_fired(): Short
    fun uniffi_appcore_checksum_method_chatcore_report_sms_result(): Short
    fun uniffi_appcore_checksum_method_chatcore_reschedule_pending(): Short
    fun uniffi_appcore_checksum_method_chatcore_reschedule_task(): Short
    fun uniffi_appcore_checksum_method_chatcore_response_style(): Short
    fun uniffi_appcore_checksum_method_chatcore_restore_memory(): Short
    fun uniffi_appcore_checksum_method_chatcore_resume_local_llm(): Short
    fun uniffi_appcore_checksum_method_chatcore_resync_calendar(): Short
    fun uniffi_appcore_checksum_method_chatcore_retry_last_turn(): Short
    fun uniffi_appcore_checksum_method_chatcore_retry_timer(): Short
    fun uniffi_appcore_checksum_method_chatcore_send_image_message(): Short
    fun uniffi_appcore_checksum_method_chatcore_send_message(): Short
    fun uniffi_appcore_checksum_method_chatcore_session_assistant(): Short
    fun uniffi_appcore_checksum_method_chatcore_session_kbs(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_app_version(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_authenticated(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_auto_enrich(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_avatar_style(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_calendar(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_default_assistant(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_device_hardware(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_device_tier(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_document_extractor(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_downloader(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_full_duplex(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_geofence(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_incognito(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_installer(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_kb_archive_chat_files(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_kb_auto_recall(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_kb_folder_enabled(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_kb_folder_sync_images(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_kb_image_caption(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_kb_sync_enabled(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_language(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_last_surface(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_llm_profile(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_local_llm_opt_in(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_location_provider(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_onboarding_done(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_persona(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_release_notes(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_scheduler(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_scheduler_lookahead(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_session_kbs(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_style_preset(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_subtask_done(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_sync_enabled(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_task_list(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_task_sms_notify(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_token_provider(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_tts_speed(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_tts_voice(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_voice_reminder(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_wake_enabled(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_wake_keywords(): Short
    fun uniffi_appcore_checksum_method_chatcore_set_weather_city(): Short
    fun uniffi_appcore_checksum_method_chatcore_shutdown(): Short
    fun uniffi_appcore_checksum_method_chatcore_skip_update(): Short
    fun uniffi_appcore_checksum_method_chatcore_snooze_update(): Short
    fun uniffi_appcore_checksum_method_chatcore_start_download(): Short
    fun uniffi_appcore_checksum_method_chatcore_start_update_download(): Short
    fun uniffi_appcore_checksum_method_chatcore_stop_generation(): Short
    fun uniffi_appcore_checksum_method_chatcore_style_preset(): Short
    fun uniffi_appcore_checksum_method_chatcore_subscribe(): Short
    fun uniffi_appcore_checksum_method_chatcore_suggest_reschedule(): Short
    fun uniffi_appcore_checksum_method_chatcore_suggest_slot(): Short
    fun uniffi_appcore_checksum_method_chatcore_suspend_local_llm(): Short
    fun uniffi_appcore_checksum_method_chatcore_switch_assistant(): Short
    fun uniffi_appcore_checksum_method_chatcore_sync_enabled(): Short
    fun uniffi_appcore_checksum_method_chatcore_sync_now(): Short
    fun uniffi_appcore_checksum_method_chatcore_sync_pending_count(): Short
    fun uniffi_appcore_checksum_method_chatcore_sync_prompt_due(): Short
    fun uniffi_appcore_checksum_method_chatcore_tags_of(): Short
    fun uniffi_appcore_checksum_method_chatcore_task_sms_notify(): Short
    fun uniffi_appcore_checksum_method_chatcore_test_llm_profile(): Short
    fun uniffi_appcore_checksum_method_chatcore_tts_speak(): Short
    fun uniffi_appcore_checksum_method_chatcore_tts_speed(): Short
    fun uniffi_appcore_checksum_method_chatcore_tts_stop(): Short
    fun uniffi_appcore_checksum_method_chatcore_tts_synthesize(): Short
    fun uniffi_appcore_checksum_method_chatcore_tts_voice(): Short
    fun uniffi_appcore_checksum_method_chatcore_unbind_kb_folder(): Short
    fun uniffi_appcore_checksum_method_chatcore_unload_kws(): Short
    fun uniffi_appcore_checksum_method_chatcore_unregister_pending(): Short
    fun uniffi_appcore_checksum_method_chatcore_update_check_due(): Short
    fun uniffi_appcore_checksum_method_chatcore_update_contact(): Short
    fun uniffi_appcore_checksum_method_chatcore_update_manifest_url(): Short
    fun uniffi_appcore_checksum_method_chatcore_update_memory(): Short
    fun uniffi_appcore_checksum_method_chatcore_update_ready_apk(): Short
    fun uniffi_appcore_checksum_method_chatcore_update_status(): Short
    fun uniffi_appcore_checksum_method_chatcore_user_profile(): Short
    fun uniffi_appcore_checksum_method_chatcore_voice_reminder(): Short
    fun uniffi_appcore_checksum_method_chatcore_wake_enabled(): Short
    fun uniffi_appcore_checksum_method_chatcore_wake_keywords(): Short
    fun uniffi_appcore_checksum_method_chatcore_wallet_order_endpoint(): Short
    fun uniffi_appcore_checksum_method_chatcore_wallet_recharge_endpoint(): Short
    fun uniffi_appcore_checksum_method_chatcore_wallet_subscribe_endpoint(): Short
    fun uniffi_appcore_checksum_method_chatcore_wallet_subscription_endpoint(): Short
    fun uniffi_appcore_checksum_method_chatcore_weather_city(): Short
    fun uniffi_appcore_checksum_method_chatcore_whats_new(): Short
    /**
     * The document-extractor interface has two checksummed methods, cancel and extract, both
     * reached through the vtable passed to init_callback_vtable_documentextractor.
     */
    fun uniffi_appcore_checksum_method_documentextractor_cancel(): Short
    fun uniffi_appcore_checksum_method_documentextractor_extract(): Short
    fun uniffi_appcore_checksum_method_downloader_cancel(): Short
    fun uniffi_appcore_checksum_method_downloader_download(): Short
    /**
     * The event-listener interface has a single checksummed method; its handle is the Long that
     * subscribe receives.
     */
    fun uniffi_appcore_checksum_method_eventlistener_on_event(): Short
    fun uniffi_appcore_checksum_method_geofence_add(): Short
    fun uniffi_appcore_checksum_method_geofence_remove(): Short
    fun uniffi_appcore_checksum_method_locationprovider_last_known(): Short
    fun uniffi_appcore_checksum_method_scheduler_cancel(): Short
    fun uniffi_appcore_checksum_method_scheduler_schedule(): Short
    /**
     * The last getter belongs to the token-provider interface, whose handle reaches native code
     * through set_token_provider; like every other getter it needs no object, so it works before
     * any ChatCore exists.
     */
    fun uniffi_appcore_checksum_method_tokenprovider_fresh_access_token(): Short
}
