/*
 * Runs a registration screen that collects name, national code, gender, mobile number, email and a
 * password entered twice, checks the form, and posts it as JSON to a server. A tap on save copies
 * the fields into static variables. It then shows one dialog for empty required fields, mismatched
 * passwords or no connection, or else shows a progress dialog and starts HttpAsyncTask. The task
 * runs the static POST off the UI thread, and POST reads those same statics, so they must be
 * filled before the task executes. The server's Result text comes back to onPostExecute, which
 * dismisses the progress dialog and picks a dialog or toast by its numeric value.
 */
package ir.zalnetia.shahrvandi_qazvin.Activity;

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

import ir.zalnetia.shahrvandi_qazvin.CommonUtilities;
import ir.zalnetia.shahrvandi_qazvin.ConnectionDetector;
import ir.zalnetia.shahrvandi_qazvin.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {

	/**
	 * Static so the static POST can read the form without an instance; the save handler overwrites
	 * them on each tap, and every instance of the screen shares them.
	 */
	static String firstName,lastName,nationalCode,mobile,email,userPass1,userPass2,deviceId;
	/**
	 * 1 when the sir box is checked and 0 when the lady box is; a tap with neither checked leaves
	 * it unchanged.
	 */
	static int gender;
	EditText firstNameText,lastNameText,nationalCodeText,mobileText,emailText;
	EditText pass1,pass2,username;
	Button save ;
	CheckBox sirCheckBox,ladyCheckBox;
	Typeface face;
	Context context;
	ConnectionDetector cd;
	static Boolean isInternetPresent;
	private static SQLiteDatabase db;
	static Boolean agent=false;
	/**
	 * Shown by the save handler just before the task starts and dismissed in onPostExecute, so the
	 * two steps stay paired through this field.
	 */
	ProgressDialog progressDialog;
	static Boolean register;
	ProgressDialog progress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		new SplashActivity();
		// Copies the device key from SplashActivity's static field; POST sends it under the Key
		// name.
		deviceId = SplashActivity.deviceId;
		
		cd = new ConnectionDetector(getApplicationContext());
		// Connectivity is sampled when the screen is created, and again by the save handler
		// before it sends.
		isInternetPresent = cd.isConnectingToInternet();
		
		// Every dialog title and body built below is set in this typeface.
		face = Typeface.createFromAsset(getAssets(), "fonts/b yekan.ttf");
		firstNameText = (EditText) findViewById(R.id.textFirstName);
		lastNameText = (EditText) findViewById(R.id.textLastName);
		nationalCodeText = (EditText) findViewById(R.id.textNationalCode);
		sirCheckBox = (CheckBox) findViewById(R.id.checkSir);
		ladyCheckBox = (CheckBox) findViewById(R.id.checkLady);
		mobileText = (EditText) findViewById(R.id.textMobile);
		emailText = (EditText) findViewById(R.id.textEmail);
		save = (Button) findViewById(R.id.buttonSave);
		pass1 = (EditText) findViewById(R.id.textPass1);
		pass2 = (EditText) findViewById(R.id.textPass2);
		
		// Sir starts checked, so gender is 1 unless the lady box is picked.
		sirCheckBox.setChecked(true);
		sirCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checking one box clears the other, but unchecking a box does not check the
				// other, so both can end up clear.
				if (sirCheckBox.isChecked()) {
					ladyCheckBox.setChecked(false);
				}
			}
		});
		ladyCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ladyCheckBox.isChecked()) {
					sirCheckBox.setChecked(false);
				}
			}
		});

		save.setOnClickListener(new View.OnClickListener() {

			@Override
			@TargetApi(Build.VERSION_CODES.GINGERBREAD)
			public void onClick(View view) {
				firstName = firstNameText.getText().toString();
				lastName = lastNameText.getText().toString();
				nationalCode = nationalCodeText.getText().toString();
				mobile = mobileText.getText().toString();
				email = emailText.getText().toString();
				userPass1 = pass1.getText().toString();
				userPass2 = pass2.getText().toString();
				// Lady is tested last, so if both were checked gender ends as 0; if neither is,
				// gender keeps the value from an earlier tap, or 0 on the first.
				if (sirCheckBox.isChecked()) {
					gender = 1;
				}
				if (ladyCheckBox.isChecked()) {
					gender = 0;
				}
				if(agent){
					
				}
				
				// Only first name, last name, mobile and both passwords are required; national
				// code and email may be empty, so the list holds at most five messages.
				ArrayList<String> errors = new ArrayList<>();
				
				if (firstName.isEmpty()) {
					errors.add(getString(R.string.d1));
					Log.d("firstName: ", "> " + firstName);
				}
				if (lastName.isEmpty()) {
					errors.add(getString(R.string.d2));
					Log.d("lastName: ", "> " + lastName);
				}
				if (mobile.isEmpty()) {
					errors.add(getString(R.string.d4));
				}
				if (userPass1.isEmpty()) {
					errors.add(getString(R.string.d6));
				}
				if (userPass2.isEmpty()) {
					errors.add(getString(R.string.d7));
				}

				int i = errors.size();
				Log.d("i: ", "> "+i);
				
				String text = null;
				// Example: first name and mobile empty give i = 2; j = 0 sets text to the d1
				// message, j = 1 appends t and the d4 message, and j = 2 reads past the end and is
				// caught, leaving text as d1 + t + d4.
				if(i > 0)
                {
                	// join the missing-field messages; out-of-range indexes are ignored
                	for (int j=0; j<=i;j++)
                	{
                		// text starts null, so this branch must run first; the appends for j of 1
                		// and above rely on it having been set.
                		if (j==0){
                			try {
								text = errors.get(0);
							} catch (Exception e) {
							}
                		}
                		
                		if (j==1){
                			try {
                				String t = errors.get(1);
								text = text + getString(R.string.t) + t;
							} catch (Exception e) {
							}
                		}
                		
                		if (j==2){
                			try {
                				String t = errors.get(2);
								text = text + getString(R.string.t) + t;
							} catch (Exception e) {
							}
                		}
                		
                		if (j==3){
                			try {
                				String t = errors.get(3);
								text = text + getString(R.string.t) + t;
							} catch (Exception e) {
							}
                		}
                		
                		if (j==4){
                			try {
                				String t = errors.get(4);
								text = text + getString(R.string.t) + t;
							} catch (Exception e) {
							}
                		}
                		
                		if (j==5){
                			try {
                				String t = errors.get(5);
								text = text + getString(R.string.t) + t;
							} catch (Exception e) {
							}
                		}
                		
                		// No branch goes past j == 6, which is more than the five messages the
                		// checks above can add.
                		if (j==6){
                			try {
                				String t = errors.get(6);
								text = text + getString(R.string.t) + t;
								Log.d("text: ", "> "+text);
							} catch (Exception e) {
							}
                		}
                	}
					TextView title = new TextView(RegisterActivity.this);
					title.setText(" "+getString(R.string.t1));
					title.setTypeface(face);
					title.setTextSize(20);
					TextView body = new TextView(RegisterActivity.this);
					// The joined list sits inside parentheses between the td1 and td2 strings.
					body.setText(" "+getString(R.string.td1)+" ("+text+" )"+getString(R.string.td2));
					body.setTypeface(face);
					body.setTextSize(20);
					AlertDialog dialog = new AlertDialog.Builder(RegisterActivity.this).create();
					dialog.setCustomTitle(title);
					dialog.setView(body);
					// The OK button only closes the dialog; the form keeps its contents for
					// another try.
					dialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					dialog.show();
                }else
                {
                	// The passwords are compared with equals, so the match is exact and
                	// case-sensitive.
                	userPass1 = pass1.getText().toString();
                	userPass2 = pass2.getText().toString();
                	if (userPass1.equals(userPass2)){
                		// If this check fails, the connection dialog below is shown and nothing is
                		// sent.
                		isInternetPresent = cd.isConnectingToInternet();
                		if (isInternetPresent) {
            				TextView title = new TextView(RegisterActivity.this);
            				title.setText(" "+getString(R.string.progressDialog)+"    ");
            				title.setTypeface(face);
            				title.setTextSize(20);
            				progressDialog = new ProgressDialog(RegisterActivity.this);
            				progressDialog.setCustomTitle(title);
            				progressDialog.show();
            				// Build abd send content
            				HttpAsyncTask sendHttp = new HttpAsyncTask();
            				// execute takes no arguments; doInBackground ignores its parameters
            				// and reads the statics set above.
            				sendHttp.execute();
            			} else {

            				TextView title = new TextView(RegisterActivity.this);
            				title.setText(" "+getString(R.string.t1));
            				title.setTypeface(face);
            				title.setTextSize(20);
            				TextView body = new TextView(RegisterActivity.this);
            				body.setText(" "+getString(R.string.dialog_connection));
            				body.setTypeface(face);
            				body.setTextSize(20);
            				 AlertDialog dialog = new AlertDialog.Builder(RegisterActivity.this).create();
            				 dialog.setCustomTitle(title);
            				 dialog.setView(body);
            				 dialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            				 public void onClick(DialogInterface dialog, int which) {
            						}
            				  });
            				 dialog.show();
            			}
                    } else {
                    	// Reached when both passwords are filled in but differ.
                    	TextView title = new TextView(RegisterActivity.this);
        				title.setText(" "+getString(R.string.t1));
        				title.setTypeface(face);
        				title.setTextSize(20);
        				TextView body = new TextView(RegisterActivity.this);
        				body.setText(" "+getString(R.string.t10));
        				body.setTypeface(face);
        				body.setTextSize(20);
        				 AlertDialog dialog = new AlertDialog.Builder(RegisterActivity.this).create();
        				 dialog.setCustomTitle(title);
        				 dialog.setView(body);
        				 dialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
        				 public void onClick(DialogInterface dialog, int which) {
        						}
        				  });
        				 dialog.show();
        			}
			}
		}
	});

		// These run once at creation, before any tap, so gender shows the value left by an earlier
		// instance, or 0.
		Log.i("agent",String.valueOf(agent));
		Log.i("gender",String.valueOf(gender));
	}

	/**
	 * Example: manufacturer "samsung" and model "SM-G900F" give "Samsung SM-G900F"; when the model
	 * starts with the manufacturer, as "motorola" with "motorola one", only the model is returned,
	 * as "Motorola one". The prefix test is case-sensitive.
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
	 * Upper-cases only the first character and leaves the rest unchanged; null or empty input
	 * gives an empty string.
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
	
	// method for sending registration data to server
	public static String POST(){


		// Runs on the task's background thread and reads the static form fields, so the save
		// handler must have set them first. Returns the server's Result text, or an empty string
		// when the request, the read or the JSON parsing fails, which onPostExecute then turns
		// into an error toast.
		CommonUtilities com = new CommonUtilities();
				InputStream inputStream = null;
		String result = "";
		try {
			// 1. create HttpClient
			HttpClient httpclient = new DefaultHttpClient();
			// 2. make POST request to the given URL
			HttpPost httpPost = new HttpPost(com.SetPeronInfo);

			// Names, email and password are URL-encoded before going into the JSON body, so the
			// server receives them percent-encoded, e.g. "Ali Reza" becomes "Ali+Reza";
			// nationalCode, mobile and deviceId are sent as typed.
			String FirstName=URLEncoder.encode(firstName,"utf-8");
		     String LastName= URLEncoder.encode(lastName,"utf-8");
		     String Email= URLEncoder.encode(email,"utf-8");
		     String Password= URLEncoder.encode(userPass1,"utf-8");

			// 3. build jsonObject

			JSONObject jsonObject = new JSONObject();
			// Each key is new, so accumulate stores a single value as put would; mobile is sent
			// twice, as AgentUsername and as CellPhone.
			jsonObject.accumulate("Key", deviceId);
			jsonObject.accumulate("AgentUsername", mobile);
			jsonObject.accumulate("FirstName", FirstName);
			jsonObject.accumulate("LastName", LastName);
			jsonObject.accumulate("GenderId",gender);
			jsonObject.accumulate("CellPhone", mobile);
			jsonObject.accumulate("Email",Email);
			jsonObject.accumulate("NationalCode", nationalCode);
			jsonObject.accumulate("Password",Password);

			// 4. convert JSONObject to JSON to String .
			String json = jsonObject.toString();
			// Set json string as the content of the JSONObject entity
			StringEntity se = new StringEntity(json, "UTF-8");
			// The body is UTF-8 JSON and both headers declare JSON; the reply is expected to be a
			// JSON object holding Result.
			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			// 5. Execute POST request to the given URL
			HttpResponse httpResponse = httpclient.execute(httpPost);
			// 6. receive response as inputStream
			HttpEntity httpEntity = httpResponse.getEntity();
			// A missing entity or a network error throws here or above and lands in the outer
			// catch, so result stays empty.
			inputStream = httpEntity.getContent();
			// 7. convert InputStream to String and read the result
			if (inputStream != null) {
				String resultRgister = convertInputStreamToString(inputStream);
				Log.i("resultRgister", resultRgister.toString());
				 try {
					 	JSONObject jsonObj2 = new JSONObject(resultRgister);
					 	// A reply that is not JSON or lacks Result is caught just below and also
					 	// leaves result empty.
					 	result = jsonObj2.getString("Result");

					    Log.d("result: ", result);
					} catch (JSONException e) {
					    e.printStackTrace();
					}
			}
		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		}
		// 8. return result

		return result;

	}
	
		// method for convert inputStream to String .
		private static String convertInputStreamToString(InputStream inputStream)
				throws IOException {
			// Lines are joined with no separator, so line breaks in the reply are dropped, which
			// does not change how JSON parses. The stream is closed once readLine returns null.
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			String result = "";
			String line = "";
			
			while ((line = bufferedReader.readLine()) != null)
				result += line;
			inputStream.close();
			return result;
		}
		
		// AsyncTask class
		private class HttpAsyncTask extends AsyncTask<String, Void, String> {
			@Override
			protected String doInBackground(String... urls) {
				

				// Runs off the UI thread, so POST may block on the network without freezing the
				// screen; its return value is handed to onPostExecute on the UI thread.
				return POST();

			}

			// when result was gotten
			@Override
			protected void onPostExecute(String result) {
				Log.d("result2: ", result);
				// Dismissed before any result dialog or toast, including when POST failed and
				// returned an empty string.
				progressDialog.dismiss();
				
				try {
					// Result "1", "2" and "3" each show their own dialog, and any other number
					// shows a toast. An empty or non-numeric result makes parseInt throw, and the
					// catch below shows the same toast.
					int checkResult = Integer.parseInt(result);
				
					if (checkResult == 1){
						TextView body = new TextView(RegisterActivity.this);
						// Result 1 gets a dialog with no title, joining t9 and t11 with a blank
						// line.
						body.setText(" "+getString(R.string.t9)+"\n\n "+getString(R.string.t11));
						body.setTypeface(face);
						body.setTextSize(20);
						 AlertDialog dialog = new AlertDialog.Builder(RegisterActivity.this).create();
						 dialog.setView(body);
						 dialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int which) {
								}
						  });
						 dialog.show();
					}else if (checkResult == 2){
						// Result 2 is the only outcome shown with the t1 title, joining t12 and
						// t13 with a blank line.
						TextView title = new TextView(RegisterActivity.this);
						title.setText(" "+getString(R.string.t1));
						title.setTypeface(face);
						title.setTextSize(20);
						TextView body = new TextView(RegisterActivity.this);
						body.setText(" "+getString(R.string.t12)+"\n\n "+getString(R.string.t13));
						body.setTypeface(face);
						body.setTextSize(20);
						 AlertDialog dialog = new AlertDialog.Builder(RegisterActivity.this).create();
						 dialog.setCustomTitle(title);
						 dialog.setView(body);
						 dialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int which) {
								}
						  });
						 dialog.show();
					}else if (checkResult == 3){
						// Result 3 gets an untitled dialog with the t14 message alone.
						TextView body = new TextView(RegisterActivity.this);
						body.setText(" "+getString(R.string.t14));
						body.setTypeface(face);
						body.setTextSize(20);
						 AlertDialog dialog = new AlertDialog.Builder(RegisterActivity.this).create();
						 dialog.setView(body);
						 dialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int which) {
								}
						  });
						 dialog.show();
					}else {
						Toast.makeText(getBaseContext(), " error!",
								Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					Toast.makeText(getBaseContext(), " error!", Toast.LENGTH_LONG).show();
				}

			}
		}
	
}
