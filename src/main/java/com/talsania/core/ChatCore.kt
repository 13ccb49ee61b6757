package com.talsania.core

import com.sun.jna.Pointer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * The app's core handle over the native ChatCore object. Every method makes one native call
 * and maps an error status to [CoreException].
 */
class ChatCore : Disposable, AutoCloseable, ChatCoreInterface {
    private val wasDestroyed = AtomicBoolean(false)
    /**
     * Starts at 1 for the object's own reference. Each call in progress adds 1, and the Rust
     * object is freed when the count reaches 0.
     */
    private val callCounter = AtomicLong(1L)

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
        this.pointer = null
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(null))
    }

    /**
     * Opens the core over the account's data directory and the directory shared by all accounts.
     */
    constructor(dataDir: String, sharedDir: String) :
        this(
            uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                UniffiLib.INSTANCE.uniffi_appcore_fn_constructor_chatcore_new(
                    FfiConverterString.lower(dataDir),
                    FfiConverterString.lower(sharedDir),
                    uniffiRustCallStatus,
                )
            },
        )

    protected val pointer: Pointer?
    protected val cleanable: UniffiCleaner.Cleanable

    /*
     * The platform bridges, set as properties: each assignment registers the bridge through its
     * set* method (null unregisters it), and the getter returns the last one set.
     */
    @set:JvmName("bridgeDownloader")
    var downloader: Downloader? = null
        set(value) { setDownloader(value); field = value }

    @set:JvmName("bridgeScheduler")
    var scheduler: Scheduler? = null
        set(value) { setScheduler(value); field = value }

    @set:JvmName("bridgeCalendar")
    var calendar: CalendarSync? = null
        set(value) { setCalendar(value); field = value }

    @set:JvmName("bridgeGeofence")
    var geofence: Geofence? = null
        set(value) { setGeofence(value); field = value }

    @set:JvmName("bridgeDocumentExtractor")
    var documentExtractor: DocumentExtractor? = null
        set(value) { setDocumentExtractor(value); field = value }

    @set:JvmName("bridgeInstaller")
    var installer: AppInstaller? = null
        set(value) { setInstaller(value); field = value }

    @set:JvmName("bridgeLocationProvider")
    var locationProvider: LocationProvider? = null
        set(value) { setLocationProvider(value); field = value }

    override fun destroy() {
        // The flag makes destroy idempotent, so the initial count of 1 is removed only once.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // A call still running keeps the count above 0 and frees the object when it ends.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable.clean()
            }
        }
    }

    @Synchronized
    override fun close() {
        this.destroy()
    }

    internal inline fun <R> callWithPointer(block: (ptr: Pointer) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (!this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the pointer being freed concurrently.
        try {
            return block(this.uniffiClonePointer())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable.clean()
            }
        }
    }

    // Nested class that holds only the pointer, not the owning ChatCore.
    private class UniffiCleanAction(private val pointer: Pointer?) : Runnable {
        override fun run() {
            pointer?.let { ptr ->
                uniffiRustCall { status ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_free_chatcore(ptr, status)
                }
            }
        }
    }

    /**
     * Throws NullPointerException for an instance built from NoPointer.
     */
    fun uniffiClonePointer(): Pointer =
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_appcore_fn_clone_chatcore(pointer!!, status)
        }

    override fun shutdown() =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_shutdown(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun persona(): String =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_persona(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterString.lift(it)
        }

    override fun activeGeneration(): ActiveGeneration? =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_active_generation(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterOptionalTypeActiveGeneration.lift(it)
        }

    override fun isGenerating(): Boolean =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_is_generating(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }

    override fun stopGeneration() =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_stop_generation(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun setPersona(persona: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_persona(
                        pointer,
                        FfiConverterString.lower(persona),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun responseStyle(): String =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_response_style(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterString.lift(it)
        }

    override fun stylePreset(): String =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_style_preset(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterString.lift(it)
        }

    override fun setStylePreset(preset: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_style_preset(
                        pointer,
                        FfiConverterString.lower(preset),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun avatarStyle(): AvatarStyle =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_avatar_style(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterTypeAvatarStyle.lift(it)
        }

    override fun setAvatarStyle(style: AvatarStyle) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_avatar_style(
                        pointer,
                        FfiConverterTypeAvatarStyle.lower(style),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun avatarPresent(inputs: AvatarInputs): AvatarPresent =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_avatar_present(
                        pointer,
                        FfiConverterTypeAvatarInputs.lower(inputs),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterTypeAvatarPresent.lift(it)
        }

    override fun userProfile(): String =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_user_profile(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterString.lift(it)
        }

    override fun setLocationProvider(provider: LocationProvider?) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_location_provider(
                        pointer,
                        provider?.let { FfiConverterTypeLocationProvider.lower(it) } ?: NO_HANDLE,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun weatherCity(): String =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_weather_city(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterString.lift(it)
        }

    override fun setWeatherCity(city: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_weather_city(
                        pointer,
                        FfiConverterString.lower(city),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun fullDuplex(): Boolean =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_full_duplex(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }

    override fun setFullDuplex(on: Boolean) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_full_duplex(
                        pointer,
                        FfiConverterBoolean.lower(on),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun wakeEnabled(): Boolean =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_wake_enabled(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }

    override fun setWakeEnabled(on: Boolean) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_wake_enabled(
                        pointer,
                        FfiConverterBoolean.lower(on),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun wakeKeywords(): String =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_wake_keywords(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterString.lift(it)
        }

    override fun setWakeKeywords(keywords: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_wake_keywords(
                        pointer,
                        FfiConverterString.lower(keywords),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun kwsLoaded(): Boolean =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_kws_loaded(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }

    override fun loadKws(modelDir: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_load_kws(
                        pointer,
                        FfiConverterString.lower(modelDir),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun unloadKws() =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_unload_kws(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun kwsFeed(pcm16k: List<Short>) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_kws_feed(
                        pointer,
                        FfiConverterSequenceShort.lower(pcm16k),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun landing(): Landing =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_landing(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterTypeLanding.lift(it)
        }

    override fun setLastSurface(surface: LastSurface) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_last_surface(
                        pointer,
                        FfiConverterTypeLastSurface.lower(surface),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun ttsVoice(): String =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_tts_voice(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterString.lift(it)
        }

    override fun setTtsVoice(voice: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_tts_voice(
                        pointer,
                        FfiConverterString.lower(voice),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun ttsSpeed(): UInt =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_tts_speed(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterUInt.lift(it)
        }

    override fun setTtsSpeed(speed: UInt) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_tts_speed(
                        pointer,
                        FfiConverterUInt.lower(speed),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun voiceReminder(): Boolean =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_voice_reminder(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }

    override fun setVoiceReminder(on: Boolean) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_voice_reminder(
                        pointer,
                        FfiConverterBoolean.lower(on),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun setLanguage(tag: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_language(
                        pointer,
                        FfiConverterString.lower(tag),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun incognito(): Boolean =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_incognito(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }

    override fun setIncognito(on: Boolean) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_incognito(
                        pointer,
                        FfiConverterBoolean.lower(on),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun onboardingDone(): Boolean =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_onboarding_done(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }

    override fun setOnboardingDone() =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_onboarding_done(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun consentStatus(): ConsentStatusInfo? =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_consent_status(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterOptionalTypeConsentStatusInfo.lift(it)
        }

    override fun recordConsent(channel: String, atMs: Long?) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_record_consent(
                        pointer,
                        FfiConverterString.lower(channel),
                        FfiConverterOptionalLong.lower(atMs),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun updateCheckDue(): Boolean =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_update_check_due(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }

    override fun setAppVersion(versionCode: Long) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_app_version(
                        pointer,
                        FfiConverterLong.lower(versionCode),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun skipUpdate() =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_skip_update(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun snoozeUpdate() =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_snooze_update(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun updateManifestUrl(): String =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_update_manifest_url(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterString.lift(it)
        }

    override fun applyUpdateManifest(json: String): UpdateStatus =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_apply_update_manifest(
                        pointer,
                        FfiConverterString.lower(json),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterTypeUpdateStatus.lift(it)
        }

    override fun updateStatus(): UpdateStatus =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_update_status(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterTypeUpdateStatus.lift(it)
        }

    override fun updateReadyApk(): String? =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_update_ready_apk(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterOptionalString.lift(it)
        }

    override fun setInstaller(installer: AppInstaller?) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_installer(
                        pointer,
                        installer?.let { FfiConverterTypeAppInstaller.lower(it) } ?: NO_HANDLE,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun setReleaseNotes(json: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_release_notes(
                        pointer,
                        FfiConverterString.lower(json),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun releaseNotesLog(): List<VersionNoteGroup> =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_release_notes_log(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterSequenceTypeVersionNoteGroup.lift(it)
        }

    override fun whatsNew(): VersionNoteGroup? =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_whats_new(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterOptionalTypeVersionNoteGroup.lift(it)
        }

    override fun markWhatsNewSeen() =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_mark_whats_new_seen(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun startUpdateDownload() =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_start_update_download(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun cancelUpdateDownload() =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_cancel_update_download(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun installUpdate() =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_install_update(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun dailyBriefing(): Briefing =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_daily_briefing(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterTypeBriefing.lift(it)
        }

    override fun dailyRecall(): RecallInfo? =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_daily_recall(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterOptionalTypeRecallInfo.lift(it)
        }

    override fun dismissRecall(memoryId: Long) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_dismiss_recall(
                        pointer,
                        FfiConverterLong.lower(memoryId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun dailyCalendarEvents(): List<CalEvent> =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_daily_calendar_events(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterSequenceTypeCalEvent.lift(it)
        }

    override fun markSyncPromptSeen() =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_mark_sync_prompt_seen(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun reportSmsResult(taskId: String, ok: Boolean, reason: String?) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_report_sms_result(
                        pointer,
                        FfiConverterString.lower(taskId),
                        FfiConverterBoolean.lower(ok),
                        FfiConverterOptionalString.lower(reason),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun autoEnrich(): Boolean =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_auto_enrich(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }

    override fun setAutoEnrich(on: Boolean) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_auto_enrich(
                        pointer,
                        FfiConverterBoolean.lower(on),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun allowSlowCpu(): Boolean =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_allow_slow_cpu(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }

    override fun hasUserContent(): Boolean =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_has_user_content(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }

    override fun consolidateMemories(): UInt =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_consolidate_memories(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterUInt.lift(it)
        }

    override fun parseTime(text: String): Long? =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_parse_time(
                        pointer,
                        FfiConverterString.lower(text),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterOptionalLong.lift(it)
        }

    override fun parseAndCreate(text: String): String =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_parse_and_create(
                        pointer,
                        FfiConverterString.lower(text),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterString.lift(it)
        }

    override fun confirmTaskSuggestion(title: String, desc: String): String =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_confirm_task_suggestion(
                        pointer,
                        FfiConverterString.lower(title),
                        FfiConverterString.lower(desc),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterString.lift(it)
        }

    override fun sendMessage(sessionId: String, text: String, attachments: List<Attachment>) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_send_message(
                        pointer,
                        FfiConverterString.lower(sessionId),
                        FfiConverterString.lower(text),
                        FfiConverterSequenceTypeAttachment.lower(attachments),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun asrStart(): ULong =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_asr_start(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterULong.lift(it)
        }

    override fun asrStartForSession(sessionId: String): ULong =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_asr_start_for_session(
                        pointer,
                        FfiConverterString.lower(sessionId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterULong.lift(it)
        }

    override fun isAsrLoaded(): Boolean =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_is_asr_loaded(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }

    override fun isAsrReadyForSession(sessionId: String): Boolean =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_is_asr_ready_for_session(
                        pointer,
                        FfiConverterString.lower(sessionId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }

    override fun sessionAssistant(sessionId: String): AssistantKind =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_session_assistant(
                        pointer,
                        FfiConverterString.lower(sessionId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterTypeAssistantKind.lift(it)
        }

    override fun assistantNeedsLogin(kind: AssistantKind): Boolean =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_assistant_needs_login(
                        pointer,
                        FfiConverterTypeAssistantKind.lower(kind),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }

    override fun switchAssistant(
        currentSessionId: String,
        title: String,
        assistant: AssistantKind,
    ): String =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_switch_assistant(
                        pointer,
                        FfiConverterString.lower(currentSessionId),
                        FfiConverterString.lower(title),
                        FfiConverterTypeAssistantKind.lower(assistant),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterString.lift(it)
        }

    override fun confirmHandoff(sessionId: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_confirm_handoff(
                        pointer,
                        FfiConverterString.lower(sessionId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun dismissHandoff(sessionId: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_dismiss_handoff(
                        pointer,
                        FfiConverterString.lower(sessionId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun retryLastTurn(sessionId: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_retry_last_turn(
                        pointer,
                        FfiConverterString.lower(sessionId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun sendImageMessage(sessionId: String, text: String, attachments: List<Attachment>) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_send_image_message(
                        pointer,
                        FfiConverterString.lower(sessionId),
                        FfiConverterString.lower(text),
                        FfiConverterSequenceTypeAttachment.lower(attachments),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun confirmPrivateAnswer(sessionId: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_confirm_private_answer(
                        pointer,
                        FfiConverterString.lower(sessionId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun dismissPrivateAnswer(sessionId: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_dismiss_private_answer(
                        pointer,
                        FfiConverterString.lower(sessionId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun butlerAvailable(): Boolean =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_butler_available(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }

    override fun agentApprove(idJson: String, decisionJson: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_agent_approve(
                        pointer,
                        FfiConverterString.lower(idJson),
                        FfiConverterString.lower(decisionJson),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun agentAuthorize(): Boolean =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_agent_authorize(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }

    override fun agentConnect() =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_agent_connect(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun agentDisconnect() =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_agent_disconnect(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun agentFeatures(): String =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_agent_features(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterString.lift(it)
        }

    override fun agentSend(text: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_agent_send(
                        pointer,
                        FfiConverterString.lower(text),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun agentInterrupt() =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_agent_interrupt(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun agentNewThread() =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_agent_new_thread(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun agentListThreads() =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_agent_list_threads(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun agentSwitchThread(threadId: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_agent_switch_thread(
                        pointer,
                        FfiConverterString.lower(threadId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun agentThreadsCached(): String =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_agent_threads_cached(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterString.lift(it)
        }

    override fun agentResetWorkspace() =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_agent_reset_workspace(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun agentUploadFile(localPath: String, destName: String): String =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_agent_upload_file(
                        pointer,
                        FfiConverterString.lower(localPath),
                        FfiConverterString.lower(destName),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterString.lift(it)
        }

    override fun agentDownloadFile(relPath: String): String =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_agent_download_file(
                        pointer,
                        FfiConverterString.lower(relPath),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterString.lift(it)
        }

    override fun agentFetchMedia(file: String): String =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_agent_fetch_media(
                        pointer,
                        FfiConverterString.lower(file),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterString.lift(it)
        }

    override fun agentDrawImage(
        prompt: String,
        source: String?,
        mask: String?,
        size: String,
        quality: String?,
        count: UInt?,
        parentId: String?,
        workId: String?,
    ) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_agent_draw_image(
                        pointer,
                        FfiConverterString.lower(prompt),
                        FfiConverterOptionalString.lower(source),
                        FfiConverterOptionalString.lower(mask),
                        FfiConverterString.lower(size),
                        FfiConverterOptionalString.lower(quality),
                        FfiConverterOptionalUInt.lower(count),
                        FfiConverterOptionalString.lower(parentId),
                        FfiConverterOptionalString.lower(workId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun agentImportImage(image: String, workId: String?) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_agent_import_image(
                        pointer,
                        FfiConverterString.lower(image),
                        FfiConverterOptionalString.lower(workId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun agentListWorks(before: Long?) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_agent_list_works(
                        pointer,
                        FfiConverterOptionalLong.lower(before),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun agentWorksCached(): String =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_agent_works_cached(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterString.lift(it)
        }

    override fun agentRenameWork(workId: String, title: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_agent_rename_work(
                        pointer,
                        FfiConverterString.lower(workId),
                        FfiConverterString.lower(title),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun agentDeleteWork(workId: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_agent_delete_work(
                        pointer,
                        FfiConverterString.lower(workId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun agentSetCover(workId: String, id: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_agent_set_cover(
                        pointer,
                        FfiConverterString.lower(workId),
                        FfiConverterString.lower(id),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun agentListVersions(workId: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_agent_list_versions(
                        pointer,
                        FfiConverterString.lower(workId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun agentDeleteVersion(id: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_agent_delete_version(
                        pointer,
                        FfiConverterString.lower(id),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun setTokenProvider(provider: TokenProvider?) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_token_provider(
                        pointer,
                        provider?.let { FfiConverterTypeTokenProvider.lower(it) } ?: NO_HANDLE,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun setAuthenticated(authenticated: Boolean) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_authenticated(
                        pointer,
                        FfiConverterBoolean.lower(authenticated),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun creditsEndpoint(): String =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_credits_endpoint(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterString.lift(it)
        }

    override fun walletRechargeEndpoint(): String =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_wallet_recharge_endpoint(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterString.lift(it)
        }

    override fun plansEndpoint(): String =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_plans_endpoint(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterString.lift(it)
        }

    override fun applyCreditsSnapshot(json: String): CreditsInfo? =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_apply_credits_snapshot(
                        pointer,
                        FfiConverterString.lower(json),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterOptionalTypeCreditsInfo.lift(it)
        }

    override fun creditsSnapshot(): CreditsInfo? =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_credits_snapshot(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterOptionalTypeCreditsInfo.lift(it)
        }

    override fun creditsSnapshotAgeMs(): Long? =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_credits_snapshot_age_ms(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterOptionalLong.lift(it)
        }

    override fun clearCreditsSnapshot() =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_clear_credits_snapshot(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun clearAccountCaches() =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_clear_account_caches(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun parseWalletSubscription(json: String): WalletSubscriptionInfo? =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_parse_wallet_subscription(
                        pointer,
                        FfiConverterString.lower(json),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterOptionalTypeWalletSubscriptionInfo.lift(it)
        }

    override fun walletSubscriptionEndpoint(): String =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_wallet_subscription_endpoint(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterString.lift(it)
        }

    override fun walletSubscribeEndpoint(planId: String): String =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_wallet_subscribe_endpoint(
                        pointer,
                        FfiConverterString.lower(planId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterString.lift(it)
        }

    override fun walletOrderEndpoint(orderId: String): String =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_wallet_order_endpoint(
                        pointer,
                        FfiConverterString.lower(orderId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterString.lift(it)
        }

    override fun parsePaymentOrder(json: String): PaymentOrderInfo =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_parse_payment_order(
                        pointer,
                        FfiConverterString.lower(json),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterTypePaymentOrderInfo.lift(it)
        }

    override fun parseSubscribeResult(json: String): SubscribeOutcomeInfo =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_parse_subscribe_result(
                        pointer,
                        FfiConverterString.lower(json),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterTypeSubscribeOutcomeInfo.lift(it)
        }

    override fun parsePlans(json: String): List<PlanInfo> =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_parse_plans(
                        pointer,
                        FfiConverterString.lower(json),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterSequenceTypePlanInfo.lift(it)
        }

    override fun deleteCloudData() =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_delete_cloud_data(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun addMemory(content: String, kind: String): Long =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_add_memory(
                        pointer,
                        FfiConverterString.lower(content),
                        FfiConverterString.lower(kind),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterLong.lift(it)
        }

    override fun restoreMemory(
        content: String,
        kind: String,
        source: String,
        sessionId: String,
    ): Long =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_restore_memory(
                        pointer,
                        FfiConverterString.lower(content),
                        FfiConverterString.lower(kind),
                        FfiConverterString.lower(source),
                        FfiConverterString.lower(sessionId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterLong.lift(it)
        }

    override fun listMemories(): List<MemoryInfo> =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_list_memories(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterSequenceTypeMemoryInfo.lift(it)
        }

    override fun updateMemory(id: Long, content: String, kind: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_update_memory(
                        pointer,
                        FfiConverterLong.lower(id),
                        FfiConverterString.lower(content),
                        FfiConverterString.lower(kind),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun deleteMemory(id: Long) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_delete_memory(
                        pointer,
                        FfiConverterLong.lower(id),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun clearMemories() =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_clear_memories(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun createSession(title: String): String =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_create_session(
                        pointer,
                        FfiConverterString.lower(title),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterString.lift(it)
        }

    override fun createSessionWith(title: String, assistant: AssistantKind): String =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_create_session_with(
                        pointer,
                        FfiConverterString.lower(title),
                        FfiConverterTypeAssistantKind.lower(assistant),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterString.lift(it)
        }

    override fun defaultAssistant(): AssistantKind =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_default_assistant(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterTypeAssistantKind.lift(it)
        }

    override fun setDefaultAssistant(assistant: AssistantKind) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_default_assistant(
                        pointer,
                        FfiConverterTypeAssistantKind.lower(assistant),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun listSessions(): List<SessionInfo> =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_list_sessions(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterSequenceTypeSessionInfo.lift(it)
        }

    override fun getMessages(sessionId: String): List<ChatMessage> =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_get_messages(
                        pointer,
                        FfiConverterString.lower(sessionId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterSequenceTypeChatMessage.lift(it)
        }

    override fun deleteSession(sessionId: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_delete_session(
                        pointer,
                        FfiConverterString.lower(sessionId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun createTask(draft: TaskDraft): String =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_create_task(
                        pointer,
                        FfiConverterTypeTaskDraft.lower(draft),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterString.lift(it)
        }

    override fun createScheduledTask(title: String, startMs: Long, endMs: Long): String =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_create_scheduled_task(
                        pointer,
                        FfiConverterString.lower(title),
                        FfiConverterLong.lower(startMs),
                        FfiConverterLong.lower(endMs),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterString.lift(it)
        }

    override fun listTasks(): List<TaskInfo> =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_list_tasks(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterSequenceTypeTaskInfo.lift(it)
        }

    override fun getTask(id: String): TaskInfo? =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_get_task(
                        pointer,
                        FfiConverterString.lower(id),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterOptionalTypeTaskInfo.lift(it)
        }

    override fun editTask(id: String, draft: TaskDraft) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_edit_task(
                        pointer,
                        FfiConverterString.lower(id),
                        FfiConverterTypeTaskDraft.lower(draft),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun completeTask(id: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_complete_task(
                        pointer,
                        FfiConverterString.lower(id),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun reopenTask(id: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_reopen_task(
                        pointer,
                        FfiConverterString.lower(id),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun cancelTask(id: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_cancel_task(
                        pointer,
                        FfiConverterString.lower(id),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun rescheduleTask(id: String, newDueMs: Long) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_reschedule_task(
                        pointer,
                        FfiConverterString.lower(id),
                        FfiConverterLong.lower(newDueMs),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun deleteTask(id: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_delete_task(
                        pointer,
                        FfiConverterString.lower(id),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun refreshUserProfile(): String =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_refresh_user_profile(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterString.lift(it)
        }

    override fun setScheduler(scheduler: Scheduler?) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_scheduler(
                        pointer,
                        scheduler?.let { FfiConverterTypeScheduler.lower(it) } ?: NO_HANDLE,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun setSchedulerLookahead(count: UInt) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_scheduler_lookahead(
                        pointer,
                        FfiConverterUInt.lower(count),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun reschedulePending() =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_reschedule_pending(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun unregisterPending() =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_unregister_pending(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun setCalendar(calendar: CalendarSync?) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_calendar(
                        pointer,
                        calendar?.let { FfiConverterTypeCalendarSync.lower(it) } ?: NO_HANDLE,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun resyncCalendar() =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_resync_calendar(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun syncPendingCount(): Long =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_sync_pending_count(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterLong.lift(it)
        }

    override fun syncEnabled(): Boolean =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_sync_enabled(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }

    override fun setSyncEnabled(on: Boolean) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_sync_enabled(
                        pointer,
                        FfiConverterBoolean.lower(on),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun subscribe(listener: EventListener) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_subscribe(
                        pointer,
                        FfiConverterTypeEventListener.lower(listener),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun deviceTier(): DeviceTier =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_device_tier(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterTypeDeviceTier.lift(it)
        }

    override fun setDeviceTier(tier: DeviceTier) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_device_tier(
                        pointer,
                        FfiConverterTypeDeviceTier.lower(tier),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun deviceTierFor(ramMb: ULong, i8mm: Boolean): DeviceTier =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_device_tier_for(
                        pointer,
                        FfiConverterULong.lower(ramMb),
                        FfiConverterBoolean.lower(i8mm),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterTypeDeviceTier.lift(it)
        }

    override fun setDeviceHardware(ramMb: ULong, dotprod: Boolean, fp16: Boolean, i8mm: Boolean) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_device_hardware(
                        pointer,
                        FfiConverterULong.lower(ramMb),
                        FfiConverterBoolean.lower(dotprod),
                        FfiConverterBoolean.lower(fp16),
                        FfiConverterBoolean.lower(i8mm),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun onboardingPlan(profile: DeviceProfile): OnboardingPlan =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_onboarding_plan(
                        pointer,
                        FfiConverterTypeDeviceProfile.lower(profile),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterTypeOnboardingPlan.lift(it)
        }

    override fun onboardingBegin(modelIds: List<String>) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_onboarding_begin(
                        pointer,
                        FfiConverterSequenceString.lower(modelIds),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun syncPromptDue(): Boolean =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_sync_prompt_due(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }

    override fun syncNow() =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_sync_now(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun defaultKbId(isPrivate: Boolean): Long =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_default_kb_id(
                        pointer,
                        FfiConverterBoolean.lower(isPrivate),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterLong.lift(it)
        }

    override fun createKb(name: String, `scene`: String, isPrivate: Boolean): Long =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_create_kb(
                        pointer,
                        FfiConverterString.lower(name),
                        FfiConverterString.lower(`scene`),
                        FfiConverterBoolean.lower(isPrivate),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterLong.lift(it)
        }

    override fun listKbs(): List<KbInfo> =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_list_kbs(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterSequenceTypeKbInfo.lift(it)
        }

    override fun renameKb(id: Long, name: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_rename_kb(
                        pointer,
                        FfiConverterLong.lower(id),
                        FfiConverterString.lower(name),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun deleteKb(id: Long) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_delete_kb(
                        pointer,
                        FfiConverterLong.lower(id),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun addKbFile(
        kbId: Long,
        displayName: String,
        uri: String,
        mime: String,
        sizeBytes: Long,
        contentHash: String,
    ): Long =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_add_kb_file(
                        pointer,
                        FfiConverterLong.lower(kbId),
                        FfiConverterString.lower(displayName),
                        FfiConverterString.lower(uri),
                        FfiConverterString.lower(mime),
                        FfiConverterLong.lower(sizeBytes),
                        FfiConverterString.lower(contentHash),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterLong.lift(it)
        }

    override fun importKbFileShared(
        kbId: Long,
        displayName: String,
        srcPath: String,
        mime: String,
    ): KbImportResult =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_import_kb_file_shared(
                        pointer,
                        FfiConverterLong.lower(kbId),
                        FfiConverterString.lower(displayName),
                        FfiConverterString.lower(srcPath),
                        FfiConverterString.lower(mime),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterTypeKbImportResult.lift(it)
        }

    override fun importKbFileCopied(
        kbId: Long,
        displayName: String,
        srcPath: String,
        mime: String,
    ): Long =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_import_kb_file_copied(
                        pointer,
                        FfiConverterLong.lower(kbId),
                        FfiConverterString.lower(displayName),
                        FfiConverterString.lower(srcPath),
                        FfiConverterString.lower(mime),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterLong.lift(it)
        }

    override fun importKbFolderFile(
        folderId: Long,
        displayName: String,
        uri: String,
        mime: String,
        sizeBytes: Long,
        contentHash: String,
        mtime: Long,
    ): Long =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_import_kb_folder_file(
                        pointer,
                        FfiConverterLong.lower(folderId),
                        FfiConverterString.lower(displayName),
                        FfiConverterString.lower(uri),
                        FfiConverterString.lower(mime),
                        FfiConverterLong.lower(sizeBytes),
                        FfiConverterString.lower(contentHash),
                        FfiConverterLong.lower(mtime),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterLong.lift(it)
        }

    override fun importKbFolderImage(
        folderId: Long,
        displayName: String,
        srcPath: String,
        mime: String,
        sourceUri: String,
        sourceSize: Long,
        mtime: Long,
    ): Long =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_import_kb_folder_image(
                        pointer,
                        FfiConverterLong.lower(folderId),
                        FfiConverterString.lower(displayName),
                        FfiConverterString.lower(srcPath),
                        FfiConverterString.lower(mime),
                        FfiConverterString.lower(sourceUri),
                        FfiConverterLong.lower(sourceSize),
                        FfiConverterLong.lower(mtime),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterLong.lift(it)
        }

    override fun setDocumentExtractor(extractor: DocumentExtractor?) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_document_extractor(
                        pointer,
                        extractor?.let { FfiConverterTypeDocumentExtractor.lower(it) } ?: NO_HANDLE,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun reportDocumentExtracted(fileId: Long, blocks: List<ExtractedBlock>) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_report_document_extracted(
                        pointer,
                        FfiConverterLong.lower(fileId),
                        FfiConverterSequenceTypeExtractedBlock.lower(blocks),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun reportExtractFailed(fileId: Long, reason: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_report_extract_failed(
                        pointer,
                        FfiConverterLong.lower(fileId),
                        FfiConverterString.lower(reason),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun enrichKbFile(fileId: Long) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_enrich_kb_file(
                        pointer,
                        FfiConverterLong.lower(fileId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun kbIndexInFlight(fileId: Long): Boolean =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_kb_index_in_flight(
                        pointer,
                        FfiConverterLong.lower(fileId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }

    override fun cancelKbIndex(fileId: Long): Boolean =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_cancel_kb_index(
                        pointer,
                        FfiConverterLong.lower(fileId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }

    override fun listKbFiles(kbId: Long): List<KbFileInfo> =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_list_kb_files(
                        pointer,
                        FfiConverterLong.lower(kbId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterSequenceTypeKbFileInfo.lift(it)
        }

    override fun deleteKbFile(id: Long) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_delete_kb_file(
                        pointer,
                        FfiConverterLong.lower(id),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun kbFileTags(fileId: Long): List<String> =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_kb_file_tags(
                        pointer,
                        FfiConverterLong.lower(fileId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterSequenceString.lift(it)
        }

    override fun addKbFileTag(fileId: Long, tag: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_add_kb_file_tag(
                        pointer,
                        FfiConverterLong.lower(fileId),
                        FfiConverterString.lower(tag),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun removeKbFileTag(fileId: Long, tag: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_remove_kb_file_tag(
                        pointer,
                        FfiConverterLong.lower(fileId),
                        FfiConverterString.lower(tag),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun relatedKbFiles(fileId: Long, k: Long): List<KbFileInfo> =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_related_kb_files(
                        pointer,
                        FfiConverterLong.lower(fileId),
                        FfiConverterLong.lower(k),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterSequenceTypeKbFileInfo.lift(it)
        }

    override fun getKbFile(id: Long): KbFileInfo? =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_get_kb_file(
                        pointer,
                        FfiConverterLong.lower(id),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterOptionalTypeKbFileInfo.lift(it)
        }

    override fun bindKbFolder(kbId: Long, treeUri: String, displayName: String): Long =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_bind_kb_folder(
                        pointer,
                        FfiConverterLong.lower(kbId),
                        FfiConverterString.lower(treeUri),
                        FfiConverterString.lower(displayName),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterLong.lift(it)
        }

    override fun unbindKbFolder(folderId: Long, removeFiles: Boolean) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_unbind_kb_folder(
                        pointer,
                        FfiConverterLong.lower(folderId),
                        FfiConverterBoolean.lower(removeFiles),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun listKbFolders(): List<KbFolderInfo> =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_list_kb_folders(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterSequenceTypeKbFolderInfo.lift(it)
        }

    override fun reportFolderScan(
        folderId: Long,
        entries: List<KbFolderEntry>,
    ): KbFolderScanResult =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_report_folder_scan(
                        pointer,
                        FfiConverterLong.lower(folderId),
                        FfiConverterSequenceTypeKbFolderEntry.lower(entries),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterTypeKbFolderScanResult.lift(it)
        }

    override fun getKb(id: Long): KbInfo? =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_get_kb(
                        pointer,
                        FfiConverterLong.lower(id),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterOptionalTypeKbInfo.lift(it)
        }

    override fun kbFolderFileCount(folderId: Long): Long =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_kb_folder_file_count(
                        pointer,
                        FfiConverterLong.lower(folderId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterLong.lift(it)
        }

    override fun setKbFolderEnabled(folderId: Long, enabled: Boolean) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_kb_folder_enabled(
                        pointer,
                        FfiConverterLong.lower(folderId),
                        FfiConverterBoolean.lower(enabled),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun setKbFolderSyncImages(folderId: Long, enabled: Boolean) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_kb_folder_sync_images(
                        pointer,
                        FfiConverterLong.lower(folderId),
                        FfiConverterBoolean.lower(enabled),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun kbSyncEnabled(): Boolean =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_kb_sync_enabled(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }

    override fun setKbSyncEnabled(on: Boolean) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_kb_sync_enabled(
                        pointer,
                        FfiConverterBoolean.lower(on),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun kbArchiveChatFiles(): Boolean =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_kb_archive_chat_files(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }

    override fun setKbArchiveChatFiles(on: Boolean) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_kb_archive_chat_files(
                        pointer,
                        FfiConverterBoolean.lower(on),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun kbAutoRecall(): Boolean =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_kb_auto_recall(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }

    override fun setKbAutoRecall(on: Boolean) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_kb_auto_recall(
                        pointer,
                        FfiConverterBoolean.lower(on),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun kbImageCaption(): Boolean =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_kb_image_caption(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }

    override fun setKbImageCaption(on: Boolean) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_kb_image_caption(
                        pointer,
                        FfiConverterBoolean.lower(on),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun reindexKbFile(fileId: Long) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_reindex_kb_file(
                        pointer,
                        FfiConverterLong.lower(fileId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun reindexAllKbs() =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_reindex_all_kbs(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun sessionKbs(sessionId: String): List<Long> =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_session_kbs(
                        pointer,
                        FfiConverterString.lower(sessionId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterSequenceLong.lift(it)
        }

    override fun setSessionKbs(sessionId: String, kbIds: List<Long>) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_session_kbs(
                        pointer,
                        FfiConverterString.lower(sessionId),
                        FfiConverterSequenceLong.lower(kbIds),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun listModels(): List<ModelInfo> =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_list_models(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterSequenceTypeModelInfo.lift(it)
        }

    override fun deleteModel(modelId: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_delete_model(
                        pointer,
                        FfiConverterString.lower(modelId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun setDownloader(downloader: Downloader?) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_downloader(
                        pointer,
                        downloader?.let { FfiConverterTypeDownloader.lower(it) } ?: NO_HANDLE,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun startDownload(modelId: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_start_download(
                        pointer,
                        FfiConverterString.lower(modelId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun reportDownloadProgress(
        modelId: String,
        downloadedBytes: ULong,
        totalBytes: ULong,
    ) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_report_download_progress(
                        pointer,
                        FfiConverterString.lower(modelId),
                        FfiConverterULong.lower(downloadedBytes),
                        FfiConverterULong.lower(totalBytes),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun reportDownloadComplete(modelId: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_report_download_complete(
                        pointer,
                        FfiConverterString.lower(modelId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun reportDownloadFailed(modelId: String, reason: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_report_download_failed(
                        pointer,
                        FfiConverterString.lower(modelId),
                        FfiConverterString.lower(reason),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun cancelDownload(modelId: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_cancel_download(
                        pointer,
                        FfiConverterString.lower(modelId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun llmProfile(): LlmProfile =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_llm_profile(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterTypeLlmProfile.lift(it)
        }

    override fun setLlmProfile(profile: LlmProfile) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_llm_profile(
                        pointer,
                        FfiConverterTypeLlmProfile.lower(profile),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun testLlmProfile(profile: LlmProfile): LlmProbeResult =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_test_llm_profile(
                        pointer,
                        FfiConverterTypeLlmProfile.lower(profile),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterTypeLlmProbeResult.lift(it)
        }

    override fun loadLlm(modelPath: String, nCtx: UInt, nThreads: UInt, nGpuLayers: UInt) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_load_llm(
                        pointer,
                        FfiConverterString.lower(modelPath),
                        FfiConverterUInt.lower(nCtx),
                        FfiConverterUInt.lower(nThreads),
                        FfiConverterUInt.lower(nGpuLayers),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun benchLocalLlm(prompt: String, maxTokens: UInt): LocalLlmBench =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_bench_local_llm(
                        pointer,
                        FfiConverterString.lower(prompt),
                        FfiConverterUInt.lower(maxTokens),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterTypeLocalLlmBench.lift(it)
        }

    override fun activeLocalLlmId(): String? =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_active_local_llm_id(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterOptionalString.lift(it)
        }

    override fun localLlmMinRamMb(): ULong =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_local_llm_min_ram_mb(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterULong.lift(it)
        }

    override fun localLlmOptInRequired(): Boolean =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_local_llm_opt_in_required(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }

    override fun setLocalLlmOptIn(on: Boolean) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_local_llm_opt_in(
                        pointer,
                        FfiConverterBoolean.lower(on),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun suspendLocalLlm(): LocalSuspendReport =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_suspend_local_llm(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterTypeLocalSuspendReport.lift(it)
        }

    override fun resumeLocalLlm() =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_resume_local_llm(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun releaseIdleLocalEngines(): List<String> =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_release_idle_local_engines(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterSequenceString.lift(it)
        }

    override fun listSubtasks(taskId: String): List<Subtask> =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_list_subtasks(
                        pointer,
                        FfiConverterString.lower(taskId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterSequenceTypeSubtask.lift(it)
        }

    override fun addSubtask(taskId: String, title: String): Long =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_add_subtask(
                        pointer,
                        FfiConverterString.lower(taskId),
                        FfiConverterString.lower(title),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterLong.lift(it)
        }

    override fun setSubtaskDone(id: Long, done: Boolean) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_subtask_done(
                        pointer,
                        FfiConverterLong.lower(id),
                        FfiConverterBoolean.lower(done),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun deleteSubtask(id: Long) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_delete_subtask(
                        pointer,
                        FfiConverterLong.lower(id),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun tagsOf(taskId: String): List<String> =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_tags_of(
                        pointer,
                        FfiConverterString.lower(taskId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterSequenceString.lift(it)
        }

    override fun listNames(): List<String> =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_list_names(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterSequenceString.lift(it)
        }

    override fun reminderSpeech(reminderId: Long): String =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_reminder_speech(
                        pointer,
                        FfiConverterLong.lower(reminderId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterString.lift(it)
        }

    override fun addTag(taskId: String, tag: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_add_tag(
                        pointer,
                        FfiConverterString.lower(taskId),
                        FfiConverterString.lower(tag),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun removeTag(taskId: String, tag: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_remove_tag(
                        pointer,
                        FfiConverterString.lower(taskId),
                        FfiConverterString.lower(tag),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun listContacts(): List<Contact> =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_list_contacts(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterSequenceTypeContact.lift(it)
        }

    override fun addContact(name: String, phone: String, note: String): String =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_add_contact(
                        pointer,
                        FfiConverterString.lower(name),
                        FfiConverterString.lower(phone),
                        FfiConverterString.lower(note),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterString.lift(it)
        }

    override fun updateContact(id: String, name: String, phone: String, note: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_update_contact(
                        pointer,
                        FfiConverterString.lower(id),
                        FfiConverterString.lower(name),
                        FfiConverterString.lower(phone),
                        FfiConverterString.lower(note),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun deleteContact(id: String): Boolean =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_delete_contact(
                        pointer,
                        FfiConverterString.lower(id),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }

    override fun contactUsage(id: String): Long =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_contact_usage(
                        pointer,
                        FfiConverterString.lower(id),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterLong.lift(it)
        }

    override fun setTaskSmsNotify(taskId: String, personId: String, body: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_task_sms_notify(
                        pointer,
                        FfiConverterString.lower(taskId),
                        FfiConverterString.lower(personId),
                        FfiConverterString.lower(body),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun clearTaskSmsNotify(taskId: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_clear_task_sms_notify(
                        pointer,
                        FfiConverterString.lower(taskId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun taskSmsNotify(taskId: String): SmsNotifyInfo? =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_task_sms_notify(
                        pointer,
                        FfiConverterString.lower(taskId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterOptionalTypeSmsNotifyInfo.lift(it)
        }

    override fun setGeofence(geofence: Geofence?) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_geofence(
                        pointer,
                        geofence?.let { FfiConverterTypeGeofence.lower(it) } ?: NO_HANDLE,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun addGeoReminder(
        taskId: String,
        lat: Double,
        lon: Double,
        radiusM: Float,
        onEnter: Boolean,
    ): Long =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_add_geo_reminder(
                        pointer,
                        FfiConverterString.lower(taskId),
                        FfiConverterDouble.lower(lat),
                        FfiConverterDouble.lower(lon),
                        FfiConverterFloat.lower(radiusM),
                        FfiConverterBoolean.lower(onEnter),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterLong.lift(it)
        }

    override fun listGeoReminders(taskId: String): List<GeoReminderInfo> =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_list_geo_reminders(
                        pointer,
                        FfiConverterString.lower(taskId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterSequenceTypeGeoReminderInfo.lift(it)
        }

    override fun removeGeoReminder(reminderId: Long): Boolean =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_remove_geo_reminder(
                        pointer,
                        FfiConverterLong.lower(reminderId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }

    override fun rearmGeofences() =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_rearm_geofences(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun reportGeofenceTriggered(reminderId: Long) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_report_geofence_triggered(
                        pointer,
                        FfiConverterLong.lower(reminderId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun setTaskList(taskId: String, listId: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_set_task_list(
                        pointer,
                        FfiConverterString.lower(taskId),
                        FfiConverterString.lower(listId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun suggestReschedule(): List<RescheduleSuggestion> =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_suggest_reschedule(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterSequenceTypeRescheduleSuggestion.lift(it)
        }

    override fun suggestSlot(durationMin: Long): TimeSlot? =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_suggest_slot(
                        pointer,
                        FfiConverterLong.lower(durationMin),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterOptionalTypeTimeSlot.lift(it)
        }

    override fun ttsSpeak(text: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_tts_speak(
                        pointer,
                        FfiConverterString.lower(text),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun ttsStop() =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_tts_stop(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun ttsSynthesize(text: String): List<Short> =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_tts_synthesize(
                        pointer,
                        FfiConverterString.lower(text),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterSequenceShort.lift(it)
        }

    override fun listActiveTimers(sessionId: String): List<TimerInfo> =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_list_active_timers(
                        pointer,
                        FfiConverterString.lower(sessionId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterSequenceTypeTimerInfo.lift(it)
        }

    override fun retryTimer(sessionId: String, durationMs: Long): Long? =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_retry_timer(
                        pointer,
                        FfiConverterString.lower(sessionId),
                        FfiConverterLong.lower(durationMs),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterOptionalLong.lift(it)
        }

    override fun cancelTimer(reminderId: Long): Boolean =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_cancel_timer(
                        pointer,
                        FfiConverterLong.lower(reminderId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }

    override fun loadAsr(modelDir: String, language: String) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_load_asr(
                        pointer,
                        FfiConverterString.lower(modelDir),
                        FfiConverterString.lower(language),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun loadAsrTwoPass() =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_load_asr_two_pass(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun loadEmbed() =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_load_embed(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun isEmbedLoaded(): Boolean =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_is_embed_loaded(
                        pointer,
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }

    override fun asrFeed(streamId: ULong, pcm16k: List<Short>) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_asr_feed(
                        pointer,
                        FfiConverterULong.lower(streamId),
                        FfiConverterSequenceShort.lower(pcm16k),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun asrFinish(streamId: ULong) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_asr_finish(
                        pointer,
                        FfiConverterULong.lower(streamId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun reportReminderFired(reminderId: Long) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_report_reminder_fired(
                        pointer,
                        FfiConverterLong.lower(reminderId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    override fun claimReminderFired(reminderId: Long): ReminderDelivery? =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_claim_reminder_fired(
                        pointer,
                        FfiConverterLong.lower(reminderId),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
            FfiConverterOptionalTypeReminderDelivery.lift(it)
        }

    override fun reportReminderAction(reminderId: Long, action: ReminderAction) =
        callWithPointer {
            it.let { pointer ->
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_method_chatcore_report_reminder_action(
                        pointer,
                        FfiConverterLong.lower(reminderId),
                        FfiConverterTypeReminderAction.lower(action),
                        uniffiRustCallStatus,
                    )
                }
            }
        }.let {
        }

    companion object {
        /**
         * The handle passed to a set* bridge method for null: no bridge. Real handles start at 0
         * and only grow, so they are never negative.
         */
        internal const val NO_HANDLE = -1L

        /**
         * Like the (dataDir, sharedDir) constructor, with the local-LLM RAM floor (null: the
         * core's default) and whether a slow CPU may still run local models.
         */
        fun withOptions(
            dataDir: String,
            sharedDir: String,
            localLlmMinRamMb: ULong?,
            allowSlowCpu: Boolean,
        ): ChatCore =
            ChatCore(
                uniffiRustCallWithError(CoreException) { uniffiRustCallStatus ->
                    UniffiLib.INSTANCE.uniffi_appcore_fn_constructor_chatcore_with_options(
                        FfiConverterString.lower(dataDir),
                        FfiConverterString.lower(sharedDir),
                        FfiConverterOptionalULong.lower(localLlmMinRamMb),
                        FfiConverterBoolean.lower(allowSlowCpu),
                        uniffiRustCallStatus,
                    )
                },
            )
    }
}
