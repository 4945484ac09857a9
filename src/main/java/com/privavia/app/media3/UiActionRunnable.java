/*
 * Runnable that performs one of six deferred actions, chosen by kind, on two stored Objects cast
 * back on run. The actions are live player setup or strip closing, WatchNextPublisher removals,
 * and VOD X-ray panel work.
 */
package com.privavia.app.media3;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Set;

public final class UiActionRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * This constructor fixes kind 1 and stores the activity in first and the layout in second, the
     * order in which case 1 casts them back.
     */
    public UiActionRunnable(LinearLayout layout, Media3LivePlayerActivity activity){
        this.kind = 1; this.second = layout; this.first = activity;
    }

    /**
     * Slot order differs by kind. Cases 0 and 1 expect the live activity first, cases 2 and 3
     * expect a Context first, and 4 and above expect a view or layout first with the VOD activity
     * second.
     */
    public UiActionRunnable(Object first, Object second, int kind){
        this.kind = kind; this.first = first; this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> Media3LivePlayerActivity.buildPlayerAndLoad((Media3LivePlayerActivity) first, (TuningProfile) second);
            case 1 -> Media3LivePlayerActivity.closeStripIfUnfocused((LinearLayout) second, (Media3LivePlayerActivity) first);
            // The Set cast is unchecked, so the element type is not verified here.
            case 2 -> WatchNextPublisher.INSTANCE.removeAllExcept((Context) first, (Set<String>) second);
            case 3 -> WatchNextPublisher.INSTANCE.remove((Context) first, (String) second);
            case 4 -> Media3VodPlayerActivity.focusXrayPanel((View) first, (Media3VodPlayerActivity) second);
            default -> Media3VodPlayerActivity.fillXrayCastRow((LinearLayout) first, (Media3VodPlayerActivity) second);
        }
    }
}
