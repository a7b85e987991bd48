/*
 * Builds a home screen whose tiles open the app's other screens, with the profile tile and the
 * message tile choosing their target by a login flag kept in a local SQLite database. onCreate
 * opens the database, reads that flag into checkLog2 and the stored device id into deviceId, then
 * starts HttpAsyncTask2. That task sends deviceId through POST2 on a background thread and writes
 * the returned ShowMap value into the map table on the UI thread. Pressing Back always shows one
 * exit dialog, whatever the login state.
 */
package ir.zalnetia.shahrvandi_qazvin.Activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import ir.zalnetia.shahrvandi_qazvin.CommonUtilities;
import ir.zalnetia.shahrvandi_qazvin.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity2 extends Activity {

	TextView userName, messageTxt, sendMessageTxt, CookiePursuit, updateTxt,
			guideTxt, newsLettersTxt, informationTxt, feedbackTxt;
	AsyncTask<Void, Void, Void> mRegisterTask;
	RelativeLayout relative1, relative2, relative3, relative4, relative5,
			relative6;
	public static String firstname = "jane", lastname = "doe", projectid;
	RelativeLayout user;
	View line1, line2, line3, line4, line5, line6;
	Typeface face;
	Boolean flagLogin;
	String checkLog;
	/**
	 * Copy of the login table's flag column; 1 means logged in, and the initial 0 remains when the
	 * table has no rows.
	 */
	int checkLog2 = 0;
	/**
	 * deviceId must be read before HttpAsyncTask2 starts, because POST2 sends it as the Key field.
	 */
	String deviceId, firstName, lastName;
	/**
	 * Shared by onCreate, the relative1 handler and the background task's onPostExecute.
	 */
	SQLiteDatabase database;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Opens the private database, creating it on first run.
		database = openOrCreateDatabase("dataBase", Context.MODE_PRIVATE, null);

		messageTxt = (TextView) findViewById(R.id.txtMessage);
		sendMessageTxt = (TextView) findViewById(R.id.txtSend);
		CookiePursuit = (TextView) findViewById(R.id.txtCookiePursuit);
		updateTxt = (TextView) findViewById(R.id.txtUpdate);
		guideTxt = (TextView) findViewById(R.id.txtGuide);
		informationTxt = (TextView) findViewById(R.id.txtInformation);
		user = (RelativeLayout) findViewById(R.id.image_user);
		userName = (TextView) findViewById(R.id.user_name);
		relative1 = (RelativeLayout) findViewById(R.id.Relative1);
		relative2 = (RelativeLayout) findViewById(R.id.Relative2);
		relative3 = (RelativeLayout) findViewById(R.id.Relative3);
		relative4 = (RelativeLayout) findViewById(R.id.Relative4);
		relative5 = (RelativeLayout) findViewById(R.id.Relative5);
		relative6 = (RelativeLayout) findViewById(R.id.Relative6);

		// Created only when absent, so user rows written by other screens are kept.
		database.execSQL("CREATE TABLE IF NOT EXISTS user(NationalCode VARCHAR,FirstName VARCHAR ,GenderId VARCHAR, LastName VARCHAR ,CellPhone VARCHAR,Email VARCHAR,AgentId VARCHAR,AgentGroupName VARCHAR)");

		int coordinate = 0;
		// Adds another 0,0 row to location on each creation of this screen, since the insert has
		// no existence check.
		database.execSQL("CREATE TABLE IF NOT EXISTS location(lat VARCHAR, Lng VARCHAR )");
		database.execSQL("INSERT INTO location VALUES('" + coordinate + "', '" + coordinate + "');");

		// The last row wins; with no rows checkLog2 stays 0, which the handlers treat as logged
		// out.
		Cursor c = database.rawQuery("SELECT flag FROM login ;", null);
		while (c.moveToNext())
			checkLog2 = c.getInt(c.getColumnIndex("flag"));

		Cursor cursor2 = database
				.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);
		// deviceId stays null if uniqceIdTable has no rows.
		while (cursor2.moveToNext())
			deviceId = cursor2.getString(cursor2.getColumnIndex("deviceId"));

		// Started after deviceId is set; onCreate does not wait for the reply.
		new HttpAsyncTask2().execute();

		// Logged in shows "FirstName LastName" from the last user row read, otherwise the generic
		// user string.
		if (checkLog2 == 1) {
			Cursor cursor3 = database
					.rawQuery(
							"SELECT FirstName,LastName  FROM user ;",
							null);
			while (cursor3.moveToNext()) {
				firstName = cursor3.getString(cursor3
						.getColumnIndex("FirstName"));
				lastName = cursor3.getString(cursor3
						.getColumnIndex("LastName"));

			}

			Log.d("firstName: ", "> " + firstName);
			Log.d("lastName: ", "> " + lastName);
			userName.setText(firstName + " " + lastName);
		} else {
			userName.setText(getString(R.string.user));
		}

		// Uses the checkLog2 value from the most recent read, either in onCreate or in the
		// relative1 handler.
		user.setOnClickListener(new OnClickListener() {

			@TargetApi(Build.VERSION_CODES.GINGERBREAD)
			@Override
			public void onClick(View v) {

				if (checkLog2 == 1) {
					startActivity(new Intent(MyActivity2.this,
							UserActivity.class));
					overridePendingTransition(R.anim.slide_no_move, R.anim.fade);
				} else {
					startActivity(new Intent(MyActivity2.this,
							StartActivity.class));
				}
			}
		});
		relative1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// re-read the login flag, it may have changed since onCreate
				Cursor c = database
						.rawQuery("SELECT flag FROM login ;", null);
				// Refreshes the shared field, so a later profile tap also sees the new login
				// state.
				while(c.moveToNext())
					checkLog2 = c.getInt(c.getColumnIndex("flag"));
				if (checkLog2==1) {
					startActivity(new Intent(MyActivity2.this,
							MessageUserActivity.class));
				} else {
					startActivity(new Intent(MyActivity2.this,
							MessageActivity.class));
				}
			}
		});
		relative2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyActivity2.this,
						TabSendMessageActivity2.class));
			}
		});
		// Opens CookiePursuitActivity without checking the login flag.
		relative3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyActivity2.this,
						CookiePursuitActivity.class));
			}
		});
		relative5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyActivity2.this,
						UpdateActivity.class));
			}
		});
		relative6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyActivity2.this, InfoActivity.class));

			}
		});
		relative4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyActivity2.this, Information.class));

			}
		});
	}

	@Override
	protected void onDestroy() {
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		// Exceptions from unregistering or from GCM cleanup are ignored so that super.onDestroy
		// still runs.
		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString("message");
		}
	};

	@Override
	public void onBackPressed() {

		// Builds the exit dialog with a title and message in the bundled font at size 20.
		face = Typeface.createFromAsset(getAssets(), "fonts/b yekan.ttf");
		TextView title = new TextView(MyActivity2.this);
		title.setText(" " + getString(R.string.t1));
		title.setTypeface(face);
		title.setTextSize(20f);

		TextView message = new TextView(MyActivity2.this);
		message.setText(" " + getString(R.string.t19));
		message.setTypeface(face);
		message.setTextSize(20f);
		AlertDialog dialog = new AlertDialog.Builder(MyActivity2.this).create();
		dialog.setCustomTitle(title);

		dialog.setView(message);
		dialog.setButton(getString(R.string.t20),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Moves the whole task to the background, then finishes this screen.
						moveTaskToBack(true);
						MyActivity2.this.finish();
					}
				});
		// Empty listener: the button only closes the dialog and the user stays here.
		dialog.setButton2(getString(R.string.t21),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialog.show();
	}

	/**
	 * Runs POST2 in doInBackground and applies its reply to the database in onPostExecute on the
	 * UI thread.
	 */
	private class HttpAsyncTask2 extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			return MyActivity2.this.POST2();
		}

		// stores the server's ShowMap setting in the map table
		@Override
		protected void onPostExecute(String result) {
			// An empty result from a failed request makes the JSONObject constructor throw; the
			// catch below absorbs it and map is left unchanged.
			Log.i("resultConfig#########################", result);
			try {
				JSONObject obj = new JSONObject(result);
				// With ErrorCode 0, e.g. {"ErrorCode":0,"resultvalue":{"ShowMap":"0"}}, the stored
				// value is "0"; any other code skips the write.
				int ErrorCode = obj.getInt("ErrorCode");

				if (ErrorCode == 0) {
					String resultvalue = obj.getString("resultvalue");
					JSONObject obj2 = new JSONObject(resultvalue);
					String ShowMap = obj2.getString("ShowMap");

					// Drop then create keeps exactly one row in map, the newest ShowMap.
					database.execSQL("DROP TABLE IF EXISTS map");
					database.execSQL("CREATE TABLE IF NOT EXISTS map(flage_view VARCHAR)");
					database.execSQL("INSERT INTO map VALUES(?);",
							new Object[] { ShowMap });
				}

			}

			catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Sends {"Key": deviceId} as a JSON POST and returns the body text; on any exception it logs
	 * the message and returns the empty string.
	 */
	public String POST2() {

		InputStream inputStream = null;
		String result = "";
		try {

			// create HttpClient
			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(CommonUtilities.GetGeneralConfig);

			JSONObject jsonObject2 = new JSONObject();
			jsonObject2.accumulate("Key", deviceId);

			// convert JSONObject to JSON to String
			String json2 = jsonObject2.toString();

			Log.i("jsonConfig############################", json2);

			// set json to StringEntity
			StringEntity se = new StringEntity(json2);

			httpPost.setEntity(se);

			// Set some headers to inform server about the type of the
			// content
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			// Execute POST request to the given URL
			HttpResponse httpResponse = httpclient.execute(httpPost);

			// receive response as inputStream
			inputStream = httpResponse.getEntity().getContent();

			// convert inputstream to string
			result = convertInputStreamToString(inputStream);

		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		}

		return result;
	}

	/**
	 * Concatenates the lines without separators, since readLine strips terminators, and closes the
	 * stream only after a complete read.
	 */
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}
}
