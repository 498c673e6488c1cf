/*
 * Plays short synthesized chimes chosen by price. At construction each tier's note list is mixed
 * into 16-bit mono PCM and written into its own static AudioTrack. play maps a price to a tier and
 * restarts that track, and release frees all tracks.
 */
package net.torretia.mtgportal.scanner

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import kotlin.math.PI
import kotlin.math.exp
import kotlin.math.sin

/**
 * Synthesized feedback sounds — no assets, no codecs: each tier's notes are rendered to PCM at
 * construction and played through a static AudioTrack (reloadStaticData rewinds, play re-fires).
 * The chime scales with the capture's price: higher tiers get more and longer notes.
 */
class ScanSounds {

  /**
   * A tier whose track failed to build stays silent; stop plus reloadStaticData rewinds, so a
   * quick repeat restarts from the start, and playback errors are swallowed.
   */
  fun play(price: Double?) {
    val track = tracks.getOrNull(tier(price)) ?: return
    runCatching {
      track.stop()
      track.reloadStaticData()
      track.play()
    }
  }

  fun release() = tracks.forEach { it?.release() }

  private data class Note(val hz: Double, val at: Int, val ms: Int)

  /**
   * Each tier is built on its own, so one failed track becomes null without losing the others.
   */
  private val tracks: List<AudioTrack?> = TIERS.map { notes ->
    runCatching { track(render(notes)) }.getOrNull()
  }

  /**
   * Static mode needs the whole clip written up front; bytes are samples times two for 16-bit
   * mono.
   */
  private fun track(pcm: ShortArray): AudioTrack =
    AudioTrack.Builder()
      .setAudioAttributes(
        AudioAttributes.Builder()
          .setUsage(AudioAttributes.USAGE_GAME)
          .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
          .build(),
      )
      .setAudioFormat(
        AudioFormat.Builder()
          .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
          .setSampleRate(RATE)
          .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
          .build(),
      )
      .setTransferMode(AudioTrack.MODE_STATIC)
      .setBufferSizeInBytes(pcm.size * 2)
      .build()
      .also { it.write(pcm, 0, pcm.size) }

  companion object {
    private const val RATE = 44100
    private const val C6 = 1046.5
    private const val E6 = 1318.5
    private const val G6 = 1568.0
    private const val C7 = 2093.0

    val THRESHOLDS = listOf(1.0, 5.0, 20.0)

    /** Price ladder: every step UP must sound more rewarding. */
    private val TIERS = listOf(
      listOf(Note(C6, 0, 70)),
      listOf(Note(C6, 0, 80), Note(G6, 80, 140)),
      listOf(Note(C6, 0, 80), Note(E6, 80, 80), Note(G6, 160, 200)),
      listOf(
        Note(C6, 0, 70), Note(E6, 70, 70),
        Note(G6, 140, 70), Note(C7, 210, 420),
      ),
    )

    /** null or below 1 → 0, 1+ → 1, 5+ → 2, 20+ → 3. */
    fun tier(price: Double?): Int {
      if (price == null) return 0
      // Thresholds rise in order, so the count equals the tier: 7.5 meets 1.0 and 5.0, giving 2.
      return THRESHOLDS.count { price >= it }
    }

    private fun render(notes: List<Note>): ShortArray {
      // Sample count comes from the latest note end, e.g. 210+420 = 630 ms gives 27783 samples.
      val total = notes.maxOf { it.at + it.ms } * RATE / 1000
      val mix = DoubleArray(total)
      for (n in notes) {
        val start = n.at * RATE / 1000
        // Clamped so a note cannot run past the buffer.
        val len = minOf(n.ms * RATE / 1000, total - start)
        for (i in 0 until len) {
          val t = i / RATE.toDouble()
          // Linear 4 ms attack, then decay to about e^-5 over the note's length, plus a second
          // harmonic at 0.3.
          val env = minOf(1.0, t / 0.004) * exp(-t * 5.0 / (n.ms / 1000.0)) // kurzes Bling-Decay
          mix[start + i] += env * (sin(2 * PI * n.hz * t) + 0.3 * sin(2 * PI * 2 * n.hz * t))
        }
      }
      // Overlapping notes can exceed 1, so the mix is clipped at ±1.3 and scaled to 70% of full
      // scale.
      return ShortArray(total) { i -> (mix[i].coerceIn(-1.3, 1.3) / 1.3 * 0.7 * Short.MAX_VALUE).toInt().toShort() }
    }
  }
}
