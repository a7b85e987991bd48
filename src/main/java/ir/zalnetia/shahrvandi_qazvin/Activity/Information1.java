/*
 * Presents two text links: the first opens Information and the second opens Information2. It sets
 * no custom transition and does not override back, so pressing back returns to the screen that
 * launched it.
 */
package ir.zalnetia.shahrvandi_qazvin.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ir.zalnetia.shahrvandi_qazvin.R;

public class Information1 extends Activity {

    TextView textView1,
            textView2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information1);

        textView1 = (TextView)findViewById(R.id.text_view1);
        textView2 = (TextView)findViewById(R.id.text_view2);



        textView1.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v){
               //start Information
                startActivity(new Intent(Information1.this, Information.class));
            }
        });

        textView2.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v){
               //start Information2

                startActivity(new Intent(Information1.this, Information2.class));
            }
        });

    }
}
