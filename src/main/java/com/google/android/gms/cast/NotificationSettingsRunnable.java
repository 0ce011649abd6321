/*
 * Holds a service and a notification settings object and, when run, hands both to the service's
 * static applyNotificationSettings, so the call can be queued and made later.
 */
package com.google.android.gms.cast;

final class NotificationSettingsRunnable implements Runnable {
    private CastRemoteDisplayLocalService service;
    private CastRemoteDisplayLocalService.NotificationSettings settings;

    NotificationSettingsRunnable(CastRemoteDisplayLocalService service, CastRemoteDisplayLocalService.NotificationSettings settings) {
        this.service = service;
        this.settings = settings;
    }

    public final void run() {
        CastRemoteDisplayLocalService.applyNotificationSettings(this.service, this.settings);
    }
}
