/*
 * Holds permission name strings as constants, so code can refer to them without repeating the
 * literal text.
 */
package com.example.diling_sollero;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.example.diling_sollero.permission.JPUSH_MESSAGE";
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }
}
