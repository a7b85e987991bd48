/*
 * Drives the complaint screens under Robolectric against a seeded SQLite database to check how
 * unsent complaints are kept, listed, deleted, sent again and edited. Each test starts from the
 * tables built in storedLists and usually inserts drafts with draft. It opens the unsent list
 * through list and reaches an editor through edit, then asserts on rows of messageTable2 and, when
 * AppTest provides a server, on what that server received. Send failures are forced by pointing
 * CommonUtilities.urlCookieInsert at a missing path. restoreServer writes the saved address back
 * after every test, so later tests reach the server again.
 */
package ir.zalnetia.shahrvandi_qazvin.Activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import citizenservice.CitizenServer;
import ir.zalnetia.shahrvandi_qazvin.CommonUtilities;
import ir.zalnetia.shahrvandi_qazvin.Data.MessageClass;
import ir.zalnetia.shahrvandi_qazvin.DbHelper;
import ir.zalnetia.shahrvandi_qazvin.R;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Unsent complaints: kept by a failed send, listed, deleted, sent again, edited (the list tab is hidden in this app). */
@RunWith(RobolectricTestRunner.class)
public class DraftTest extends AppTest {

    /**
     * Read once at class load, before any test changes the static field, so it holds the working
     * insert address that restoreServer puts back and that failing tests append "Missing" to.
     */
    static final String INSERT = CommonUtilities.urlCookieInsert;
    /**
     * Matches a row by the subject, region and phone values that draft and the stored lists use,
     * so a test can prove a row kept its classification after a save or send; callers append the
     * flag or text they expect.
     */
    static final String ROW = "SELECT * FROM messageTable2 WHERE SubjectClassId='1' AND SubjectGroupId='11' AND SubjectId='111'"
            + " AND RegionId='1' AND DistrictId='101' AND AreaId='151' AND TelNumber='0281111' AND MobilNumber='0912222'";

    /**
     * Every table the complaint screens read is created here, because each test starts from an
     * empty database.
     */
    @Before
    public void storedLists() {
        db().execSQL("CREATE TABLE uniqceIdTable(deviceId VARCHAR)");
        db().execSQL("INSERT INTO uniqceIdTable VALUES(?)", new Object[]{DEVICE});
        db().execSQL("CREATE TABLE subjectTable(id VARCHAR,name VARCHAR ,parentId VARCHAR, no VARCHAR, code VARCHAR)");
        // Subject 1 parents group 11, which parents subject 111; picking position 1 on each of the
        // three spinners in the form test ends on SubjectId '111'.
        db().execSQL("INSERT INTO subjectTable VALUES('1','Urban services',NULL,'2020','1')");
        db().execSQL("INSERT INTO subjectTable VALUES('11','Cleaning',NULL,NULL,'1')");
        db().execSQL("INSERT INTO subjectTable VALUES('111','Waste not collected','11','1','1')");
        db().execSQL("CREATE TABLE region(id VARCHAR,name VARCHAR ,parentId VARCHAR, no VARCHAR ,code VARCHAR)");
        db().execSQL("INSERT INTO region VALUES('1','Region 1',NULL,'1','1')");
        // District 101 and area 151 both have parentId '1', the same region the drafts store.
        db().execSQL("INSERT INTO region VALUES('101','District 1-1','1','1','2')");
        db().execSQL("INSERT INTO region VALUES('151','Area 1-1','1','1','3')");
        db().execSQL("CREATE TABLE map(flage_view VARCHAR)");
        db().execSQL("CREATE TABLE location(lat VARCHAR, Lng VARCHAR )");
        db().execSQL("CREATE TABLE login(flag VARCHAR)");
        // Eighteen columns; draft fills them by position, so its values must follow this declared
        // order.
        db().execSQL("CREATE TABLE messageTable2(Key VARCHAR, SubjectClassId VARCHAR, SubjectGroupId VARCHAR, SubjectId VARCHAR, CookieText VARCHAR, InformAddress VARCHAR, RegionId VARCHAR, AreaId VARCHAR, DistrictId VARCHAR, Title VARCHAR, Date VARCHAR, Time VARCHAR, CookieTrackingNo VARCHAR, SendFlage VARCHAR, TelNumber VARCHAR, MobilNumber VARCHAR, FirstName VARCHAR, lastName VARCHAR)");
        // subjectId is a static field on the editor, so a value left by an earlier test would
        // otherwise carry into the next editor opened.
        EditeMessageActivity.subjectId = null;
    }

    @After
    public void restoreServer() {
        // Undoes the "Missing" suffix a failing test appended, since the field is static and
        // outlives the test.
        CommonUtilities.urlCookieInsert = INSERT;
    }

    /** A draft as a failed send of MessageActivity stores it. */
    static void draft(String text, String time) {
        // SendFlage '0' marks the row unsent, CookieTrackingNo holds the text "null" rather than
        // SQL NULL, and Title is '0'. Callers pass distinct times, which tells drafts apart and
        // lets a test spot a row rewritten with a new time.
        db().execSQL("INSERT INTO messageTable2 VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{DEVICE, "1", "11", "111",
                text, "Main street", "1", "151", "101", "0", "2026/0/5", time, "null", "0", "0281111", "0912222", "Sara", "Ahmadi"});
    }

    static TabListMessageActivity list() {
        // idle lets the main looper run so the adapter is filled before any row is read.
        TabListMessageActivity list = open(TabListMessageActivity.class);
        idle();
        return list;
    }

    static View row(TabListMessageActivity list, int i) {
        // getChildAt counts laid-out child views, so i only reaches rows currently on screen;
        // these tests use at most two drafts.
        return ((ListView) list.findViewById(R.id.listView11)).getChildAt(i);
    }

    static int rows(TabListMessageActivity list) {
        // Counts adapter items rather than child views, so the result covers the whole list, laid
        // out or not.
        return ((ListView) list.findViewById(R.id.listView11)).getAdapter().getCount();
    }

    static void pick(android.app.Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        // idle lets the selection listeners run before the caller picks the next spinner or reads
        // the form.
        idle();
    }

    static EditeMessageActivity edit(TabListMessageActivity list) {
        // Idling first makes sure row 0 has been laid out, so row(list, 0) returns a view for the
        // click.
        idle();
        ((ListView) list.findViewById(R.id.listView11)).performItemClick(row(list, 0), 0, 0);
        // nextStarted gives the intent the row click started; open builds the editor from that
        // intent.
        EditeMessageActivity edit = open(nextStarted(list));
        idle();
        return edit;
    }

    @Test
    public void aFailedFormSendKeepsADraftThatTheUnsentListShows() {
        // Appending "Missing" makes the insert request fail, which is what leaves the complaint
        // stored as a draft.
        CommonUtilities.urlCookieInsert = INSERT + "Missing";
        MessageActivity form = open(MessageActivity.class);
        idle();
        pick(form, R.id.spinnerClassSubject, 1);
        pick(form, R.id.spinnerGrupeSubject, 1);
        pick(form, R.id.spinnerSubject, 1);
        ((EditText) form.findViewById(R.id.txtMessage)).setText("Broken lamp");
        ((EditText) form.findViewById(R.id.txtAddress)).setText("Park road");
        click(form, R.id.btnSend);
        // The send finishes asynchronously, so the test polls until the row exists instead of
        // asserting at once.
        waitFor("the failed send", () -> count("SELECT * FROM messageTable2") == 1);
        // today() is bound to the placeholder, so the draft must carry the current date taken at
        // send time.
        assertEquals(1, count("SELECT * FROM messageTable2 WHERE SendFlage='0' AND CookieText='Broken lamp' AND SubjectId='111' AND Date=?", today()));

        TabListMessageActivity list = list();
        Cursor c = db().rawQuery("SELECT * FROM messageTable2", null);
        c.moveToFirst();
        assertEquals(1, rows(list));
        // The row shows the message text followed by " ...", even for a text this short.
        assertEquals("Broken lamp ...", text(row(list, 0), R.id.txtItem_Title));
        // Date and time are read back from the stored row rather than predicted, since the form
        // stamps them at send time.
        assertEquals(c.getString(c.getColumnIndex("Date")), text(row(list, 0), R.id.txtItem_date));
        assertEquals(c.getString(c.getColumnIndex("Time")), text(row(list, 0), R.id.txtItem_time));
    }

    @Test
    public void tickedDraftsAreDeletedFromListAndTable() {
        draft("Broken lamp", "1:00:01");
        draft("Pothole", "1:00:02");
        TabListMessageActivity list = list();
        // Ticks only the first draft; the delete below acts on ticked rows and must leave
        // "Pothole" alone.
        row(list, 0).findViewById(R.id.checkBox1).performClick();
        click(list, R.id.txt_delete);
        // ok() answers the confirmation dialog the delete raises.
        ok();
        assertEquals(1, rows(list));
        assertEquals("Pothole ...", text(row(list, 0), R.id.txtItem_Title));
        assertEquals(0, count("SELECT * FROM messageTable2 WHERE CookieText='Broken lamp'"));
    }

    @Test
    public void tickedDraftsAreSentAgainAndKeptAsSent() {
        // Persian text checks that non-ASCII text reaches the server unchanged.
        draft("چراغ خاموش است", "1:00:01");
        TabListMessageActivity list = list();
        row(list, 0).findViewById(R.id.checkBox1).performClick();
        click(list, R.id.txt_send);
        // The resend is over when its progress dialog closes.
        waitFor("the resend", () -> !list.progressDialog.isShowing());
        assertEquals(0, rows(list));
        assertEquals(0, count("SELECT * FROM messageTable2 WHERE SendFlage='0'"));
        // The resent row keeps its subject, region, phones and name, flips to SendFlage '1', keeps
        // Title '0' and gets today's date.
        Cursor c = db().rawQuery(ROW + " AND SendFlage='1' AND FirstName='Sara'", null);
        c.moveToFirst();
        assertEquals(1, c.getCount());
        assertEquals("0", c.getString(c.getColumnIndex("Title")));
        assertEquals(today(), c.getString(c.getColumnIndex("Date")));
        if (server != null) {
            // Finding the server's complaint by the stored CookieTrackingNo proves the row was
            // updated with the tracking number the server returned; in this path the phone goes as
            // InformerPhone.
            CitizenServer.Complaint sent = server.complaints.get(c.getString(c.getColumnIndex("CookieTrackingNo")));
            assertEquals("چراغ خاموش است", sent.fields.get("CookieText"));
            assertEquals("111", sent.fields.get("SubjectId"));
            assertEquals("0281111", sent.fields.get("InformerPhone"));
        }
    }

    @Test
    public void aFailedSendKeepsOneUnsentDraft() {
        CommonUtilities.urlCookieInsert = INSERT + "Missing";
        draft("Broken lamp", "1:00:01");
        TabListMessageActivity list = list();
        row(list, 0).findViewById(R.id.checkBox1).performClick();
        click(list, R.id.txt_send);
        waitFor("the resend", () -> !list.progressDialog.isShowing());
        // A failed resend leaves the draft in the list.
        assertEquals(1, rows(list));

        EditeMessageActivity edit = edit(list);
        click(edit, R.id.btnSend);
        // Waits for a row whose Time differs from the draft's 1:00:01; with the total of one row
        // checked below, the editor rewrote the draft in place instead of adding a second one.
        waitFor("the send", () -> count("SELECT * FROM messageTable2 WHERE Time<>'1:00:01'") == 1);
        assertEquals(1, count(ROW + " AND SendFlage='0' AND CookieText='Broken lamp'"));
        assertEquals(1, count("SELECT * FROM messageTable2"));
    }

    @Test
    public void aDraftWhoseGroupHasNoSubjectsIsAskedForOne() {
        // Group 12 has no child subjects, and the draft stores SubjectId '0', so the editor has no
        // subject to restore.
        db().execSQL("INSERT INTO subjectTable VALUES('12','Green space',NULL,NULL,'1')");
        db().execSQL("INSERT INTO messageTable2 VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{DEVICE, "1", "12", "0",
                "Broken lamp", "Main street", "1", "151", "101", "0", "2026/0/5", "1:00:01", "null", "0", "0281111", "0912222", "Sara", "Ahmadi"});
        EditeMessageActivity edit = edit(list());
        // Sending must raise a dialog whose message contains string d20.
        assertTrue(message(dialogAfter(edit, R.id.btnSend)).contains(edit.getString(R.string.d20)));
    }

    @Test
    public void theSecondEditorSavesAndSendsTheOpenedMessageInPlace() {
        // Region 2 has no districts or areas, so after picking it the saved row must hold '0' for
        // both.
        db().execSQL("INSERT INTO region VALUES('2','Region 2',NULL,'2','1')");
        // EditeMessageActivity2 reads the messageTable layout, which lacks the class id and name
        // columns, plus an image table, so both are created here.
        db().execSQL("CREATE TABLE messageiMAGE(image BLOB)");
        db().execSQL("CREATE TABLE messageTable(Key VARCHAR ,SubjectGroupId VARCHAR, SubjectId VARCHAR ,CookieText VARCHAR,InformAddress VARCHAR,RegionId VARCHAR ,AreaId VARCHAR, DistrictId VARCHAR,Title VARCHAR,Date VARCHAR,Time VARCHAR, CookieTrackingNo VARCHAR,SendFlage VARCHAR,TelNumber VARCHAR, MobilNumber VARCHAR)");
        db().execSQL("INSERT INTO messageTable VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{DEVICE, "11", "0",
                "Broken lamp", "Main street", "1", "151", "101", "0", "2026/0/5", "1:00:01", "null", "0", "0281111", "0912222"});
        // The second editor locates its message through these static fields, so they must be set
        // before open.
        TabListMessageActivity.dateItemSelect = "2026/0/5";
        TabListMessageActivity.timeItemSelect = "1:00:01";
        EditeMessageActivity2 edit = open(EditeMessageActivity2.class);
        idle();
        assertEquals("0281111", ((TextView) edit.findViewById(R.id.txtTel)).getText().toString());
        assertEquals("0912222", ((TextView) edit.findViewById(R.id.txtMobile)).getText().toString());
        // Saving rewrites the same row: still one row, still unsent, with the same group, region
        // and phones.
        click(edit, R.id.btnsave);
        assertEquals(1, count("SELECT * FROM messageTable"));
        assertEquals(1, count("SELECT * FROM messageTable WHERE SendFlage='0' AND SubjectGroupId='11' AND RegionId='1'"
                + " AND DistrictId='101' AND AreaId='151' AND TelNumber='0281111' AND MobilNumber='0912222'"));

        // AppTest.pick selects by label, unlike this class's pick, which selects by position.
        AppTest.pick(edit, R.id.spinnerArea1, "Region 2");
        click(edit, R.id.btnSend);
        waitFor("the send", () -> count("SELECT * FROM messageTable WHERE SendFlage='1'") == 1);
        assertEquals(1, count("SELECT * FROM messageTable"));
        // The send keeps the single row and stores the new region with DistrictId and AreaId '0'.
        assertEquals(1, count("SELECT * FROM messageTable WHERE RegionId='2' AND DistrictId='0' AND AreaId='0'"));
        // a location is available, so the location settings are not offered
        assertFalse(settingsOffered());
    }

    @Test
    public void aFailedSendFromTheSecondEditorClosesItsProgress() {
        CommonUtilities.urlCookieInsert = INSERT + "Missing";
        EditeMessageActivity2 edit = open(EditeMessageActivity2.class);
        pick(edit, R.id.spinnerGrupeSubject, 1);
        ((EditText) edit.findViewById(R.id.txtMessage)).setText("Broken lamp");
        ((EditText) edit.findViewById(R.id.txtAddress)).setText("Park road");
        click(edit, R.id.btnSend);
        // Only the closing of the progress dialog is checked; if the failure path left it open,
        // waitFor would give up and fail the test.
        waitFor("the not-sent message", () -> !edit.progressDialog.isShowing());
    }

    @Test
    public void anOpenedDraftIsSavedInPlaceThenSentAndLeavesTheList() {
        // a place was picked on the map earlier
        db().execSQL("CREATE TABLE mapLocation(AreaId VARCHAR ,DistrictId VARCHAR, RegionId VARCHAR )");
        // The stored map location matches the draft's area, district and region.
        db().execSQL("INSERT INTO mapLocation VALUES('151','101','1')");
        draft("Broken lamp", "1:00:01");
        EditeMessageActivity edit = edit(list());
        assertEquals("Broken lamp", ((EditText) edit.findViewById(R.id.txtMessage)).getText().toString());
        assertEquals("0281111", ((TextView) edit.findViewById(R.id.txtTel)).getText().toString());
        assertEquals("0912222", ((TextView) edit.findViewById(R.id.txtMobile)).getText().toString());
        ((EditText) edit.findViewById(R.id.txtMessage)).setText("Broken lamp, still");
        click(edit, R.id.btnsave);
        // ok() dismisses the dialog the save raises.
        ok();
        assertEquals(1, count("SELECT * FROM messageTable2"));
        assertEquals(1, count(ROW + " AND SendFlage='0' AND CookieText='Broken lamp, still'"));

        // Saving starts the unsent list; opening it and clicking its first row reopens the saved
        // draft in a fresh editor.
        EditeMessageActivity again = edit(open(nextStarted(edit)));
        click(again, R.id.btnSend);
        waitFor("the send", () -> count("SELECT * FROM messageTable2 WHERE SendFlage='1'") == 1);
        assertFalse(again.progressDialog.isShowing());
        assertEquals(1, count("SELECT * FROM messageTable2"));
        // The sent draft no longer appears in a newly opened list.
        assertEquals(0, rows(list()));
        if (server != null) {
            // Takes the first complaint the server holds; its tracking number must be the one
            // stored on the row.
            CitizenServer.Complaint sent = server.complaints.values().iterator().next();
            assertEquals(1, count(ROW + " AND CookieText='Broken lamp, still' AND CookieTrackingNo=?", sent.trackingNo));
            assertEquals("Broken lamp, still", sent.fields.get("CookieText"));
            assertEquals("111", sent.fields.get("SubjectId"));
            assertEquals("101", sent.fields.get("DistrictId"));
            assertEquals("151", sent.fields.get("AreaId"));
            // From the editor the phones go as Phone and CellPhone, unlike InformerPhone in the
            // list resend.
            assertEquals("0281111", sent.fields.get("Phone"));
            assertEquals("0912222", sent.fields.get("CellPhone"));
        }
    }

    @Test
    public void theHelpersFreshDatabaseStoresAMessageAndTheDevicesRegisterFlag() {
        // Uses the database DbHelper creates; insertOrThrow makes a missing column fail the test
        // instead of being ignored.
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
        // Closes the helper's connection so it does not stay open for later tests.
        helper.close();
    }
}
