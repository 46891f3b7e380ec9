/*
 * Feeds LoadingTimeTracker from activity lifecycle callbacks. Creating an activity whose local
 * class name contains UnityPlayerActivity, ignoring case, stamps the tracker's start time, and
 * each pause-to-resume gap is added to the tracker's total pause time. The pause timestamp is
 * static, so every instance shares it.
 */
package io.voodoo.tools;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class LifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private static long pauseTimestamp;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        String unityActivityClassName = "UnityPlayerActivity".toLowerCase();
        if (activity.getLocalClassName().toLowerCase().contains(unityActivityClassName)) {
            LoadingTimeTracker.activityStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        pauseTimestamp = System.currentTimeMillis();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Zero means no pause is pending, and resetting it after adding the gap stops a later
        // resume with no new pause from counting the same time twice.
        if(pauseTimestamp > 0) {
            LoadingTimeTracker.totalPauseTime += (System.currentTimeMillis() - pauseTimestamp);
            pauseTimestamp = 0;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

}
