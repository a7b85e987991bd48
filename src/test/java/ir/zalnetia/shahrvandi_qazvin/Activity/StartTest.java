/*
 * Robolectric tests of the launch path against the test server or an external one. SplashActivity
 * registers the device, downloads the subject and region lists when none are stored, then starts
 * StartActivity for a signed-out user or MyActivity for a signed-in one. Other tests cover the
 * start screen's three choices, Home's stored map flag and name label, and the ApiSync and
 * ApiAsync loopj clients. The tests share the "dataBase" SQLite file, the static
 * SplashActivity.deviceId and the server's record of registered devices. Because server is null
 * when an external service is configured, every server-side check is guarded.
 */
package ir.zalnetia.shahrvandi_qazvin.Activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import com.loopj.android.http.RequestParams;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;

import ir.zalnetia.shahrvandi_qazvin.R;
import ir.zalnetia.shahrvandi_qazvin.client.ApiAsync;
import ir.zalnetia.shahrvandi_qazvin.client.ApiSync;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: splash, device registration, list download, start screen, home, and the loopj clients. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    /**
     * SplashActivity.deviceId is static and survives between tests in one JVM. Clearing it makes
     * each launch behave like a fresh process and gives the deviceId assertion meaning.
     */
    @Before
    public void freshProcess() {
        SplashActivity.deviceId = null;
    }

    /**
     * Makes the database look as if registration and the list download already happened: one
     * device row, one top-level subject and one top-level region. ScreensTest reuses this setup.
     * The tables are created only if absent, so calling it after the app has created them just
     * appends rows.
     */
    static void storeLists() {
        db().execSQL("CREATE TABLE IF NOT EXISTS uniqceIdTable(deviceId VARCHAR)");
        // The device id is bound as an argument, and it is the same value AppTest puts into
        // ANDROID_ID.
        db().execSQL("INSERT INTO uniqceIdTable VALUES(?)", new Object[]{DEVICE});
        db().execSQL("CREATE TABLE IF NOT EXISTS subjectTable(id VARCHAR,name VARCHAR ,parentId VARCHAR, no VARCHAR, code VARCHAR)");
        db().execSQL("INSERT INTO subjectTable VALUES('11','Cleaning',NULL,NULL,'1')");
        db().execSQL("CREATE TABLE IF NOT EXISTS region(id VARCHAR,name VARCHAR ,parentId VARCHAR, no VARCHAR ,code VARCHAR)");
        db().execSQL("INSERT INTO region VALUES('1','Region 1',NULL,NULL,'1')");
    }

    @Test
    public void firstLaunchRegistersDeviceDownloadsListsAndOpensStart() {
        SplashActivity splash = open(SplashActivity.class);
        assertStarts(splash, StartActivity.class);
        assertTrue(splash.isFinishing());
        // With an external server there is nothing to inspect, so only the client-side results are
        // checked.
        if (server != null) {
            assertTrue(server.devices.containsKey(DEVICE));
        }
        assertEquals(DEVICE, SplashActivity.deviceId);
        // Top-level and child subject rows must both exist after the download, so both levels of
        // the server's answer were stored.
        assertTrue(count("SELECT * FROM subjectTable WHERE parentId IS NULL") > 0);
        assertTrue(count("SELECT * FROM subjectTable WHERE parentId IS NOT NULL") > 0);
        assertTrue(count("SELECT * FROM region WHERE parentId IS NULL") > 0);
        assertTrue(count("SELECT * FROM region WHERE code='2'") > 0);
    }

    @Test
    public void laterLaunchWithListsOpensStartForSignedOutAfterDelay() {
        storeLists();
        SplashActivity splash = open(SplashActivity.class);
        assertStarts(splash, StartActivity.class);
    }

    @Test
    public void laterLaunchWithEmptyListDownloadsAgainThenOpensHomeForSignedIn() {
        storeLists();
        // Emptying one list is enough to make the splash download again, even though the device
        // and subjects are stored.
        db().execSQL("DELETE FROM region");
        signIn();
        SplashActivity splash = open(SplashActivity.class);
        assertStarts(splash, MyActivity.class);
        // Region was emptied above, so more than one row can only come from the new download.
        assertTrue(count("SELECT * FROM region") > 1);
    }

    @Test
    public void offlineTakesTheTimerPath() {
        signIn();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline. The splash then fetches nothing but
        // still routes by the login flag.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = open(SplashActivity.class);
        assertStarts(splash, MyActivity.class);
        // No lists were seeded in this test, so zero rows shows nothing was fetched while offline.
        assertEquals(0, count("SELECT * FROM subjectTable"));
    }

    @Test
    public void startScreenOffersLoginRegisterAndGuest() {
        StartActivity start = open(StartActivity.class);
        // getNextStartedActivity removes each intent as it is read, so every assertStarts below
        // matches exactly the click just before it.
        click(start, R.id.txt_login);
        assertStarts(start, LoginActivity.class);
        click(start, R.id.txt_regidter);
        assertStarts(start, RegisterActivity.class);
        click(start, R.id.txt_user);
        assertStarts(start, MyActivity.class);
    }

    @Test
    public void homeStoresShowMapAndShowsTheCitizensName() {
        storeLists();
        signIn();
        if (server != null) {
            // Set before Home opens, because Home asks the server for this flag when it starts.
            server.showMap = "false";
        }
        MyActivity home = open(MyActivity.class);
        // The sqlite_master check comes first and short-circuits, because counting rows of a table
        // that does not exist yet would throw.
        waitFor("map stored", () -> count("SELECT * FROM sqlite_master WHERE name='map'") > 0
                && count("SELECT * FROM map") == 1);
        assertEquals(1, count("SELECT * FROM map WHERE flage_view='false'"));
        // The label is FirstName, a space, then LastName, taken from the user row that signIn
        // inserted.
        assertEquals("Sara Ahmadi", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void guestHomeShowsTheGenericLabel() {
        storeLists();
        // This follows the real splash-to-start path. The lists are stored so the splash skips the
        // download, and with no login row it routes to the start screen.
        StartActivity start = open(nextStarted(open(SplashActivity.class)));
        click(start, R.id.txt_user);
        MyActivity home = open(nextStarted(start));
        assertEquals(home.getString(R.string.user), ((TextView) home.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void loopjClientsPostToTheRegistrationService() {
        // The handler from into() stores either the body or "failed <status>", so a failed request
        // shows up in the assertion message.
        AtomicReference<String> sync = new AtomicReference<>();
        RequestParams params = new RequestParams();
        params.put("Key", "sync-device");
        ApiSync.post("", params, into(sync));
        // The result is read right after post returns, which works only because ApiSync finishes
        // the request before returning.
        assertEquals("{\"Result\":1,\"Value\":[]}", sync.get());

        AtomicReference<String> async = new AtomicReference<>();
        params = new RequestParams();
        params.put("Key", "async-device");
        ApiAsync.post("", params, into(async));
        // ApiAsync answers later on a callback, so the main looper is idled until the answer
        // arrives.
        waitFor("the async answer", () -> async.get() != null);
        assertEquals(sync.get(), async.get());
        if (server != null) {
            assertTrue(server.devices.containsKey("sync-device"));
            assertTrue(server.devices.containsKey("async-device"));
        }
    }

    @Test
    public void syncPutsSendTheirBody() throws Exception {
        AtomicReference<String> json = new AtomicReference<>();
        // Both PUT variants carry the device key in the body, one as JSON and one as form text,
        // and the server must register both.
        ApiSync.putJson("", new StringEntity("{\"Key\":\"json-device\"}"), into(json));
        assertEquals("{\"Result\":1,\"Value\":[]}", json.get());
        AtomicReference<String> mpeg = new AtomicReference<>();
        ApiSync.putMpeg("", new ByteArrayEntity("Key=voice-device".getBytes()), into(mpeg));
        assertEquals(json.get(), mpeg.get());
        if (server != null) {
            assertTrue(server.devices.containsKey("json-device"));
            assertTrue(server.devices.containsKey("voice-device"));
        }
    }
}
