/*
 * Records 16 kHz mono 16-bit audio on its own thread and passes each chunk it reads to a callback
 * until stop clears the running flag. The recorder and any echo canceller or noise suppressor are
 * created inside that thread and released when its loop ends.
 */
package com.evlenia.niannian.platform

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.NoiseSuppressor

import java.util.concurrent.atomic.AtomicBoolean

/** 麦克风采集：VOICE_COMMUNICATION + 16kHz mono PCM16，可用时启用 AEC/NS。 */
class AudioCapture {
  private var aec: AcousticEchoCanceler? = null
  private var ns: NoiseSuppressor? = null
  private var thread: Thread? = null
  private val running = AtomicBoolean(false)

  @SuppressLint("MissingPermission")
  fun start(onPcm: (ShortArray) -> Unit) {
    // The compare-and-set turns a second start while running into a no-op, so at most one capture
    // thread exists.
    if (!running.compareAndSet(false, true)) return
    thread = Thread {
      val rate = 16000
      val channel = AudioFormat.CHANNEL_IN_MONO
      val enc = AudioFormat.ENCODING_PCM_16BIT
      // The buffer is at least 6400 bytes, which holds 3200 samples, or 200 ms at this rate.
      val buf = AudioRecord.getMinBufferSize(rate, channel, enc).coerceAtLeast(6400)
      val rec = AudioRecord(
        MediaRecorder.AudioSource.VOICE_COMMUNICATION, rate, channel, enc, buf
      )
      // 硬件 AEC/NS：创建失败(返回 null)不致命。
      if (AcousticEchoCanceler.isAvailable()) {
        aec = AcousticEchoCanceler.create(rec.audioSessionId)
        aec?.setEnabled(true)
      }
      if (NoiseSuppressor.isAvailable()) {
        ns = NoiseSuppressor.create(rec.audioSessionId)
        ns?.setEnabled(true)
      }
      try {
        rec.startRecording()
        // 100 * 16000 / 1000 gives 1600 samples per read. Each callback receives a copy trimmed to
        // n, so this array can be reused for the next read.
        val frame = ShortArray(100 * rate / 1000) // 100ms
        while (running.get()) {
          val n = rec.read(frame, 0, frame.size)
          if (n > 0) onPcm(frame.copyOf(n))
        }
      } catch (_: Exception) {
        running.set(false)
      } finally {
        runCatching { rec.stop() }
        rec.release(); aec?.release(); aec = null; ns?.release(); ns = null
      }
    }.apply { name = "audio-capture"; start() }
  }

  /**
   * Waits up to 500 ms for the thread to release the recorder, then drops the reference.
   */
  fun stop() { running.set(false); thread?.join(500); thread = null }
}
