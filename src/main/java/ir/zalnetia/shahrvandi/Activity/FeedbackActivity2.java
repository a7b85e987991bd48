/*
 * Reuses FeedbackActivity's screen for the complaint open in CookiePursuitActivity. After the
 * parent's onCreate it overwrites the tracking number and CartableId, then refills the shared
 * status lists from messageTableFeedback for that tracking number and tells the list view's
 * adapter. Any screen the parent starts is redirected to CookiePursuitActivity.
 */
package ir.zalnetia.shahrvandi.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ir.zalnetia.shahrvandi.R;

/**
 * FeedbackActivity for a complaint opened in CookiePursuitActivity: it lists the next statuses and
 * sends the tracking number and CartableId that CookiePursuitActivity left in its statics, and
 * after a successful send it returns to CookiePursuitActivity.
 */
public class FeedbackActivity2 extends FeedbackActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CookiePursuitActivity's statics must already hold this complaint before this screen
        // starts; they replace the values the parent set.
        CookieTrackingNo = CookiePursuitActivity.CookieTrackingNo;
        CartableId = CookiePursuitActivity.CartableId;
        // FeedbackActivity listed the statuses stored for TabSendMessageActivity2's complaint.
        listName.clear();
        // Both lists are cleared before refilling so none of the parent's rows are left. They grow
        // together, so index i of listName matches index i of listId.
        listId.clear();
        Cursor c = database.rawQuery("SELECT * FROM messageTableFeedback WHERE CookieTrackingNo=? ;", new String[]{String.valueOf(CookieTrackingNo)});
        while (c.moveToNext()) {
            listName.add(c.getString(c.getColumnIndex("CookieStatusName")));
            listId.add(c.getString(c.getColumnIndex("CookieStatusId")));
        }
        ((ArrayAdapter<?>) ((ListView) findViewById(R.id.listViewExample)).getAdapter()).notifyDataSetChanged();
    }

    // The only screen FeedbackActivity starts is the one it returns to after a successful send.
    @Override
    public void startActivity(Intent intent) {
        // setClass changes only the target, so the extras and flags of the intent the parent built
        // are kept.
        super.startActivity(intent.setClass(this, CookiePursuitActivity.class));
    }
}
