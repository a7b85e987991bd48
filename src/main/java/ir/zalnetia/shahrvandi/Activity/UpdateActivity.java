package ir.zalnetia.shahrvandi.Activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that refreshes the local subjectTable and region tables from the server when the update
 * button is tapped, then reports the outcome.
 */
public class UpdateActivity extends Activity {
	ProgressDialog pd;
	
	boolean flage=false;
	Typeface face;
	SQLiteDatabase db;
	ProgressDialog progressDialog;
	//connection detector class
	ConnectionDetector cd;
	
	TextView text_update;

	//alert dialog manager
	AlertDialog.Builder alertDialog;

	SQLiteDatabase database;

	// flage for Internet connection status
	Boolean isInternetPresent;
	static JSONArray contacts = null;
	static JSONArray contactsRegion = null;

	/**
	 * Static, so it keeps the value read by an earlier instance if uniqceIdTable has no row this
	 * time.
	 */
	static String deviceId;
	
	static String androidVersion ;
	static String deviceModel ;

	// JSON Node names Subject Group
	private static final String TAG_Id = "Id";
	private static final String TAG_Name = "Name";
	private static final String TAG_ParentId = "ParentId";
	private static final String TAG_No = "No";
	private static final String TAG_Result = "Result";
	private static final String TAG_Value = "Value";
	TextView update;
	@Override
	public void onCreate(Bundle saveInstanceState){
		super.onCreate(saveInstanceState);
		setContentView(R.layout.update);

		// Same "dataBase" file that UserActivity opens.
		database = openOrCreateDatabase("dataBase", MODE_PRIVATE, null);
		//subjectGroup table
		database.execSQL("CREATE TABLE IF NOT EXISTS subjectTable(id VARCHAR,name VARCHAR ,parentId VARCHAR, no VARCHAR )");
		database.execSQL("CREATE TABLE IF NOT EXISTS subjectTable(id VARCHAR )");
		cd = new ConnectionDetector(getApplicationContext());
		//get Internet status
		isInternetPresent = cd.isConnectingToInternet();
		// If several rows exist, the last one read wins; with no rows deviceId is left unchanged.
		Cursor cid = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);		
		while(cid.moveToNext()){				
			deviceId = cid.getString(cid.getColumnIndex("deviceId"));
		}

		update = (TextView) findViewById(R.id.btn_update);
		text_update =(TextView) findViewById(R.id.update_text);
		text_update.setVisibility(View.GONE);
		update.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
			@Override
			public void onClick(View arg0) {
				// Connectivity is checked again on every tap, because the result from onCreate may
				// be stale.
				cd = new ConnectionDetector(getApplicationContext());
				//get Internet status
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {
					TextView content1 = new TextView(
							UpdateActivity.this);
							content1.setText(" "+getString(R.string.progressDialog)+"    ");
							content1.setTypeface(face);
							content1.setTextSize(20);
							
					// The dialog must exist before the task starts, since onPostExecute dismisses
					// it unconditionally.
					progressDialog = new ProgressDialog(UpdateActivity.this);
					progressDialog.setCustomTitle(content1);
					progressDialog.show();
					//task Async Sending To Server
					new HttpAsyncTask()
					.execute();

				} else {
					// Internet Connection is not present
					TextView content1 = new TextView(
							UpdateActivity.this);
							content1.setText(" "+getString(R.string.t1));
							content1.setTypeface(face);
							content1.setTextSize(20);
							
					TextView content2 = new TextView(
							UpdateActivity.this);
							content2.setText(" "+getString(R.string.dialog_connection));
							content2.setTypeface(face);
							content2.setTextSize(20);
							
					AlertDialog alertDialog = new AlertDialog.Builder(
							UpdateActivity.this).create();

					alertDialog.setCustomTitle(content1);
					alertDialog.setView(content2);

					//setting ok button
					alertDialog.setButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					// showing Alert Message
					alertDialog.show();
				}
			}

		});

	}
	//task Sending To Server
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {

			// The urls argument is ignored. POST runs on the background thread, so all its
			// database writes happen off the UI thread.
			return POST();
		}
		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			// Only the subject-group fetch sets flage; the region result never affects this
			// screen. If the subject request or parsing throws, flage stays false.
			if(flage){
				text_update.setVisibility(View.VISIBLE);
			}else{
				TextView content = new TextView(
						UpdateActivity.this);
						content.setText(" "+getString(R.string.t1));
						content.setTypeface(face);
						content.setTextSize(20);
						
				TextView content2 = new TextView(
						UpdateActivity.this);
						content2.setText(getString(R.string.t6));
						content2.setTypeface(face);
						content2.setTextSize(20);
						
				AlertDialog alertDialog = new AlertDialog.Builder(
						UpdateActivity.this).create();

				alertDialog.setCustomTitle(content);
				alertDialog.setView(content2);

				//setting ok button
				alertDialog.setButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				// showing Alert Message
				alertDialog.show();
			}
		}
	}
	//Sending To Server: fetch subjects and regions and store them in the database
	public String POST(){
		// The two fetches are independent. A failure in the subject request still lets the region
		// request run.
		String resultGetRegion = ""; 
		CommonUtilities common = new CommonUtilities();		
		String resultGetSubjectGroup = "";
		flage = false;
		try {
			//Connection Server
			HttpClient httpclient2 = new DefaultHttpClient();
			HttpPost httpPost2 = new HttpPost(common.URLGetSubject);
			//Add Key to json
			JSONObject jsonObject2 = new JSONObject();
			// The request body is a single JSON object whose "Key" field carries the stored device
			// id.
			jsonObject2.accumulate("Key",deviceId);
			String json2= "";
			json2 = jsonObject2.toString();
			Log.i("json2" ,json2 );
			StringEntity se2 = new StringEntity(json2); 
			httpPost2.setEntity(se2);
			httpPost2.setHeader("Accept", "application/json");
			httpPost2.setHeader("Content-type", "application/json");


			//Execute POST request and save response

			HttpResponse httpResponse2 = httpclient2.execute(httpPost2);
			InputStream inputStream2 = httpResponse2.getEntity().getContent();				

			if (inputStream2 != null){
				//convert response input stream to string
				resultGetSubjectGroup = convertInputStreamToString(inputStream2);					


				Log.i("resultGetSubjectGroup",resultGetSubjectGroup.toString());

				//Parse Respone String To JSON For Get Result
				JSONObject jsonObj2 = new JSONObject(resultGetSubjectGroup);
				// Getting JSONArray contacts From JSON Object
				contacts = jsonObj2.getJSONArray(TAG_Value);
				//Get Result From JSON
				int ResultSubjectGroup = Integer.parseInt(jsonObj2
						.getString(TAG_Result));

				Log.d("ResultSubjectGroup: ", String.valueOf(ResultSubjectGroup));
				//if result is true 
				if (ResultSubjectGroup == 1) {						
					// The table is replaced wholesale only when Result is 1; otherwise the old
					// rows stay. A malformed entry stops the insert loop below. Rows inserted
					// before it stay, and flage is still set to true.
					database.execSQL("DROP TABLE IF EXISTS subjectTable");				
					database.execSQL("CREATE TABLE IF NOT EXISTS subjectTable(id VARCHAR,name VARCHAR ,parentId VARCHAR, no VARCHAR )");	

					try {	

						// Parse Response String To JSON
						JSONObject jsonObj = new JSONObject(resultGetSubjectGroup);

						// Getting JSONArray contacts From JSON Object
						contacts = jsonObj.getJSONArray(TAG_Value);			

						// looping through All Contacts
						for (int i = 0; i < contacts.length(); i++) {						

							//when result is true in JSON get values of result
							JSONObject c = contacts.getJSONObject(i);

							// get value of Id
							String id = c.getString(TAG_Id);
							// get value of name
							String name = c.getString(TAG_Name);
							// get value of parentId
							String parentId = c.isNull(TAG_ParentId) ? null : c.getString(TAG_ParentId);
							// get value of no
							String no = c.isNull(TAG_No) ? null : c.getString(TAG_No);

							//insert the subject, values bound as parameters
							database.execSQL("INSERT INTO subjectTable VALUES(?,?,?,?);", new Object[]{id, name, parentId, no});
						}
					} catch (final Throwable e) {
						Log.d("Response: ", "> catch");						
					}

					//if the value is true
					flage = true;					

				}else{

					//if the value is false
					flage = false;	

				}					

			} else{
				// onPostExecute does not use the returned string, so this text is never shown.
				resultGetSubjectGroup = "Did not work!";
			}
		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		}
		//get regions
		try {
			//Connection Server
			HttpClient httpclient3 = new DefaultHttpClient();
			// Same request shape as the subject fetch, sent to the region URL.
			HttpPost httpPost3 = new HttpPost(common.URLGetRegion);
			//Add Key to json
			JSONObject jsonObject3 = new JSONObject();
			jsonObject3.accumulate("Key",deviceId);
			String json3= "";
			json3 = jsonObject3.toString();
			Log.i("json3" ,json3 );
			StringEntity se3 = new StringEntity(json3); 
			httpPost3.setEntity(se3);
			httpPost3.setHeader("Accept", "application/json");
			httpPost3.setHeader("Content-type", "application/json");


			//Execute POST request and save response

			HttpResponse httpResponse3 = httpclient3.execute(httpPost3);
			InputStream inputStream3 = httpResponse3.getEntity().getContent();				

			if (inputStream3 != null){
				//convert response input stream to string
				resultGetRegion = convertInputStreamToString(inputStream3);					


				Log.i("resultGetRegion",resultGetRegion.toString());

				//Parse Respone String To JSON For Get Result
				JSONObject jsonObj2 = new JSONObject(resultGetRegion);
				// Getting JSONArray contacts From JSON Object
				contacts = jsonObj2.getJSONArray(TAG_Value);
				//Get Result From JSON
				int ResultRegion = Integer.parseInt(jsonObj2
						.getString(TAG_Result));

				Log.d("ResultRegion: ", String.valueOf(ResultRegion));
				//if result is true 
				if (ResultRegion == 1) {	

					// Region rows carry an extra Code column, so the table is created with five
					// columns. As with subjects, it is replaced only when Result is 1, and a bad
					// entry leaves a partial table.
					database.execSQL("DROP TABLE IF EXISTS region");			
					database.execSQL("CREATE TABLE IF NOT EXISTS region(id VARCHAR,name VARCHAR ,parentId VARCHAR, no VARCHAR ,code VARCHAR)");	


					try {	

						// Parse Response String To JSON
						JSONObject jsonObj = new JSONObject(resultGetRegion);

						// Getting JSONArray regions From JSON Object
						contactsRegion = jsonObj.getJSONArray(TAG_Value);			

						// looping through All Regions
						for (int i = 0; i < contactsRegion.length(); i++) {						

							//when result is true in JSON get values of result
							JSONObject c = contactsRegion.getJSONObject(i);

							// get value of Id
							String id = c.getString(TAG_Id);
							// get value of name
							String name = c.getString(TAG_Name);
							// get value of parentId
							String parentId = c.isNull(TAG_ParentId) ? null : c.getString(TAG_ParentId);
							// get value of no
							String no = c.isNull(TAG_No) ? null : c.getString(TAG_No);
							// get value of Code
							String Code = c.getString("Code");
							Log.d("ResponseRegion: ", "> "+id+name+parentId+no+Code);
							//insert the region, values bound as parameters
							database.execSQL("INSERT INTO region VALUES(?,?,?,?,?);", new Object[]{id, name, parentId, no, Code});							
						}
					} catch (final Throwable e) {
						Log.d("ResponseRegion: ", "> catch");						
					}


				}

			}
		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		}

		// Only the subject response body is returned; the region body is not.
		return resultGetSubjectGroup;
	}
	//convert from stream to string 
	private static String convertInputStreamToString(InputStream inputStream) throws IOException{

		// readLine drops line breaks, so lines are joined with no separator. For example,
		// "{\"A\":1,\n\"B\":2}" becomes "{\"A\":1,\"B\":2}", which is still valid JSON because
		// JSON cannot hold raw newlines inside strings.
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while((line = bufferedReader.readLine()) != null)
			result += line;		
		inputStream.close();
		return result;
	}			
}
