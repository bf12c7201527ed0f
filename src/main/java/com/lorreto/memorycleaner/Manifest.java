/*
 * Holds the force-stop packages permission name as a constant.
 */
package com.lorreto.memorycleaner;

public final class Manifest {
    public static final class permission {
        public static final String FORCE_STOP_PACKAGES="android.permission.FORCE_STOP_PACKAGES";
    }
}
