/*
 * Stand-in for the map screen: Google's map renderer is not available, so R.id.map is a plain
 * placeholder and the point taken is the device's own location, read with GPSTracker.
 */
package ir.zalnetia.shahrvandi.Activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ir.zalnetia.shahrvandi.GPSTracker;
import ir.zalnetia.shahrvandi.R;

/**
 * Takes the incident point for MessageActivity. The form saved itself as the last messageSelect
 * row before opening this screen. OK stores the point in location and the region, district
 * and area of that row in mapLocation, then replaces the form with a new MessageActivity,
 * which restores the draft in onCreate.
 */
public class MapFragmentActivity extends Activity {

    /**
     * Opened once in onCreate; the OK handler uses it for all three tables.
     */
    SQLiteDatabase database;
    TextView tabOk, tabBack;
    // the form that opened this screen, and that is opened again with the point
    Class<? extends Activity> form = MessageActivity.class;
    /**
     * Filled from the last messageSelect row when OK is tapped. If that table is empty they stay
     * null, and mapLocation then gets nulls.
     */
    String region, district, area;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_fragment);

        database = openOrCreateDatabase("dataBase", MODE_PRIVATE, null);
        tabOk = (TextView) findViewById(R.id.tab_ok);
        tabBack = (TextView) findViewById(R.id.tab_back);

        tabOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new tracker on each tap reads the last known fix at that moment; no live
                // updates are requested.
                GPSTracker gps = new GPSTracker(MapFragmentActivity.this);
                // When neither provider is on, nothing is stored and the screen stays open, so the
                // user can try again after the settings dialog.
                if (!gps.canGetLocation()) {
                    gps.showSettingsAlert();
                    return;
                }
                database.execSQL("CREATE TABLE IF NOT EXISTS location(lat VARCHAR, Lng VARCHAR )");
                // canGetLocation says only that a provider is enabled. If no cached fix exists,
                // "0.0" is stored for both values. Each tap adds a new row and replaces none.
                database.execSQL("INSERT INTO location VALUES(?,?);",
                        new Object[]{String.valueOf(gps.getLatitude()), String.valueOf(gps.getLongitude())});

                // the draft the form saved just before opening the map: last row wins
                database.execSQL("CREATE TABLE IF NOT EXISTS messageSelect(SubjectGroupId VARCHAR, SubjectId VARCHAR ,CookieText VARCHAR,InformAddress VARCHAR,RegionId VARCHAR ,AreaId VARCHAR, DistrictId VARCHAR,TelNumber VARCHAR, MobilNumber VARCHAR)");
                Cursor c = database.rawQuery("SELECT * FROM messageSelect ;", null);
                while (c.moveToNext()) {
                    region = c.getString(c.getColumnIndex("RegionId"));
                    district = c.getString(c.getColumnIndex("DistrictId"));
                    area = c.getString(c.getColumnIndex("AreaId"));
                }
                database.execSQL("CREATE TABLE IF NOT EXISTS mapLocation(AreaId VARCHAR ,DistrictId VARCHAR, RegionId VARCHAR )");
                // Values are bound in the table's column order (area, district, region), which
                // differs from the order the fields are declared.
                database.execSQL("INSERT INTO mapLocation VALUES(?,?,?);", new Object[]{area, district, region});

                // The form restores the draft only in onCreate, so a new one is opened. CLEAR_TOP
                // closes the old form left under this screen.
                startActivity(new Intent(MapFragmentActivity.this, form)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                // This is needed when no instance of the form sits below this screen, since
                // CLEAR_TOP then has nothing to clear.
                finish();
            }
        });

        tabBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back stores nothing and leaves the form below unchanged.
                finish();
            }
        });
    }
}
