/*
 * Robolectric tests that go from the splash to Home's first tile and the complaint form, fill the
 * form and send it. They then check the messageTable2 rows and the tracking-number dialog. When a
 * server object exists, they also check the fields and files the server received. The guest form
 * is MessageActivity and the signed-in form is MessageUserActivity. Both keep their choices in
 * static fields, which freshProcess resets before every test. Attachments are small byte arrays
 * written to the paths the form reads, and the server stores them under keys 6 (photo), 9 (voice)
 * and 10 (video).
 */
package ir.zalnetia.shahrvandi.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import ir.zalnetia.shahrvandi.CommonUtilities;
import ir.zalnetia.shahrvandi.R;
import testsupport.AppTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sending a complaint: guest and signed-in forms, attachments, the map point and a failed send. */
@RunWith(RobolectricTestRunner.class)
public class ComplaintTest extends AppTest {

    /**
     * Saved at class load so that serverBack can restore it after a test points it at an
     * unreachable address.
     */
    static final String INSERT = CommonUtilities.urlCookieInsert;

    @Before
    public void freshProcess() {
        SplashActivity.deviceId = null;
        // The two forms start from different values: "0" for every guest id, but null for the
        // signed-in region, district and area.
        MessageActivity.grupeId = MessageActivity.regionId = MessageActivity.districtId = MessageActivity.areaId = "0";
        MessageActivity.cookieTrackingNo = MessageActivity.subjectId = null;
        MessageUserActivity.grupeId = "0";
        MessageUserActivity.regionId = MessageUserActivity.districtId = MessageUserActivity.areaId = null;
        MessageUserActivity.cookieTrackingNo = null;
    }

    @After
    public void serverBack() {
        CommonUtilities.urlCookieInsert = INSERT;
    }

    /** From the app's start to the form behind Home's first tile; signed in when a citizen is given. */
    static Activity form(boolean signedIn) {
        Activity splash = open(SplashActivity.class);
        // the splash finishes once the lists are stored; region is dropped and made again before that
        waitFor("lists", splash::isFinishing);
        if (signedIn) {
            StartTest.signIn();
        } else {
            // The guest path stores a login row holding 0, the signed-out flag value that the
            // account tests also check.
            db().execSQL("INSERT INTO login VALUES(0)");
        }
        MyActivity home = open(MyActivity.class);
        // Home's first tile is clicked only after a map row exists. The test waits for that row
        // instead of idling for a fixed time.
        waitFor("map flag", () -> count("SELECT * FROM map") > 0);
        click(home, R.id.Relative1);
        // Which form opens depends on the login row, so callers cast the result or check its type.
        return open(nextStarted(home));
    }

    static void fill(Activity a) {
        // The text mixes ASCII with letters written as Unicode escapes, so the check covers
        // non-ASCII text on its way to the server.
        type(a, R.id.txtMessage, "Bin full \u0633\u0644\u0627\u0645");
        type(a, R.id.txtAddress, "12 Main St");
        // The labels picked here arrive as SubjectGroupId 11 and as 1/102/151 for
        // RegionId/DistrictId/AreaId.
        pick(a, R.id.spinnerGrupeSubject, "Cleaning");
        pick(a, R.id.spinnerArea1, "Region 1");
        pick(a, R.id.spinnerArea2, "District 1-2");
        pick(a, R.id.spinnerArea3, "Area 1-1");
    }

    /** Sends and waits for the tracking-number dialog; returns the number it shows. */
    static String send(Activity a) {
        click(a, R.id.btnSend);
        // The tracking number is the custom title after this prefix, so it is cut off by the
        // prefix's length. For a title of td5 + ": 1234", substring gives "1234".
        String title = a.getString(R.string.td5) + ": ";
        waitFor("tracking number", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The wait continues until the title exists and starts with the prefix. A dialog
            // without such a title, such as a progress dialog, does not end it.
            return d != null && d.isShowing() && shadowOf(d).getCustomTitleView() != null
                    && text(shadowOf(d).getCustomTitleView()).startsWith(title);
        });
        return text(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getCustomTitleView()).substring(title.length());
    }

    static Map<String, String> sent(String no) {
        // Returns null when there is no server, so callers check server before reading the fields.
        return server == null ? null : server.complaints.get(no).fields;
    }

    @Test
    public void guestSendsComplaintAndReturnsHome() throws IOException {
        MessageActivity form = (MessageActivity) form(false);
        // Sending an empty form names d8 and d9 in one dialog.
        click(form, R.id.btnSend);
        String empty = text(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView());
        assertTrue(empty.contains(form.getString(R.string.d8)) && empty.contains(form.getString(R.string.d9)));

        fill(form);
        type(form, R.id.FirstName, "Ali Reza");
        type(form, R.id.txtLastName, "Karimi");
        type(form, R.id.txtTel, "02833330000");
        type(form, R.id.txtMobile, "09120000002");
        // the voice note as the recorder leaves it
        File voice = new File(Environment.getExternalStorageDirectory(), "Shahrvandi_137/voice/voice.mp3");
        voice.getParentFile().mkdirs();
        write(voice, new byte[]{4, 5});
        String no = send(form);
        // SendFlage '1' and today's date mark the row as sent under the returned number.
        assertEquals(1, count("SELECT * FROM messageTable2 WHERE SendFlage='1' AND CookieTrackingNo=? AND Date=?", no, today()));
        if (server != null) {
            // The voice upload can finish after the dialog appears, so the test waits for it
            // separately.
            waitFor("the voice upload", () -> server.complaints.get(no).files.containsKey("9"));
            assertArrayEquals(new byte[]{4, 5}, server.complaints.get(no).files.get("9"));
            Map<String, String> f = sent(no);
            // A guest's complaint carries DEVICE as its Key.
            assertEquals(DEVICE, f.get("Key"));
            assertEquals("Bin full \u0633\u0644\u0627\u0645", f.get("CookieText"));
            assertEquals("12 Main St", f.get("InformAddress"));
            assertEquals("Ali Reza", f.get("FirstName"));
            assertEquals("02833330000", f.get("Phone"));
            assertEquals("09120000002", f.get("CellPhone"));
            assertEquals("11", f.get("SubjectGroupId"));
            assertEquals("1/102/151", f.get("RegionId") + "/" + f.get("DistrictId") + "/" + f.get("AreaId"));
        }
        // Confirming the dialog returns to Home and finishes the form.
        ok(form);
        assertStarts(form, MyActivity.class);
        assertTrue(form.isFinishing());
    }

    @Test
    public void signedInCitizenSendsComplaintWithAgentId() {
        Activity form = form(true);
        // A signed-in login row makes Home open MessageUserActivity instead of the guest form.
        assertTrue(form instanceof MessageUserActivity);
        fill(form);
        String no = send(form);
        assertEquals(1, count("SELECT * FROM messageTable2 WHERE SendFlage='1' AND CookieTrackingNo=?", no));
        // a location is available, so the location settings are not offered
        assertFalse(settingsOffered());
        if (server != null) {
            assertEquals("1", sent(no).get("AgentId"));
            assertEquals("11", sent(no).get("SubjectGroupId"));
            assertEquals("Bin full \u0633\u0644\u0627\u0645", sent(no).get("CookieText"));
        }
        ok(form);
        assertStarts(form, MyActivity.class);
    }

    @Test
    public void photoVoiceAndVideoAreUploadedWithTheComplaint() throws IOException {
        // Robolectric has no MediaStore to turn a file:// camera output into a content uri, as
        // Android does for apps that target an old sdk
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 30;
        Activity form = form(true);
        fill(form);

        click(form, R.id.ImageView_mesage);
        ImageAttachmentActivity photo = open(nextStarted(form));
        click(photo, R.id.btnSelectPhoto);
        // Item 0 of the chooser is the camera, as the action of the next started intent confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera, a device, is stood in for: it leaves the photo where it was asked to
        write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), new byte[]{1, 2, 3});
        // After the result comes back, the main looper clock moves on 600 ms so that work the
        // screen posts with a delay runs before save.
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        click(photo, R.id.btnSave);
        // Another 3000 ms covers the save's delayed steps, after which the photo screen must be
        // finishing.
        ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(photo.isFinishing());

        click(form, R.id.btnAudio);
        RecordVoiceActivity voice = open(nextStarted(form));
        // Start and then stop run the recorder to the end, and the file's bytes are written
        // afterwards.
        click(voice, R.id.button);
        click(voice, R.id.button2);
        // the microphone is stood in for by the bytes it would have recorded
        File mp3 = write(new File(Environment.getExternalStorageDirectory(), "Shahrvandi_137/voice/voice.mp3"), new byte[]{4, 5});
        // ShadowMediaPlayer prepares only a source it has media info for. Here that is 1000 ms
        // long with no preparation delay, so play succeeds and the status shows Playing....
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(voice, R.id.button3);
        assertEquals("Playing...", text(voice.findViewById(R.id.recording)));

        click(form, R.id.btnvideo);
        Intent video = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
        // The video goes to the path the capture intent asked for, read from EXTRA_OUTPUT.
        write(new File(((Uri) video.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), new byte[]{6});

        String no = send(form);
        if (server != null) {
            // Uploads can still be running when the send dialog appears, so the test waits for all
            // three files before reading them.
            waitFor("three uploads", () -> server.complaints.get(no).files.size() == 3);
            assertArrayEquals(new byte[]{1, 2, 3}, server.complaints.get(no).files.get("6"));
            assertArrayEquals(new byte[]{4, 5}, server.complaints.get(no).files.get("9"));
            assertArrayEquals(new byte[]{6}, server.complaints.get(no).files.get("10"));
        }
    }

    @Test
    public void placePickedOnTheMapIsSentWithTheRestoredDraft() {
        MessageActivity form = (MessageActivity) form(false);
        fill(form);
        click(form, R.id.google);
        MapFragmentActivity map = open(nextStarted(form));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // This fix is made GPS's last known location before OK, so the map screen stores 36.27,
        // 50.0.
        here.setLatitude(36.27);
        here.setLongitude(50.0);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        click(map, R.id.tab_ok);
        // The coordinates are stored as the strings '36.27' and '50.0', and the place resolves to
        // region 1, district 102 and area 151.
        assertEquals(1, count("SELECT * FROM location WHERE lat='36.27' AND Lng='50.0'"));
        assertEquals(1, count("SELECT * FROM mapLocation WHERE RegionId='1' AND DistrictId='102' AND AreaId='151'"));

        // The map starts a new MessageActivity, which must show the text and area from the draft
        // instead of a blank form.
        MessageActivity again = open(nextStarted(map));
        assertEquals("Bin full \u0633\u0644\u0627\u0645", text(again.findViewById(R.id.txtMessage)));
        assertEquals("Area 1-1", ((Spinner) again.findViewById(R.id.spinnerArea3)).getSelectedItem());
        String no = send(again);
        if (server != null) {
            assertEquals("36.27,50.0", sent(no).get("InformLatitude") + "," + sent(no).get("InformLongitude"));
            assertEquals("11", sent(no).get("SubjectGroupId"));
        }
    }

    @Test
    public void aRegionWithoutDistrictsOrAreasIsSentWithoutThem() {
        form(true);
        // Region 3 is added directly to the region table after the lists have loaded.
        db().execSQL("INSERT INTO region VALUES('3','Region 3',NULL,'3','1')");
        // the guest form: a district and an area were chosen before switching to that region
        MessageActivity guest = open(MessageActivity.class);
        fill(guest);
        // Switching to Region 3 after a district and an area were chosen must drop both, so zeros
        // are sent for them.
        pick(guest, R.id.spinnerArea1, "Region 3");
        String no = send(guest);
        // the signed-in form: that region only, then a place on the map
        MessageUserActivity form = open(MessageUserActivity.class);
        type(form, R.id.txtMessage, "Bin full");
        type(form, R.id.txtAddress, "12 Main St");
        pick(form, R.id.spinnerGrupeSubject, "Cleaning");
        pick(form, R.id.spinnerArea1, "Region 3");
        click(form, R.id.google);
        MapFragmentUserActivity map = open(nextStarted(form));
        click(map, R.id.tab_ok);
        String no2 = send(open(nextStarted(map)));
        if (server != null) {
            for (String n : new String[]{no, no2}) {
                // Both complaints must arrive as 3/0/0: region 3, with zeros for district and
                // area.
                assertEquals("3/0/0", sent(n).get("RegionId") + "/" + sent(n).get("DistrictId") + "/" + sent(n).get("AreaId"));
            }
        }
    }

    @Test
    public void videoIsOfferedWhenItsFolderCannotBeMade() throws IOException {
        // a file stands where the app's folder would be made
        File blocked = write(new File(Environment.getExternalStorageDirectory(), "Shahrvandi_137"), new byte[0]);
        // The same file blocks both the signed-in form and the guest form opened right after it.
        for (Activity form : new Activity[]{form(true), open(MessageActivity.class)}) {
            click(form, R.id.btnvideo);
            assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(form).getNextStartedActivityForResult().intent.getAction());
        }
        blocked.delete();
    }

    @Test
    public void aSignedInComplaintCarriesNoAttachmentLeftFromAnEarlierOne() throws IOException {
        // what an earlier complaint leaves at the paths that the uploads read
        File photo = new File(Environment.getExternalStorageDirectory(), "Shahrvandi_137/image/image.jpg");
        File voice = new File(Environment.getExternalStorageDirectory(), "Shahrvandi_137/voice/voice.mp3");
        photo.getParentFile().mkdirs();
        voice.getParentFile().mkdirs();
        write(photo, new byte[]{1});
        write(voice, new byte[]{2});
        Activity form = form(true);
        // By the time the signed-in form is open, both files are gone, so the send has nothing to
        // upload.
        assertFalse(photo.exists() || voice.exists());
        fill(form);
        String no = send(form);
        if (server != null) {
            assertTrue(server.complaints.get(no).files.isEmpty());
        }
    }

    @Test
    public void failedSendKeepsAnUnsentDraft() {
        for (boolean signedIn : new boolean[]{true, false}) {
            Activity form = form(signedIn);
            fill(form);
            // An unreachable endpoint makes the send fail. INSERT is put back at the end of each
            // pass, and again by serverBack.
            CommonUtilities.urlCookieInsert = "http://127.0.0.1:1/CookieInsert";
            click(form, R.id.btnSend);
            // The signed-in pass runs first and leaves one unsent row. The guest pass adds a
            // second, so the wait is for 1 and then for 2.
            waitFor("the failure dialog", () -> count("SELECT * FROM messageTable2 WHERE SendFlage='0'") == (signedIn ? 1 : 2));
            // The failure text is a space, then t5, a line break and t6.
            assertEquals(" " + form.getString(R.string.t5) + "\n" + form.getString(R.string.t6),
                    text(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()));
            CommonUtilities.urlCookieInsert = INSERT;
        }
        // Both drafts keep the text, subject 11 and region 1.
        assertEquals(2, count("SELECT * FROM messageTable2 WHERE CookieText=? AND SubjectGroupId='11' AND RegionId='1'", "Bin full \u0633\u0644\u0627\u0645"));
    }

    @Test
    public void signedInDraftIsSavedInTheUnsentTable() {
        Activity form = form(true);
        fill(form);
        // btnsave stores the draft with SendFlage '0' without sending anything.
        click(form, R.id.btnsave);
        assertEquals(1, count("SELECT * FROM messageTable2 WHERE SendFlage='0' AND InformAddress='12 Main St'"));
    }
}
