/*
 * Shows the app information page, with text1.html from the assets in a WebView and the installed
 * version name under it. Tapping the about text opens Information with the slide_no_move and fade
 * transition. Pressing back finishes this screen and opens MyActivity.
 */
package ir.zalnetia.shahrvandi_qazvin.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import ir.zalnetia.shahrvandi_qazvin.R;

public class Information2 extends Activity {

    TextView about,
             aboutApp,
             version;
    String pinfoName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information2);

        about = (TextView)findViewById(R.id.text_view1);
        aboutApp = (TextView)findViewById(R.id.text_view2);
        version = (TextView)findViewById(R.id.text_version);

       //load text1.html from the assets
        WebView webView = (WebView)findViewById(R.id.webView_information);
        webView.loadUrl("file:///android_asset/text1.html");

        PackageInfo pinfo = null;
        try {
            // Flags 0 asks only for basic package data, which includes versionName and
            // versionCode.
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            pinfoName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Log.d("pinfoCode", String.valueOf(pinfo.versionCode));
        Log.d("pinfoName", pinfo.versionName);

        // The label is the version string resource followed directly by versionName with no
        // separator added, so any space must come from the resource text.
        version.setText(getString(R.string.version) + pinfoName);

        about.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v){

                startActivity(new Intent(Information2.this, Information.class));
                Information2.this.overridePendingTransition(R.anim.slide_no_move, R.anim.fade);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishing first removes this screen from the back stack, so pressing back on MyActivity
        // does not come back here.
        finish();
        Intent intent1 = new Intent(Information2.this, MyActivity.class);
        startActivity(intent1);
    }

}
