package com.privavia.app.media3;

import android.view.View;

/**
 * One listener class serves many controls of a VOD activity. The kind chosen at construction fixes
 * which handler every click reaches.
 */
public final class VodClickListener implements View.OnClickListener {
    public final int kind;
    public final Media3VodPlayerActivity activity;

    public VodClickListener(int kind, Media3VodPlayerActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View p0) {
        // Each handler gets the clicked view first and then the activity. Kinds 0 to 15 map one to
        // one, and any other value, negatives included, goes to onOverlayClick. Renumbering cases
        // changes what existing listeners do.
        switch (kind) {
            case 0 -> Media3VodPlayerActivity.setupQualityPill$lambda$46(p0, activity);
            case 1 -> Media3VodPlayerActivity.setupUpNextCountdown$lambda$17(p0, activity);
            case 2 -> Media3VodPlayerActivity.setupUpNextPanel$lambda$19(p0, activity);
            case 3 -> Media3VodPlayerActivity.setupSkipIntroSegments$lambda$14(p0, activity);
            case 4 -> Media3VodPlayerActivity.onControlClick(p0, activity);
            case 5 -> Media3VodPlayerActivity.bindErrorOverlay$lambda$37(p0, activity);
            case 6 -> Media3VodPlayerActivity.setupCustomChrome$lambda$5(p0, activity);
            case 7 -> Media3VodPlayerActivity.setupErrorOverlay$lambda$37(p0, activity);
            case 8 -> Media3VodPlayerActivity.setupCustomChrome$lambda$10(p0, activity);
            case 9 -> Media3VodPlayerActivity.bindErrorOverlay$lambda$38(p0, activity);
            case 10 -> Media3VodPlayerActivity.setupCustomChrome$lambda$8(p0, activity);
            case 11 -> Media3VodPlayerActivity.setupCustomChrome$lambda$7(p0, activity);
            case 12 -> Media3VodPlayerActivity.setupCustomChrome$lambda$9(p0, activity);
            case 13 -> Media3VodPlayerActivity.bindErrorOverlay$lambda$39(p0, activity);
            case 14 -> Media3VodPlayerActivity.bindErrorOverlay$lambda$40(p0, activity);
            case 15 -> Media3VodPlayerActivity.bindErrorOverlay$lambda$41(p0, activity);
            default -> Media3VodPlayerActivity.onOverlayClick(p0, activity);
        }

    }
}
