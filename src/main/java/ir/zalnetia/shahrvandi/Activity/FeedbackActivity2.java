package ir.zalnetia.shahrvandi.Activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * FeedbackActivity for a complaint opened in CookiePursuitActivity: it sends the tracking number
 * and CartableId that CookiePursuitActivity left in its statics, and after a successful send it
 * returns to CookiePursuitActivity.
 */
public class FeedbackActivity2 extends FeedbackActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CookieTrackingNo = CookiePursuitActivity.CookieTrackingNo;
        CartableId = CookiePursuitActivity.CartableId;
    }

    // The only screen FeedbackActivity starts is the one it returns to after a successful send.
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent.setClass(this, CookiePursuitActivity.class));
    }
}
