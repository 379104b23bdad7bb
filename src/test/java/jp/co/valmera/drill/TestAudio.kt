package jp.co.valmera.drill

import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

/**
 * Test help for sound: registers an AAC decoder with Robolectric, so that ExoPlayer plays the
 * app's .m4a assets to their end, and runs the main looper until a condition holds.
 */
object TestAudio {
    private const val DECODER = "test.aac.decoder"

    fun registerDecoder() {
        val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC) }
        val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(format)
            .setProfileLevels(arrayOf<MediaCodecInfo.CodecProfileLevel>())
            .build()
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName(DECODER).setCapabilities(capabilities).build()
        )
        ShadowMediaCodec.addDecoder(DECODER, ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024) { input, output ->
            output.put(input)
        })
    }

    /** Runs the main looper in steps of 50 ms of clock time until [done] holds (30 s at most). */
    fun runUntil(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        return done()
    }
}
