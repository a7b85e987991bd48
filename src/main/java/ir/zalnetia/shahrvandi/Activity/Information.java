/*
 * Shows the bundled text1.html asset in a WebView.
 */
package ir.zalnetia.shahrvandi.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import ir.zalnetia.shahrvandi.R;

/**
 * The guide (Home tile Relative4). Back returns to the home screen.
 */
public class Information extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information);

        WebView webView = (WebView) findViewById(R.id.webView_information);
        webView.loadUrl("file:///android_asset/text1.html");
    }

    @Override
    public void onBackPressed() {
        // Finishes this screen and starts a new MyActivity, rather than returning to whatever
        // screen lay below.
        finish();
        Intent intent1 = new Intent(Information.this, MyActivity.class);
        startActivity(intent1);
    }
}
