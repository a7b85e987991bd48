/*
 * Signs a citizen in against a remote JSON service and keeps the returned profile in a local
 * SQLite database. onCreate opens the "dataBase" file, makes sure the user, login and pass tables
 * exist, and reads deviceId from uniqceIdTable. It then wires two flows. The login button runs
 * HttpAsyncTask, whose background POST sends the typed name and password, rewrites the user and
 * pass tables when Result is 1, and then marks the login table and opens MyActivity. The recovery
 * link asks for a phone number and runs HttpAsyncTask2, whose POST2 sends it with deviceId and
 * leaves the server's Text for the closing dialog. Both flows pass data through shared fields, so
 * each task is started only after those fields are set and progressDialog is shown.
 */
package ir.zalnetia.shahrvandi_qazvin.Activity;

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

import ir.zalnetia.shahrvandi_qazvin.CommonUtilities;
import ir.zalnetia.shahrvandi_qazvin.ConnectionDetector;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	EditText UserName, UserPass;
	ProgressDialog progressDialog;
	RelativeLayout login;
	TextView recoveryPass;
	/**
	 * name and pass are filled on the UI thread just before a task starts and are read by POST on
	 * the worker thread. text is written by POST2 and read by HttpAsyncTask2.onPostExecute.
	 */
	String name, pass, deviceId, text;
	Typeface face;
	/**
	 * Holds the phone number typed in the recovery prompt until POST2 sends it, after which POST2
	 * overwrites it with the server's ErrorCode.
	 */
	private String result;
	final Context context = this;
	SQLiteDatabase database;
	ConnectionDetector cd;
	Boolean isInternetPresent;
	/**
	 * Static, so it keeps the last "Value" array that POST parsed, shared by every instance of
	 * this activity.
	 */
	static JSONArray contacts = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		database = openOrCreateDatabase("dataBase", MODE_PRIVATE, null);
		database.execSQL("CREATE TABLE IF NOT EXISTS user(NationalCode VARCHAR,FirstName VARCHAR ,GenderName VARCHAR, LastName VARCHAR ,CellPhone VARCHAR,Email VARCHAR,AgentId VARCHAR,AgentGroupName VARCHAR)");
		database.execSQL("CREATE TABLE IF NOT EXISTS login(flag VARCHAR)");
		database.execSQL("CREATE TABLE IF NOT EXISTS pass(pass VARCHAR)");

		// The loop keeps only the last row, so with several rows the final deviceId wins, and with
		// no rows deviceId stays null.
		Cursor cursor = database.rawQuery(
				"SELECT deviceId FROM uniqceIdTable ;", null);
		while (cursor.moveToNext()) {
			deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
		}

		cd = new ConnectionDetector(getApplicationContext());

		// This first check is not relied on, because both click handlers query the connection
		// again before sending anything.
		isInternetPresent = cd.isConnectingToInternet();
		// get Font
		face = Typeface.createFromAsset(getAssets(), "fonts/b yekan.ttf");
		UserName = (EditText) findViewById(R.id.userName);
		UserPass = (EditText) findViewById(R.id.userPass);
		login = (RelativeLayout) findViewById(R.id.log);
		recoveryPass = (TextView) findViewById(R.id.recoveryPass);
		recoveryPass.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LayoutInflater li = LayoutInflater.from(context);
				View promptsView = li.inflate(R.layout.prompts, null);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						context);
				alertDialogBuilder.setView(promptsView);
				final EditText userInput = (EditText) promptsView
						.findViewById(R.id.editTextDialogUserInput);
				// set dialog message
				alertDialogBuilder
						.setCancelable(false)
						// get user inputs
						.setPositiveButton(getText(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Stores the typed phone number in the shared result
										// field, which is where POST2 reads it as CellPhone.
										result = userInput.getText().toString();
										Log.i("result+++++++++++++++++++++++++",result);
										isInternetPresent = cd.isConnectingToInternet();
										// When offline, nothing else happens and the prompt just
										// closes, because setCancelable(false) only blocks back
										// and outside taps.
										if (isInternetPresent) {
											name = UserName.getText().toString();
											pass = UserPass.getText().toString();
											
											TextView content1 = new TextView(LoginActivity.this);
											content1.setText(" "
													+ getString(R.string.progressDialog)
													+ "    ");
											content1.setTypeface(face);
											content1.setTextSize(20);
											// Assigns the shared field so that
											// HttpAsyncTask2.onPostExecute can dismiss this same
											// dialog.
											progressDialog = new ProgressDialog(LoginActivity.this);
											progressDialog.setCustomTitle(content1);
											progressDialog.show();
											new HttpAsyncTask2().execute();
										} 
									}
								})
						.setNegativeButton(getText(R.string.dialog),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				// show it
				alertDialog.show();
			}

		});

		// These repeated lookups return the same views already found above, so the listeners
		// attach to the same widgets.
		UserName = (EditText) findViewById(R.id.userName);
		UserPass = (EditText) findViewById(R.id.userPass);
		UserName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserName.setVisibility(View.VISIBLE);
			}
		});
		
		UserPass.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserPass.setVisibility(View.VISIBLE);
			}
		});

		login = (RelativeLayout) findViewById(R.id.log);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Connectivity is checked again on every tap, so a network change since onCreate
				// is picked up.
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {
					name = UserName.getText().toString();
					pass = UserPass.getText().toString();

					// ALTER DIALOG progressdialog(if internet is Presents)
					TextView content1 = new TextView(LoginActivity.this);
					content1.setText(" "
							+ getString(R.string.progressDialog) + "    ");
					content1.setTypeface(face);
					content1.setTextSize(20);
					progressDialog = new ProgressDialog(LoginActivity.this);
					progressDialog.setCustomTitle(content1);
					progressDialog.show();
					// Started only after name and pass are assigned, because POST reads those
					// fields on the background thread.
					new HttpAsyncTask().execute();
				} else {
					// When offline, shows a t1 title over the dialog_connection text, and its OK
					// button only closes the dialog.
					TextView content1 = new TextView(LoginActivity.this);
					content1.setText(" "
							+ getString(R.string.t1));
					content1.setTypeface(face);
					content1.setTextSize(20);
					TextView content2 = new TextView(LoginActivity.this);
					content2.setText(" " + getString(R.string.dialog_connection));
					content2.setTypeface(face);
					content2.setTextSize(20);
					AlertDialog dialog = new AlertDialog.Builder(
							LoginActivity.this).create();
					dialog.setCustomTitle(content1);
					dialog.setView(content2);
					dialog.setButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});
					dialog.show();
				}

			}
		});

	}

	/**
	 * Runs on the worker thread and returns the server's "Result" string. It returns "Did not
	 * work!" when the response has no content stream, and "" when an exception occurs before
	 * Result is read. The local result shadows the field of the same name.
	 */
	public String POST() {
		InputStream inputStream = null;
		CommonUtilities comn = new CommonUtilities();
		String result = "";
		try {

			// 1. create HttpClient
			HttpClient httpclient = new DefaultHttpClient();

			// 2. make POST request to the given URL
			HttpPost httpPost = new HttpPost(CommonUtilities.LoginCitizen);

			String json = "";

			// 3. build jsonObject
			JSONObject jsonObject = new JSONObject();
			// On a fresh JSONObject, accumulate stores one value per key, giving a body such as
			// {"Username":"u","Password":"p"}.
			jsonObject.accumulate("Username", name);
			jsonObject.accumulate("Password", pass);

			// 4. convert JSONObject to JSON to String
			json = jsonObject.toString();

			// 5. set json to StringEntity
			StringEntity se = new StringEntity(json, "UTF-8");
			// 6. set httpPost Entity
			httpPost.setEntity(se);

			// 7. Set some headers to inform server about the type of the content
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			// 8. Execute POST request to the given URL

			HttpResponse httpResponse = httpclient.execute(httpPost);

			// 9. receive response as inputStream
			inputStream = httpResponse.getEntity().getContent();

			// 10. convert inputstream to string

			if (inputStream != null) {
				String resultLogin = convertInputStreamToString(inputStream);
				Log.i("result", resultLogin.toString());
				try {
					JSONObject jsonObj2 = new JSONObject(resultLogin);

					result = jsonObj2
							.getString("Result");

					Log.d("result: ", result);
					// A non-numeric Result throws NumberFormatException, which the outer catch
					// logs; the already-assigned string is still returned, and onPostExecute's
					// parse then fails into its connection dialog.
					int checkResult = Integer.parseInt(result);
					if (checkResult == 1) {
						 // Dropping and recreating both tables on every successful login means
						 // they hold only this login's rows. For example, a second login does not
						 // add to the first login's profile.
						 database.execSQL("DROP TABLE IF EXISTS user");
						 database.execSQL("DROP TABLE IF EXISTS pass");
				        database.execSQL("CREATE TABLE IF NOT EXISTS user(NationalCode VARCHAR,FirstName VARCHAR ,GenderName VARCHAR, LastName VARCHAR ,CellPhone VARCHAR,Email VARCHAR,AgentId VARCHAR,AgentGroupName VARCHAR)");
					database.execSQL("CREATE TABLE IF NOT EXISTS pass(pass VARCHAR)");

					// The password is passed as a bound argument, so its characters are never
					// spliced into the SQL text.
					database.execSQL("INSERT INTO pass VALUES(?);", new Object[] { pass });
					// Any failure while reading "Value", such as a missing key, is only logged by
					// the Throwable catch below. Rows inserted before the failure stay, and the
					// method still returns "1".
					try {

						JSONObject jsonObj = new JSONObject(resultLogin);
						// Getting JSON Array node
						contacts = jsonObj
								.getJSONArray("Value");

						// looping through All Contacts
						for (int i = 0; i < contacts.length(); i++) {
							JSONObject c = contacts.getJSONObject(i);

							String id = c
									.getString("AgentId");
							String cellPhone = c
									.getString("CellPhone");
							String email = c.getString("Email");
							String firstName = c
									.getString("FirstName");
							String genderName = c
									.getString("GenderName");
							String lastName = c
									.getString("LastName");
							String nationalCode = c
									.getString("NationalCode");
							String agentGroupName2 = c
									.getString("AgentGroupName");
							// The placeholders follow the column order of the CREATE TABLE
							// statement, not the order in which the fields were read. For example,
							// AgentId goes into the seventh column. A "Value" array with two
							// objects yields two rows.
							database.execSQL("INSERT INTO user VALUES(?,?,?,?,?,?,?,?);",
									new Object[] { nationalCode, firstName,
											genderName, lastName, cellPhone,
											email, id, agentGroupName2 });


						}
					} catch (Throwable tx) {
						Log.d("Response: ", "> catch");
					}
					
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else
				result = "Did not work!";

		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		}
		// 11. return result
		return result;
	}

	/**
	 * Sends deviceId as Key and the phone number held in the result field. It then overwrites
	 * result with the response's ErrorCode and sets text from the nested "resultvalue" object,
	 * returning the field. If an exception is thrown first, the returned value is still the typed
	 * phone number.
	 */
	public String POST2() {
		InputStream inputStream = null;
		CommonUtilities comn = new CommonUtilities();

		try {

			// 1. create HttpClient
			HttpClient httpclient = new DefaultHttpClient();

			// 2. make POST request to the given URL
			HttpPost httpPost = new HttpPost(CommonUtilities.RecoverPassword);

			String json = "";

			// 3. build jsonObject
			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("Key", deviceId);
			jsonObject.accumulate("CellPhone", result);

			// 4. convert JSONObject to JSON to String
			json = jsonObject.toString();

			// 5. set json to StringEntity
			StringEntity se = new StringEntity(json, "UTF-8");
			Log.i("json", json);
			// 6. set httpPost Entity
			httpPost.setEntity(se);

			// 7. Set some headers to inform server about the type of the content
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			// 8. Execute POST request to the given URL

			HttpResponse httpResponse = httpclient.execute(httpPost);

			// 9. receive response as inputStream
			inputStream = httpResponse.getEntity().getContent();

			// 10. convert inputstream to string

			if (inputStream != null) {
				String resultLogin = convertInputStreamToString(inputStream);
				Log.i("result", resultLogin.toString());
				try {
					JSONObject jsonObj2 = new JSONObject(resultLogin);

					result = jsonObj2.getString("ErrorCode");
					String resultvalue = jsonObj2
							.getString("resultvalue");

					Log.d("result: ", result);
					Log.d("resultvalue: ", resultvalue);

					// A non-numeric ErrorCode throws here, before text is read, so the dialog
					// shows whatever text held from an earlier request.
					int checkResult = Integer.parseInt(result);

					Log.d("checkResult: ", String.valueOf(checkResult));

					// "resultvalue" arrives as a string that itself contains JSON, so it is parsed
					// a second time to reach Text.
					JSONObject jsonObj3 = new JSONObject(resultvalue);

					text = jsonObj3.getString("Text");

					Log.d("Text: ", text);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else
				result = "Did not work!";

		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		}
		// 11. return result
		return result;
	}

	/**
	 * Joins the lines using the platform default charset and drops the line terminators, so "a\nb"
	 * becomes "ab". It closes the stream it was given.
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

	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			return POST();
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("result2: ", result);

			// The dialog is dismissed before the result is inspected, so the spinner closes on
			// every outcome.
			progressDialog.dismiss();
			try {
				// "1" records the login and opens MyActivity, and "0" shows the t15 message. Any
				// other number does nothing. "" or "Did not work!" fails to parse and falls into
				// the connection dialog below.
				int checkResult = Integer.parseInt(result);
				if (checkResult == 1) {
					// Rebuilding the table leaves exactly one row holding flag 1, however many
					// times the user has logged in.
					database.execSQL("DROP TABLE IF EXISTS login");
					database.execSQL("CREATE TABLE IF NOT EXISTS login(flag VARCHAR)");
					database.execSQL("INSERT INTO login VALUES(1);");
					startActivity(new Intent(LoginActivity.this,
							MyActivity.class));
				} else if (checkResult == 0) {
					TextView content1 = new TextView(LoginActivity.this);
					content1.setText(" "
							+ getString(R.string.t1));
					content1.setTypeface(face);
					content1.setTextSize(20);
					TextView content2 = new TextView(LoginActivity.this);
					content2.setText(" " + getString(R.string.t15));
					content2.setTypeface(face);
					content2.setTextSize(20);
					AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this)
							.create();
					dialog.setCustomTitle(content1);
					dialog.setView(content2);
					dialog.setButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});
					dialog.show();

				}
			} catch (Exception e) {
				TextView content1 = new TextView(LoginActivity.this);
				content1.setText(" " + getString(R.string.t1));
				content1.setTypeface(face);
				content1.setTextSize(20);
				TextView content2 = new TextView(LoginActivity.this);
				content2.setText(" " + getString(R.string.dialog_connection));
				content2.setTypeface(face);
				content2.setTextSize(20);
				AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this).create();
				dialog.setCustomTitle(content1);
				dialog.setView(content2);
				dialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				dialog.show();
			}

		}
	}

	private class HttpAsyncTask2 extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {

			return POST2();
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("result2: ", result);

			progressDialog.dismiss();

			// The title view is given no text, so only the server's message in content2 is shown.
			TextView content1 = new TextView(LoginActivity.this);
			
			TextView content2 = new TextView(LoginActivity.this);
			// Shows the server's text whatever ErrorCode came back, because onPostExecute never
			// checks result.
			content2.setText(" " + text);
			content2.setTypeface(face);
			content2.setTextSize(20);
			AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this)
					.create();
			dialog.setCustomTitle(content1);
			dialog.setView(content2);
			dialog.setButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			dialog.show();

		}
	}
}
