/*
 * Shows the about screen, where tapping the second text view opens Information2 with the
 * slide_no_move and fade transition. Pressing back finishes this screen and opens MyActivity,
 * instead of returning to whatever screen launched it.
 */
package ir.zalnetia.shahrvandi_qazvin.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ir.zalnetia.shahrvandi_qazvin.R;

public class Information extends Activity {

    TextView about,
             aboutApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information);

        about = (TextView)findViewById(R.id.text_view1);
        aboutApp = (TextView)findViewById(R.id.text_view2);


        aboutApp.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v){
               //start Information2

                startActivity(new Intent(Information.this, Information2.class));
                Information.this.overridePendingTransition(R.anim.slide_no_move, R.anim.fade);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The screen finishes before MyActivity starts, so it is removed from the back stack and
        // pressing back on MyActivity does not come back here.
        finish();
        Intent intent1 = new Intent(Information.this, MyActivity.class);
        startActivity(intent1);
    }
}
