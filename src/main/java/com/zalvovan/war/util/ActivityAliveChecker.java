package com.zalvovan.war.util;

/**
 * Whether the game activity is in the foreground; push and download code read it from any thread
 * to choose between an in-game toast and a system notification.
 */
public class ActivityAliveChecker {
    public static final int INACTIVE = 0;
    public static final int ACTIVE = 1;

    /**
     * volatile, so a write from one thread is seen by readers on other threads without locking.
     */
    private static volatile int state = INACTIVE;

    public static int getState() {
        return state;
    }

    public static void resume() {
        state = ACTIVE;
    }

    public static void stop() {
        state = INACTIVE;
    }
}
