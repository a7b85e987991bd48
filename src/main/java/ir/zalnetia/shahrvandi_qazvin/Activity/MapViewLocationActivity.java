/*
 * Stand-in for the map screen: Google's map renderer is not available, so R.id.map is a plain
 * placeholder and the complaint's point is shown as text.
 */
package ir.zalnetia.shahrvandi_qazvin.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ir.zalnetia.shahrvandi_qazvin.R;

/**
 * Shows the point of a complaint. The details dialogs of TabSendMessageActivity2 and
 * CookiePursuitActivity pass it as the extras InformLatitude and InformLongitude.
 */
public class MapViewLocationActivity extends Activity {

    TextView output, tabBack;
    /**
     * Held exactly as received; nothing is parsed, so any text is displayed as it is.
     */
    String InformLatitude, InformLongitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_fragment2);

        // A missing extra gives null, which the concatenation below shows as the text "null".
        InformLatitude = getIntent().getStringExtra("InformLatitude");
        InformLongitude = getIntent().getStringExtra("InformLongitude");

        output = (TextView) findViewById(R.id.output);
        tabBack = (TextView) findViewById(R.id.tab_back);
        // For example, extras "36.3" and "50.0" are shown as "36.3, 50.0".
        output.setText(InformLatitude + ", " + InformLongitude);

        tabBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes this screen; no result goes back to the caller.
                finish();
            }
        });
    }
}
