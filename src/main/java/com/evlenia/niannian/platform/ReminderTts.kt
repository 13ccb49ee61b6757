/*
 * Speaks reminder text through one lazily created TextToSpeech engine, with every state change
 * guarded by this object's monitor. speak queues requests in pending until onInit reports. onInit
 * then passes each queued request to enqueueSpeak or fails it. Each utterance gets a unique id,
 * and its callback stays in callbacks until the progress listener, stop or a failed speak() call
 * removes and invokes it, so no callback runs twice. A failed init clears tts so the next speak
 * builds a fresh engine.
 */
package com.evlenia.niannian.platform

import android.content.Context
import android.media.AudioAttributes
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

/**
 * 提醒触发时朗读标题（系统 [TextToSpeech]）。
 *
 * 懒加载、懒初始化：只有真正需要播报时才创建引擎。
 * 语言固定中文、无回退链——设备不支持中文语音就地静音并写日志。
 */
object ReminderTts {
    private const val TAG = "ReminderTts"

    private var tts: TextToSpeech? = null
    /**
     * Together with tts this separates three states: no engine, engine still initializing
     * (requests queue), and engine usable.
     */
    private var ready = false
    /**
     * Set only in onInit, so once false every later speak on this engine fails at once without
     * retrying the language.
     */
    private var langOk = false
    /** 引擎就绪前积压的播报；init 出错则全部回调 false。 */
    private val pending = ArrayDeque<Pair<String, ((Boolean) -> Unit)?>>()
    /** utteranceId → 完成回调；onDone/onError 与 stop 各自移除，先到先得。 */
    private val callbacks = HashMap<String, (Boolean) -> Unit>()
    /**
     * Gives ids "rem-1", "rem-2", … so concurrent utterances never share a callback slot.
     */
    private val seq = AtomicInteger(0)

    /**
     * 朗读 [text]。[onDone] 在播报结束（成功/出错/被打断）时回调；
     * 静音情形（空文本、无可用语音、TTS 初始化失败）立即回调 false。
     */
    @Synchronized
    fun speak(context: Context, text: String, onDone: ((Boolean) -> Unit)? = null) {
        if (text.isBlank()) {
            onDone?.invoke(false)
            return
        }
        val engine = tts
        if (engine == null || !ready) {
            pending.addLast(text to onDone)
            // Only the first queued request creates an engine; later ones wait in pending for the
            // same onInit.
            if (engine == null) {
                // Construction runs under the lock, so an onInit arriving on another thread blocks
                // until tts has been assigned below.
                val created = TextToSpeech(context.applicationContext, ::onInit)
                // A synchronous init failure has already drained pending; the engine is kept only
                // otherwise.
                if (pending.isNotEmpty()) tts = created else created.shutdown()
            }
            return
        }
        if (!langOk) {
            Log.w(TAG, "speak skipped: no usable Chinese TTS voice")
            onDone?.invoke(false)
            return
        }
        enqueueSpeak(engine, text, onDone)
    }

    @Synchronized
    private fun onInit(status: Int) {
        val engine = tts
        // On failure, tts is reset to null so a later speak retries with a new engine instead of
        // queueing forever.
        if (status != TextToSpeech.SUCCESS || engine == null) {
            Log.w(TAG, "TTS init failed: status=$status")
            while (pending.isNotEmpty()) {
                pending.removeFirst().second?.invoke(false)
            }
            ready = false
            tts = null
            return
        }
        ready = true
        val result = engine.setLanguage(Locale.CHINESE)
        // setLanguage returns 0 or higher when the language is usable. A result of -1 (missing
        // data) or -2 (not supported) leaves langOk false.
        langOk = result >= TextToSpeech.LANG_AVAILABLE
        if (!langOk) {
            Log.w(TAG, "setLanguage(zh) => $result — device has no usable Chinese voice")
        }
        // The notification usage routes speech as notification audio rather than media playback.
        engine.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build(),
        )
        // The listener is registered before draining the queue, so even the first queued utterance
        // reports completion.
        engine.setOnUtteranceProgressListener(progressListener)
        while (pending.isNotEmpty()) {
            val (text, onDone) = pending.removeFirst()
            if (langOk) {
                enqueueSpeak(engine, text, onDone)
            } else {
                onDone?.invoke(false)
            }
        }
    }

    private fun enqueueSpeak(
        engine: TextToSpeech,
        text: String,
        onDone: ((Boolean) -> Unit)?,
    ) {
        val id = "rem-${seq.incrementAndGet()}"
        if (onDone != null) {
            // The callback is stored before speak() is called, so a listener that fires
            // immediately still finds it.
            synchronized(this) { callbacks[id] = onDone }
        }
        val status = engine.speak(
            text,
            TextToSpeech.QUEUE_ADD,
            null,
            id,
        )
        if (status != TextToSpeech.SUCCESS) {
            Log.w(TAG, "speak() returned $status")
            val cb = synchronized(this) { callbacks.remove(id) }
            cb?.invoke(false)
        }
    }

    /** 打断当前与排队中的全部播报，未完成的回调一律回 false。 */
    @Synchronized
    fun stop() {
        tts?.stop()
        // Queued and in-flight callbacks are collected, then both structures are cleared before
        // invoking. A late onDone for a stopped utterance then finds nothing, and a callback that
        // calls speak again starts from empty state.
        val pendingCallbacks = pending.mapNotNull { it.second } + callbacks.values.toList()
        pending.clear()
        callbacks.clear()
        for (cb in pendingCallbacks) {
            cb.invoke(false)
        }
    }

    private val progressListener = object : UtteranceProgressListener() {
        // Start events carry no callback; only completion or error resolves an utterance.
        override fun onStart(utteranceId: String?) = Unit

        override fun onDone(utteranceId: String?) {
            finish(utteranceId, success = true)
        }

        @Deprecated("legacy override")
        override fun onError(utteranceId: String?) {
            finish(utteranceId, success = false)
        }

        override fun onError(utteranceId: String?, errorCode: Int) {
            finish(utteranceId, success = false)
        }
    }

    private fun finish(utteranceId: String?, success: Boolean) {
        // The callback runs outside the lock, so caller code never executes while holding the
        // monitor. A null, unknown or already-removed id does nothing.
        val cb = synchronized(this) {
            utteranceId?.let { callbacks.remove(it) }
        }
        cb?.invoke(success)
    }
}
