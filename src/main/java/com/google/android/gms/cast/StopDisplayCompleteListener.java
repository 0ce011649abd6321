/*
 * Listens for the end of a task that stops a remote display and logs through the service whether
 * the task succeeded.
 */
package com.google.android.gms.cast;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class StopDisplayCompleteListener implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService service;

    StopDisplayCompleteListener(CastRemoteDisplayLocalService service) {
        this.service = service;
    }

    public final void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            this.service.log("remote display stopped");
        } else {
            this.service.log("Unable to stop the remote display, result unsuccessful");
        }
        // Runs on success and failure alike, so the service's display reference is always set to
        // null once the task ends.
        CastRemoteDisplayLocalService.setRemoteDisplay(this.service, null);
    }
}
