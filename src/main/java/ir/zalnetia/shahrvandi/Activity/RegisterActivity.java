/*
 * Runs a registration form: it collects name, national code, gender, mobile, email and a password
 * typed twice, then sends them as JSON to a server and shows the reply. The save click handler
 * fills the static fields, checks the required inputs, the password match and the network, and
 * only then starts HttpAsyncTask. The task calls the static POST on a worker thread. POST reads
 * those same static fields, so they must be set before the task runs. POST returns the server's
 * "Result" value, and onPostExecute turns that value into a dialog or a toast.
 */
package ir.zalnetia.shahrvandi.Activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.zalnetia.shahrvandi.CommonUtilities;
import ir.zalnetia.shahrvandi.ConnectionDetector;
import ir.zalnetia.shahrvandi.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {

	private static SQLiteDatabase db;
	static Boolean register;

	/**
	 * Static so that the static POST can read them; the save click handler writes them each time
	 * before a task starts.
	 */
	static String userPass1;
	static String userPass2;
	static String firstName, lastName, nationalCode, email, mobile, deviceId;
	static Boolean isInternetPresent;

	EditText pass1, pass2;
	EditText firstNameText, lastNameText, nationalCodeText, emailText, mobileText;
	Button save;
	/**
	 * Set to 1 when the sir box is checked and 0 when the lady box is checked; sent as GenderId.
	 */
	static int gender;
	static Boolean agent = false;
	/**
	 * Shown just before the task starts and dismissed in onPostExecute before the outcome dialog
	 * appears.
	 */
	ProgressDialog progressDialog;
    ProgressDialog progress;
	CheckBox sirCheckBox,ladyCheckBox;
	ConnectionDetector cd;
	EditText username;
	Context context;
	Typeface face;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		// The device id is copied once, at creation, from a newly constructed SplashActivity's
		// field, and later sent as "Key".
		SplashActivity s=new SplashActivity();
		deviceId=s.deviceId;
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();

		// Every dialog TextView built in this class uses this font.
		face = Typeface.createFromAsset(getAssets(),
				"fonts/b yekan.ttf");

		firstNameText = (EditText) findViewById(R.id.textFirstName);
		lastNameText = (EditText) findViewById(R.id.textLastName);
		nationalCodeText = (EditText) findViewById(R.id.textNationalCode);
		sirCheckBox = (CheckBox) findViewById(R.id.checkSir);
		ladyCheckBox = (CheckBox) findViewById(R.id.checkLady);
		mobileText = (EditText) findViewById(R.id.textMobile);
		emailText = (EditText) findViewById(R.id.textEmail);
		save = (Button) findViewById(R.id.buttonSave);
		pass1 = (EditText)findViewById(R.id.textPass1);
		pass2 = (EditText)findViewById(R.id.textPass2);


		// Sir is checked by default so that a gender is selected from the start.
		sirCheckBox.setChecked(true);

		// Checking one box unchecks the other, but unchecking the checked box leaves both
		// unchecked.
		sirCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (sirCheckBox.isChecked())
					ladyCheckBox.setChecked(false);
			}
		});
		ladyCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (ladyCheckBox.isChecked())
					sirCheckBox.setChecked(false);
			}
		});

		save.setOnClickListener(new View.OnClickListener() {

			@TargetApi(Build.VERSION_CODES.GINGERBREAD)
			@Override
			public void onClick(View v) {
				firstName = firstNameText.getText().toString();
				lastName = lastNameText.getText().toString();
				nationalCode = nationalCodeText.getText().toString();
				mobile = mobileText.getText().toString();
				email = emailText.getText().toString();
				userPass1 = pass1.getText().toString();
				userPass2 = pass2.getText().toString();
				// If both boxes are unchecked, neither branch runs and gender keeps its earlier
				// static value, which is 0 in a new process.
				if (sirCheckBox.isChecked())
					gender = 1;
				if (ladyCheckBox.isChecked())
					gender = 0;

				if (agent) {
				}

				// Messages are added in a fixed order: first name, last name, mobile, password,
				// repeat password. National code and email may be empty, so there are at most five
				// messages.
				ArrayList<String> error = new ArrayList<String>();

				if (firstName.isEmpty()) {
					error.add(getString(R.string.d1));
					Log.d("firstName: ", "> "+firstName);
				}
				if (lastName.isEmpty()) {
					error.add(getString(R.string.d2));
					Log.d("lastName: ", "> "+lastName);					}

				if (mobile.isEmpty()) {
					error.add(getString(R.string.d4));
				}
				if (userPass1.isEmpty()) {
					error.add(getString(R.string.d6));
				}
				if (userPass2.isEmpty()) {
					error.add(getString(R.string.d7));
				}

				int i =error.size();
				Log.d("i: ", "> "+i);
				String text = null;

				// The loop runs one step past the last index, and that step's get throws an
				// exception that is silently caught. For two messages (first name and mobile): j=0
				// gives d1, j=1 gives d1+t+d4, and at j=2 get(2) throws, leaving text unchanged.
				if(i>0){
					// join the collected messages with the separator string
					for (int j = 0; j <= i ; j++) {

						if(j==0){
							try {
								text = error.get(0);
							} catch (Exception e) {
							}
						}
						if(j==1){
							try {
								String errors2 = error.get(1);
								text += getString(R.string.t)+errors2;
							} catch (Exception e) {
							}
						}
						if(j==2){
							try {
								String errors3 = error.get(2);
								text += getString(R.string.t)+errors3;
							} catch (Exception e) {
							}
						}
						if(j==3){
							try {
								String errors = error.get(3);
								text += getString(R.string.t)+errors;
							} catch (Exception e) {
							}
						}

						if(j==4){
							try {
								String errors5 = error.get(4);
								text += getString(R.string.t)+errors5;
							} catch (Exception e) {
							}
						}

						if(j==5){
							try {
								String errors6 = error.get(5);
								text += getString(R.string.t)+errors6;
							} catch (Exception e) {
							}
						}
						if(j==6){
							try {
								String errors7 = error.get(6);
								text += getString(R.string.t)+errors7;
								Log.d("text: ", "> "+text);
							} catch (Exception e) {
							}
						}
					}



					TextView txt = new TextView(RegisterActivity.this);
					txt.setText(" "+getString(R.string.t1));
					txt.setTypeface(face);
					txt.setTextSize(20);

					TextView txt1 = new TextView(RegisterActivity.this);
					// The joined message list is shown in parentheses between the td1 and td2
					// strings.
					txt1.setText(" "+getString(R.string.td1)+" ("+ text +" )"+getString(R.string.td2));
					txt1.setTypeface(face);
					txt1.setTextSize(20);

					AlertDialog dialog = new AlertDialog.Builder(RegisterActivity.this).create();
					dialog.setCustomTitle(txt);
					dialog.setView(txt1);

					// The listener does nothing, so the button only closes the dialog.
					dialog.setButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int whichButton) {
						}
					});
					dialog.show();
				}

				else{

					userPass1 = pass1.getText().toString();
					userPass2 = pass2.getText().toString();
					// The comparison is exact and case-sensitive. Both fields are already known to
					// be non-empty here.
					if (userPass1.equals(userPass2)) {
						// The flag is read again here, so it reflects connectivity at the time of
						// saving.
						isInternetPresent = cd.isConnectingToInternet();
						if (isInternetPresent) {
							TextView txt3 = new TextView(RegisterActivity.this);
							txt3.setText(" "+getString(R.string.progressDialog)+"    ");
							txt3.setTypeface(face);
							txt3.setTextSize(20);

							progressDialog = new ProgressDialog(RegisterActivity.this);
							progressDialog.setCustomTitle(txt3);
							progressDialog.show();

							// The task sends the static fields set above, and its outcome arrives
							// in onPostExecute on the UI thread.
							new HttpAsyncTask().execute();

						} else {
							// Shown when the fresh connectivity check fails; nothing is sent.
							TextView txt = new TextView(RegisterActivity.this);
							txt.setText(" "+getString(R.string.t1));
							txt.setTypeface(face);
							txt.setTextSize(20);

							TextView txt1 = new TextView(RegisterActivity.this);
							txt1.setText(" "+getString(R.string.dialog_connection));
							txt1.setTypeface(face);
							txt1.setTextSize(20);

							AlertDialog dialog = new AlertDialog.Builder(RegisterActivity.this).create();
							dialog.setCustomTitle(txt);
							dialog.setView(txt1);

							dialog.setButton(getString(R.string.ok),
									new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
								}
							});
							dialog.show();
						}
					} else {
						// Shown when the two passwords differ; nothing is sent.
						TextView txt = new TextView(RegisterActivity.this);
						txt.setText(" "+getString(R.string.t1));
						txt.setTypeface(face);
						txt.setTextSize(20);

						TextView txt1 = new TextView(RegisterActivity.this);
						txt1.setText(" "+getString(R.string.t10));
						txt1.setTypeface(face);
						txt1.setTextSize(20);

						AlertDialog dialog = new AlertDialog.Builder(RegisterActivity.this).create();
						dialog.setCustomTitle(txt);
						dialog.setView(txt1);

						dialog.setButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
							}
						});
						dialog.show();

					}

				}
			}
		});

		// These logs run once, at creation, before any click, so they show the static values left
		// from before.
		Log.i("agent", String.valueOf(agent));
		Log.i("gender", String.valueOf(gender));

	}

	/**
	 * Builds a display name for the device. For example, manufacturer "acme" with model "X1" gives
	 * "Acme X1", and model "acme X1" gives "Acme X1". The startsWith test is case-sensitive.
	 */
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Returns "" for null or empty input. Only the first character is upper-cased, so "acme"
	 * becomes "Acme" and "Acme" is returned as is.
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * Blocking network call, run from doInBackground. It returns "" if any step throws or the
	 * reply has no "Result" key. Otherwise it returns that value as a string.
	 */
	public static String POST() {
		String result = "";
		// The endpoint URL is taken from the CommonUtilities field SetPeronInfo.
		CommonUtilities c = new CommonUtilities();
		InputStream inputStream = null;
		try {

			// 1. create HttpClient
			HttpClient httpclient = new DefaultHttpClient();

			// 2. make POST request to the given URL
			HttpPost httpPost = new HttpPost(
					c.SetPeronInfo);

			// These four values are URL-encoded before going into the JSON, so a space becomes
			// "+". National code and mobile are sent as typed.
			String FirstName = URLEncoder.encode(firstName, "utf-8");
			String LastName = URLEncoder.encode(lastName, "utf-8");
			String Email = URLEncoder.encode(email, "utf-8");
			String Password = URLEncoder.encode(userPass1, "utf-8");
			// 3. build jsonObject
			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("Key", deviceId);
			// The mobile number is sent twice, as AgentUsername and as CellPhone. On this fresh
			// object, each accumulate stores a single value.
			jsonObject.accumulate("AgentUsername", mobile);
			jsonObject.accumulate("FirstName", FirstName);
			jsonObject.accumulate("LastName", LastName);
			jsonObject.accumulate("GenderId", gender);
			jsonObject.accumulate("CellPhone", mobile);
			jsonObject.accumulate("Email", Email);
			jsonObject.accumulate("NationalCode", nationalCode);
			jsonObject.accumulate("Password", Password);

			// 4. convert JSONObject to JSON to String
			String json = jsonObject.toString();

			// 5. set json to StringEntity
			StringEntity se = new StringEntity(json, "UTF-8");

			// 6. set httpPost Entity
			httpPost.setEntity(se);

			// 7. Set some headers to inform server about the type of the content   
			httpPost.setHeader("Accept", "application/json");
			// The body is UTF-8, so a mobile number or national code typed with Persian digits
			// arrives as typed. The URL-encoded fields are plain ASCII and so encode unchanged.
			httpPost.setHeader("Content-type", "application/json");

			// 8. Execute POST request to the given URL
			HttpResponse httpResponse = httpclient.execute(httpPost);

			// 9. receive response as inputStream
			inputStream = httpResponse.getEntity().getContent();

			// 10. convert inputstream to string
			if (inputStream != null) {
				// The whole body is read before parsing. A body that isn't JSON is logged by the
				// inner catch, and result stays "".
				String resultRgister = convertInputStreamToString(inputStream);
				Log.i("resultRgister", resultRgister.toString());
				try {
					JSONObject jsonObj2 = new JSONObject(resultRgister);
					result = jsonObj2.getString("Result");
					Log.d("result: ", result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Catches encoding, network and I/O failures; result is still "" and is returned as
			// such.
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		}

		return result;
	}

	/**
	 * readLine strips line breaks, so a multi-line body is joined into one line. The stream is
	 * closed after the last line, but not if a read throws.
	 */
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
				inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null) {
			result += line;
		}
		inputStream.close();
		return result;

	}

	/**
	 * execute is called with no arguments. doInBackground calls POST on a worker thread, and
	 * onPostExecute runs on the UI thread.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {

			return POST();
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {

			Log.d("result2: ", result);

			progressDialog.dismiss();

			try {

				// An empty result, which POST returns on any failure, makes parseInt throw; the
				// catch then shows the same toast as an unknown code.
				int checkResult = Integer.parseInt(result);

				// Codes 1, 2 and 3 each open a dialog built from string resources with an OK
				// button that only closes it. Only code 2's dialog also has a custom title.
				if (checkResult == 1) {
					TextView txt3 = new TextView(RegisterActivity.this);
					txt3.setText(" "+getString(R.string.t9)+ "\n\n "+ getString(R.string.t11));
					txt3.setTypeface(face);
					txt3.setTextSize(20);

					AlertDialog dialog = new AlertDialog.Builder(RegisterActivity.this).create();
					dialog.setView(txt3);

					dialog.setButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}

					});
					dialog.show();

				} else if (checkResult == 2) {

					TextView txt4 = new TextView(RegisterActivity.this);
					txt4.setText(" "+getString(R.string.t1));
					txt4.setTypeface(face);
					txt4.setTextSize(20);

					TextView txt5 = new TextView(RegisterActivity.this);
					txt5.setText(" "+getString(R.string.t12)+ "\n\n "+ getString(R.string.t13));
					txt5.setTypeface(face);
					txt5.setTextSize(20);

					AlertDialog dialog = new AlertDialog.Builder(RegisterActivity.this).create();
					dialog.setCustomTitle(txt4);
					dialog.setView(txt5);

					dialog.setButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}

					});
					dialog.show();

				} else if (checkResult == 3) {

					TextView txt2 = new TextView(RegisterActivity.this);
					txt2.setText(" "+getString(R.string.t14));
					txt2.setTypeface(face);
					txt2.setTextSize(20);

					AlertDialog dialog = new AlertDialog.Builder(RegisterActivity.this).create();
					dialog.setView(txt2);

					dialog.setButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}

					});
					dialog.show();

				} else {
					// Any other number the server returns ends here.
					Toast t = Toast.makeText(getBaseContext(),
							" error!",
							Toast.LENGTH_LONG);
					t.show();
				}
			} catch (Exception e) {
				// A non-numeric result, including the empty string, shows the same toast as an
				// unknown code.
				Toast.makeText(getBaseContext(), " error!", Toast.LENGTH_LONG).show();
			}


		}
	}
}
