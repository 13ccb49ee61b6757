/*
 * Plays 16 kHz mono 16-bit PCM through one streaming AudioTrack that is created when first needed.
 * write creates and starts the track, while setVoiceCommunication and stop tear it down. All three
 * are synchronized on the instance, so a teardown cannot interleave with a write.
 */
package com.evlenia.niannian.platform

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack

/**
 * AudioTrack 播放 16kHz mono PCM16。
 * stream 模式按需循环写；[setVoiceCommunication] 控制后续 track 的 usage——
 * 对话开=USAGE_VOICE_COMMUNICATION，关=USAGE_MEDIA。
 */
class AudioPlayback(
  private var attributes: AudioAttributes =
    AudioAttributes.Builder()
      .setUsage(AudioAttributes.USAGE_MEDIA)
      .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
      .build(),
) {
  /**
   * Null means there is no track; the next write builds one from the current attributes.
   */
  private var track: AudioTrack? = null

  /**
   * 设置后续播放路由：true=对话用(VOICE_COMMUNICATION)，
   * false=非对话用(MEDIA)。切模式后即时释放当前 track。
   */
  @Synchronized
  fun setVoiceCommunication(on: Boolean) {
    val newUsage =
      if (on) AudioAttributes.USAGE_VOICE_COMMUNICATION else AudioAttributes.USAGE_MEDIA
    attributes =
      AudioAttributes.Builder()
        .setUsage(newUsage)
        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
        .build()
    // 切路由即重建 track（同 stop）；下次 write 透明新建。
    track?.let {
      // Each teardown step is wrapped on its own, so a failing pause, flush or stop still reaches
      // release.
      runCatching { it.pause() }; runCatching { it.flush() }; runCatching { it.stop() }; it.release()
    }
    track = null
  }

  @Synchronized
  private fun ensureStarted() {
    if (track != null) return
    val rate = 16000
    val channel = AudioFormat.CHANNEL_OUT_MONO
    val enc = AudioFormat.ENCODING_PCM_16BIT
    val buf = AudioTrack.getMinBufferSize(rate, channel, enc)
      .coerceAtLeast(rate * 2) // ≥1s 的 16-bit 单声道缓冲
    track = AudioTrack(
      attributes,
      AudioFormat.Builder().setSampleRate(rate).setChannelMask(channel).setEncoding(enc).build(),
      buf, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE,
    ).also { it.play() }
  }

  /** 阻塞写入 PCM 帧。 */
  @Synchronized
  fun write(pcm: ShortArray) {
    ensureStarted()
    // In streaming mode this write blocks until the samples fit in the buffer. Because it holds
    // the lock, stop and setVoiceCommunication wait until it returns.
    track?.write(pcm, 0, pcm.size)
  }

  @Synchronized
  fun stop() {
    track?.let {
      runCatching { it.pause() }; runCatching { it.flush() }; runCatching { it.stop() }; it.release()
    }
    track = null
  }
}
