/*
 * Exposes the app's package-qualified C2D_MESSAGE permission name as a constant.
 */
package tv.filma24.jbu;

public final class Manifest {
    public static final class permission {
        @SuppressWarnings("unused")
        public static final String C2D_MESSAGE = "tv.filma24.jbu.permission.C2D_MESSAGE";
    }
}
