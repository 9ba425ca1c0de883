package io.fabric.sdk.android;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.obtarel.a12025677.permission.C2D_MESSAGE";
    }
}
