// Stand-in for androidx.core's ActivityRecreator (package-private there), whose non-public members
// the code reaches into: ActivityThread's performStopActivity and requestRelaunchActivity methods and
// the activity's thread and token fields, looked up by reflection (null where this Android lacks them),
// the main handler, and the lifecycle callbacks that watch a recreation.
package androidx.core.app;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import com.google.common.util.concurrent.TwoArgRunnable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public final class ActivityRecreator {
    public static final Method performStopActivity3ParamsMethod = stopMethod(IBinder.class, boolean.class, String.class);
    public static final Method performStopActivity2ParamsMethod = stopMethod(IBinder.class, boolean.class);
    /** The main thread's handler, where a recreation's steps are posted. */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Activity.mMainThread (the activity's ActivityThread) and Activity.mToken. */
    public static final Field mainThreadField = activityField("mMainThread");
    public static final Field tokenField = activityField("mToken");
    /** ActivityThread.requestRelaunchActivity, which relaunches an activity on API 26 and 27. */
    public static final Method requestRelaunchActivityMethod = Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27
            ? threadMethod("requestRelaunchActivity", IBinder.class, List.class, List.class, int.class, boolean.class,
                    Configuration.class, Configuration.class, boolean.class, boolean.class)
            : null;

    private ActivityRecreator() {}

    private static Method stopMethod(Class<?>... params) {
        return threadMethod("performStopActivity", params);
    }

    private static Field activityField(String name) {
        try {
            Field field = Activity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (Throwable t) {
            return null;
        }
    }

    private static Method threadMethod(String name, Class<?>... params) {
        try {
            Method method = Class.forName("android.app.ActivityThread").getDeclaredMethod(name, params);
            method.setAccessible(true);
            return method;
        } catch (Throwable t) {
            return null;
        }
    }

    /** Watches the lifecycle of the activity being recreated. */
    public static final class LifecycleCheckCallbacks implements Application.ActivityLifecycleCallbacks {
        /** The token of the activity being recreated, once its recreation has begun. */
        public Object currentlyRecreatingToken;
        Activity activity;
        private final int filter;
        private boolean started;
        private boolean destroyed;
        private boolean stopQueued;

        public LifecycleCheckCallbacks(Activity activity) {
            this.activity = activity;
            this.filter = activity.hashCode();
        }

        @Override public void onActivityCreated(Activity activity, Bundle state) {}
        @Override public void onActivityStarted(Activity activity) {
            if (this.activity == activity) started = true;
        }
        @Override public void onActivityResumed(Activity activity) {}
        /** Once the old instance is destroyed unstarted, its stop is queued before anything else. */
        @Override public void onActivityPaused(Activity activity) {
            if (destroyed && !stopQueued && !started && queueStop(activity)) {
                stopQueued = true;
                currentlyRecreatingToken = null;
            }
        }
        @Override public void onActivityStopped(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
        @Override public void onActivityDestroyed(Activity activity) {
            if (this.activity == activity) {
                this.activity = null;
                destroyed = true;
            }
        }

        private boolean queueStop(Activity activity) {
            try {
                Object token = tokenField.get(activity);
                if (token != currentlyRecreatingToken || activity.hashCode() != filter) return false;
                mainHandler.postAtFrontOfQueue(new TwoArgRunnable(mainThreadField.get(activity), token, 16));
                return true;
            } catch (Throwable t) {
                return false;
            }
        }
    }
}
