package com.meldavel.android.qotd;

public final class Manifest {
    /**
     * The name is fully qualified under the app package.
     */
    public static final class permission {
        /**
         * Permission for cloud to device messaging.
         */
        public static final String C2D_MESSAGE="com.meldavel.android.qotd.gcm.permission.C2D_MESSAGE";
    }
}
