// Stand-in for Google Play services' CastRemoteDisplayLocalService (com.google.android.gms.cast), which no
// registry here serves: only the members that NotificationSettingsRunnable and StopDisplayCompleteListener call.
package com.google.android.gms.cast;

import android.util.Log;

/**
 * Neither abstract nor a Service here, unlike the Play services class.
 */
public class CastRemoteDisplayLocalService {

    private static final String TAG = "CastRemoteDisplay";

    private NotificationSettings notificationSettings;
    private Object remoteDisplay;

    public static class NotificationSettings {
    }

    // Logs a message of the service.
    void log(String message) {
        Log.d(TAG, message);
    }

    // Applies the notification settings to the service.
    static void applyNotificationSettings(CastRemoteDisplayLocalService service, NotificationSettings settings) {
        service.notificationSettings = settings;
    }

    // Sets (null: clears) the service's remote display.
    static void setRemoteDisplay(CastRemoteDisplayLocalService service, Object remoteDisplay) {
        service.remoteDisplay = remoteDisplay;
    }
}
