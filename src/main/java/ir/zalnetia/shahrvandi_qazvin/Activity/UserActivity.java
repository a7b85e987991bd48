/*
 * Shows the signed-in user's profile from the local user table and offers log-out, password change
 * and profile editing. onCreate reads the stored row once into the string fields and copies them
 * into seven text views. The three click handlers then open other screens.
 */
package ir.zalnetia.shahrvandi_qazvin.Activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.zalnetia.shahrvandi_qazvin.R;

public class UserActivity extends Activity {

    TextView edit , editePass ;

    RelativeLayout logOut ;
    SQLiteDatabase database;


    String firstName ;
    String lastName ;
    String genderName ;
    String mobile ;
    String nationalCode ;
    String email ;
    String agentGroupName ;
    String agentId ;
    String status ;
    String userName ;
    String userPass1 ;

    TextView text1 , text2 , text3 ,text4 ,text5 ,text6 ,text7;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user);



        database = openOrCreateDatabase("dataBase", MODE_PRIVATE, null);
        edit = (TextView) findViewById(R.id.text_edit);
        logOut = (RelativeLayout) findViewById(R.id.text_logOut);



        text1 =  (TextView) findViewById(R.id.text1);
        text2 =  (TextView) findViewById(R.id.text2);
        text3 =  (TextView) findViewById(R.id.text3);
        text4 =  (TextView) findViewById(R.id.text4);
        text5 =  (TextView) findViewById(R.id.text5);
        text6 =  (TextView) findViewById(R.id.text6);
        text7 =  (TextView) findViewById(R.id.text7);
        editePass = (TextView) findViewById(R.id.text_edit_pass);




        // Created here if absent so the SELECT below cannot fail on a fresh database; with no row
        // every field stays null, so text1 reads "null null" and the others show empty text.
        database.execSQL("CREATE TABLE IF NOT EXISTS user(NationalCode VARCHAR,FirstName VARCHAR ,GenderName VARCHAR, LastName VARCHAR ,CellPhone VARCHAR,Email VARCHAR,AgentId VARCHAR,AgentGroupName VARCHAR)");

        // With several rows, the last row's values are the ones shown.
        Cursor cursor = database.rawQuery("SELECT * FROM user ;", null);
        while (cursor.moveToNext()) {
            firstName = cursor.getString(cursor.getColumnIndex("FirstName"));
            lastName = cursor.getString(cursor.getColumnIndex("LastName"));
            genderName = cursor.getString(cursor.getColumnIndex("GenderName"));
            mobile = cursor.getString(cursor.getColumnIndex("CellPhone"));
            nationalCode = cursor.getString(cursor.getColumnIndex("NationalCode"));
            email = cursor.getString(cursor.getColumnIndex("Email"));
            agentId = cursor.getString(cursor.getColumnIndex("AgentId"));
            agentGroupName = cursor.getString(cursor.getColumnIndex("AgentGroupName"));
            Log.i("cellPhone", mobile);
        }

        // Values are loaded only in onCreate, so returning from EditRegisterActivity shows the old
        // values until the activity is recreated, because that button leaves this activity
        // running.
        text1.setText(firstName + " " + lastName);
        text2.setText(nationalCode);
        text3.setText(agentGroupName);
        text4.setText(mobile);
        text4.setText(mobile);
        text5.setText(genderName);
        text6.setText(nationalCode);
        text7.setText(email);


        logOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean flag = false;
                // Log-out replaces the login table with a single row holding 0, then finish
                // removes this screen so Back cannot return to the profile.
                database.execSQL("DROP TABLE IF EXISTS login");
                database.execSQL("CREATE TABLE IF NOT EXISTS login(flag VARCHAR)");
                database.execSQL("INSERT INTO login VALUES(0);");

                startActivity(new Intent(UserActivity.this, StartActivity.class));
                finish();
            }
        });
        // Unlike the edit button, this one finishes the activity, so the profile is reread the
        // next time this screen opens.
        editePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserActivity.this, EditePassActivity.class));
                finish();
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(UserActivity.this, EditRegisterActivity.class));
            }
        });
    }

}
