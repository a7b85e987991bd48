/*
 * Holds two app-defined permission names as string constants in the nested permission class.
 */
package ir.zalnetia.shahrvandi;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ir.zalnetia.shahrvandi.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="ir.zalnetia.shahrvandi.permission.MAPS_RECEIVE";
    }
}
