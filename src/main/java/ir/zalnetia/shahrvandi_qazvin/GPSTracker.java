/*
 * The constructor calls getLocation once. That call fills canGetLocation, location, latitude and
 * longitude from the last fix of an enabled provider, trying GPS first. The getters then return
 * these stored values until getLocation is called again. No updates are requested, so the values
 * never change by themselves. When no fix exists, latitude and longitude stay 0.0 even though
 * canGetLocation can be true, so a caller has to check the returned location, not only the flag.
 */
package ir.zalnetia.shahrvandi_qazvin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * The device's last known position, from GPS or else the network. Safe to use off the main
 * thread: it only reads the last known location, and the settings dialog is posted to the main
 * thread.
 */
public class GPSTracker {

    private final Context mContext;
    boolean canGetLocation = false;
    Location location;
    double latitude;
    double longitude;

    public GPSTracker(Context context) {
        this.mContext = context;
        getLocation();
    }

    /**
     * Once canGetLocation is set, it is never cleared. If a later call finds both providers off,
     * it returns the location stored by an earlier call.
     */
    public Location getLocation() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isGPSEnabled || isNetworkEnabled) {
            canGetLocation = true;
            if (isGPSEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            // The network fix is used only when GPS gave none. Because location persists between
            // calls, a repeat call with GPS off keeps a fix stored earlier and skips the network
            // lookup.
            if (location == null && isNetworkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }
        return location;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    /**
     * Offers the location settings.
     */
    public void showSettingsAlert() {
        // Posting to the main looper lets a background thread call this. The dialog is built on
        // mContext, and an AlertDialog needs a window token, so mContext should be an Activity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                alertDialog.setTitle("GPS");
                alertDialog.setMessage("Location is not available. Open the location settings?");
                alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts the settings screen from mContext with no NEW_TASK flag, which
                        // works when mContext is an Activity.
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();
            }
        });
    }
}
