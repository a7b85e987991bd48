/*
 * Checks how unsent complaints live in messageTable2 by driving the screens against hand-built
 * copies of the app's SQLite tables. Before each test, storedLists creates the device id, subject,
 * region and message tables. After each test, restoreServer puts back the insert endpoint that the
 * failure test redirects. The helpers are used in a fixed order: draft inserts a row, list opens
 * the unsent list, row and rows read its ListView, and edit opens the editor from the first row.
 * Tests tick or tap on that screen, then check both the table and the screen, and also what the
 * server received when a server object is present.
 */
package ir.zalnetia.shahrvandi.Activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import citizenservice.CitizenServer;
import ir.zalnetia.shahrvandi.CommonUtilities;
import ir.zalnetia.shahrvandi.Data.MessageClass;
import ir.zalnetia.shahrvandi.DbHelper;
import ir.zalnetia.shahrvandi.R;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** Unsent complaints: save, list, delete, send again, edit. */
@RunWith(RobolectricTestRunner.class)
public class DraftTest extends AppTest {

    /**
     * Captured once at class load so that restoreServer can reset the shared static; otherwise a
     * redirected URL would leak into later tests.
     */
    static final String INSERT = CommonUtilities.urlCookieInsert;

    @Before
    public void storedLists() {
        // Created by hand with the columns the screens query, so the activities find one device
        // id, two subjects and one region without any download.
        db().execSQL("CREATE TABLE uniqceIdTable(deviceId VARCHAR)");
        db().execSQL("INSERT INTO uniqceIdTable VALUES(?)", new Object[]{DEVICE});
        db().execSQL("CREATE TABLE subjectTable(id VARCHAR,name VARCHAR ,parentId VARCHAR, no VARCHAR )");
        db().execSQL("INSERT INTO subjectTable VALUES('11','Cleaning',NULL,NULL)");
        db().execSQL("INSERT INTO subjectTable VALUES('12','Green space',NULL,NULL)");
        db().execSQL("CREATE TABLE region(id VARCHAR,name VARCHAR ,parentId VARCHAR, no VARCHAR ,code VARCHAR)");
        db().execSQL("INSERT INTO region VALUES('1','Region 1',NULL,NULL,'1')");
        // map, login and messageiMAGE stay empty and only need to exist for the screens' queries.
        db().execSQL("CREATE TABLE map(flage_view VARCHAR)");
        db().execSQL("CREATE TABLE login(flag VARCHAR)");
        db().execSQL("CREATE TABLE messageiMAGE(image BLOB)");
        // Fifteen columns in this order; draft and the region test insert by position, so adding
        // or reordering a column means changing both inserts.
        db().execSQL("CREATE TABLE messageTable2(Key VARCHAR ,SubjectGroupId VARCHAR, SubjectId VARCHAR ,CookieText VARCHAR,InformAddress VARCHAR,RegionId VARCHAR ,AreaId VARCHAR, DistrictId VARCHAR,Title VARCHAR,Date VARCHAR,Time VARCHAR, CookieTrackingNo VARCHAR,SendFlage VARCHAR,TelNumber VARCHAR, MobilNumber VARCHAR)");
        // grupeId is a static on the editor and outlives each activity, so a value chosen in one
        // test would otherwise reach the next.
        EditeMessageActivity2.grupeId = null;
    }

    @After
    public void restoreServer() {
        // JUnit runs this even when a test fails, so the endpoint changed in
        // aFailedSendKeepsOneUnsentDraft cannot carry over.
        CommonUtilities.urlCookieInsert = INSERT;
    }

    /** A draft as MessageActivity's btnsave stores it (SubjectId and Title "0"). */
    static void draft(String text, String time, String flag) {
        // Positional values: Key is the device id, SubjectGroupId "11" matches the first subject,
        // RegionId "1" matches the only region, and CookieTrackingNo is the text "null". The last
        // argument is SendFlage, which these queries treat as "0" unsent and "1" sent.
        db().execSQL("INSERT INTO messageTable2 VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{DEVICE, "11", "0",
                text, "Main street", "1", "0", "0", "0", "2026/0/5", time, "null", flag, "0281111", "0912222"});
    }

    static TabListMessageActivity list() {
        TabListMessageActivity list = open(TabListMessageActivity.class);
        // Lets queued main-looper work run so the adapter is filled before rows are read.
        idle();
        return list;
    }

    static View row(TabListMessageActivity list, int i) {
        // getChildAt sees only rows already laid out, so index 0 is the first visible row; rows
        // instead counts through the adapter.
        return ((ListView) list.findViewById(R.id.listView11)).getChildAt(i);
    }

    static int rows(TabListMessageActivity list) {
        return ((ListView) list.findViewById(R.id.listView11)).getAdapter().getCount();
    }

    @Test
    public void saveKeepsTheFormAsAnUnsentDraft() {
        MessageActivity form = open(MessageActivity.class);
        ((EditText) form.findViewById(R.id.txtMessage)).setText("Broken lamp");
        ((EditText) form.findViewById(R.id.txtAddress)).setText("Park road");
        click(form, R.id.btnsave);
        // Comparing the count to 1 means a double save also fails; the row must carry today's
        // date, the typed text and address, and SendFlage '0'.
        assertEquals(1, count("SELECT * FROM messageTable2 WHERE SendFlage='0' AND CookieText='Broken lamp' AND InformAddress='Park road' AND Date=?", today()));
    }

    @Test
    public void theUnsentTabListsEachDraftWithTextDateAndTime() {
        draft("Broken lamp", "1:00:01", "0");
        // This sent row must not be listed, so a single row proves the list filters on SendFlage.
        draft("Already sent", "1:00:02", "1");
        TabSendMessageActivity2 sent = open(TabSendMessageActivity2.class);
        // Tapping the first tab starts the unsent list, which nextStarted hands back from the tab
        // host.
        click(sent, R.id.tab1);
        TabListMessageActivity list = open(nextStarted(sent));
        idle();
        assertEquals(1, rows(list));
        // The list shows the stored text followed by " ...".
        assertEquals("Broken lamp ...", text(row(list, 0), R.id.txtItem_Title));
        assertEquals("2026/0/5", text(row(list, 0), R.id.txtItem_date));
        assertEquals("1:00:01", text(row(list, 0), R.id.txtItem_time));
    }

    @Test
    public void tickedDraftsAreDeletedFromListAndTable() {
        draft("Broken lamp", "1:00:01", "0");
        draft("Pothole", "1:00:02", "0");
        TabListMessageActivity list = list();
        // The checkbox marks the row for the bulk actions; ok confirms the delete prompt.
        row(list, 0).findViewById(R.id.checkBox1).performClick();
        click(list, R.id.txt_delete);
        ok();
        // The remaining draft moves up to row 0, and the table row is removed as well as the view.
        assertEquals(1, rows(list));
        assertEquals("Pothole ...", text(row(list, 0), R.id.txtItem_Title));
        assertEquals(0, count("SELECT * FROM messageTable2 WHERE CookieText='Broken lamp'"));
    }

    @Test
    public void tickedDraftsAreSentAgainAndKeptAsSent() {
        // Non-ASCII text must reach the server unchanged.
        draft("چراغ خاموش است", "1:00:01", "0");
        TabListMessageActivity list = list();
        row(list, 0).findViewById(R.id.checkBox1).performClick();
        click(list, R.id.txt_send);
        // The send runs in the background, so the test waits for the progress dialog to close
        // instead of waiting a fixed time.
        waitFor("the resend", () -> !list.progressDialog.isShowing());
        assertEquals(0, rows(list));
        Cursor c = db().rawQuery("SELECT * FROM messageTable2 WHERE SendFlage='1'", null);
        c.moveToFirst();
        // The tracking number written back by the resend is the key for looking up what the server
        // received.
        String trackingNo = c.getString(c.getColumnIndex("CookieTrackingNo"));
        assertEquals(1, c.getCount());
        assertEquals("0", c.getString(c.getColumnIndex("Title")));
        // Date is now today, and with one sent row and no unsent rows, the draft was turned into
        // the sent row rather than copied.
        assertEquals(today(), c.getString(c.getColumnIndex("Date")));
        assertEquals(0, count("SELECT * FROM messageTable2 WHERE SendFlage='0'"));
        // With no server object, only the database side is checked.
        if (server != null) {
            CitizenServer.Complaint sent = server.complaints.get(trackingNo);
            assertEquals("چراغ خاموش است", sent.fields.get("CookieText"));
            // The stored TelNumber reaches the server as InformerPhone.
            assertEquals("0281111", sent.fields.get("InformerPhone"));
            assertEquals("1", sent.fields.get("RegionId"));
        }
    }

    @Test
    public void aSecondSendOnTheSameScreenPostsEachTickedDraftOnce() {
        draft("Broken lamp", "1:00:01", "0");
        draft("Pothole", "1:00:02", "0");
        TabListMessageActivity list = list();
        // Each pass ticks the current first row and sends it, so the second pass sends the second
        // draft. Exactly two sent rows show that a tick from the first pass did not post the first
        // draft again.
        for (int i = 0; i < 2; i++) {
            row(list, 0).findViewById(R.id.checkBox1).performClick();
            click(list, R.id.txt_send);
            waitFor("the resend", () -> !list.progressDialog.isShowing());
        }
        assertEquals(0, rows(list));
        assertEquals(2, count("SELECT * FROM messageTable2 WHERE SendFlage='1'"));
    }

    @Test
    public void aFailedSendKeepsOneUnsentDraft() {
        // Appending to the endpoint makes the insert request fail; restoreServer puts the original
        // back.
        CommonUtilities.urlCookieInsert = INSERT + "Missing";
        draft("Broken lamp", "1:00:01", "0");
        TabListMessageActivity list = list();
        row(list, 0).findViewById(R.id.checkBox1).performClick();
        click(list, R.id.txt_send);
        waitFor("the resend", () -> !list.progressDialog.isShowing());
        // The failed resend leaves the draft listed.
        assertEquals(1, rows(list));

        EditeMessageActivity2 edit = edit(list);
        click(edit, R.id.btnSend);
        // The editor rewrites the row with a new Time, so the send is done once a row no longer
        // carries the draft's time.
        waitFor("the send", () -> count("SELECT * FROM messageTable2 WHERE Time<>'1:00:01'") == 1);
        assertFalse(edit.progressDialog.isShowing());
        // One row in all, still unsent, so the failed send neither dropped the draft nor added a
        // copy.
        assertEquals(1, count("SELECT * FROM messageTable2 WHERE SendFlage='0' AND CookieText='Broken lamp'"));
        assertEquals(1, count("SELECT * FROM messageTable2"));
    }

    static EditeMessageActivity2 edit(TabListMessageActivity list) {
        ListView lv = (ListView) list.findViewById(R.id.listView11);
        // Clicking position 0 opens the editor for the first draft; idle then lets the editor load
        // the draft's fields.
        lv.performItemClick(row(list, 0), 0, 0);
        EditeMessageActivity2 edit = open(nextStarted(list));
        idle();
        return edit;
    }

    @Test
    public void aRegionPickedInTheEditorIsSavedWithoutTheOldDistrictAndArea() {
        // A second region gives the spinner another choice.
        db().execSQL("INSERT INTO region VALUES('2','Region 2',NULL,NULL,'1')");
        // AreaId 151 and DistrictId 102 are non-zero so the test can see both reset to '0' once a
        // new region is picked.
        db().execSQL("INSERT INTO messageTable2 VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{DEVICE, "11", "0",
                "Broken lamp", "Main street", "1", "151", "102", "0", "2026/0/5", "1:00:01", "null", "0", "0281111", "0912222"});
        EditeMessageActivity2 edit = edit(list());
        pick(edit, R.id.spinnerArea1, "Region 2");
        click(edit, R.id.btnsave);
        assertEquals(1, count("SELECT * FROM messageTable2 WHERE RegionId='2' AND DistrictId='0' AND AreaId='0'"));
    }

    @Test
    public void anOpenedDraftIsSavedInPlaceThenSentAndLeavesTheList() {
        draft("Broken lamp", "1:00:01", "0");
        EditeMessageActivity2 edit = edit(list());
        assertEquals("Broken lamp", ((EditText) edit.findViewById(R.id.txtMessage)).getText().toString());
        assertEquals("0281111", ((TextView) edit.findViewById(R.id.txtTel)).getText().toString());
        assertEquals("0912222", ((TextView) edit.findViewById(R.id.txtMobile)).getText().toString());
        ((EditText) edit.findViewById(R.id.txtMessage)).setText("Broken lamp, still");
        click(edit, R.id.btnsave);
        // Saving rewrites the existing row, so there is still one row, with the edited text and
        // the other fields kept.
        assertEquals(1, count("SELECT * FROM messageTable2"));
        assertEquals(1, count("SELECT * FROM messageTable2 WHERE SendFlage='0' AND CookieText='Broken lamp, still'"
                + " AND SubjectGroupId='11' AND RegionId='1' AND TelNumber='0281111' AND MobilNumber='0912222'"));

        click(edit, R.id.btnSend);
        waitFor("the send", () -> !edit.progressDialog.isShowing());
        // a location is available, so the location settings are not offered
        assertFalse(settingsOffered());
        // No unsent row remains, and a freshly opened list is empty.
        assertEquals(0, count("SELECT * FROM messageTable2 WHERE SendFlage='0'"));
        assertEquals(0, rows(list()));
        if (server != null) {
            CitizenServer.Complaint sent = server.complaints.values().iterator().next();
            assertEquals("Broken lamp, still", sent.fields.get("CookieText"));
            assertEquals("11", sent.fields.get("SubjectGroupId"));
            assertEquals("1", sent.fields.get("RegionId"));
            assertEquals("0281111", sent.fields.get("InformerPhone"));
            assertEquals("0912222", sent.fields.get("InformerCellPhone"));
            assertNotNull(sent.trackingNo);
            // The tracking number the server assigned is stored on the row that is now marked
            // sent.
            assertEquals(1, count("SELECT * FROM messageTable2 WHERE SendFlage='1' AND CookieTrackingNo=?", sent.trackingNo));
        }
    }

    @Test
    public void theHelpersFreshDatabaseStoresAMessageAndTheDevicesRegisterFlag() {
        // Uses the app's own DbHelper on a fresh database instead of the hand-built tables.
        // insertOrThrow throws if messageTable lacks message or sendFlage, or if uniqceIdTable
        // lacks register.
        SQLiteDatabase helper = new DbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues message = new ContentValues();
        message.put(MessageClass.Columns.message, "Broken lamp");
        message.put(MessageClass.Columns.sendFlage, 0);
        helper.insertOrThrow(new MessageClass().messageTable, null, message);
        ContentValues device = new ContentValues();
        device.put("deviceId", DEVICE);
        device.put("register", "true");
        helper.insertOrThrow("uniqceIdTable", null, device);
        assertEquals(1, helper.rawQuery("SELECT * FROM messageTable WHERE message='Broken lamp'", null).getCount());
        assertEquals(1, helper.rawQuery("SELECT * FROM uniqceIdTable WHERE register='true'", null).getCount());
        helper.close();
    }
}
