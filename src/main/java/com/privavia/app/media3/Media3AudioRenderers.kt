package com.privavia.app.media3

import android.content.Context
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.RenderersFactory

/** Renderers of the live player: an audio track the first decoder refuses falls back to the next. */
object Media3AudioRenderers {
    fun factory(context: Context): RenderersFactory =
        DefaultRenderersFactory(context).setEnableDecoderFallback(true)
}
