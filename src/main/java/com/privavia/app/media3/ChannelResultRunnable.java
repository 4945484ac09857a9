/*
 * Runnable that sends one result over a stored channel when run: kind 0 reports an episode
 * selection and any other kind a watched live channel, each carrying the stored request id.
 */
package com.privavia.app.media3;

import io.flutter.plugin.common.MethodChannel;

public final class ChannelResultRunnable implements Runnable {
    public final int kind;
    public final MethodChannel channel;
    public final int requestId;

    public ChannelResultRunnable(MethodChannel channel, int requestId, int kind){
        this.kind = kind; this.channel = channel; this.requestId = requestId;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> Media3ResultChannel.sendEpisodeSelected(channel, requestId);
            default -> Media3ResultChannel.sendLiveChannelWatched(channel, requestId);
        }
    }
}
