package com.privavia.app.media3;

import android.app.Activity;

import java.util.List;
import java.util.Map;
import kotlin.jvm.functions.Function1;

/**
 * For kind 0, argument must be a ChannelEntry and p1 a List. For any other kind, argument must be
 * a String and p1 a Map. A wrong pairing throws ClassCastException.
 */
public final class ResultHandler implements Function1<Object, Object> {
    public final int kind;
    public final Activity activity;
    public final Object argument;

    public ResultHandler(int kind, Activity activity, Object argument){
        this.kind = kind; this.activity = activity; this.argument = argument;
    }

    @Override
    public final Object invoke(Object p1) {
        return switch (kind) {
            case 0 -> Media3LivePlayerActivity.fetchAndShowReplays$lambda$3(
                    (Media3LivePlayerActivity) activity, (Media3LivePlayerActivity.ChannelEntry) argument, (List) p1);
            default -> Media3VodPlayerActivity.onCreate$lambda$36(
                    (Media3VodPlayerActivity) activity, (String) argument, (Map) p1);
        };
    }
}
