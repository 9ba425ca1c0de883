/*
 * Exposes the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.crashlytics.android;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.obtarel.a12025677.permission.C2D_MESSAGE";
    }
}
