/*
 * Covers the refresh screen, the guide and help pages, and Home's exit dialog. home() seeds one
 * stale group and one stale region, both with id 99, plus a signed-out flag, and then opens Home.
 * Each test navigates onward from Home's tiles. The refresh tests add items to the server's lists,
 * or make it fail, and then check whether the stale rows were replaced or kept and whether the
 * message form's spinners follow. The subject URL can be pointed at a missing path inside a test
 * and is always restored afterwards.
 */
package ir.zalnetia.shahrvandi.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import ir.zalnetia.shahrvandi.CommonUtilities;
import ir.zalnetia.shahrvandi.R;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Refreshing the lists, the guide and information pages, and leaving the app from Home. */
@RunWith(RobolectricTestRunner.class)
public class UpdateGuideExitTest extends AppTest {

    /**
     * Captured at class load, before any test changes the static URL, so restoreServer can put the
     * real value back.
     */
    static final String SUBJECTS = CommonUtilities.URLGetSubject;

    @After
    public void restoreServer() {
        // Without this restore, a test that broke the URL would make the refreshes in every later
        // test fail as well.
        CommonUtilities.URLGetSubject = SUBJECTS;
    }

    /** Home for a signed-out citizen whose stored lists hold one stale group and region. */
    static MyActivity home() {
        // Clears the cached device id, since static fields persist across tests.
        UpdateActivity.deviceId = null;
        db().execSQL("CREATE TABLE IF NOT EXISTS uniqceIdTable(deviceId VARCHAR)");
        db().execSQL("INSERT INTO uniqceIdTable VALUES(?)", new Object[]{DEVICE});
        db().execSQL("CREATE TABLE IF NOT EXISTS subjectTable(id VARCHAR,name VARCHAR ,parentId VARCHAR, no VARCHAR )");
        // Id 99 marks a row as stale: a successful refresh must remove it and a failed refresh
        // must leave it in place.
        db().execSQL("INSERT INTO subjectTable VALUES('99','Old group',NULL,NULL)");
        db().execSQL("CREATE TABLE IF NOT EXISTS region(id VARCHAR,name VARCHAR ,parentId VARCHAR, no VARCHAR ,code VARCHAR)");
        db().execSQL("INSERT INTO region VALUES('99','Old region',NULL,NULL,'1')");
        db().execSQL("CREATE TABLE IF NOT EXISTS login(flag VARCHAR)");
        db().execSQL("INSERT INTO login VALUES(0)");
        return open(MyActivity.class);
    }

    /**
     * Builds one list entry using the server's key names. A null ParentId makes the entry
     * top-level, and LinkedHashMap keeps the keys in insertion order.
     */
    static Map<String, String> item(String id, String name, String code) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("Id", id);
        m.put("Name", name);
        m.put("ParentId", null);
        m.put("No", null);
        m.put("Code", code);
        return m;
    }

    @Test
    public void refreshReplacesTheListsAndTheFormOffersTheNewItems() {
        // The new items are added before home() runs, so the refresh finds them. server is used
        // here without a null check, so this test requires a server.
        server.subjects.add(item("13", "Lighting", "1"));
        server.regions.add(item("9", "Region 9", "1"));
        MyActivity home = home();
        click(home, R.id.Relative5);
        UpdateActivity update = open(nextStarted(home));
        // update_text starts hidden and becomes visible on success; the wait below relies on that
        // change.
        assertEquals(View.GONE, update.findViewById(R.id.update_text).getVisibility());
        click(update, R.id.btn_update);
        waitFor("update_text", () -> update.findViewById(R.id.update_text).getVisibility() == View.VISIBLE);
        assertEquals(0, count("SELECT * FROM subjectTable WHERE id='99'"));
        assertEquals(0, count("SELECT * FROM region WHERE id='99'"));
        assertEquals(1, count("SELECT * FROM subjectTable WHERE id='13' AND parentId IS NULL"));
        assertEquals(1, count("SELECT * FROM region WHERE id='9' AND parentId IS NULL"));

        // Waits until Home has stored its map table before the form tile is clicked.
        waitFor("map stored", () -> count("SELECT * FROM sqlite_master WHERE name='map'") > 0);
        click(home, R.id.Relative1);
        MessageActivity form = open(nextStarted(home));
        // The form's spinners must offer the downloaded group and region and no longer offer the
        // deleted stale group.
        assertTrue(items(form, R.id.spinnerGrupeSubject).contains("Lighting"));
        assertFalse(items(form, R.id.spinnerGrupeSubject).contains("Old group"));
        assertTrue(items(form, R.id.spinnerArea1).contains("Region 9"));
    }

    @Test
    public void aFailedAnswerShowsT6AndOfflineShowsNoConnection() {
        // A result of 0 makes the server's list answer a failure, so the stale rows below must
        // survive.
        server.listsResult = 0;
        MyActivity home = home();
        click(home, R.id.Relative5);
        UpdateActivity update = open(nextStarted(home));
        click(update, R.id.btn_update);
        // The failure dialog appears only after the request completes, so its text is polled.
        waitFor("t6", () -> dialogText().equals(update.getString(R.string.t6)));
        assertEquals(1, count("SELECT * FROM subjectTable WHERE id='99'"));
        assertEquals(1, count("SELECT * FROM region WHERE id='99'"));
        assertEquals(View.GONE, update.findViewById(R.id.update_text).getVisibility());

        // Dismissing this dialog ensures the next text check cannot match it again.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network, the connection dialog appears at once, with no wait needed.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(update, R.id.btn_update);
        assertEquals(update.getString(R.string.dialog_connection), dialogText());
    }

    @Test
    public void aRefreshThatFailsAfterOneThatWorkedShowsT6() {
        MyActivity home = home();
        click(home, R.id.Relative5);
        UpdateActivity update = open(nextStarted(home));
        click(update, R.id.btn_update);
        waitFor("update_text", () -> update.findViewById(R.id.update_text).getVisibility() == View.VISIBLE);
        // Breaking only the subject URL after one successful refresh shows that a later failure
        // still produces the t6 dialog.
        CommonUtilities.URLGetSubject = SUBJECTS + "Missing";
        click(update, R.id.btn_update);
        waitFor("t6", () -> dialogText().equals(update.getString(R.string.t6)));
    }

    @Test
    public void theGuideShowsItsPageAndBackReturnsHome() throws Exception {
        MyActivity home = home();
        click(home, R.id.Relative4);
        Information guide = open(nextStarted(home));
        assertPage(guide, R.id.webView_information, "text1.html");
        // Pressing back must both finish the guide and explicitly start Home.
        guide.onBackPressed();
        assertTrue(guide.isFinishing());
        assertStarts(guide, MyActivity.class);
    }

    @Test
    public void informationShowsTheHelpPage() throws Exception {
        MyActivity home = home();
        click(home, R.id.Relative6);
        InfoActivity info = open(nextStarted(home));
        assertPage(info, R.id.info_activity_help_webview, "help.html");
    }

    @Test
    public void backOnHomeAsksT21StaysAndT20Leaves() {
        MyActivity home = home();
        // The first press takes the negative button t21: Home must stay open and its task must not
        // move to the back.
        home.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.t1), ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString().trim());
        assertEquals(home.getString(R.string.t19), dialogText());
        assertEquals(home.getString(R.string.t21), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work the click posted before the state is checked.
        idle();
        assertFalse(home.isFinishing());
        assertFalse(shadowOf(home).isTaskMovedToBack());

        home.onBackPressed();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.t20), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The positive button t20 both finishes Home and moves its task to the back.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
        assertTrue(shadowOf(home).isTaskMovedToBack());
    }
}
