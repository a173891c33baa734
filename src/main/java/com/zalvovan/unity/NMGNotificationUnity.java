/*
 * Logs the service code and returns Notification's count of new notifications for that code
 * unchanged.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.Notification;

public class NMGNotificationUnity
{
    public static final String VERSION = "1.0.0.4100";

    private static final String TAG = NMGNotificationUnity.class.getSimpleName();

    public static int nmg_notification_getNewNotificationCount(String serviceCode)
    {
        Log.i(TAG, "nmg_notification_getNewNotificationCount (serviceCode: " + serviceCode  + ")");

        return Notification.getNewNotificationCount(serviceCode);
    }
}
