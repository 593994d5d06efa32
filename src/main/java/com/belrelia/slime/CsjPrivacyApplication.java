/*
 * Tracks which activities are currently resumed and exposes one foreground flag that the ad
 * privacy controller reads on each check. Lifecycle callbacks registered in onCreate keep the set
 * and the flag in step; until they are registered, isForeground returns false.
 */
package com.belrelia.slime;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * 记录当前是否有处于前台（已 resume）的 Activity，
 * 供广告 SDK 隐私控制器判断是否放行采集。
 */
public final class CsjPrivacyApplication extends Application {
    private static volatile boolean foreground;
    /**
     * Identity-based, so activities are matched by reference rather than by equals; guarded by the
     * class lock in resumed and paused.
     */
    private static final Set<Activity> RESUMED =
            Collections.newSetFromMap(new IdentityHashMap<>());

    public static boolean isForeground() {
        return foreground;
    }

    private static synchronized void resumed(Activity activity) {
        RESUMED.add(activity);
        foreground = true;
    }

    private static synchronized void paused(Activity activity) {
        RESUMED.remove(activity);
        // Removing an absent activity is a no-op, so the repeated calls from pre-pause, pause,
        // stop and destroy are harmless. With two resumed activities, pausing one leaves the flag
        // true.
        foreground = !RESUMED.isEmpty();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) { resumed(activity); }
            @Override public void onActivityPrePaused(Activity activity) { paused(activity); }
            @Override public void onActivityPaused(Activity activity) { paused(activity); }
            @Override public void onActivityStopped(Activity activity) { paused(activity); }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) { paused(activity); }
        });
    }
}
