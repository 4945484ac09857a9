// The device's audio output: Robolectric's AudioTrack plays whatever is written at once; this one
// plays it at the pace of Robolectric's clock, so playback moves on as the host's time passes.
package example

import android.media.AudioTrack
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioTrack

@Implements(AudioTrack::class)
class ClockedAudioTrack : ShadowAudioTrack() {
    @RealObject private lateinit var track: AudioTrack
    private var playedMs = 0L
    private var startedAt = -1L

    @Implementation
    override fun play() {
        super.play()
        if (startedAt < 0) startedAt = SystemClock.elapsedRealtime()
    }

    @Implementation
    fun pause() {
        if (startedAt >= 0) playedMs += SystemClock.elapsedRealtime() - startedAt
        startedAt = -1
        Shadow.directlyOn<Any, AudioTrack>(track, AudioTrack::class.java, "pause")
    }

    @Implementation
    override fun flush() {
        super.flush()
        playedMs = 0
        if (startedAt >= 0) startedAt = SystemClock.elapsedRealtime()
    }

    @Implementation
    override fun getPlaybackHeadPosition(): Int {
        val ms = playedMs + if (startedAt >= 0) SystemClock.elapsedRealtime() - startedAt else 0
        return minOf(super.getPlaybackHeadPosition().toLong(), ms * track.sampleRate / 1000).toInt()
    }
}
