/*
 * Checks the follow-up screens against a test complaint server: the list of the user's
 * submissions, the details dialog and its map, the tracking-number search and the two feedback
 * screens. Tests seed complaints on server through complaint, open the home screen with home and
 * reach a screen by clicking a tile with tile, then assert on list rows, dialogs and the server's
 * complaint records. Lookup failures are forced by pointing CommonUtilities.CookiePursuit at a
 * missing path, which restoreServer undoes. clearStatics empties the static fields both screens
 * keep for the selected complaint, so no test inherits another's selection.
 */
package ir.zalnetia.shahrvandi_qazvin.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import citizenservice.CitizenServer;
import ir.zalnetia.shahrvandi_qazvin.CommonUtilities;
import ir.zalnetia.shahrvandi_qazvin.R;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Following up complaints: my submissions, details, history, location, feedback, search by tracking number. */
@RunWith(RobolectricTestRunner.class)
public class FollowUpTest extends AppTest {

    /**
     * These fields are static, so values from a previous test would survive into the next one.
     */
    @Before
    public void clearStatics() {
        TabSendMessageActivity2.CookieTrackingNo = TabSendMessageActivity2.CartableId = null;
        TabSendMessageActivity2.InformLatitude = TabSendMessageActivity2.InformLongitude = null;
        CookiePursuitActivity.CookieTrackingNo = CookiePursuitActivity.CartableId = null;
        CookiePursuitActivity.InformLatitude = CookiePursuitActivity.InformLongitude = null;
    }

    /**
     * Read at class load, before any test adds "Missing", so restoreServer has the working address
     * to put back.
     */
    static final String PURSUIT = CommonUtilities.CookiePursuit;

    @After
    public void restoreServer() {
        CommonUtilities.CookiePursuit = PURSUIT;
    }

    /** The notice a screen shows when it has no connection, which it also shows for a failed request. */
    static void notice(Activity a, AlertDialog d) {
        // Both title and message are compared with a leading space, so a bare string would not
        // match.
        assertEquals(" " + a.getString(R.string.t1), title(d));
        assertEquals(" " + a.getString(R.string.dialog_connection), message(d));
    }

    /** Home with the stored lists, signed in as AgentId 1 or signed out, after it stored ShowMap. */
    static MyActivity home(boolean signedIn) {
        StartTest.storeLists();
        // IF NOT EXISTS lets this run whether or not the table is already there.
        db().execSQL("CREATE TABLE IF NOT EXISTS map(flage_view VARCHAR)");
        if (signedIn) {
            StartTest.signIn();
        } else {
            db().execSQL("CREATE TABLE IF NOT EXISTS login(flag VARCHAR)");
            // A login flag of 0 stands for signed out.
            db().execSQL("INSERT INTO login VALUES(0)");
        }
        MyActivity home = open(MyActivity.class);
        // Waiting for the single map row makes sure home has finished storing ShowMap before a
        // tile is clicked.
        waitFor("ShowMap stored", () -> count("SELECT * FROM map") == 1);
        return home;
    }

    static <T extends Activity> T tile(MyActivity home, int tile) {
        // The caller's assignment fixes T, so a wrong screen fails with a cast error.
        click(home, tile);
        return open(nextStarted(home));
    }

    @Test
    public void mySubmissionsListsTheDevicesAndTheCitizensComplaints() throws Exception {
        // complaint returns the tracking number; the second argument '1' matches the signed-in
        // AgentId 1, while '2' does not.
        String mine = complaint(DEVICE, null, null, null);
        String byAgent = complaint("other-device", "1", null, null);
        complaint("other-device", "2", null, null);
        TabSendMessageActivity2 screen = tile(home(true), R.id.Relative2);
        // Waits for exactly two rows: the device's complaint and agent 1's, leaving agent 2's out.
        ListView l = list(screen, R.id.list_send_message, 2);
        View first = row(l, 0);
        assertEquals("Broken lamp", text(first, R.id.cartable_list_row_CookieText));
        assertEquals(mine, text(first, R.id.cartable_list_row_CookieTrackingNo));
        // The shown submit time is the server's submitted value as is.
        assertEquals(server.complaints.get(mine).submitted, text(first, R.id.cartable_list_row_CookieSubmitTimeSolar));
        assertEquals(byAgent, text(row(l, 1), R.id.cartable_list_row_CookieTrackingNo));
    }

    @Test
    public void detailsShowTheComplaintAndItsPlace() throws Exception {
        String no = complaint(DEVICE, null, "35.7", "51.4");
        TabSendMessageActivity2 screen = tile(home(false), R.id.Relative2);
        AlertDialog details = details(list(screen, R.id.list_send_message, 1));
        assertTrue(items(details).contains("value=" + no));
        // The details must include the tracking number and must not include key=7.
        assertFalse(items(details).contains("key=7"));
        // The neutral button opens the map screen, which prints the complaint's coordinates.
        press(details, AlertDialog.BUTTON_NEUTRAL);
        MapViewLocationActivity location = open(nextStarted(screen));
        assertEquals("35.7, 51.4", text(location.getWindow().getDecorView(), R.id.output));
    }

    @Test
    public void noMapButtonWhenTheServerHidesTheMap() throws Exception {
        // With the server's showMap set to "false" the map button is hidden, even though the
        // complaint has coordinates.
        server.showMap = "false";
        complaint(DEVICE, null, "35.7", "51.4");
        TabSendMessageActivity2 screen = tile(home(false), R.id.Relative2);
        AlertDialog details = details(list(screen, R.id.list_send_message, 1));
        assertEquals(View.GONE, details.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
    }

    @Test
    public void signedOutIsOfferedLoginAndRegisterForTrackingAndFeedback() throws Exception {
        complaint(DEVICE, null, null, null);
        MyActivity home = home(false);
        // Signed out, the follow-up tile opens a dialog titled d14 instead of the screen; its
        // neutral button leads to login.
        AlertDialog d = dialogAfter(() -> click(home, R.id.Relative3));
        assertEquals(home.getString(R.string.d14), shadowOf(d).getTitle().toString());
        press(d, AlertDialog.BUTTON_NEUTRAL);
        assertStarts(home, LoginActivity.class);
        TabSendMessageActivity2 screen = tile(home, R.id.Relative2);
        View feedback = row(list(screen, R.id.list_send_message, 1), 0).findViewById(R.id.Feedback);
        // Feedback stays visible when signed out, and pressing it offers registration through the
        // negative button.
        assertEquals(View.VISIBLE, feedback.getVisibility());
        d = dialogAfter(feedback::performClick);
        press(d, AlertDialog.BUTTON_NEGATIVE);
        assertStarts(screen, RegisterActivity.class);
    }

    @Test
    public void aRecycledRowShowsFeedbackOnlyForAComplaintThatAwaitsIt() throws Exception {
        complaint(DEVICE, "1", null, null);
        // The second complaint gets statuses.get(0), which must not offer feedback; the first
        // keeps its default status, which does.
        server.complaints.get(complaint(DEVICE, "1", null, null)).status = server.statuses.get(0);
        MyActivity home = home(true);
        ListView[] lists = {list(tile(home, R.id.Relative2), R.id.list_send_message, 2),
                list(tile(home, R.id.Relative3), R.id.list_pursuit, 2)};
        for (ListView l : lists) {
            View first = row(l, 0);
            assertEquals(View.VISIBLE, first.findViewById(R.id.Feedback).getVisibility());
            // Binding item 1 into row 0's view, as the list does when recycling, must hide
            // Feedback again; setting it only to VISIBLE would fail here.
            assertEquals(View.GONE, l.getAdapter().getView(1, first, l).findViewById(R.id.Feedback).getVisibility());
        }
    }

    @Test
    public void followUpByTrackingNumberShowsDetailsOrD16() throws Exception {
        String no = complaint(DEVICE, null, "35.7", "51.4");
        CookiePursuitActivity screen = tile(home(true), R.id.Relative3);
        ListView l = list(screen, R.id.list_pursuit, 1);
        ((EditText) screen.findViewById(R.id.txtcode)).setText(no);
        AlertDialog found = dialogAfter(() -> click(screen, R.id.search_button));
        assertTrue(items(found).contains("value=" + no));
        press(found, AlertDialog.BUTTON_NEUTRAL);
        // The map button passes the found complaint's coordinates as intent extras.
        assertEquals("51.4", nextStarted(screen).getStringExtra("InformLongitude"));
        ((EditText) screen.findViewById(R.id.txtcode)).setText("999");
        // An unknown number answers with d16.
        assertEquals(" " + screen.getString(R.string.d16),
                message(dialogAfter(() -> click(screen, R.id.search_button))));
        // After the searches, tapping a list row still opens that complaint's details.
        assertTrue(items(details(l)).contains("value=Broken lamp"));
    }

    @Test
    public void failedOrEmptyFollowUpLookupsCloseTheirProgress() throws Exception {
        String no = complaint(DEVICE, null, null, null);
        CookiePursuitActivity screen = tile(home(true), R.id.Relative3);
        ListView l = list(screen, R.id.list_pursuit, 1);
        CommonUtilities.CookiePursuit = PURSUIT + "Missing";
        notice(screen, details(l));
        // List details close progress, while the search closes the separate progressDialog below.
        assertFalse(screen.progress.isShowing());
        ((EditText) screen.findViewById(R.id.txtcode)).setText(no);
        notice(screen, dialogAfter(() -> click(screen, R.id.search_button)));
        assertFalse(screen.progressDialog.isShowing());
        CommonUtilities.CookiePursuit = PURSUIT;
        // With the complaint gone from the server the lookup answers empty, and progress must
        // still close.
        server.complaints.remove(no);
        l.performItemClick(row(l, 0), 0, 0);
        waitFor("the empty details", () -> !screen.progress.isShowing());
    }

    @Test
    public void failedOrEmptyDetailsOfMySubmissionCloseTheProgress() throws Exception {
        String no = complaint(DEVICE, null, null, null);
        TabSendMessageActivity2 screen = tile(home(false), R.id.Relative2);
        ListView l = list(screen, R.id.list_send_message, 1);
        CommonUtilities.CookiePursuit = PURSUIT + "Missing";
        notice(screen, details(l));
        assertFalse(screen.progress.isShowing());
        CommonUtilities.CookiePursuit = PURSUIT;
        server.complaints.remove(no);
        l.performItemClick(row(l, 0), 0, 0);
        waitFor("the empty details", () -> !screen.progress.isShowing());
    }

    @Test
    public void theSentListShowsD16ForAnUnknownNumberAndTheNoticeForAFailedLookup() {
        device();
        // TabSendMessageActivity reads this narrower messageTable2 layout, without the class id
        // and name columns of the draft table.
        db().execSQL("CREATE TABLE messageTable2(Key VARCHAR ,SubjectGroupId VARCHAR, SubjectId VARCHAR ,CookieText VARCHAR,InformAddress VARCHAR,"
                + "RegionId VARCHAR ,AreaId VARCHAR, DistrictId VARCHAR,Title VARCHAR,Date VARCHAR,Time VARCHAR, CookieTrackingNo VARCHAR, SendFlage VARCHAR )");
        // Tracking number 999 is not on the server, so its details lookup answers d16.
        db().execSQL("INSERT INTO messageTable2 VALUES(?,'11','0','Broken lamp','Main street','1','0','0','0','2026/0/5','1:00:01','999','1')",
                new Object[]{DEVICE});
        TabSendMessageActivity screen = open(TabSendMessageActivity.class);
        ListView l = screen.findViewById(R.id.list_send_message);
        assertEquals(" " + screen.getString(R.string.d16), message(details(l)));
        assertFalse(screen.progressDialog.isShowing());
        CommonUtilities.CookiePursuit = PURSUIT + "Missing";
        notice(screen, details(l));
        assertFalse(screen.progressDialog.isShowing());
    }

    static void pick(Activity screen, int i) {
        // Selects status i on a feedback screen by clicking its row.
        ListView l = screen.findViewById(R.id.listViewExample);
        l.performItemClick(row(l, i), i, 0);
    }

    @Test
    public void feedbackFromMySubmissionsMovesTheComplaintWithPersianText() throws Exception {
        String no = complaint(DEVICE, "1", null, null);
        TabSendMessageActivity2 list = tile(home(true), R.id.Relative2);
        row(list(list, R.id.list_send_message, 1), 0).findViewById(R.id.Feedback).performClick();
        FeedbackActivity screen = open(nextStarted(list));
        ListView statuses = list(screen, R.id.listViewExample, 2);
        assertEquals("Satisfied", statuses.getAdapter().getItem(0));
        // Sending before a status is picked answers t23.
        assertEquals(" " + screen.getString(R.string.t23), message(dialogAfter(() -> click(screen, R.id.btn_send))));
        pick(screen, 0);
        ((EditText) screen.findViewById(R.id.text_feedback)).setText("ممنون از پیگیری");
        AlertDialog done = dialogAfter(() -> click(screen, R.id.btn_send));
        assertEquals(" " + screen.getString(R.string.t22), message(done));
        CitizenServer.Complaint c = server.complaints.get(no);
        assertEquals("Satisfied", c.status.Name);
        // The feedback text lands as history entry 2, after the entries the complaint already had.
        assertEquals("ممنون از پیگیری", c.history.get(2).text);
        press(done, AlertDialog.BUTTON_POSITIVE);
        // Confirming the done dialog returns to the submissions list.
        assertStarts(screen, TabSendMessageActivity2.class);
    }

    @Test
    public void theSearchImageOfARecycledSentRowLooksUpThatRowsComplaint() throws Exception {
        db().execSQL("CREATE TABLE messageTable2(Key VARCHAR ,SubjectGroupId VARCHAR, SubjectId VARCHAR ,CookieText VARCHAR,InformAddress VARCHAR,RegionId VARCHAR ,AreaId VARCHAR, DistrictId VARCHAR,Title VARCHAR,Date VARCHAR,Time VARCHAR, CookieTrackingNo VARCHAR, SendFlage VARCHAR )");
        device();
        // Two server complaints, each also stored locally as a sent row with its tracking number.
        for (String no : new String[]{complaint(DEVICE, null, null, null), complaint(DEVICE, null, null, null)}) {
            db().execSQL("INSERT INTO messageTable2 VALUES(?,'11','0','Broken lamp','Main street','1','0','0','0','2026/0/5','1:00:01',?,'1')",
                    new Object[]{DEVICE, no});
        }
        TabSendMessageActivity screen = open(TabSendMessageActivity.class);
        ListView l = list(screen, R.id.list_send_message, 2);
        // the view of the first row, scrolled away, now shows the second
        View recycled = l.getAdapter().getView(1, row(l, 0), l);
        // The image must look up the number the recycled row now shows, not the one bound when the
        // view was first made.
        AlertDialog found = dialogAfter(() -> recycled.findViewById(R.id.imageView8).performClick());
        assertTrue(items(found).contains("value=" + text(recycled, R.id.txtItem_code)));
    }

    @Test
    public void feedbackFromFollowUpAnswersThatComplaintOrShowsT6() throws Exception {
        complaint(DEVICE, null, null, null);
        String no = complaint("other-device", "1", null, null);
        CookiePursuitActivity list = tile(home(true), R.id.Relative3);
        row(list(list, R.id.list_pursuit, 2), 1).findViewById(R.id.Feedback).performClick();
        FeedbackActivity2 screen = open(nextStarted(list));
        CitizenServer.Complaint c = server.complaints.get(no);
        // With statuses.get(2) the send is refused with t6; after switching to statuses.get(1) the
        // same send succeeds.
        c.status = server.statuses.get(2);
        pick(screen, 1);
        ((EditText) screen.findViewById(R.id.text_feedback)).setText("هنوز درست نشده");
        assertEquals(" " + screen.getString(R.string.t6), message(dialogAfter(() -> click(screen, R.id.btn_send))));
        c.status = server.statuses.get(1);
        AlertDialog done = dialogAfter(() -> click(screen, R.id.btn_send));
        assertEquals(" " + screen.getString(R.string.t22), message(done));
        // The complaint takes the picked status at position 1.
        assertEquals("Not satisfied", c.status.Name);
        assertEquals("هنوز درست نشده", c.history.get(2).text);
        press(done, AlertDialog.BUTTON_POSITIVE);
        assertStarts(screen, CookiePursuitActivity.class);
    }

    @Test
    public void eachComplaintKeepsItsOwnFeedbackStatuses() throws Exception {
        String first = complaint(DEVICE, "1", null, null);
        String second = complaint(DEVICE, "1", null, null);
        MyActivity home = home(true);
        CookiePursuitActivity pursuit = tile(home, R.id.Relative3);
        ListView l = list(pursuit, R.id.list_pursuit, 2);
        // Opening the follow-up list stores two feedback statuses per complaint in
        // messageTableFeedback, keyed by tracking number.
        assertEquals(2, count("SELECT * FROM messageTableFeedback WHERE CookieTrackingNo=?", first));
        assertEquals(2, count("SELECT * FROM messageTableFeedback WHERE CookieTrackingNo=?", second));
        row(l, 0).findViewById(R.id.Feedback).performClick();
        FeedbackActivity2 screen2 = open(nextStarted(pursuit));
        assertEquals(2, ((ListView) screen2.findViewById(R.id.listViewExample)).getAdapter().getCount());

        // Emptying the table shows the submissions list refills it by itself rather than relying
        // on the follow-up screen.
        db().execSQL("DELETE FROM messageTableFeedback");
        TabSendMessageActivity2 mine = tile(home, R.id.Relative2);
        l = list(mine, R.id.list_send_message, 2);
        assertEquals(2, count("SELECT * FROM messageTableFeedback WHERE CookieTrackingNo=?", first));
        assertEquals(2, count("SELECT * FROM messageTableFeedback WHERE CookieTrackingNo=?", second));
        row(l, 0).findViewById(R.id.Feedback).performClick();
        FeedbackActivity screen = open(nextStarted(mine));
        // The feedback screen offers both statuses stored for that complaint.
        assertEquals(2, ((ListView) screen.findViewById(R.id.listViewExample)).getAdapter().getCount());
    }
}
