/*
 * Holds the permission name string this package declares for cloud-to-device messages.
 */
package com.quadeno.mlbbvn;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.quadeno.mlbbvn.permission.C2D_MESSAGE";
    }
}
