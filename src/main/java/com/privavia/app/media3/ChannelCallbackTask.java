/*
 * Runnable that, when run, forwards a stored channel, request id and callback to one of two
 * Media3ResultChannel posting methods chosen by kind. Kind 0 posts the actor titles request, and
 * any other value posts the past EPG request.
 */
package com.privavia.app.media3;

import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.functions.Function1;

public final class ChannelCallbackTask implements Runnable {
    public final int kind;
    public final MethodChannel channel;
    public final int requestId;
    public final Function1<Object, Object> callback;

    /**
     * Kind is the last argument here, while requestId follows the channel, so swapping the two
     * ints still compiles but posts the wrong request.
     */
    public ChannelCallbackTask(MethodChannel channel, int requestId, Function1<Object, Object> callback, int kind){
        this.kind = kind; this.channel = channel; this.requestId = requestId; this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> Media3ResultChannel.postActorTitlesRequest(channel, requestId, callback);
            default -> Media3ResultChannel.postPastEpgRequest(channel, requestId, callback);
        }
    }
}
