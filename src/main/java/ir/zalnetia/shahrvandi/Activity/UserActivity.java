/*
 * Shows the signed-in user's profile from the "user" table of the shared "dataBase" SQLite file,
 * and links to logout, password-edit and profile-edit screens. onCreate opens the database, makes
 * sure the table exists, copies a row's columns into fields and then fills seven text views.
 * Logout resets the login table before returning to StartActivity.
 */
package ir.zalnetia.shahrvandi.Activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.zalnetia.shahrvandi.R;

public class UserActivity extends Activity{
	String firstName,lastName,email,nationalCode,genderName,mobile ,agentId,agentGroupName,status;
	TextView text1,text2,text3,text4,text5,text6,text7;
	SQLiteDatabase database;
	RelativeLayout logOut;
	String userPass1,userName;
	TextView edit,editePass;
	 @Override
     public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.user);		


  		database = openOrCreateDatabase("dataBase", MODE_PRIVATE, null);			
		edit=(TextView)findViewById(R.id.text_edit);
		logOut=(RelativeLayout)findViewById(R.id.text_logOut);
		text1=(TextView)findViewById(R.id.text1);
		text2=(TextView)findViewById(R.id.text2);
		text3=(TextView)findViewById(R.id.text3);
		text4=(TextView)findViewById(R.id.text4);
		text5=(TextView)findViewById(R.id.text5);
		text6=(TextView)findViewById(R.id.text6);
		text7=(TextView)findViewById(R.id.text7);		
		editePass=(TextView)findViewById(R.id.text_edit_pass);	
		
		
		//base database

		database.execSQL("CREATE TABLE IF NOT EXISTS user(NationalCode VARCHAR,FirstName VARCHAR ,GenderName VARCHAR, LastName VARCHAR ,CellPhone VARCHAR,Email VARCHAR,AgentId VARCHAR,AgentGroupName VARCHAR)");
				
		// Each row overwrites the fields, so only the last row is shown; with an empty table every
		// field stays null and text1 reads "null null".
		Cursor c =database.rawQuery("SELECT * FROM user ;", null);	
		while(c.moveToNext()){	
			
			firstName=c.getString(c.getColumnIndex("FirstName"));
			lastName=c.getString(c.getColumnIndex("LastName"));
			genderName=c.getString(c.getColumnIndex("GenderName"));
			mobile=c.getString(c.getColumnIndex("CellPhone"));
			nationalCode=c.getString(c.getColumnIndex("NationalCode"));
			email=c.getString(c.getColumnIndex("Email"));
			agentId=c.getString(c.getColumnIndex("AgentId"));
			agentGroupName=c.getString(c.getColumnIndex("AgentGroupName"));
			Log.i("cellPhone", mobile);
			
		}
		
		// The views are filled only here in onCreate, so later changes to the table show up only
		// when the activity is created again.
		text1.setText(firstName+" "+lastName);
		text2.setText(nationalCode);
		text3.setText(agentGroupName);
		text4.setText(mobile);
		text4.setText(mobile);
		text5.setText(genderName);
		text6.setText(nationalCode);
		text7.setText(email);

		logOut.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View arg0) {
				
				
				Boolean flagLogin = false;
				// Dropping and recreating the table leaves exactly one login row, with flag 0,
				// whatever rows were there before.
				database.execSQL("DROP TABLE IF EXISTS login");
				database.execSQL("CREATE TABLE IF NOT EXISTS login(flag VARCHAR)");
				database.execSQL("INSERT INTO login VALUES(0);");
				// finish removes this screen from the back stack, so Back from StartActivity does
				// not return to the logged-out profile.
				startActivity(new Intent(UserActivity.this,StartActivity.class));
				finish();
			

			}
		});



		editePass.setOnClickListener(new View.OnClickListener() {



			@Override
			public void onClick(View v) {

				// Like logout, this screen is finished, so the profile is rebuilt from the table
				// if it is opened again.
				startActivity(new Intent(UserActivity.this,
						EditePassActivity.class));
				finish();

			}
		});
	 
		
		
		
	 
		edit.setOnClickListener(new View.OnClickListener() {	

			@Override
			public void onClick(View v) {
				
				// No finish here, so Back returns to this instance, whose text views still hold
				// the values read at creation.
				startActivity(new Intent(UserActivity.this,EditRegisterActivity.class));
				
			}
		});
	 
	 }
    
}
