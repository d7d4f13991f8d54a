package com.ellavel.dnb;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Constant for the custom location permission name, so code can refer to it without retyping
     * the string.
     */
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }
}
