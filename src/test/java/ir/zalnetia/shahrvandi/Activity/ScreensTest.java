/*
 * Opens the home, tab, sent-list and message-editor screens directly, with stored lists and a
 * signed-out login row already in place, and checks that each one shows its expected views. The
 * editor starts only after two static selections are cleared, so that nothing an earlier test left
 * behind is carried into it.
 */
package ir.zalnetia.shahrvandi.Activity;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.zalnetia.shahrvandi.R;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The screens that nothing starts open with their resources. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTest {

    @Test
    public void screensThatNothingStartsOpen() {
        StartTest.storeLists();
        db().execSQL("CREATE TABLE IF NOT EXISTS login(flag VARCHAR)");
        db().execSQL("INSERT INTO login VALUES(0)");

        MyActivity2 home = open(MyActivity2.class);
        assertEquals(home.getString(R.string.user), ((TextView) home.findViewById(R.id.user_name)).getText().toString());
        assertShows(open(MessagAvtivityTab.class), R.id.tab1, R.id.tab2);
        assertShows(open(TabSendMessageActivity.class), R.id.tab1, R.id.list_send_message);
        // Static fields live for the whole JVM run, so clearing them here gives the editor the
        // same starting state no matter which test ran before.
        TabListMessageActivity.dateItemSelect = null;
        TabListMessageActivity.timeItemSelect = null;
        EditeMessageActivity2 editor = open(EditeMessageActivity2.class);
        assertShows(editor, R.id.txtMessage, R.id.btnSend, R.id.btnsave);
        assertNotNull(((Spinner) editor.findViewById(R.id.spinnerGrupeSubject)).getAdapter());
    }
}
