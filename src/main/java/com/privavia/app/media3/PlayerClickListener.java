/*
 * Click listener serving both player screens: it forwards the clicked view and a stored index to
 * the live zap card handler or to the VOD cast card handler.
 */
package com.privavia.app.media3;

import android.app.Activity;
import android.view.View;

public final class PlayerClickListener implements View.OnClickListener {
    public final int kind;
    public final int index;
    public final Activity activity;

    /**
     * The constructor used sets kind. An int-first call gives kind 1 and the VOD handler, and an
     * activity-first call gives kind 0 and the live handler. The stored Activity is cast back to
     * match.
     */
    public PlayerClickListener(int index, Media3VodPlayerActivity activity){
        this.kind = 1; this.activity = activity; this.index = index;
    }

    public PlayerClickListener(Media3LivePlayerActivity activity, int index){
        this.kind = 0; this.index = index; this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0 -> Media3LivePlayerActivity.onZapCardClick(index, (Media3LivePlayerActivity) activity, v);
            default -> Media3VodPlayerActivity.onCastCardClick((Media3VodPlayerActivity) activity, index, v);
        }
    }
}
