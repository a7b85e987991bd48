/*
 * Lets a signed-in user change the password: onCreate loads the saved password, agent id and
 * gender name from the local SQLite database. The ok button then checks connectivity, the current
 * password and the two new entries before sending the change. The check and the send share state
 * through static fields: onClick fills pass, newPass1 and newPass2, then HttpAsyncTask runs the
 * static POST on a background thread, which reads deviceId, gender, agentId and newPass2 from
 * those fields. onPostExecute turns the server's Result string into an outcome dialog, and on
 * success resets the login table and opens LoginActivity.
 */
package ir.zalnetia.shahrvandi.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ir.zalnetia.shahrvandi.CommonUtilities;
import ir.zalnetia.shahrvandi.ConnectionDetector;
import ir.zalnetia.shahrvandi.R;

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

public class EditePassActivity extends Activity {

	TextView ok;
	private static SQLiteDatabase db;
	/**
	 * Handle to the app-private database named dataBase, opened in onCreate and used again by the
	 * success dialog to rewrite the login table.
	 */
	SQLiteDatabase database;
	static String deviceId;
	static Boolean agent = false;
	static Boolean register, isInternetPresent;
	/**
	 * Sent as GenderId; it is assigned only when GenderName matches one of the two literals in
	 * onCreate, otherwise it keeps the value the static field already holds, 0 on first use.
	 */
	static int gender;
	Context context;
	/**
	 * Static so the static POST can read them: agentId and passUser come from the database in
	 * onCreate, while pass, newPass1 and newPass2 are filled on each ok click before the task
	 * starts.
	 */
	static String agentId, passUser = null, pass, newPass1, newPass2;
	ProgressDialog progress;

	ConnectionDetector cd;
	Typeface face;
	EditText passText, newPass1Text, newPass2Text;
	/**
	 * Shown just before HttpAsyncTask starts and dismissed first thing in onPostExecute, so every
	 * outcome closes it.
	 */
	ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edite_pass);
		// The value read from SplashActivity's deviceId field is what POST later sends as Key.
		SplashActivity sp = new SplashActivity();
		deviceId = sp.deviceId;

		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();

		face = Typeface.createFromAsset(getAssets(), "fonts/b yekan.ttf");

		passText = (EditText) findViewById(R.id.pass);
		newPass1Text = (EditText) findViewById(R.id.newPass1);
		newPass2Text = (EditText) findViewById(R.id.newPass2);
		ok = (TextView) findViewById(R.id.ok);

		database = openOrCreateDatabase("dataBase", Context.MODE_PRIVATE, null);

		// Both tables are created if absent, so the SELECTs below return no rows on a fresh
		// database instead of failing.
		database.execSQL("CREATE TABLE IF NOT EXISTS user(" + "NationalCode VARCHAR,FirstName VARCHAR ,GenderName VARCHAR, LastName VARCHAR ,CellPhone VARCHAR,Email VARCHAR,AgentId VARCHAR,AgentGroupName VARCHAR)");

		database.execSQL("CREATE TABLE IF NOT EXISTS pass(pass VARCHAR)");

		// Each row overwrites passUser, so the last row of pass wins; with no rows passUser keeps
		// its earlier value, null on first use, and since equals(null) is false every typed
		// password is then rejected.
		Cursor c = database.rawQuery("SELECT * FROM pass ;", null);
		while (c.moveToNext()) {
			passUser = c.getString(c.getColumnIndex("pass"));

		}

		// Likewise the last user row supplies AgentId and GenderName; with no rows both stay null.
		c = database.rawQuery("SELECT * FROM user ;", null);
		String AgentId = null, GenderName = null;
		while (c.moveToNext()) {
			AgentId = c.getString(c.getColumnIndex("AgentId"));
			GenderName = c.getString(c.getColumnIndex("GenderName"));
		}

		agentId = AgentId;
		// When GenderName is null or matches neither literal, neither branch runs and gender is
		// left unchanged.
		if ("???".equals(GenderName))

		{
			gender = 1;
		}
		if ("??".equals(GenderName))

		{
			gender = 0;
		}
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Connectivity is checked again on every click, so a connection that comes or goes
				// after onCreate is still seen.
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {
					pass = passText.getText().toString();
					// The typed current password must equal the stored one exactly; otherwise the
					// t17 message is shown and nothing is sent.
					if (pass.equals(passUser)) {
						newPass1 = newPass1Text.getText().toString();
						newPass2 = newPass2Text.getText().toString();
						// Only the two new entries are compared with each other; an empty pair
						// also matches and is sent as is.
						if (newPass1.equals(newPass2)) {
							TextView title1 = new TextView(EditePassActivity.this);
							title1.setText(" " + getString(R.string.progressDialog) + "    ");
							title1.setTypeface(face);
							title1.setTextSize(20);
							progressDialog = new ProgressDialog(EditePassActivity.this);
							progressDialog.setCustomTitle(title1);
							progressDialog.show();
							// POST reads newPass2 and the other statics when the task runs, so
							// these fields must already be set before execute, as done above.
							new HttpAsyncTask().execute();
						} else {
							// Mismatched new entries show t10 under the t1 title and leave the
							// user on this screen.
							TextView title1 = new TextView(EditePassActivity.this);
							title1.setText(" " + getString(R.string.t1));
							title1.setTypeface(face);
							title1.setTextSize(20);
							TextView title2 = new TextView(EditePassActivity.this);
							title2.setText(" " + getString(R.string.t10));
							title2.setTypeface(face);
							title2.setTextSize(20);
							AlertDialog alertDialog = new AlertDialog.Builder(EditePassActivity.this).create();
							alertDialog.setCustomTitle(title1);
							alertDialog.setView(title2);
							alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							alertDialog.show();
						}
					} else {
						TextView title1 = new TextView(EditePassActivity.this);
						title1.setText(" " + getString(R.string.t1));
						title1.setTypeface(face);
						title1.setTextSize(20);
						TextView title2 = new TextView(EditePassActivity.this);
						title2.setText(" " + getString(R.string.t17));
						title2.setTypeface(face);
						title2.setTextSize(20);
						AlertDialog alertDialog = new AlertDialog.Builder(EditePassActivity.this).create();
						alertDialog.setCustomTitle(title1);
						alertDialog.setView(title2);
						alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						alertDialog.show();
					}
				} else {
					// No connection: the dialog_connection message is shown and nothing is sent.
					TextView title1 = new TextView(EditePassActivity.this);
					title1.setText(" " + getString(R.string.t1));
					title1.setTypeface(face);
					title1.setTextSize(20);
					TextView title2 = new TextView(EditePassActivity.this);
					title2.setText(" " + getString(R.string.dialog_connection));
					title2.setTypeface(face);
					title2.setTextSize(20);
					AlertDialog alertDialog = new AlertDialog.Builder(EditePassActivity.this).create();
					alertDialog.setCustomTitle(title1);
					alertDialog.setView(title2);
					alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alertDialog.show();
				}
			}
		});
	}

	/**
	 * Runs on the background thread: builds the JSON body from the static fields, posts it to
	 * SetProfileCitizen and returns the reply's Result field as a string. It returns the empty
	 * string when the request throws or the reply has no parsable Result.
	 */
	public static String POST() {

		String res = "";
		CommonUtilities com = new CommonUtilities();
		InputStream inputStream = null;
		try {

			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(com.SetProfileCitizen);
			String json = "";

			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("Key", deviceId);
			jsonObject.accumulate("GenderId", gender);
			jsonObject.accumulate("Password", newPass2);
			jsonObject.accumulate("AgentId", agentId);
			json = jsonObject.toString();
			// UTF-8 is passed explicitly so the body encoding matches the JSON content type set
			// below.
			StringEntity se = new StringEntity(json, "UTF-8");
			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			HttpResponse resResult = httpclient.execute(httpPost);
			inputStream = resResult.getEntity().getContent();

			if (inputStream != null) {
				String resultRgister = convertInputStreamToString(inputStream);
				Log.i("resultRgister", resultRgister.toString());
				try {
					res = new JSONObject(resultRgister).getString("Result");
					Log.d("result: ", res);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Concatenates every line of the reply without its line break and closes the stream; the
	 * reader decodes with the platform default charset.
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}

	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			return POST();
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("result2: ", result);
			progressDialog.dismiss();
			try {
				// An empty result from a failed POST fails parseInt and lands in the catch, which
				// shows the connection message; 1 means success and any other number gives t6.
				int ErrorCode = Integer.parseInt(result);
				if (ErrorCode == 1) {

					TextView title2 = new TextView(EditePassActivity.this);
					title2.setText(" " + getString(R.string.t18));
					title2.setTypeface(face);
					title2.setTextSize(20);
					AlertDialog alertDialog = new AlertDialog.Builder(EditePassActivity.this).create();
					alertDialog.setView(title2);
					alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// force a new login with the changed password
							database.execSQL("DROP TABLE IF EXISTS login");
							// Dropping first leaves exactly one row with flag 0, whatever the
							// table held before.
							database.execSQL("CREATE TABLE IF NOT EXISTS login(flag VARCHAR)");
							database.execSQL("INSERT INTO login VALUES(0);");
							startActivity(new Intent(EditePassActivity.this, LoginActivity.class));
						}
					});
					alertDialog.show();

				} else {
					TextView title1 = new TextView(EditePassActivity.this);
					title1.setText(" " + getString(R.string.t1));
					title1.setTypeface(face);
					title1.setTextSize(20);
					TextView title2 = new TextView(EditePassActivity.this);
					title2.setText(" " + getString(R.string.t6));
					title2.setTypeface(face);
					title2.setTextSize(20);
					AlertDialog alertDialog = new AlertDialog.Builder(EditePassActivity.this).create();
					alertDialog.setCustomTitle(title1);
					alertDialog.setView(title2);
					alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alertDialog.show();
				}

			} catch (Exception er) {
				TextView title1 = new TextView(EditePassActivity.this);
				title1.setText(" " + getString(R.string.t1));
				title1.setTypeface(face);
				title1.setTextSize(20);
				TextView title2 = new TextView(EditePassActivity.this);
				title2.setText(" " + getString(R.string.dialog_connection));
				title2.setTypeface(face);
				title2.setTextSize(20);
				AlertDialog alertDialog = new AlertDialog.Builder(EditePassActivity.this).create();
				alertDialog.setCustomTitle(title1);
				alertDialog.setView(title2);
				alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialog.show();
			}

		}

	}
}
