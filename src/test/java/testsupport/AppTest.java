/*
 * Base class for the Robolectric app tests. When the class loads it starts a CitizenServer on a
 * free local port, unless the citizen.server property already names a service, and publishes that
 * server's URL through the same property. Before each test the server is reset and ANDROID_ID is
 * set to DEVICE. The static helpers open activities, click views, query the "dataBase" SQLite
 * file, and wait for background work by idling the main looper. Most helpers that wait go through
 * waitFor, so they share its 60-second limit.
 */
package testsupport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import citizenservice.CitizenServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app tests: one replacement citizen service per test JVM (unless -Dcitizen.server
 * points at one started from the README), the device id, and helpers that drive screens the way
 * a user does.
 */
public abstract class AppTest {

    /**
     * The device id put into ANDROID_ID and seeded into uniqceIdTable; tests compare it with what
     * the app and the server record.
     */
    public static final String DEVICE = "device-1";
    /**
     * Stays null when citizen.server was given from outside, which is why subclasses check it
     * before any server-side assertion.
     */
    protected static CitizenServer server;

    static {
        // The static initializer runs once per JVM. Port 0 lets the server pick a free port, and
        // the property then holds the base URL that complaint() and the tests use.
        if (System.getProperty("citizen.server") == null) {
            server = CitizenServer.start(0);
            System.setProperty("citizen.server", "http://127.0.0.1:" + server.port() + "/");
        }
    }

    @Before
    public void resetServerAndDevice() {
        // Resetting here keeps lists, registered devices and result settings from a previous test
        // out of the next one.
        if (server != null) {
            server.reset();
        }
        // Puts DEVICE into the secure settings as ANDROID_ID, so that is the device id the app
        // reads during the test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE);
    }

    /** Idles the main looper until the condition holds, for background tasks and their callbacks. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 60 seconds. Each pass idles the main looper so posted callbacks run,
        // tests the condition, then sleeps 10 ms so background threads can progress. A condition
        // that is already true passes after one idle. fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the activity starts another screen and returns that intent. */
    public static Intent nextStarted(Activity activity) {
        // A one-element array lets the lambda hand back the intent. getNextStartedActivity removes
        // the intent it returns, so each call consumes one started screen.
        final Intent[] next = new Intent[1];
        waitFor("a started activity", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    public static void assertStarts(Activity activity, Class<? extends Activity> screen) {
        Intent intent = nextStarted(activity);
        // An intent with no component fails with the message here rather than with a null-pointer
        // error.
        assertTrue("expected " + screen.getSimpleName() + " but got " + intent.getComponent(),
                intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName()));
    }

    /** Opens the screen that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // The class is loaded from the intent's component and the intent is passed on, so its
            // extras reach the new activity. setup() runs the activity through create, start and
            // resume, and makes it visible.
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(c, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    public static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        // A missing view fails here with a clear message instead of a null-pointer error.
        assertTrue("view is shown", v != null);
        v.performClick();
        // Idling after the click runs whatever the click handler posted before the caller checks
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static SQLiteDatabase db() {
        // Opens the private database file "dataBase", creating it if absent. Tests seed and read
        // it directly.
        return RuntimeEnvironment.getApplication().openOrCreateDatabase("dataBase", Activity.MODE_PRIVATE, null);
    }

    public static int count(String sql, String... args) {
        // The cursor is closed in finally, even when the count fails. Querying a table that does
        // not exist throws instead of returning 0.
        Cursor c = db().rawQuery(sql, args);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    public static void assertPage(Activity screen, int webView, String page) throws Exception {
        WebView w = (WebView) screen.findViewById(webView);
        assertEquals("file:///android_asset/" + page, shadowOf(w).getLastLoadedUrl());
        // Opening and closing the asset proves the page file exists; a missing file throws an
        // IOException.
        screen.getAssets().open(page).close();
    }

    public static void assertShows(Activity screen, int... ids) {
        assertFalse(screen.isFinishing());
        for (int id : ids) {
            assertNotNull(screen.findViewById(id));
        }
    }

    /** Sends a complaint to the server's CookieInsert as a form would; returns its tracking number. */
    public static String complaint(String key, String agentId, String lat, String lng) throws Exception {
        // Sends the fields a complaint form would send, with fixed text and address and the given
        // key, agent and coordinates.
        JSONObject j = new JSONObject().put("Key", key).put("AgentId", agentId).put("CookieText", "Broken lamp")
                .put("InformAddress", "Main street").put("InformLatitude", lat).put("InformLongitude", lng);
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("citizen.server")
                + "Citizen/CitizenMobileService.svc/CookieService/CookieInsert").openConnection();
        // setDoOutput(true) makes HttpURLConnection send a POST with the JSON as its body.
        c.setDoOutput(true);
        c.getOutputStream().write(j.toString().getBytes(StandardCharsets.UTF_8));
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The tracking number is read from the first object of the Value array in the reply.
        return new JSONObject(body).getJSONArray("Value").getJSONObject(0).getString("CookieTrackingNo");
    }

    public static AlertDialog details(ListView l) {
        // Clicks the first row of the list, building that row's view through the adapter, and
        // waits for the dialog it opens.
        return dialogAfter(() -> l.performItemClick(row(l, 0), 0, 0));
    }

    public static void device() {
        db().execSQL("CREATE TABLE IF NOT EXISTS uniqceIdTable(deviceId VARCHAR)");
        db().execSQL("INSERT INTO uniqceIdTable VALUES(?)", new Object[]{DEVICE});
    }

    /** Clicks the view and waits for a new dialog other than the progress dialog. */
    public static AlertDialog dialogAfter(Activity a, int id) {
        // The dialog is compared by identity with the one shown before the click, so a reopened
        // old dialog does not count. Progress dialogs and hidden dialogs are skipped.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(a, id);
        AlertDialog[] d = new AlertDialog[1];
        waitFor("a dialog", () -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != before
                && !(d[0] instanceof ProgressDialog) && d[0].isShowing());
        return d[0];
    }

    /** Runs the action and waits for the next dialog other than a progress dialog. */
    public static AlertDialog dialogAfter(Runnable action) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        AlertDialog[] d = new AlertDialog[1];
        // Unlike the click variant, this does not require the new dialog to be showing.
        waitFor("a dialog", () -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != before
                && !(d[0] instanceof ProgressDialog));
        return d[0];
    }

    /** The text of the latest alert dialog's custom view, "" while none (or the progress dialog) shows. */
    public static String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The text is "" when there is no dialog, when it is hidden, or when its custom view is
        // not a TextView, such as a progress dialog.
        View v = d == null || !d.isShowing() ? null : shadowOf(d).getView();
        return v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
    }

    /** Whether a dialog offering the location settings (GPSTracker's) was shown. */
    public static boolean settingsOffered() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A dialog titled "GPS" is taken as the settings offer.
            if (d instanceof AlertDialog && "GPS".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return true;
            }
        }
        return false;
    }

    public static String flag() {
        // Reads the last row, because seeding helpers append login rows instead of replacing them.
        // With no row the read fails.
        android.database.Cursor c = db().rawQuery("SELECT flag FROM login", null);
        c.moveToLast();
        String f = c.getString(0);
        c.close();
        return f;
    }

    public static TextHttpResponseHandler into(AtomicReference<String> answer) {
        return new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                answer.set(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failures are stored as "failed " plus the status, so a comparison with the
                // expected body shows what happened.
                answer.set("failed " + statusCode);
            }
        };
    }

    public static List<String> items(Activity a, int spinner) {
        Adapter adapter = ((Spinner) a.findViewById(spinner)).getAdapter();
        List<String> list = new ArrayList<>();
        // Returns an empty list when the spinner has no adapter; each item becomes text through
        // String.valueOf.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            list.add(String.valueOf(adapter.getItem(i)));
        }
        return list;
    }

    public static String items(AlertDialog d) {
        StringBuilder s = new StringBuilder();
        ListAdapter a = d.getListView().getAdapter();
        // One item per line, each followed by a newline, including the last.
        for (int i = 0; i < a.getCount(); i++) {
            s.append(a.getItem(i)).append('\n');
        }
        return s.toString();
    }

    public static ListView list(Activity a, int id, int rows) {
        ListView l = a.findViewById(id);
        // Waits until the adapter holds exactly the given number of rows, not just until it is
        // set.
        waitFor("the list", () -> l.getAdapter() != null && l.getAdapter().getCount() == rows);
        return l;
    }

    /** The text of an alert dialog's custom view. */
    public static String message(AlertDialog d) {
        return ((TextView) shadowOf(d).getView()).getText().toString();
    }

    public static void ok() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static void ok(Activity a) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static void pick(Activity a, int id, String item) {
        Spinner s = a.findViewById(id);
        for (int i = 0; i < s.getCount(); i++) {
            // Items are matched with equals against the spinner's items. When none matches, the
            // AssertionError below names the missing item.
            if (item.equals(s.getItemAtPosition(i))) {
                s.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    public static void press(AlertDialog d, int button) {
        // The button must be visible before it is pressed, so a hidden button fails the test
        // instead of being clicked.
        assertEquals(View.VISIBLE, d.getButton(button).getVisibility());
        d.getButton(button).performClick();
    }

    public static View row(ListView l, int i) {
        // Builds a fresh row view with no view to reuse, so the row can be clicked or read without
        // the list being drawn.
        return l.getAdapter().getView(i, null, l);
    }

    public static void signIn() {
        db().execSQL("CREATE TABLE IF NOT EXISTS login(flag VARCHAR)");
        // Appends login flag 1 and the citizen row; tests that check Home's name label expect
        // "Sara Ahmadi".
        db().execSQL("INSERT INTO login VALUES(1)");
        db().execSQL("CREATE TABLE IF NOT EXISTS user(NationalCode VARCHAR,FirstName VARCHAR ,GenderName VARCHAR, LastName VARCHAR ,CellPhone VARCHAR,Email VARCHAR,AgentId VARCHAR,AgentGroupName VARCHAR)");
        db().execSQL("INSERT INTO user VALUES('0012345678','Sara','Female','Ahmadi','09120000001','s@example.com','1','Citizen')");
    }

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Today on Robolectric's clock as the apps store a complaint's Date: year/month/day, the month counted from 1. */
    public static String today() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        now.setTimeInMillis(org.robolectric.shadows.ShadowSystem.currentTimeMillis());
        // Calendar months count from 0, so 1 is added, and no field is zero-padded: month index 2
        // with day 5 gives "/3/5" after the year.
        return now.get(java.util.Calendar.YEAR) + "/" + (now.get(java.util.Calendar.MONTH) + 1) + "/" + now.get(java.util.Calendar.DAY_OF_MONTH);
    }

    public static String title(AlertDialog d) {
        return ((TextView) shadowOf(d).getCustomTitleView()).getText().toString();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static File write(File f, byte[] bytes) throws IOException {
        // try-with-resources closes the stream even when the write fails; the same file is
        // returned so calls can be chained.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f;
    }
}
