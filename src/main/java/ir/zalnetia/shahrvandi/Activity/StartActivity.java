/*
 * Three text links route the user. Login and registration open on top of this screen, so Back
 * returns here. The guest link opens MyActivity and finishes this screen, so Back from home does
 * not come back to it.
 */
package ir.zalnetia.shahrvandi.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ir.zalnetia.shahrvandi.R;

/**
 * Entry screen of a signed-out citizen: log in, register, or go on to the home screen as a guest.
 */
public class StartActivity extends Activity {

    TextView txtLogin, txtRegister, txtUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);

        txtLogin = (TextView) findViewById(R.id.txt_login);
        txtRegister = (TextView) findViewById(R.id.txt_regidter);
        txtUser = (TextView) findViewById(R.id.txt_user);

        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, LoginActivity.class));
            }
        });

        txtRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, RegisterActivity.class));
            }
        });

        // guest
        txtUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, MyActivity.class));
                // Removes the entry screen from the back stack once the user goes on as a guest.
                finish();
            }
        });
    }
}
