/*
 * ThreadFactory that hands each thread creation to Media3Plugin.watchNextThread and returns that
 * thread as given.
 */
package com.privavia.app.media3;

import java.util.concurrent.ThreadFactory;

public final class PluginThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable task) {
        return Media3Plugin.watchNextThread(task);
    }
}
