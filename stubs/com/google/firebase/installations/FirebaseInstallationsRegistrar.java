/*
 * Stand-in for com.google.firebase.installations.FirebaseInstallationsRegistrar (Firebase
 * installations need Google's servers, which cannot be reached here). createInstallationId(container) is the factory
 * of the installations component in the app's component container; the stand-in's component is
 * this app installation's id, drawn at random once per process.
 */
package com.google.firebase.installations;

import java.util.UUID;

public final class FirebaseInstallationsRegistrar {
    private static String installationId;

    private FirebaseInstallationsRegistrar() {
    }

    /** The container is not read: the stand-in needs nothing from it. */
    public static synchronized Object createInstallationId(Object container) {
        if (installationId == null) {
            installationId = UUID.randomUUID().toString();
        }
        return installationId;
    }
}
