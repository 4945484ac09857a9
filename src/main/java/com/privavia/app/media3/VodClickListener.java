/*
 * Click listener for the VOD player screen that routes a click to one of seventeen activity
 * handlers, passing the clicked view and the activity. The handler is chosen by a kind fixed at
 * construction. Kinds 0 to 15 each have their own handler, covering quality, up-next, skip, sleep,
 * episodes, tracks, X-ray and error panel buttons. Any other value, negatives included, goes to
 * onOverlayClick.
 */
package com.privavia.app.media3;

import android.view.View;

public final class VodClickListener implements View.OnClickListener {
    public final int kind;
    public final Media3VodPlayerActivity activity;

    /**
     * Kind comes first here, before the activity. A new button needs its own case above default,
     * or its clicks fall through to the overlay handler.
     */
    public VodClickListener(int kind, Media3VodPlayerActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0 -> Media3VodPlayerActivity.onQualityClick(view, activity);
            case 1 -> Media3VodPlayerActivity.onUpNextCancelClick(view, activity);
            case 2 -> Media3VodPlayerActivity.onUpNextClick(view, activity);
            case 3 -> Media3VodPlayerActivity.onSkipClick(view, activity);
            case 4 -> Media3VodPlayerActivity.onControlClick(view, activity);
            case 5 -> Media3VodPlayerActivity.onErrorCloseClick(view, activity);
            case 6 -> Media3VodPlayerActivity.onBackClick(view, activity);
            case 7 -> Media3VodPlayerActivity.onErrorRetryClick(view, activity);
            case 8 -> Media3VodPlayerActivity.onSleepClick(view, activity);
            case 9 -> Media3VodPlayerActivity.onErrorQualityClick(view, activity);
            case 10 -> Media3VodPlayerActivity.onEpisodesClick(view, activity);
            case 11 -> Media3VodPlayerActivity.onTracksClick(view, activity);
            case 12 -> Media3VodPlayerActivity.onXrayClick(view, activity);
            case 13 -> Media3VodPlayerActivity.onErrorNextClick(view, activity);
            case 14 -> Media3VodPlayerActivity.onErrorRestartClick(view, activity);
            case 15 -> Media3VodPlayerActivity.onErrorEpisodesClick(view, activity);
            default -> Media3VodPlayerActivity.onOverlayClick(view, activity);
        }

    }
}
