/*
 * Groups two custom permission name strings as constants under Manifest.permission.
 */
package ir.zalnetia.shahrvandi_qazvin;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ir.zalnetia.shahrvandi_qazvin.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="ir.zalnetia.shahrvandi_qazvin.permission.MAPS_RECEIVE";
    }
}
