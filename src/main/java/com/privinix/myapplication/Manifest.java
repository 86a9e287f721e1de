/*
 * Holds the app's custom permission name as a constant string.
 */
package com.privinix.myapplication;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.privinix.myapplication.permission.JPUSH_MESSAGE";
    }
}
