/*
 * Exposes the package's C2D_MESSAGE permission name as a compile-time string constant.
 */
package net.priralia.masspuzzle;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE="net.priralia.masspuzzle.permission.C2D_MESSAGE";
    }
}
