package io.voodoo.tools;

/**
 * Load timing read by the host: LifecycleHandler sets the start of its player activity and adds
 * up the time spent paused, in milliseconds.
 */
public class LoadingTimeTracker {
    public static long activityStartTime;
    /**
     * Elapsed time since activityStartTime minus this sum gives the unpaused time.
     */
    public static long totalPauseTime;
}
