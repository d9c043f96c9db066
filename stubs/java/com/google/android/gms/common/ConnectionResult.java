/*
 * Stand-in for Google Play services' result codes (com.google.android.gms.common.ConnectionResult), an outside
 * library that no package registry serves here. Only the code the app compares against.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    /** Google Play services are present and usable. */
    public static final int SUCCESS = 0;
}
