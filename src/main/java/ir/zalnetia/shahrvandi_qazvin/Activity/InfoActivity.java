/*
 * Shows the bundled help.html asset in a WebView. The screen has no other behaviour, and Back
 * keeps its default of finishing it.
 */
package ir.zalnetia.shahrvandi_qazvin.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import ir.zalnetia.shahrvandi_qazvin.R;

/**
 * Help page (Home tile Relative6).
 */
public class InfoActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_activity);

        WebView webView = (WebView) findViewById(R.id.info_activity_help_webview);
        webView.loadUrl("file:///android_asset/help.html");
    }
}
