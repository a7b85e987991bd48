package testsupport;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import citizenservice.CitizenServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app tests: one replacement citizen service per test JVM (unless -Dcitizen.server
 * points at one started from the README), the device id, and helpers that drive screens the way
 * a user does.
 */
public abstract class AppTest {

    public static final String DEVICE = "device-1";
    protected static CitizenServer server;

    static {
        if (System.getProperty("citizen.server") == null) {
            server = CitizenServer.start(0);
            System.setProperty("citizen.server", "http://127.0.0.1:" + server.port() + "/");
        }
    }

    @Before
    public void resetServerAndDevice() {
        if (server != null) {
            server.reset();
        }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE);
    }

    /** Idles the main looper until the condition holds, for background tasks and their callbacks. */
    public static void waitFor(String what, BooleanSupplier condition) {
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
        final Intent[] next = new Intent[1];
        waitFor("a started activity", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    public static void assertStarts(Activity activity, Class<? extends Activity> screen) {
        Intent intent = nextStarted(activity);
        assertTrue("expected " + screen.getSimpleName() + " but got " + intent.getComponent(),
                intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName()));
    }

    /** Opens the screen that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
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
        assertTrue("view is shown", v != null);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static SQLiteDatabase db() {
        return RuntimeEnvironment.getApplication().openOrCreateDatabase("dataBase", Activity.MODE_PRIVATE, null);
    }

    public static int count(String sql, String... args) {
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
}
