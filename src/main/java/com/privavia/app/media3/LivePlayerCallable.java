/*
 * Function0 that runs one live player action for a stored activity, chosen by kind, and returns
 * that action's result. Several kinds share a target: 0 and 8 open the guide, 1 and 5 open the
 * channel list, and 2 and 4 reload the channel. Changing one of these methods therefore changes
 * every kind that routes to it.
 */
package com.privavia.app.media3;

import kotlin.jvm.functions.Function0;

public final class LivePlayerCallable implements Function0<Object> {
    public final int kind;
    public final Media3LivePlayerActivity activity;

    /**
     * Kind is fixed at construction, so the same instance repeats the same action each time invoke
     * is called.
     */
    public LivePlayerCallable(Media3LivePlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Any kind outside 0 to 11, negatives included, falls through to the channel reload,
        // so a new action needs its own case placed before default.
        switch (kind) {
            case 0:
                return Media3LivePlayerActivity.openGuide(activity);
            case 1:
                return Media3LivePlayerActivity.openChannelList(activity);
            case 2:
                return Media3LivePlayerActivity.reloadChannel(activity);
            case 3:
                return Media3LivePlayerActivity.openAudioMenu(activity);
            case 4:
                return Media3LivePlayerActivity.reloadChannel(activity);
            case 5:
                return Media3LivePlayerActivity.openChannelList(activity);
            case 6:
                return Media3LivePlayerActivity.openSubtitleMenu(activity);
            case 7:
                return Media3LivePlayerActivity.openQualityMenu(activity);
            case 8:
                return Media3LivePlayerActivity.openGuide(activity);
            case 9:
                return Media3LivePlayerActivity.openFavorites(activity);
            // 10 is the only kind that closes overlays rather than opening or reloading something.
            case 10:
                return Media3LivePlayerActivity.closeOverlays(activity);
            case 11:
                return Media3LivePlayerActivity.openViewMenu(activity);
            default:
                return Media3LivePlayerActivity.reloadChannel(activity);
        }
    }
}
