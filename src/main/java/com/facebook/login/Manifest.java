/*
 * Holds the app's C2D_MESSAGE permission name as a constant here.
 */
package com.facebook.login;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.quadeno.mlbbvn.permission.C2D_MESSAGE";
    }
}
