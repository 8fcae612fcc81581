/*
 * Holds the package's custom C2D_MESSAGE permission name as a constant.
 */
package com.zentaza.doctalk.app.doctor;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zentaza.doctalk.app.doctor.permission.C2D_MESSAGE";
    }
}
