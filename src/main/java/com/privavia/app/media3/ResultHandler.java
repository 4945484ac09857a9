package com.privavia.app.media3;

import android.app.Activity;

import java.util.List;
import java.util.Map;
import kotlin.jvm.functions.Function1;

/**
 * For kind 0, argument must be a ChannelEntry and result a List. For any other kind, argument must be
 * a String and result a Map. A wrong pairing throws ClassCastException.
 */
public final class ResultHandler implements Function1<Object, Object> {
    public final int kind;
    public final Activity activity;
    public final Object argument;

    public ResultHandler(int kind, Activity activity, Object argument){
        this.kind = kind; this.activity = activity; this.argument = argument;
    }

    @Override
    public final Object invoke(Object result) {
        return switch (kind) {
            case 0 -> Media3LivePlayerActivity.onPastPrograms(
                    (Media3LivePlayerActivity) activity, (Media3LivePlayerActivity.ChannelEntry) argument, (List) result);
            default -> Media3VodPlayerActivity.onCachedSubtitles(
                    (Media3VodPlayerActivity) activity, (String) argument, (Map) result);
        };
    }
}
