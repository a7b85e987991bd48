/*
 * Stand-in for the map screen: Google's map renderer is not available, so R.id.map is a plain
 * placeholder and the point taken is the device's own location, read with GPSTracker.
 */
package ir.zalnetia.shahrvandi.Activity;

/**
 * MapFragmentActivity for MessageUserActivity: the point is stored the same way, and a new
 * MessageUserActivity restores the draft.
 */
public class MapFragmentUserActivity extends MapFragmentActivity {

    public MapFragmentUserActivity() {
        // The superclass field initializer has already set MessageActivity; this assignment
        // overrides it before onCreate runs, and all storage steps are inherited.
        form = MessageUserActivity.class;
    }
}
