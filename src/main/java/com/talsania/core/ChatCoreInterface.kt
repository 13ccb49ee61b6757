/*
 * Declares the handle through which the platform drives the core: paired getters and setters for
 * settings, chat sessions and generation, speech input and output, tasks and reminders, knowledge
 * bases, models, and account and update flows. Platform capabilities are handed in through set
 * methods that take a nullable interface, such as setCalendar with a CalendarSync, whose work the
 * core directs. Results of platform work come back through report methods, for example
 * reportDownloadProgress, reportDownloadComplete or reportDownloadFailed after startDownload.
 * Speech recognition uses an id handshake: asrStart or asrStartForSession yields a ULong stream id
 * that asrFeed and asrFinish take. Several network steps are split: the core supplies an endpoint
 * string, and the caller passes the JSON response back to an apply or parse method.
 */
package com.talsania.core

/** The app's core handle. */
public interface ChatCoreInterface {
    
    public fun shutdown()
    
    /** The current persona description. */
    public fun persona(): kotlin.String
    
    /**
     * The result is nullable, so callers must handle the case where no ActiveGeneration is
     * returned; isGenerating is the plain Boolean check beside it.
     */
    public fun activeGeneration(): ActiveGeneration?
    
    public fun isGenerating(): kotlin.Boolean
    
    /**
     * Takes no session id, so it cannot choose among sessions and acts on whatever generation the
     * implementation tracks.
     */
    public fun stopGeneration()
    
    public fun setPersona(persona: kotlin.String)
    
    /** The response-style preset. */
    public fun responseStyle(): kotlin.String
    
    /**
     * Returned as a plain String, so any check of valid preset names sits in the implementation;
     * setStylePreset takes the same type.
     */
    public fun stylePreset(): kotlin.String
    
    /** Set the response-style preset. */
    public fun setStylePreset(preset: kotlin.String)
    
    /** The active `AvatarStyle`. */
    public fun avatarStyle(): AvatarStyle
    
    /** Persist the active `AvatarStyle`. */
    public fun setAvatarStyle(style: AvatarStyle)
    
    /**
     * Resolve the avatar's visual presence from the [AvatarInputs] snapshot; the platform
     * renders the returned [AvatarPresent].
     */
    public fun avatarPresent(inputs: AvatarInputs): AvatarPresent
    
    /**
     * Read-only here; the only other profile method is refreshUserProfile, which also returns a
     * String.
     */
    public fun userProfile(): kotlin.String
    
    /**
     * Passing null is allowed by the type, as in every set method here that takes a platform
     * interface.
     */
    public fun setLocationProvider(provider: LocationProvider?)
    
    /** The configured weather city. */
    public fun weatherCity(): kotlin.String
    
    public fun setWeatherCity(city: kotlin.String)
    
    /** Whether full-duplex is enabled. */
    public fun fullDuplex(): kotlin.Boolean
    
    /** Enable/disable full-duplex. */
    public fun setFullDuplex(on: kotlin.Boolean)
    
    /** Whether the wake-word listener is enabled. */
    public fun wakeEnabled(): kotlin.Boolean
    
    /** Enable/disable the wake-word listener. */
    public fun setWakeEnabled(on: kotlin.Boolean)
    
    /** The wake keyphrase(s). */
    public fun wakeKeywords(): kotlin.String
    
    /** Set the wake keyphrase(s). */
    public fun setWakeKeywords(keywords: kotlin.String)
    
    /** Whether the KWS recognizer is loaded. */
    public fun kwsLoaded(): kotlin.Boolean
    
    /**
     * Takes a directory rather than a single file; kwsLoaded reports whether a recognizer is held,
     * and unloadKws is its counterpart.
     */
    public fun loadKws(modelDir: kotlin.String)
    
    public fun unloadKws()
    
    /**
     * Samples come as a boxed List<Short>, and unlike asrFeed there is no stream id, so this call
     * cannot address separate keyword streams.
     */
    public fun kwsFeed(pcm16k: List<kotlin.Short>)
    
    public fun landing(): Landing
    
    /** Persist the last-used surface. */
    public fun setLastSurface(surface: LastSurface)
    
    public fun ttsVoice(): kotlin.String
    
    public fun setTtsVoice(voice: kotlin.String)
    
    /**
     * Speed is an unsigned integer, so fractional or negative rates cannot be expressed; the scale
     * is left to the implementation.
     */
    public fun ttsSpeed(): kotlin.UInt
    
    public fun setTtsSpeed(speed: kotlin.UInt)
    
    public fun voiceReminder(): kotlin.Boolean
    
    public fun setVoiceReminder(on: kotlin.Boolean)
    
    /** Persist the app UI language tag. */
    public fun setLanguage(tag: kotlin.String)
    
    /** Whether incognito mode is on. */
    public fun incognito(): kotlin.Boolean
    
    /** Enable/disable incognito mode. */
    public fun setIncognito(on: kotlin.Boolean)
    
    public fun onboardingDone(): kotlin.Boolean
    
    /**
     * Takes no flag, so through this interface onboarding can be marked done but never cleared
     * again.
     */
    public fun setOnboardingDone()
    
    /**
     * Nullable, so callers must handle a missing ConsentStatusInfo; recordConsent is the writer,
     * and its atMs may be null.
     */
    public fun consentStatus(): ConsentStatusInfo?
    
    public fun recordConsent(channel: kotlin.String, atMs: kotlin.Long?)
    
    /**
     * Returns only a Boolean; the check itself goes through updateManifestUrl, whose address the
     * caller fetches before passing the JSON body to applyUpdateManifest.
     */
    public fun updateCheckDue(): kotlin.Boolean
    
    /**
     * Takes the numeric version code as a Long, not a version name.
     */
    public fun setAppVersion(versionCode: kotlin.Long)
    
    /**
     * Neither this nor snoozeUpdate takes a version, so each applies to whatever update the core
     * currently holds.
     */
    public fun skipUpdate()
    
    public fun snoozeUpdate()
    
    public fun updateManifestUrl(): kotlin.String
    
    /**
     * Parses the manifest JSON and hands back the resulting UpdateStatus, the same type
     * updateStatus returns later.
     */
    public fun applyUpdateManifest(json: kotlin.String): UpdateStatus
    
    public fun updateStatus(): UpdateStatus
    
    /**
     * Returns a nullable String, so callers must handle the case where no ready file exists.
     */
    public fun updateReadyApk(): kotlin.String?
    
    public fun setInstaller(installer: AppInstaller?)
    
    /**
     * Release notes arrive as JSON and come back out as VersionNoteGroup values through
     * releaseNotesLog and whatsNew.
     */
    public fun setReleaseNotes(json: kotlin.String)
    
    public fun releaseNotesLog(): List<VersionNoteGroup>
    
    /**
     * Nullable, so callers must handle there being no group to show; markWhatsNewSeen takes no
     * argument.
     */
    public fun whatsNew(): VersionNoteGroup?
    
    public fun markWhatsNewSeen()
    
    /**
     * Start, cancel and install all take no arguments and return nothing, so progress and outcome
     * are read back through updateStatus and updateReadyApk.
     */
    public fun startUpdateDownload()
    
    public fun cancelUpdateDownload()
    
    public fun installUpdate()
    
    /**
     * The four Briefing counts are UInt, so none can be negative.
     */
    public fun dailyBriefing(): Briefing
    
    /**
     * Nullable; dismissRecall takes a memoryId Long, the same id type addMemory returns.
     */
    public fun dailyRecall(): RecallInfo?
    
    public fun dismissRecall(memoryId: kotlin.Long)
    
    /**
     * Yields CalEvent values, the same type CalendarSync.pull returns and upsertEvent takes.
     */
    public fun dailyCalendarEvents(): List<CalEvent>
    
    public fun markSyncPromptSeen()
    
    /**
     * The platform's reply for a task id; reason is nullable, so an ok result can carry none.
     */
    public fun reportSmsResult(taskId: kotlin.String, ok: kotlin.Boolean, reason: kotlin.String?)
    
    public fun autoEnrich(): kotlin.Boolean
    
    public fun setAutoEnrich(on: kotlin.Boolean)
    
    public fun allowSlowCpu(): kotlin.Boolean
    
    public fun hasUserContent(): kotlin.Boolean
    
    public fun consolidateMemories(): kotlin.UInt
    
    /**
     * Nullable Long, so callers must handle text that yields no time.
     */
    public fun parseTime(text: kotlin.String): kotlin.Long?
    
    public fun parseAndCreate(text: kotlin.String): kotlin.String
    
    public fun confirmTaskSuggestion(title: kotlin.String, desc: kotlin.String): kotlin.String
    
    /**
     * Returns nothing, so the reply is not delivered through this call; attachments may be an
     * empty list.
     */
    public fun sendMessage(sessionId: kotlin.String, text: kotlin.String, attachments: List<Attachment>)
    
    /**
     * Returns the ULong stream id that asrFeed and asrFinish take; asrStartForSession does the
     * same for a given session.
     */
    public fun asrStart(): kotlin.ULong
    
    public fun asrStartForSession(sessionId: kotlin.String): kotlin.ULong
    
    public fun isAsrLoaded(): kotlin.Boolean
    
    public fun isAsrReadyForSession(sessionId: kotlin.String): kotlin.Boolean
    
    public fun sessionAssistant(sessionId: kotlin.String): AssistantKind
    
    public fun assistantNeedsLogin(kind: AssistantKind): kotlin.Boolean
    
    /**
     * Takes the same title and AssistantKind pair as createSessionWith and likewise returns a
     * String.
     */
    public fun switchAssistant(currentSessionId: kotlin.String, title: kotlin.String, assistant: AssistantKind): kotlin.String
    
    public fun confirmHandoff(sessionId: kotlin.String)
    
    public fun dismissHandoff(sessionId: kotlin.String)
    
    public fun retryLastTurn(sessionId: kotlin.String)
    
    public fun sendImageMessage(sessionId: kotlin.String, text: kotlin.String, attachments: List<Attachment>)
    
    public fun confirmPrivateAnswer(sessionId: kotlin.String)
    
    public fun dismissPrivateAnswer(sessionId: kotlin.String)
    
    public fun butlerAvailable(): kotlin.Boolean
    
    /**
     * Both arguments are JSON strings, so their shape is checked by the implementation rather than
     * by Kotlin types.
     */
    public fun agentApprove(idJson: kotlin.String, decisionJson: kotlin.String)
    
    public fun agentAuthorize(): kotlin.Boolean
    
    public fun agentConnect()
    
    public fun agentDisconnect()
    
    public fun agentFeatures(): kotlin.String
    
    public fun agentSend(text: kotlin.String)
    
    public fun agentInterrupt()
    
    public fun agentNewThread()
    
    /**
     * Returns nothing; in this interface the threads are read only through agentThreadsCached,
     * which returns a String.
     */
    public fun agentListThreads()
    
    public fun agentSwitchThread(threadId: kotlin.String)
    
    public fun agentThreadsCached(): kotlin.String
    
    public fun agentResetWorkspace()
    
    public fun agentUploadFile(localPath: kotlin.String, destName: kotlin.String): kotlin.String
    
    public fun agentDownloadFile(relPath: kotlin.String): kotlin.String
    
    public fun agentFetchMedia(file: kotlin.String): kotlin.String
    
    /**
     * Only prompt and size are required; source, mask, quality, count, parentId and workId may
     * each be null.
     */
    public fun agentDrawImage(prompt: kotlin.String, source: kotlin.String?, mask: kotlin.String?, size: kotlin.String, quality: kotlin.String?, count: kotlin.UInt?, parentId: kotlin.String?, workId: kotlin.String?)
    
    /**
     * workId is nullable, as in agentDrawImage.
     */
    public fun agentImportImage(image: kotlin.String, workId: kotlin.String?)
    
    /**
     * before is nullable; as with threads, the listing is read through agentWorksCached.
     */
    public fun agentListWorks(before: kotlin.Long?)
    
    public fun agentWorksCached(): kotlin.String
    
    public fun agentRenameWork(workId: kotlin.String, title: kotlin.String)
    
    public fun agentDeleteWork(workId: kotlin.String)
    
    public fun agentSetCover(workId: kotlin.String, id: kotlin.String)
    
    public fun agentListVersions(workId: kotlin.String)
    
    public fun agentDeleteVersion(id: kotlin.String)
    
    public fun setTokenProvider(provider: TokenProvider?)
    
    public fun setAuthenticated(authenticated: kotlin.Boolean)
    
    /**
     * This and the other endpoint methods return address strings for the caller to request; the
     * credits response then goes to applyCreditsSnapshot as JSON.
     */
    public fun creditsEndpoint(): kotlin.String
    
    public fun walletRechargeEndpoint(): kotlin.String
    
    public fun plansEndpoint(): kotlin.String
    
    /**
     * Nullable result; creditsSnapshot and creditsSnapshotAgeMs read the kept snapshot back, and
     * clearCreditsSnapshot drops it.
     */
    public fun applyCreditsSnapshot(json: kotlin.String): CreditsInfo?
    
    public fun creditsSnapshot(): CreditsInfo?
    
    public fun creditsSnapshotAgeMs(): kotlin.Long?
    
    public fun clearCreditsSnapshot()
    
    public fun clearAccountCaches()
    
    /**
     * Unlike parsePaymentOrder, parseSubscribeResult and parsePlans, this parser returns a
     * nullable value.
     */
    public fun parseWalletSubscription(json: kotlin.String): WalletSubscriptionInfo?
    
    public fun walletSubscriptionEndpoint(): kotlin.String
    
    /**
     * Takes a planId, while walletOrderEndpoint takes an orderId; both return Strings.
     */
    public fun walletSubscribeEndpoint(planId: kotlin.String): kotlin.String
    
    public fun walletOrderEndpoint(orderId: kotlin.String): kotlin.String
    
    public fun parsePaymentOrder(json: kotlin.String): PaymentOrderInfo
    
    public fun parseSubscribeResult(json: kotlin.String): SubscribeOutcomeInfo
    
    public fun parsePlans(json: kotlin.String): List<PlanInfo>
    
    public fun deleteCloudData()
    
    /**
     * Returns a Long id that updateMemory and deleteMemory take; restoreMemory also returns one
     * and adds source and sessionId.
     */
    public fun addMemory(content: kotlin.String, kind: kotlin.String): kotlin.Long
    
    public fun restoreMemory(content: kotlin.String, kind: kotlin.String, source: kotlin.String, sessionId: kotlin.String): kotlin.Long
    
    public fun listMemories(): List<MemoryInfo>
    
    public fun updateMemory(id: kotlin.Long, content: kotlin.String, kind: kotlin.String)
    
    public fun deleteMemory(id: kotlin.Long)
    
    public fun clearMemories()
    
    public fun createSession(title: kotlin.String): kotlin.String
    
    /**
     * Fixes an AssistantKind at creation, which sessionAssistant reads back for a session id.
     */
    public fun createSessionWith(title: kotlin.String, assistant: AssistantKind): kotlin.String
    
    public fun defaultAssistant(): AssistantKind
    
    public fun setDefaultAssistant(assistant: AssistantKind)
    
    public fun listSessions(): List<SessionInfo>
    
    public fun getMessages(sessionId: kotlin.String): List<ChatMessage>
    
    public fun deleteSession(sessionId: kotlin.String)
    
    /**
     * Takes a TaskDraft and returns a String; editTask takes the same TaskDraft type along with a
     * task id.
     */
    public fun createTask(draft: TaskDraft): kotlin.String
    
    /**
     * Start and end are Long values, like the startMs and endMs fields of CalEvent.
     */
    public fun createScheduledTask(title: kotlin.String, startMs: kotlin.Long, endMs: kotlin.Long): kotlin.String
    
    public fun listTasks(): List<TaskInfo>
    
    /**
     * Nullable, so an id with no task must be handled by the caller.
     */
    public fun getTask(id: kotlin.String): TaskInfo?
    
    public fun editTask(id: kotlin.String, draft: TaskDraft)
    
    public fun completeTask(id: kotlin.String)
    
    public fun reopenTask(id: kotlin.String)
    
    public fun cancelTask(id: kotlin.String)
    
    /**
     * The new due time is a Long, matching the other millisecond fields.
     */
    public fun rescheduleTask(id: kotlin.String, newDueMs: kotlin.Long)
    
    public fun deleteTask(id: kotlin.String)
    
    public fun refreshUserProfile(): kotlin.String
    
    public fun setScheduler(scheduler: Scheduler?)
    
    /**
     * The count is unsigned, so it cannot be negative.
     */
    public fun setSchedulerLookahead(count: kotlin.UInt)
    
    public fun reschedulePending()
    
    public fun unregisterPending()
    
    public fun setCalendar(calendar: CalendarSync?)
    
    /**
     * Returns nothing, so its effects show only through calls into the registered CalendarSync.
     */
    public fun resyncCalendar()
    
    public fun syncPendingCount(): kotlin.Long
    
    public fun syncEnabled(): kotlin.Boolean
    
    public fun setSyncEnabled(on: kotlin.Boolean)
    
    /**
     * Takes a non-null EventListener, and this interface has no matching unsubscribe.
     */
    public fun subscribe(listener: EventListener)
    
    public fun deviceTier(): DeviceTier
    
    public fun setDeviceTier(tier: DeviceTier)
    
    /**
     * Takes ramMb and i8mm and returns a DeviceTier; setDeviceHardware takes those two plus
     * dotprod and fp16.
     */
    public fun deviceTierFor(ramMb: kotlin.ULong, i8mm: kotlin.Boolean): DeviceTier
    
    public fun setDeviceHardware(ramMb: kotlin.ULong, dotprod: kotlin.Boolean, fp16: kotlin.Boolean, i8mm: kotlin.Boolean)
    
    public fun onboardingPlan(profile: DeviceProfile): OnboardingPlan
    
    /**
     * Takes a list of model id strings, the same id type startDownload uses.
     */
    public fun onboardingBegin(modelIds: List<kotlin.String>)
    
    public fun syncPromptDue(): kotlin.Boolean
    
    public fun syncNow()
    
    /**
     * Returns a Long KB id; createKb also returns one, and renameKb, deleteKb and getKb take it.
     */
    public fun defaultKbId(isPrivate: kotlin.Boolean): kotlin.Long
    
    public fun createKb(name: kotlin.String, `scene`: kotlin.String, isPrivate: kotlin.Boolean): kotlin.Long
    
    public fun listKbs(): List<KbInfo>
    
    public fun renameKb(id: kotlin.Long, name: kotlin.String)
    
    public fun deleteKb(id: kotlin.Long)
    
    public fun addKbFile(kbId: kotlin.Long, displayName: kotlin.String, uri: kotlin.String, mime: kotlin.String, sizeBytes: kotlin.Long, contentHash: kotlin.String): kotlin.Long
    
    /**
     * Unlike importKbFileCopied, which returns a Long, this returns a KbImportResult.
     */
    public fun importKbFileShared(kbId: kotlin.Long, displayName: kotlin.String, srcPath: kotlin.String, mime: kotlin.String): KbImportResult
    
    public fun importKbFileCopied(kbId: kotlin.Long, displayName: kotlin.String, srcPath: kotlin.String, mime: kotlin.String): kotlin.Long
    
    /**
     * Folder imports carry an mtime, which the direct KB imports do not take.
     */
    public fun importKbFolderFile(folderId: kotlin.Long, displayName: kotlin.String, uri: kotlin.String, mime: kotlin.String, sizeBytes: kotlin.Long, contentHash: kotlin.String, mtime: kotlin.Long): kotlin.Long
    
    public fun importKbFolderImage(folderId: kotlin.Long, displayName: kotlin.String, srcPath: kotlin.String, mime: kotlin.String, sourceUri: kotlin.String, sourceSize: kotlin.Long, mtime: kotlin.Long): kotlin.Long
    
    public fun setDocumentExtractor(extractor: DocumentExtractor?)
    
    /**
     * This and reportExtractFailed are the two replies keyed by a Long fileId; one carries
     * ExtractedBlock values, the other a reason.
     */
    public fun reportDocumentExtracted(fileId: kotlin.Long, blocks: List<ExtractedBlock>)
    
    public fun reportExtractFailed(fileId: kotlin.Long, reason: kotlin.String)
    
    public fun enrichKbFile(fileId: kotlin.Long)
    
    public fun kbIndexInFlight(fileId: kotlin.Long): kotlin.Boolean
    
    /**
     * Returns a Boolean result, as kbIndexInFlight does for the same fileId.
     */
    public fun cancelKbIndex(fileId: kotlin.Long): kotlin.Boolean
    
    public fun listKbFiles(kbId: kotlin.Long): List<KbFileInfo>
    
    public fun deleteKbFile(id: kotlin.Long)
    
    public fun kbFileTags(fileId: kotlin.Long): List<kotlin.String>
    
    public fun addKbFileTag(fileId: kotlin.Long, tag: kotlin.String)
    
    public fun removeKbFileTag(fileId: kotlin.Long, tag: kotlin.String)
    
    public fun relatedKbFiles(fileId: kotlin.Long, k: kotlin.Long): List<KbFileInfo>
    
    public fun getKbFile(id: kotlin.Long): KbFileInfo?
    
    public fun bindKbFolder(kbId: kotlin.Long, treeUri: kotlin.String, displayName: kotlin.String): kotlin.Long
    
    /**
     * Takes a removeFiles flag; bindKbFolder returned the folderId used here.
     */
    public fun unbindKbFolder(folderId: kotlin.Long, removeFiles: kotlin.Boolean)
    
    public fun listKbFolders(): List<KbFolderInfo>
    
    /**
     * The platform reports folder entries here and receives a KbFolderScanResult in return.
     */
    public fun reportFolderScan(folderId: kotlin.Long, entries: List<KbFolderEntry>): KbFolderScanResult
    
    public fun getKb(id: kotlin.Long): KbInfo?
    
    public fun kbFolderFileCount(folderId: kotlin.Long): kotlin.Long
    
    public fun setKbFolderEnabled(folderId: kotlin.Long, enabled: kotlin.Boolean)
    
    public fun setKbFolderSyncImages(folderId: kotlin.Long, enabled: kotlin.Boolean)
    
    public fun kbSyncEnabled(): kotlin.Boolean
    
    public fun setKbSyncEnabled(on: kotlin.Boolean)
    
    public fun kbArchiveChatFiles(): kotlin.Boolean
    
    public fun setKbArchiveChatFiles(on: kotlin.Boolean)
    
    public fun kbAutoRecall(): kotlin.Boolean
    
    public fun setKbAutoRecall(on: kotlin.Boolean)
    
    public fun kbImageCaption(): kotlin.Boolean
    
    public fun setKbImageCaption(on: kotlin.Boolean)
    
    public fun reindexKbFile(fileId: kotlin.Long)
    
    public fun reindexAllKbs()
    
    public fun sessionKbs(sessionId: kotlin.String): List<kotlin.Long>
    
    /**
     * Takes a List of Long KB ids; sessionKbs returns the same type.
     */
    public fun setSessionKbs(sessionId: kotlin.String, kbIds: List<kotlin.Long>)
    
    public fun listModels(): List<ModelInfo>
    
    public fun deleteModel(modelId: kotlin.String)
    
    public fun setDownloader(downloader: Downloader?)
    
    /**
     * Returns nothing; progress comes back through reportDownloadProgress, then
     * reportDownloadComplete or reportDownloadFailed.
     */
    public fun startDownload(modelId: kotlin.String)
    
    /**
     * Byte counts are ULong and cannot be negative, but totalBytes may still be zero, so any ratio
     * of the two must guard that case.
     */
    public fun reportDownloadProgress(modelId: kotlin.String, downloadedBytes: kotlin.ULong, totalBytes: kotlin.ULong)
    
    public fun reportDownloadComplete(modelId: kotlin.String)
    
    public fun reportDownloadFailed(modelId: kotlin.String, reason: kotlin.String)
    
    public fun cancelDownload(modelId: kotlin.String)
    
    public fun llmProfile(): LlmProfile
    
    public fun setLlmProfile(profile: LlmProfile)
    
    /**
     * Takes an LlmProfile and returns an LlmProbeResult; setLlmProfile is the separate call that
     * stores one.
     */
    public fun testLlmProfile(profile: LlmProfile): LlmProbeResult
    
    /**
     * nCtx, nThreads and nGpuLayers are all UInt, so none can be negative.
     */
    public fun loadLlm(modelPath: kotlin.String, nCtx: kotlin.UInt, nThreads: kotlin.UInt, nGpuLayers: kotlin.UInt)
    
    public fun benchLocalLlm(prompt: kotlin.String, maxTokens: kotlin.UInt): LocalLlmBench
    
    /**
     * Nullable String, so callers must handle the case where no id is returned.
     */
    public fun activeLocalLlmId(): kotlin.String?
    
    public fun localLlmMinRamMb(): kotlin.ULong
    
    public fun localLlmOptInRequired(): kotlin.Boolean
    
    public fun setLocalLlmOptIn(on: kotlin.Boolean)
    
    /**
     * Returns a LocalSuspendReport; resumeLocalLlm takes no argument.
     */
    public fun suspendLocalLlm(): LocalSuspendReport
    
    public fun resumeLocalLlm()
    
    /**
     * Returns a List of Strings, which may be empty.
     */
    public fun releaseIdleLocalEngines(): List<kotlin.String>
    
    public fun listSubtasks(taskId: kotlin.String): List<Subtask>
    
    /**
     * Subtask ids are Long while task ids are String; the returned Long is what setSubtaskDone and
     * deleteSubtask take.
     */
    public fun addSubtask(taskId: kotlin.String, title: kotlin.String): kotlin.Long
    
    public fun setSubtaskDone(id: kotlin.Long, done: kotlin.Boolean)
    
    public fun deleteSubtask(id: kotlin.Long)
    
    public fun tagsOf(taskId: kotlin.String): List<kotlin.String>
    
    public fun listNames(): List<kotlin.String>
    
    public fun reminderSpeech(reminderId: kotlin.Long): kotlin.String
    
    public fun addTag(taskId: kotlin.String, tag: kotlin.String)
    
    public fun removeTag(taskId: kotlin.String, tag: kotlin.String)
    
    public fun listContacts(): List<Contact>
    
    public fun addContact(name: kotlin.String, phone: kotlin.String, note: kotlin.String): kotlin.String
    
    public fun updateContact(id: kotlin.String, name: kotlin.String, phone: kotlin.String, note: kotlin.String)
    
    /**
     * Returns a Boolean, and contactUsage gives a Long for the same contact id.
     */
    public fun deleteContact(id: kotlin.String): kotlin.Boolean
    
    public fun contactUsage(id: kotlin.String): kotlin.Long
    
    /**
     * Takes a personId and the message body for a task; taskSmsNotify reads it back as a nullable
     * SmsNotifyInfo.
     */
    public fun setTaskSmsNotify(taskId: kotlin.String, personId: kotlin.String, body: kotlin.String)
    
    public fun clearTaskSmsNotify(taskId: kotlin.String)
    
    public fun taskSmsNotify(taskId: kotlin.String): SmsNotifyInfo?
    
    public fun setGeofence(geofence: Geofence?)
    
    /**
     * radiusM is a Float and onEnter a Boolean; the returned Long id is what removeGeoReminder and
     * reportGeofenceTriggered take.
     */
    public fun addGeoReminder(taskId: kotlin.String, lat: kotlin.Double, lon: kotlin.Double, radiusM: kotlin.Float, onEnter: kotlin.Boolean): kotlin.Long
    
    public fun listGeoReminders(taskId: kotlin.String): List<GeoReminderInfo>
    
    public fun removeGeoReminder(reminderId: kotlin.Long): kotlin.Boolean
    
    public fun rearmGeofences()
    
    public fun reportGeofenceTriggered(reminderId: kotlin.Long)
    
    public fun setTaskList(taskId: kotlin.String, listId: kotlin.String)
    
    public fun suggestReschedule(): List<RescheduleSuggestion>
    
    /**
     * Nullable, so callers must handle the case where no TimeSlot is returned for durationMin.
     */
    public fun suggestSlot(durationMin: kotlin.Long): TimeSlot?
    
    public fun ttsSpeak(text: kotlin.String)
    
    public fun ttsStop()
    
    /**
     * Returns the samples as a List<Short>, the same sample type kwsFeed and asrFeed take.
     */
    public fun ttsSynthesize(text: kotlin.String): List<kotlin.Short>
    
    public fun listActiveTimers(sessionId: kotlin.String): List<TimerInfo>
    
    /**
     * Nullable Long; cancelTimer takes a reminderId of the same Long type.
     */
    public fun retryTimer(sessionId: kotlin.String, durationMs: kotlin.Long): kotlin.Long?
    
    public fun cancelTimer(reminderId: kotlin.Long): kotlin.Boolean
    
    /**
     * Takes a model directory and a language string; loadAsrTwoPass takes no arguments.
     */
    public fun loadAsr(modelDir: kotlin.String, language: kotlin.String)
    
    public fun loadAsrTwoPass()
    
    public fun loadEmbed()
    
    public fun isEmbedLoaded(): kotlin.Boolean
    
    /**
     * streamId must come from asrStart or asrStartForSession, since those are the only methods
     * here that return a ULong.
     */
    public fun asrFeed(streamId: kotlin.ULong, pcm16k: List<kotlin.Short>)
    
    public fun asrFinish(streamId: kotlin.ULong)
    
    public fun reportReminderFired(reminderId: kotlin.Long)
    
    /**
     * Nullable ReminderDelivery, so a claim may yield nothing; reportReminderAction takes the same
     * reminderId together with a ReminderAction.
     */
    public fun claimReminderFired(reminderId: kotlin.Long): ReminderDelivery?
    
    public fun reportReminderAction(reminderId: kotlin.Long, action: ReminderAction)
    
    public companion object
}
