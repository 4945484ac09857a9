package com.privavia.app.media3;

import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.functions.Function1;

public final class ChannelCallbackRunnable implements Runnable {
    public final int kind;
    public final MethodChannel channel;
    public final Function1<Object, Object> callback;

    public ChannelCallbackRunnable(MethodChannel channel, int kind, Function1<Object, Object> callback){
        this.kind = kind; this.channel = channel; this.callback = callback;
    }

    @Override
    public final void run() {
        // Kind 0 posts the cached subtitles request and any other kind the fresh VOD URL request;
        // both get the callback as given.
        switch (kind) {
            case 0 -> Media3ResultChannel.postCachedSubtitlesRequest(channel, callback);
            default -> Media3ResultChannel.postFreshVodUrlRequest(channel, callback);
        }
    }
}
