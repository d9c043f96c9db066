/*
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
package com.qualcomm.qlearn;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.qualcomm.qlearn.permission.C2D_MESSAGE";
    }
}
