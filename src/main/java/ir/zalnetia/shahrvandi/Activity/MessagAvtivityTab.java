/*
 * Shows the message screen, where the tab1 label opens TabSendMessageActivity and the tab2 label
 * opens TabListMessageActivity, both with the same slide_no_move and fade transition.
 */
package ir.zalnetia.shahrvandi.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ir.zalnetia.shahrvandi.R;

public class MessagAvtivityTab extends Activity {

	TextView tabSendMessage, tabListMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_activity);

		tabSendMessage = (TextView) findViewById(R.id.tab1);
		tabListMessage = (TextView) findViewById(R.id.tab2);

		tabListMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MessagAvtivityTab.this, TabListMessageActivity.class));
				// overridePendingTransition applies to the launch just requested, so it must
				// follow startActivity; this screen stays on the back stack underneath.
				overridePendingTransition(R.anim.slide_no_move, R.anim.fade);
			}
		});

		tabSendMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MessagAvtivityTab.this, TabSendMessageActivity.class));
				overridePendingTransition(R.anim.slide_no_move, R.anim.fade);
			}
		});
	}
}
