/*
 * Function0 that runs a deferred quality or text track choice and returns its result. Kind 0 calls
 * selectQualityVariant on a live activity with a channel entry, two Strings and an index. Any
 * other kind calls selectTextTrack on a VOD activity with a Format, a player and a track group.
 */
package com.privavia.app.media3;

import android.app.Activity;

import androidx.media3.common.Format;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import kotlin.jvm.functions.Function0;

public final class PlayerTaskSupplier implements Function0<Object> {
    public final int kind;
    public final Activity activity;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int index;

    /**
     * The three Object slots must match the kind passed in, because invoke casts them without
     * checks. A mismatch throws ClassCastException when invoke runs, not at construction.
     */
    public PlayerTaskSupplier(Activity activity, Object first, Object second, Object third, int index, int kind){
        this.kind = kind; this.activity = activity; this.first = first; this.second = second; this.third = third; this.index = index;
    }

    @Override
    public final Object invoke() {
        return switch (kind) {
            case 0 -> Media3LivePlayerActivity.selectQualityVariant(
                    (Media3LivePlayerActivity) activity, (Media3LivePlayerActivity.ChannelEntry) first, (String) second, (String) third, index);
            default -> Media3VodPlayerActivity.selectTextTrack(
                    (Media3VodPlayerActivity) activity, (Format) first, (ExoPlayer) second, (Tracks.Group) third, index);
        };
    }
}
