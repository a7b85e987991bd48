/*
 * Handles citizen sign-in and password recovery against two JSON web endpoints, keeping the
 * signed-in state in a private SQLite database named dataBase. onCreate creates the user, login
 * and pass tables and reads deviceId. The login button then runs HttpAsyncTask, whose POST sends
 * the typed username and password and, on a Result of 1, rewrites the user and pass tables from
 * the reply; onPostExecute then sets the login flag row and opens MyActivity, or else shows an
 * error dialog. The recovery link asks for a value in a dialog and runs HttpAsyncTask2, whose
 * POST2 sends that value with deviceId and shows the server's Text. The name, pass, result and
 * text fields carry data from the UI thread to the background calls and back.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.zalnetia.shahrvandi.CommonUtilities;
import ir.zalnetia.shahrvandi.ConnectionDetector;
import ir.zalnetia.shahrvandi.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	EditText UserName, UserPass;
	RelativeLayout login;
	TextView recoveryPass;
	/**
	 * name and pass are copied from the inputs just before HttpAsyncTask starts, and deviceId is
	 * read once in onCreate and sent by POST2.
	 */
	String name, pass, deviceId;
	Typeface face;
	ProgressDialog progressDialog;
	ConnectionDetector cd;
	Boolean isInternetPresent;
	SQLiteDatabase database;
	final Context context = this;
	/**
	 * Static, so it holds the Value array from the last successful login across instances; only
	 * POST writes it.
	 */
	static JSONArray contacts = null;
	/**
	 * Holds the text typed in the recovery dialog until POST2 sends it, after which POST2 replaces
	 * it with the reply's ErrorCode; POST declares its own local result and never touches this
	 * field.
	 */
	private String result;
	/**
	 * Set only by POST2 from the reply's nested Text value and shown by HttpAsyncTask2; a recovery
	 * call that fails before that point leaves the previous value, and before any success it is
	 * null.
	 */
	String text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// The CREATE TABLE IF NOT EXISTS statements below leave existing rows alone, so a stored
		// login flag and profile survive restarts.
		database = openOrCreateDatabase("dataBase", Context.MODE_PRIVATE, null);
		database.execSQL("CREATE TABLE IF NOT EXISTS user(NationalCode VARCHAR,FirstName VARCHAR ,GenderName VARCHAR, LastName VARCHAR ,CellPhone VARCHAR,Email VARCHAR,AgentId VARCHAR,AgentGroupName VARCHAR)");
		database.execSQL("CREATE TABLE IF NOT EXISTS login(flag VARCHAR)");
		database.execSQL("CREATE TABLE IF NOT EXISTS pass(pass VARCHAR)");

		// uniqceIdTable is not created in this class, so it must already exist in dataBase; with
		// several rows the loop keeps the last deviceId, and with none deviceId stays null.
		Cursor resultSet = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);
		while (resultSet.moveToNext()) {
			deviceId = resultSet.getString(resultSet.getColumnIndex("deviceId"));
		}
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		face = Typeface.createFromAsset(getAssets(), "fonts/b yekan.ttf");
		UserName = (EditText) findViewById(R.id.userName);
		UserPass = (EditText) findViewById(R.id.userPass);
		login = (RelativeLayout) findViewById(R.id.log);
		recoveryPass = (TextView) findViewById(R.id.recoveryPass);

		recoveryPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LayoutInflater li = LayoutInflater.from(context);
				View promptsView = li.inflate(R.layout.prompts, null);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

				// set prompts.xml to alertdialog builder
				alertDialogBuilder.setView(promptsView);

				// Looked up in the inflated prompt layout rather than the activity, because the
				// field belongs to the dialog view.
				final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);

				// set dialog message
				alertDialogBuilder.setCancelable(false).setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// get user input and set it to result
						result = userInput.getText().toString();
						Log.i("result+++++++++++++++++++++++++", result);
						
						// Connectivity is checked again at tap time; without a connection the
						// dialog just closes and no request or message follows.
						isInternetPresent = cd.isConnectingToInternet();
						if (isInternetPresent) {
							name = UserName.getText().toString();
							pass = UserPass.getText().toString();

							TextView content1 = new TextView(LoginActivity.this);
							content1.setText(" " + getString(R.string.progressDialog) + "    ");
							content1.setTypeface(face);
							content1.setTextSize(20);

							progressDialog = new ProgressDialog(LoginActivity.this);
							progressDialog.setCustomTitle(content1);
							progressDialog.show();

							// HttpAsyncTask2 reads the result field and deviceId on its background
							// thread, so both must be set before this call.
							new HttpAsyncTask2().execute();
						}

					}
				}).setNegativeButton(getText(R.string.dialog), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();
			}
		});

		UserName = (EditText) findViewById(R.id.userName);
		UserPass = (EditText) findViewById(R.id.userPass);
		UserName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UserName.setVisibility(View.VISIBLE);
			}

		});
		UserPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UserPass.setVisibility(View.VISIBLE);
			}

		});

		login = (RelativeLayout) findViewById(R.id.log);
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checked on every tap rather than reusing the value from onCreate, since the
				// connection can change while the screen is open.
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {

					// Copied into fields because POST runs on a background thread and reads name
					// and pass, not the views.
					name = UserName.getText().toString();
					pass = UserPass.getText().toString();

					TextView content1 = new TextView(LoginActivity.this);
					content1.setText(" " + getString(R.string.progressDialog) + "    ");
					content1.setTypeface(face);
					content1.setTextSize(20);

					progressDialog = new ProgressDialog(LoginActivity.this);
					progressDialog.setCustomTitle(content1);
					progressDialog.show();

					new HttpAsyncTask().execute();
				}

				else {
					// With no connection, a dialog titled t1 with the dialog_connection message is
					// shown and nothing is sent.
					TextView content1 = new TextView(LoginActivity.this);
					content1.setText(" " + getString(R.string.t1));
					content1.setTypeface(face);
					content1.setTextSize(20);

					TextView content2 = new TextView(LoginActivity.this);
					content2.setText(" " + getString(R.string.dialog_connection));
					content2.setTypeface(face);
					content2.setTextSize(20);

					AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
					alertDialog.setCustomTitle(content1);
					alertDialog.setView(content2);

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
	 * Runs POST off the UI thread and turns its string result into the next screen or an error
	 * dialog; the urls arguments are ignored.
	 */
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
				
			
			// result is the server's Result string, an empty string after a network or JSON
			// failure, or "Did not work!" when no body stream came back; the last two make
			// parseInt throw and land in the catch below, which shows the connection error. A
			// number other than 0 or 1 shows nothing.
			int checkResult = Integer.parseInt(result);
			if (checkResult == 1) {

				// Dropping and recreating login before the insert leaves exactly one flag row,
				// whatever earlier logins stored.
				database.execSQL("DROP TABLE IF EXISTS login");
				database.execSQL("CREATE TABLE IF NOT EXISTS login(flag VARCHAR)");
				database.execSQL("INSERT INTO login VALUES(1);");

				startActivity(new Intent(LoginActivity.this, MyActivity.class));

			}

			else if (checkResult == 0) {
				TextView content1 = new TextView(LoginActivity.this);
				content1.setText(" " + getString(R.string.t1));
				content1.setTypeface(face);
				content1.setTextSize(20);

				TextView content2 = new TextView(LoginActivity.this);
				content2.setText(" " + getString(R.string.t15));
				content2.setTypeface(face);
				content2.setTextSize(20);

				AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
				alertDialog.setCustomTitle(content1);
				alertDialog.setView(content2);

				alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

				alertDialog.show();
			}
			}
			catch (Exception e) {
				TextView content1 = new TextView(LoginActivity.this);
				content1.setText(" " + getString(R.string.t1));
				content1.setTypeface(face);
				content1.setTextSize(20);

				TextView content2 = new TextView(LoginActivity.this);
				content2.setText(" " + getString(R.string.dialog_connection));
				content2.setTypeface(face);
				content2.setTextSize(20);

				AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
				alertDialog.setCustomTitle(content1);
				alertDialog.setView(content2);

				alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

				alertDialog.show();
			}

		}
	}

	/**
	 * Sends name and pass as a JSON body to CommonUtilities.LoginCitizen and returns the reply's
	 * Result string; on a Result of 1 it also replaces the stored profile rows and password. It
	 * runs on the HttpAsyncTask background thread, so these database writes happen there too.
	 */
	public String POST() {

		CommonUtilities commonUtilities = new CommonUtilities();
		String result = "";

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(commonUtilities.LoginCitizen);

			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("Username", name);
			jsonObject.accumulate("Password", pass);

			String json = jsonObject.toString();
			// Encoding the body as UTF-8 keeps non-ASCII usernames and passwords intact on the way
			// to the server.
			StringEntity se = new StringEntity(json, "UTF-8");

			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			HttpResponse response2 = httpclient.execute(httpPost);
			HttpEntity httpEntity = response2.getEntity();
			InputStream in = httpEntity.getContent();
			// A null body stream returns "Did not work!", which onPostExecute cannot parse and
			// reports as a connection error.
			if (in != null) {
				String resultLogin = convertInputStreamToString(in);
				Log.i("result", resultLogin.toString());
				
				try {
					JSONObject jsonResponse = new JSONObject(resultLogin);
					// getString throws JSONException when Result is absent; that is caught below
					// and result stays the empty string.
					result = jsonResponse.getString("Result");
					Log.d("result: ", result);

					int checkResult = Integer.parseInt(result);

					if (checkResult == 1) {

						// Both tables are dropped and recreated so only this login's profile and
						// password remain.
						database.execSQL("DROP TABLE IF EXISTS user");
						database.execSQL("DROP TABLE IF EXISTS pass");

						database.execSQL("CREATE TABLE IF NOT EXISTS user(NationalCode VARCHAR,FirstName VARCHAR ,GenderName VARCHAR, LastName VARCHAR ,CellPhone VARCHAR,Email VARCHAR,AgentId VARCHAR,AgentGroupName VARCHAR)");
						database.execSQL("CREATE TABLE IF NOT EXISTS pass(pass VARCHAR)");
						// Bound as an argument, so quotes in the password cannot break the SQL
						// text.
						database.execSQL("INSERT INTO pass VALUES(?);", new Object[] { pass });

						try {
							JSONObject jsonObj2 = new JSONObject(resultLogin);
							// Getting JSON Array node
							contacts = jsonObj2.getJSONArray("Value");

							// looping through All Contacts

							for (int i = 0; i < contacts.length(); i++) {
								// Each element of Value becomes one user row.
								JSONObject c = contacts.getJSONObject(i);

								final String agentId = c.getString("AgentId");

								final String cellPhone = c.getString("CellPhone");

								final String email = c.getString("Email");

								final String firstName = c.getString("FirstName");

								final String genderName = c.getString("GenderName");

								final String lastName = c.getString("LastName");

								final String nationalCode = c.getString("NationalCode");

								final String agentGroupName = c.getString("AgentGroupName");

								// Values are bound in the column order of the CREATE TABLE
								// statement, which differs from the order the fields are read.
								database.execSQL("INSERT INTO user VALUES(?,?,?,?,?,?,?,?);", new Object[] { nationalCode, firstName, genderName, lastName,
										cellPhone, email, agentId, agentGroupName });

							}
						} catch (Throwable tr) {

							// If a field is absent or Value is not an array, rows already inserted
							// stay and result is still returned as 1, so login proceeds with
							// partial or no profile rows.
							Log.d("Response: ", "> catch");

						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else
				result = "Did not work!";

		} catch (Exception e) {
			// Network failures are only logged and result keeps its empty value; String.valueOf
			// keeps Log.d from receiving null when the exception has no message.
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		}

		return result;
	}

	/**
	 * Reads the whole stream with the default charset and joins its lines without separators, so a
	 * reply of "{" then "\"a\":1}" on two lines becomes "{\"a\":1}"; an empty stream gives an
	 * empty string. The stream is closed only when reading finishes without throwing.
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		String result = "";
		String line = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}

	/**
	 * Runs POST2 off the UI thread and always shows the text field in a dialog with an empty
	 * title, whatever ErrorCode came back.
	 */
	private class HttpAsyncTask2 extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {

			return POST2();
		}

		@Override
		protected void onPostExecute(String result) {
			// result here is POST2's return value: the ErrorCode string, or still the typed value
			// if the call failed before reading it.
			Log.d("result2: ", result);
			progressDialog.dismiss();

			TextView content1 = new TextView(LoginActivity.this);
			TextView content2 = new TextView(LoginActivity.this);

			content2.setText(" " + text);
			content2.setTypeface(face);
			content2.setTextSize(20);

			AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
			alertDialog.setCustomTitle(content1);
			alertDialog.setView(content2);

			alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			alertDialog.show();

		}
	}

	/**
	 * Posts deviceId as Key and the dialog value held in the result field as CellPhone to
	 * CommonUtilities.RecoverPassword. The reply's ErrorCode replaces result, and its resultvalue
	 * string is parsed as JSON again to get Text.
	 */
	public String POST2() {

		CommonUtilities commonUtilities = new CommonUtilities();
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(commonUtilities.RecoverPassword);

			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("Key", deviceId);
			jsonObject.accumulate("CellPhone", result);

			String json = jsonObject.toString();
			Log.i("json", json);
			StringEntity se = new StringEntity(json, "UTF-8");

			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			HttpResponse response2 = httpclient.execute(httpPost);
			HttpEntity httpEntity = response2.getEntity();
			InputStream in = httpEntity.getContent();
			if (in != null) {
				String resultLogin = convertInputStreamToString(in);
				Log.i("result", resultLogin.toString());

				try {
					JSONObject jsonResponse = new JSONObject(resultLogin);

					result = jsonResponse.getString("ErrorCode");
					String resultvalue = jsonResponse.getString("resultvalue");

					Log.d("result: ", result);
					Log.d("resultvalue: ", resultvalue);

					// checkResult is only logged, but a non-numeric ErrorCode makes parseInt throw
					// NumberFormatException, which skips setting text and is caught by the outer
					// catch.
					int checkResult = Integer.parseInt(result);
					Log.d("checkResult: ", String.valueOf(checkResult));

					// resultvalue arrives as a string holding JSON, such as "{\"Text\":\"...\"}",
					// so it needs its own parse.
					JSONObject jsonResponse2 = new JSONObject(resultvalue);

					text = jsonResponse2.getString("Text");
					Log.d("Text: ", text);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else
				result = "Did not work!";

		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		}
		return result;
	}
}
