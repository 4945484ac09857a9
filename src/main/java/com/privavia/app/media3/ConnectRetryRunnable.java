/*
 * Runnable with two shapes set by its constructor: kind 0 calls sendXrayOpenFilmography over a
 * method channel, and kind 1 makes one upload attempt for a transport context. The fields are
 * typed Object so both shapes can share them, and run casts them back according to kind. In the
 * kind 1 path the given callback runs in a finally block, so it runs whether the attempt proceeds,
 * is rescheduled or fails.
 */
package com.privavia.app.media3;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.flutter.plugin.common.MethodChannel;

import java.util.Objects;

import t4.i_2;


public final class ConnectRetryRunnable implements Runnable {
    public final int kind;
    public final Object channel;
    public final int retryCount;
    public final Object profile;
    public final Object callback;

    /**
     * In this shape profile and callback hold Strings, not a Runnable, and run passes them on as
     * the last two arguments of sendXrayOpenFilmography.
     */
    public ConnectRetryRunnable(MethodChannel channel, int retryCount, String profile, String callback){
        this.kind = 0; this.channel = channel; this.retryCount = retryCount; this.profile = profile; this.callback = callback;
    }

    public ConnectRetryRunnable(i_2 uploader, n4.j_2 transportContext, int retryCount, Runnable callback) {
        this.kind = 1; this.channel = uploader; this.profile = transportContext; this.retryCount = retryCount; this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> Media3ResultChannel.sendXrayOpenFilmography((MethodChannel) this.channel, this.retryCount, (String) this.profile, (String) this.callback);
            default -> {
                n4.j_2 transportContext = (n4.j_2) this.profile;
                int retryCount = this.retryCount;
                Runnable callback = (Runnable) this.callback;
                i_2 uploader = (i_2) this.channel;
                v4.c_2 guard = uploader.f;
                // Clean up under the guard, then proceed when online or reschedule under the guard
                try {
                    u4.d_2 store = uploader.c;
                    // A null store throws NullPointerException here, before anything is handed to
                    // the guard.
                    Objects.requireNonNull(store);
                    guard.r(new t4.f_2(store, 0));
                    ConnectivityManager connectivityManager = (ConnectivityManager) uploader.a.getSystemService("connectivity");
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    // A null result from getActiveNetworkInfo is treated like a disconnected
                    // network, so it takes the rescheduling branch with the same retry count and
                    // transport context.
                    if (networkInfo != null && networkInfo.isConnected()) {
                        uploader.a(transportContext, retryCount);
                    } else {
                        guard.r(new androidx.media3.common.e_2(uploader, retryCount, 2, transportContext));
                    }
                } catch (v4.a_2 e) {
                    // On this failure the attempt goes to uploader.d with the retry count raised by
                    // one, so 2 becomes 3.
                    uploader.d.a(transportContext, retryCount + 1, false);
                } finally {
                    callback.run();
                }
            }
        }
    }
}
