/*
 * Stand-in for the platform SDK's notification box (see Result): there is no server here, so no
 * service has new notifications.
 */
package com.zalvovan;

public final class Notification {
    private Notification() {
    }

    public static int getNewNotificationCount(String serviceCode) {
        return 0;
    }
}
