/*
 * Lists a citizen's submitted reports and lets the user look up one report's details and its
 * handling history. onCreate reads the login flag, map flag, device id and, when logged in, the
 * agent id from the local SQLite database "dataBase", then starts HttpAsyncTask. That task posts
 * these values to CartableCitizenSubmitList, saves each returned item in messageTableSend, saves
 * its next statuses in messageTableFeedback, and fills aList for the list built by
 * customListViewViaBaseAdapter. Tapping a row stores its number in the static CookieTrackingNo and
 * runs HttpAsyncTask2 (POST2), whose detail dialog can lead on to HttpAsyncTask3 (POST3) for the
 * flow history. The search button runs HttpAsyncTask4 (POST4) on the typed number instead, and the
 * tasks share the JSON fields, the location statics and the two progress dialogs.
 */
package ir.zalnetia.shahrvandi.Activity;

import android.annotation.TargetApi;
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
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import ir.zalnetia.shahrvandi.CommonUtilities;
import ir.zalnetia.shahrvandi.ConnectionDetector;
import ir.zalnetia.shahrvandi.R;
import ir.zalnetia.shahrvandi.States;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CookieTrackingNo and CartableId are public static, so they keep the values from the last tap
 * until something overwrites them, even across instances of this activity.
 */
public class CookiePursuitActivity extends Activity {
	/**
	 * The tracking number that POST2 and POST3 send. It is set by a row tap in the list, by the
	 * feedback button, or by the search dialog's positive button copying cookieTrackingNo.
	 */
	public static String CookieTrackingNo;
	/**
	 * Holds the "Value" array from whichever task parsed a result last; each onPostExecute
	 * overwrites it before looping over it.
	 */
	static JSONArray contacts = null;
	static JSONArray contacts2 = null;
	/**
	 * DataLList holds the flow-history rows built by HttpAsyncTask3. DataLList1 holds the
	 * key/caption/value detail rows built by HttpAsyncTask4 and HttpAsyncTask2. Each result
	 * replaces the list with a new one.
	 */
	ArrayList<HashMap<String, String>> DataLList, DataLList1;
	ProgressDialog pd;
	/**
	 * Copied from the tapped row's "CartableId" entry just before FeedbackActivity2 starts.
	 */
	public static String CartableId;
	/**
	 * Filled by splitting a key "7" value. A later result without key 7 leaves the earlier pair in
	 * place.
	 */
	static String InformLatitude, InformLongitude;
	/**
	 * Shown while the search request (HttpAsyncTask4) runs; that task's onPostExecute dismisses it
	 * on every path.
	 */
	ProgressDialog progressDialog;
	RelativeLayout search;
	EditText textCode;
	TextView sendMessage, deleteMessage;
	Typeface face;
	String cookieTrackingNo;
	CheckBox checkBox;
	SQLiteDatabase database;
	SQLiteDatabase db;
	MyCustomAdapter dataAdapter = null;
	/**
	 * valueLocation holds the raw "latitude,longitude" text. It starts empty, so the map button
	 * does nothing until some result has carried a location.
	 */
	String title, date, time, code, valueLocation = "";
	String addresMessage, idMessage, message, titleMessage;
	ListView listView;
	/**
	 * Shown in onCreate and before HttpAsyncTask2 and HttpAsyncTask3. It is dismissed in the
	 * onPostExecute of HttpAsyncTask, HttpAsyncTask2 and HttpAsyncTask3.
	 */
	ProgressDialog progress;
	String deviceId, userId;
	/**
	 * The last "flag" value read from the login table. Only 1 makes onCreate read AgentId from the
	 * user table.
	 */
	int checkLog2 = 0;
	Object extraArg;
	ConnectionDetector cd;
	Boolean isInternetPresent;
	/**
	 * The last flage_view value read from the map table. Only the exact string "true" adds the map
	 * button to the detail dialogs.
	 */
	String flage_view = "";
	/**
	 * HttpAsyncTask appends to this list and nothing here clears it, so each run of that task adds
	 * its items after those of earlier runs.
	 */
	List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.cookie_pursuit);
		// The login, map, uniqceIdTable and user tables read below are not created here. They must
		// already exist, or rawQuery throws SQLiteException.
		database = this.openOrCreateDatabase("dataBase", MODE_PRIVATE, null);
		database.execSQL("CREATE TABLE IF NOT EXISTS messageTable(CookieSubmitTimeSolar VARCHAR ,CookieText VARCHAR, CookieId VARCHAR ,CookieTrackingNo VARCHAR,InformAddress VARCHAR )");
		// messageTableFeedback holds the next-status choices that HttpAsyncTask stores for each
		// tracking number.
		database.execSQL("CREATE TABLE IF NOT EXISTS messageTableFeedback(CookieStatusName VARCHAR ,CookieStatusId VARCHAR,CookieTrackingNo VARCHAR )");
		Cursor cursor;
		cursor = database.rawQuery("SELECT flag FROM login ;", null);
		// Each loop keeps the last row's value. With no rows, checkLog2 stays 0, flage_view stays
		// "" and deviceId stays null.
		while (cursor.moveToNext()) {
			checkLog2 = cursor.getInt(cursor.getColumnIndex("flag"));
		}
		cursor = database.rawQuery("SELECT flage_view FROM map ;", null);
		while (cursor.moveToNext()) {
			flage_view = cursor.getString(cursor.getColumnIndex("flage_view"));
		}
		cursor = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);
		while (cursor.moveToNext()) {

			deviceId = cursor
					.getString(cursor.getColumnIndex("deviceId"));
		}
		// When the flag is not 1, userId stays null when POST sends it as AgentId.
		if (checkLog2==1){
			cursor = database.rawQuery("SELECT * FROM user ;", null);
			while (cursor.moveToNext()) {
			userId = cursor.getString(cursor.getColumnIndex("AgentId"));
			}
		}
		// The dialog is shown before HttpAsyncTask starts. The task's onPostExecute dismisses it
		// after success, after a non-zero Result and after a JSON parse error.
		progress = new ProgressDialog(this);
		progress.setMessage(getString(R.string.receiving));
		progress.show();
		new HttpAsyncTask().execute();
		WebView webView = (WebView) findViewById(R.id.webView_cookie);
		// Loads a page bundled in the app's assets into the screen's WebView.
		webView.loadUrl("file:///android_asset/text.html");
		search = (RelativeLayout) findViewById(R.id.search_button);
		textCode = (EditText) findViewById(R.id.txtcode);
		sendMessage = (TextView) findViewById(R.id.txt_send);
		deleteMessage = (TextView) findViewById(R.id.txt_delete);
		database = this.openOrCreateDatabase("dataBase", MODE_PRIVATE, null);
		search.setOnClickListener(new View.OnClickListener() {

			@TargetApi(Build.VERSION_CODES.GINGERBREAD)
			@Override
			public void onClick(View v) {

				cookieTrackingNo = textCode.getText().toString();
		   
				// An empty field does nothing: no dialog and no request.
				if (!cookieTrackingNo.isEmpty()) {
				    // isConnectingToInternet chooses between sending the search and showing the
				    // offline notice.
				    cd = new ConnectionDetector(getApplicationContext());
					 isInternetPresent = cd.isConnectingToInternet();
						if (isInternetPresent) {
							TextView txt1 = new TextView(CookiePursuitActivity.this);
							txt1.setText(" "+getString(R.string.progressDialog)+"    ");
							txt1.setTypeface(face);
							txt1.setTextSize(20);
							// The progress dialog is not cancelable, so it stays until
							// HttpAsyncTask4 dismisses it in onPostExecute.
							progressDialog = new ProgressDialog(
									CookiePursuitActivity.this);
							progressDialog.setCustomTitle(txt1);
							progressDialog.setCancelable(false);
							progressDialog.show();

							// HttpAsyncTask4 reads textCode again inside POST4, so the number it
							// sends is the field's text when the request is built.
							new HttpAsyncTask4().execute();
						} else {
							// The offline notice is built the same way as showConnectionNotice: a
							// custom title t1 and a dialog_connection body.
							TextView txt1 = new TextView(
									CookiePursuitActivity.this);
							txt1.setText(" " + getString(R.string.t1));
							txt1.setTypeface(face);
							txt1.setTextSize(20);
							TextView txt = new TextView(CookiePursuitActivity.this);

							txt.setText(" " + getString(R.string.dialog_connection));
							txt.setTypeface(face);
							txt.setTextSize(20);
							AlertDialog alertDialog = new AlertDialog.Builder(
									CookiePursuitActivity.this).create();
							alertDialog.setCustomTitle(txt1);
							alertDialog.setView(txt);
							alertDialog.setButton(
									getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The OK button only closes the dialog.
											return;
										}
									});

							alertDialog.show();
						}
				
				}
				
			
			}
		});
	}

	/**
	 * Fills list_pursuit from local messageTable rows marked SendFlage=1, one States per row, and
	 * wires row taps to a connectivity check.
	 */
	private void displayListView() {

		listView = (ListView) findViewById(R.id.list_pursuit);
		database = this.openOrCreateDatabase("dataBase", MODE_PRIVATE, null);
		database.execSQL("CREATE TABLE IF NOT EXISTS messageTable(Key VARCHAR ,SubjectGroupId VARCHAR, SubjectId VARCHAR ,CookieText VARCHAR,InformAddress VARCHAR,RegionId VARCHAR ,AreaId VARCHAR, DistrictId VARCHAR,Title VARCHAR,Date VARCHAR,Time VARCHAR, CookieTrackingNo VARCHAR,SendFlage VARCHAR,TelNumber VARCHAR, MobilNumber VARCHAR)");
		final ArrayList<States> stateList = new ArrayList<States>();
		Cursor cursor = database.rawQuery(
				"SELECT * FROM messageTable  WHERE SendFlage=1 ;", null);
		while (cursor.moveToNext()) {
			title = cursor.getString(cursor.getColumnIndex("CookieText"));
			date = cursor.getString(cursor.getColumnIndex("Date"));
			time = cursor.getString(cursor.getColumnIndex("Time"));
			code = cursor.getString(cursor.getColumnIndex("CookieTrackingNo"));
			// Titles longer than 41 characters are cut to their first 40. For example, a
			// 50-character text shows 40 characters, while a 41-character text stays whole.
			if (title.length() > 41) {
				title = title.substring(0, 40);
			}
			States _states = new States(title, date, time, code, false);
			stateList.add(_states);
		}
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		dataAdapter = new MyCustomAdapter(this, R.layout.item_cookie_pursuit,
				stateList);
		listView.setAdapter(dataAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The tapped position indexes stateList, the same list handed to the adapter, so
				// positions line up.
				States state = stateList.get(position);
				cookieTrackingNo = state.getCode();
				cd = new ConnectionDetector(getApplicationContext());
					 isInternetPresent = cd.isConnectingToInternet();
						if (isInternetPresent) {
							TextView txt1 = new TextView(CookiePursuitActivity.this);
							txt1.setText(" "+getString(R.string.progressDialog)+"    ");
							txt1.setTypeface(face);
							txt1.setTextSize(20);
							progressDialog = new ProgressDialog(
									CookiePursuitActivity.this);
							progressDialog.setCustomTitle(txt1);
							
							progressDialog.show();
								
							new HttpAsyncTask().execute();
						} else {
							TextView txt1 = new TextView(CookiePursuitActivity.this);
							txt1.setText(" " + getString(R.string.t1));
							txt1.setTypeface(face);
							txt1.setTextSize(20);
							TextView txt = new TextView(CookiePursuitActivity.this);

							txt.setText(" " + getString(R.string.dialog_connection));
							txt.setTypeface(face);
							txt.setTextSize(20);
							AlertDialog alertDialog = new AlertDialog.Builder(
									CookiePursuitActivity.this).create();
							alertDialog.setCustomTitle(txt1);
							alertDialog.setView(txt);
							alertDialog.setButton(
									getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											return;
										}
									});

							alertDialog.show();
						}
			

			}
		});
	}

	/**
	 * Joins the lines without their line breaks. For example, a body "{\"a\":" newline "1}"
	 * becomes "{\"a\":1}", which is still valid JSON. The reader uses the platform default
	 * charset.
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

	/**
	 * Runs on HttpAsyncTask2's background thread. It re-reads deviceId, then posts Key and the
	 * static CookieTrackingNo as JSON to CookiePursuit. It returns the body, "Did not work!" when
	 * there is no content stream, or "" after any exception; the last two fail JSON parsing in
	 * onPostExecute, which then shows the connection notice.
	 */
	public String POST2() {
		String result = "";
		new CommonUtilities();

		// The device id is read again here, so the value sent is the last row of uniqceIdTable at
		// request time.
		Cursor cursor = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);
		while (cursor.moveToNext()) {

			deviceId = cursor
					.getString(cursor.getColumnIndex("deviceId"));
		}

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(
					CommonUtilities.CookiePursuit);
			JSONObject jObject = new JSONObject();
			jObject.accumulate("Key", deviceId);
			jObject.accumulate("CookieTrackingNo", CookieTrackingNo);

			String json = jObject.toString();
			Log.i("json", json);
			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();
			if (inputStream != null) {
				result = convertInputStreamToString(inputStream);
				Log.d("result", result.toString());
			} else {
				result = "Did not work!";
			}
		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		}
		return result;
	}

	/**
	 * Loads the submitted list in the background with POST, then stores and shows it.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			return POST();
		}

		@Override
		protected void onPostExecute(String result) {

			String Result;

			ListView lis = (ListView) findViewById(R.id.list_send_message);
			try {
				JSONObject jsonObj = new JSONObject(result);
				Result = jsonObj.getString("Result");
				// Only a Result of 0 stores rows and builds the list; any other number just closes
				// the progress dialog.
				if (Integer.parseInt(Result) == 0) {
					// messageTableSend has six columns, matching the six values inserted per item
					// below.
					database.execSQL("CREATE TABLE IF NOT EXISTS messageTableSend(CookieSubmitTimeSolar VARCHAR ,CookieText VARCHAR, CookieId VARCHAR ,CookieTrackingNo VARCHAR,InformAddress VARCHAR,IsFeedBack VARCHAR )");
					jsonObj = new JSONObject(result);
					contacts = jsonObj.getJSONArray("Value");
					// These locals hide the static CookieTrackingNo and CartableId, so this loop
					// does not change the static fields.
					String CookieSubmitTimeSolar, CookieText, InformAddress, CookieTrackingNo, CookieId,IsFeedBack,CartableId;
					for (int i = 0; i < contacts.length(); i++) {
						HashMap<String, String> hm = new HashMap<String, String>();
						JSONObject c = contacts.getJSONObject(i);
						CookieSubmitTimeSolar = c
								.getString("CookieSubmitTimeSolar");
						CookieText = c.getString("CookieText");
						InformAddress = c.getString("InformAddress");
						CookieTrackingNo = c.getString("CookieTrackingNo");
						CookieId = c.getString("CookieId");
						CartableId = c.getString("CartableId");
						IsFeedBack = c.getString("IsFeedback");
						// Only an IsFeedback of exactly "true" refreshes the stored next statuses.
						// Deleting this number's old rows first keeps a rerun from leaving
						// duplicates.
						if ("true".equals(IsFeedBack)){
							database.execSQL("DELETE FROM messageTableFeedback WHERE CookieTrackingNo=?", new Object[] { CookieTrackingNo });
							database.execSQL("CREATE TABLE IF NOT EXISTS messageTableFeedback(CookieStatusName VARCHAR ,CookieStatusId VARCHAR,CookieTrackingNo VARCHAR )");
							String NextCookieStatus,CookieStatusName,CookieStatusId;
							NextCookieStatus = c.getString("NextCookieStatus");
							// NextCookieStatus is read as text and parsed again into an array;
							// each element becomes one messageTableFeedback row.
							JSONArray contacts2 = new JSONArray(NextCookieStatus);

							for (int j=0;j<contacts2.length();j++){
								JSONObject c2 = contacts2.getJSONObject(j);
								CookieStatusName=c2.getString("CookieStatusName");
								// The server's NextCookieStatusId is stored under the
								// CookieStatusId column.
								CookieStatusId=c2.getString("NextCookieStatusId");
								database.execSQL("INSERT INTO messageTableFeedback VALUES(?,?,?);",
										new Object[] { CookieStatusName, CookieStatusId, CookieTrackingNo });

							}
						}
						// Items are inserted without a prior delete, so each run of this task adds
						// the same items to messageTableSend again.
						database.execSQL("INSERT INTO messageTableSend VALUES(?,?,?,?,?,?);",
								new Object[] { CookieSubmitTimeSolar, CookieText, CookieId,
										CookieTrackingNo, InformAddress, IsFeedBack });
						hm.put("CookieSubmitTimeSolar", CookieSubmitTimeSolar);
						hm.put("CookieText", CookieText);
						hm.put("InformAddress", InformAddress);
						hm.put("CookieTrackingNo", CookieTrackingNo);
						hm.put("CookieId", CookieId);
						// The map key is "IsFeedBack" with a capital B, unlike the JSON field
						// "IsFeedback"; the list adapter reads this spelling.
						hm.put("IsFeedBack", IsFeedBack);
						hm.put("CartableId", CartableId);
						aList.add(hm);

					}
					// The progress dialog closes before the list is built, and the list then
					// reflects every item that aList holds.
					progress.dismiss();
					customListViewViaBaseAdapter();

				}
				else{
					progress.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				progress.dismiss();
			}
		}
	}

	/**
	 * Runs on HttpAsyncTask's background thread and posts Key and AgentId to
	 * CartableCitizenSubmitList. It returns "" on any exception or when there is no content
	 * stream; HttpAsyncTask treats that as a JSON error and only closes the progress dialog.
	 */
	public String POST() {
		String result = "";

		try {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(
					CommonUtilities.CartableCitizenSubmitList);
			JSONObject jObject = new JSONObject();
			jObject.accumulate("Key", deviceId);
			jObject.accumulate("AgentId", userId);
			String json = jObject.toString();
			Log.i("json************", json);
			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();
			if (inputStream != null) {
				result = convertInputStreamToString(inputStream);
				Log.d("result***********", result.toString());
			}

			else {
				Log.d("result***********", result.toString());
			}

		} catch (Exception e) {
			Log.d("InputStream", "catch2");
		}

		return result;
	}

	/**
	 * Runs on HttpAsyncTask3's background thread. It posts Key and the static CookieTrackingNo to
	 * Cookieflow, re-reading deviceId first. It returns "Did not work!" or "" on failure, which
	 * HttpAsyncTask3 turns into the connection notice.
	 */
	public String POST3() {
		String result = "";
		new CommonUtilities();
		Cursor cursor = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);
		while (cursor.moveToNext()) {

			deviceId = cursor
					.getString(cursor.getColumnIndex("deviceId"));
		}

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(
					CommonUtilities.Cookieflow);
			JSONObject jObject = new JSONObject();
			jObject.accumulate("Key", deviceId);
			jObject.accumulate("CookieTrackingNo", CookieTrackingNo);

			String json = jObject.toString();
			Log.i("json", json);
			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();
			if (inputStream != null) {
				result = convertInputStreamToString(inputStream);
				Log.d("result2222", result.toString());
			} else {
				result = "Did not work!";
			}
		} catch (Exception e) {
			Log.d("InputStream2222", String.valueOf(e.getLocalizedMessage()));
		}
		return result;

	}

	/**
	 * Row adapter for the States list built by displayListView. getView fills each row from the
	 * adapter's own copy of the list.
	 */
	private class MyCustomAdapter extends ArrayAdapter<States> {

		private ArrayList<States> stateList;

		public MyCustomAdapter(Context context, int textViewResourceId,
				ArrayList<States> stateList) {

			super(context, textViewResourceId, stateList);
			// The list is copied, so later changes to the caller's list are not seen by getView or
			// by the image click.
			this.stateList = new ArrayList<States>();
			this.stateList.addAll(stateList);
		}

		private class ViewHolder {
			ImageView sercheImage;
			TextView title_text, date_text, time_text, code_text;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			Log.v("ConvertView", String.valueOf(position));

			// A new row is inflated only when nothing is recycled. The holder keeps the looked-up
			// views so a reused row skips findViewById.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.item_cookie_pursuit, null);

				holder = new ViewHolder();
				holder.title_text = (TextView) convertView
						.findViewById(R.id.txtItem_Title);
				holder.time_text = (TextView) convertView
						.findViewById(R.id.txtItem_time);
				holder.date_text = (TextView) convertView
						.findViewById(R.id.txtItem_date_pursuite);
				holder.sercheImage = (ImageView) convertView
						.findViewById(R.id.imageView8);
				holder.code_text = (TextView) convertView
						.findViewById(R.id.txtItem_code);
				convertView.setTag(holder);
				// Tapping the row's image does what a row tap does in displayListView: store the
				// row's code, then start HttpAsyncTask or show the offline notice.
				holder.sercheImage.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Log.d("imageView: ", "> imageView");

						States state = stateList.get(position);
						cookieTrackingNo = state.getCode();
						cd = new ConnectionDetector(getApplicationContext());
						 isInternetPresent = cd.isConnectingToInternet();
							if (isInternetPresent) {
								TextView txt1 = new TextView(CookiePursuitActivity.this);
								txt1.setText(" "+getString(R.string.progressDialog)+"    ");
								txt1.setTypeface(face);
								txt1.setTextSize(20);
								progressDialog = new ProgressDialog(
										CookiePursuitActivity.this);
								progressDialog.setCustomTitle(txt1);
								progressDialog.show();
									
								new HttpAsyncTask().execute();
							} else {
								TextView txt1 = new TextView(CookiePursuitActivity.this);
								txt1.setText(" " + getString(R.string.t1));
								txt1.setTypeface(face);
								txt1.setTextSize(20);
								TextView txt = new TextView(CookiePursuitActivity.this);

								txt.setText(" " + getString(R.string.dialog_connection));
								txt.setTypeface(face);
								txt.setTextSize(20);
								AlertDialog alertDialog = new AlertDialog.Builder(
										CookiePursuitActivity.this).create();
								alertDialog.setCustomTitle(txt1);
								alertDialog.setView(txt);
								alertDialog.setButton(
										getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												return;
											}
										});

								alertDialog.show();
							}
					}
				});

			} else {
				// A recycled row brings back its ViewHolder through the tag set when it was first
				// inflated.
				holder = (ViewHolder) convertView.getTag();
			}

			States state = stateList.get(position);

			holder.date_text.setText(state.getDate());
			holder.time_text.setText(state.getTime());
			// " ..." is appended to every title, including ones that were not cut.
			holder.title_text.setText(state.getTitle() + " ...");
			holder.code_text.setText(state.getCode());

			return convertView;
		}
	}

	/**
	 * Binds aList to list_pursuit with an anonymous BaseAdapter. getCount follows aList, while
	 * getItem returns null and getItemId returns 0, so the code indexes aList directly by
	 * position.
	 */
	private void customListViewViaBaseAdapter() {
		BaseAdapter customBaseAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return aList.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// A recycled row is reused, so every view in it is set again below rather than
				// assumed blank.
				View v = convertView;
				if (v == null) {

					LayoutInflater vi = LayoutInflater
							.from(CookiePursuitActivity.this);
					v = vi.inflate(R.layout.my_cartable_list_row2, null);
				}

				TextView date_CookieSubmitTimeSolar = (TextView) v
						.findViewById(R.id.cartable_list_row_CookieSubmitTimeSolar);
				TextView Feedback_click = (TextView) v
						.findViewById(R.id.Feedback);
				TextView cookieTrackingNo = (TextView) v
						.findViewById(R.id.cartable_list_row_CookieTrackingNo);
				TextView messageInformAddress = (TextView) v
						.findViewById(R.id.cartable_list_row_InformAddress);
				TextView messageText = (TextView) v
						.findViewById(R.id.cartable_list_row_CookieText);
				// These keys are the ones HttpAsyncTask put into each map.
				String CookieText = aList.get(position).get(
						"CookieText");
				String CookieTrackingNo = aList.get(position).get(
						"CookieTrackingNo");
				String CookieSubmitTimeSolar = aList.get(position).get(
						"CookieSubmitTimeSolar");
				String IsFeedBack = aList.get(position).get(
						"IsFeedBack");
				// Feedback_click is made visible here, and hidden again for a row without
				// feedback, since a recycled row may have shown it.
				if ("true".equals(IsFeedBack)){
					Feedback_click.setVisibility(View.VISIBLE);
				} else {
					Feedback_click.setVisibility(View.GONE);
				}

				messageText.setText(CookieText);
				cookieTrackingNo.setText(CookieTrackingNo);
				date_CookieSubmitTimeSolar.setText(CookieSubmitTimeSolar);
				// The listener is set again on every bind, so a recycled row always acts on the
				// position it now shows.
				Feedback_click.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The static fields are set before FeedbackActivity2 starts, so that
						// screen sees this row's number and cartable id.
						CookiePursuitActivity.CookieTrackingNo = aList.get(position).get("CookieTrackingNo");
						CartableId = aList.get(position).get("CartableId");
						
						Intent i = new Intent(CookiePursuitActivity.this,FeedbackActivity2.class);
						startActivity(i);
					}
				});

				return v;
			}
		};

		ListView listView = (ListView) findViewById(R.id.list_pursuit);
		listView.setAdapter(customBaseAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				adapterView.getAdapter().getItem(i);
				// The tapped number goes into the static field that POST2 sends.
				CookieTrackingNo = aList.get(i).get("CookieTrackingNo");
				progress = new ProgressDialog(CookiePursuitActivity.this);
				progress.setMessage(getString(R.string.receiving));
				// The dialog is not cancelable; HttpAsyncTask2's onPostExecute dismisses it at its
				// start.
				progress.setCancelable(false);
				progress.show();
				new HttpAsyncTask2().execute();
			}
		});
	}

	/**
	 * Posts to the same CookiePursuit address as POST2. It takes the number from textCode when the
	 * request is built, stores it in cookieTrackingNo and sends that, leaving the static
	 * CookieTrackingNo unchanged.
	 */
	public String POST4() {
		String result = "";
		new CommonUtilities();
		Cursor cursor = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);
		while (cursor.moveToNext()) {

			deviceId = cursor
					.getString(cursor.getColumnIndex("deviceId"));
		}

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(
					CommonUtilities.CookiePursuit);
			cookieTrackingNo = textCode.getText().toString();
			JSONObject jObject = new JSONObject();
			jObject.accumulate("Key", deviceId);
			jObject.accumulate("CookieTrackingNo", cookieTrackingNo);

			String json = jObject.toString();
			Log.i("json", json);
			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();
			if (inputStream != null) {
				result = convertInputStreamToString(inputStream);
				Log.d("result", result.toString());
			} else {
				result = "Did not work!";
			}
		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		}
		return result;
	}

	/**
	 * Shows the result of a search. A Result of "1" builds a detail dialog from the Value items.
	 * Any other Result shows the d16 message, and any failure while parsing or building shows the
	 * connection notice.
	 */
	private class HttpAsyncTask4 extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			return POST4();
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("result", result);
			String Result;
			try {
				JSONObject jsonObj = new JSONObject(result);
				// Value is read before Result, so a body without a Value array goes to the catch
				// even when Result reports a failure.
				contacts = jsonObj.getJSONArray("Value");
				Result = jsonObj.getString("Result");
				if (Result.equals("1")) {
					progressDialog.dismiss();
					// A new list is made for each result, so the dialog never shows items from an
					// earlier search.
					DataLList1 = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < contacts.length(); i++) {
						HashMap<String, String> hm = new HashMap<String, String>();
						JSONObject c = contacts.getJSONObject(i);
						String key = c.getString("key");
						String mValue = c.getString("Value");
						String mCaption = c.getString("caption");
						// key 7 carries the report location as "latitude,longitude"
						if (key.equals("7")) {
							valueLocation = c.getString("Value");
							Log.d("valueLocation: ", valueLocation);
							// An empty location is skipped. A value with three parts, such as
							// "1,2,3", sets the first two and ignores the third.
							if (!valueLocation.equals("")) {
								String[] separated = valueLocation.split(",");
								InformLatitude = separated[0];
								InformLongitude = separated[1];

								Log.d("InformLatitude: ", InformLatitude);
								Log.d("InformLongitude: ", InformLongitude);

							}

						} else {
							hm.put("value", mValue);
							hm.put("key", key);
							hm.put("caption", mCaption);

							DataLList1.add(hm);
						}
					}
					// The dialog appears only when at least one item other than key 7 exists. A
					// result with only a location, or no items, shows nothing, and the progress
					// dialog is already closed.
					if (DataLList1.size() > 0) {
						AlertDialog.Builder builderSingle = new AlertDialog.Builder(
								CookiePursuitActivity.this);
						builderSingle.setTitle(R.string.text);
						// Each row shows the item's caption in Item_caption and its value in
						// Item_Value.
						String[] FROM = { "caption", "value" };
						int[] TO = { R.id.Item_caption, R.id.Item_Value };
						SimpleAdapter adapter = new SimpleAdapter(
								CookiePursuitActivity.this, DataLList1,
								R.layout.item_dialog, FROM, TO);
						builderSingle.setAdapter(adapter, null);
						// The map button is added only when the flag is "true". It opens the map
						// only if some result has set valueLocation by the time it is pressed.
						if (flage_view.equals("true")){
							builderSingle.setNeutralButton(getString(R.string.dialog2),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialogInterface, int i) {
											if (!valueLocation.equals("")) {
												startActivity(new Intent(
														CookiePursuitActivity.this,
														MapViewLocationActivity.class).putExtra("InformLatitude", InformLatitude).putExtra("InformLongitude", InformLongitude));
											}
										}
									});
						}
						// The positive button asks for the flow history of the searched number
						// through HttpAsyncTask3.
						builderSingle.setPositiveButton(getString(R.string.dialog1),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// POST3 sends the static number; the search set only the instance field.
										CookieTrackingNo = cookieTrackingNo;
										new HttpAsyncTask3().execute();
									}

								});
						builderSingle.setNegativeButton(getString(R.string.dialog),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// wantToCloseDialog is always false, so the body never
										// runs. The dialog still closes because an AlertDialog
										// button click dismisses it.
										final Boolean wantToCloseDialog = false;
										if (wantToCloseDialog)
											progressDialog.dismiss();
									}
								});
						
						
						builderSingle.show();
					}
				} else {
					// Any Result other than "1" closes the progress dialog and shows the d16
					// message with only an OK button.
					progressDialog.dismiss();
					TextView txt = new TextView(
							CookiePursuitActivity.this);

					txt.setText(" " + getString(R.string.d16));
					txt.setTextSize(20);
					AlertDialog alertDialog = new AlertDialog.Builder(
							CookiePursuitActivity.this).create();

					alertDialog.setView(txt);
					alertDialog.setButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									return;
								}
							});

					alertDialog.show();
				}
			} catch (Throwable e) {
				Log.d("Response: ", "> catch");
				progressDialog.dismiss();
				showConnectionNotice();
			}
		}
	}

	/**
	 * Shows the flow history for the number POST3 sent. Result is read and logged but not checked,
	 * so any Value items fill the dialog.
	 */
	private class HttpAsyncTask3 extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			return POST3();
		}

		@Override
		protected void onPostExecute(String result) {

			Log.d("result222", result);
			progress.dismiss();
			String Result;
			try {
				JSONObject jsonObj = new JSONObject(result);
				contacts = jsonObj.getJSONArray("Value");
				Result = jsonObj.getString("Result");
				Log.d("Result: ", Result);
				// A new list is made per result. An empty Value array leaves it empty, so no
				// dialog appears and the user is shown nothing.
				DataLList = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < contacts.length(); i++) {
					HashMap<String, String> hm = new HashMap<String, String>();
					String ActionTimeSolar,CookieFlowDepartment,CookieFlowSubject,CookieFlowTrackingNo,CookieStatusName,PreCookieStatusName;
					JSONObject c = contacts.getJSONObject(i);
					ActionTimeSolar = c.getString("ActionTimeSolar");
					CookieFlowDepartment = c.getString("CookieFlowDepartment");
					CookieFlowSubject = c.getString("CookieFlowSubject");
					CookieFlowTrackingNo = c.getString("CookieFlowTrackingNo");
					CookieStatusName = c.getString("CookieStatusName");
					PreCookieStatusName = c.getString("PreCookieStatusName");
						hm.put("ActionTimeSolar", ActionTimeSolar);
						hm.put("CookieFlowDepartment", CookieFlowDepartment);
						hm.put("CookieFlowSubject", CookieFlowSubject);
						hm.put("CookieFlowTrackingNo", CookieFlowTrackingNo);
						hm.put("CookieStatusName", CookieStatusName);
						hm.put("PreCookieStatusName", PreCookieStatusName);
						DataLList.add(hm);
					}

				Log.d("DataLList1: ", DataLList.toString());
				if (DataLList.size() > 0) {
					Log.d("DataLList1: ", "not null");

					AlertDialog.Builder builderSingle = new AlertDialog.Builder(
							CookiePursuitActivity.this);
					builderSingle.setTitle(R.string.text);
					// Prepare list adapter
					String[] FROM = {"ActionTimeSolar", "CookieFlowDepartment"  };
					// Only the action time and department appear in each row; the other four
					// fields stored in each map are not shown.
					int[] TO = { R.id.Item_Value1, R.id.Item_Value2};
					SimpleAdapter adapter = new SimpleAdapter(CookiePursuitActivity.this, DataLList,R.layout.item_dialog2, FROM, TO);

					builderSingle.setAdapter(adapter, null);

					// The positive button has an empty handler; pressing it only closes the
					// dialog.
					builderSingle.setPositiveButton(getString(R.string.dialog),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}

							});
					builderSingle.show();
				}


			} catch (Throwable e) {
				Log.d("Response: ", "> catch");
				showConnectionNotice();
			}
		}
	}
	/**
	 * Loads the details of a number tapped in the list. The parsing matches HttpAsyncTask4, but
	 * Result is not checked, so any Value array is shown.
	 */
	private class HttpAsyncTask2 extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {

			return POST2();
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("result", result);
			// The progress dialog is dismissed before parsing, so it is already closed if the
			// catch below runs.
			progress.dismiss();
			String Result;
			try {
				JSONObject jsonObj = new JSONObject(result);
				contacts = jsonObj.getJSONArray("Value");
				Result = jsonObj.getString("Result");
				// A new list is made for each result, and key "7" is kept out of it just as in
				// HttpAsyncTask4.
				DataLList1 = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < contacts.length(); i++) {
					HashMap<String, String> hm = new HashMap<String, String>();
					JSONObject c = contacts.getJSONObject(i);
					String key = c.getString("key");
					String mValue = c.getString("Value");
					String mCaption = c.getString("caption");
					if (key.equals("7")) {
						valueLocation = c.getString("Value");
						Log.d("valueLocation: ", valueLocation);
						if (!valueLocation.equals("")) {
							// "35.7,51.4" gives latitude "35.7" and longitude "51.4". A value with
							// no comma makes separated[1] throw, and the catch below shows the failure.
							String[] separated = valueLocation.split(",");
							InformLatitude = separated[0];
							InformLongitude = separated[1];

							Log.d("InformLatitude: ", InformLatitude);
							Log.d("InformLongitude: ", InformLongitude);

						}

					} else {
						hm.put("value", mValue);
						hm.put("key", key);
						hm.put("caption", mCaption);
						DataLList1.add(hm);
					}
				}
				if (DataLList1.size() > 0) {
					AlertDialog.Builder builderSingle = new AlertDialog.Builder(
							CookiePursuitActivity.this);
					builderSingle.setTitle(R.string.text);
					String[] FROM = { "caption", "value" };
					int[] TO = { R.id.Item_caption, R.id.Item_Value };
					SimpleAdapter adapter = new SimpleAdapter(
							CookiePursuitActivity.this, DataLList1,
							R.layout.item_dialog, FROM, TO);
					builderSingle.setAdapter(adapter, null);
					if (flage_view.equals("true")){
						builderSingle.setNeutralButton(getString(R.string.dialog2),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialogInterface, int i) {
										if (!valueLocation.equals("")) {
											startActivity(new Intent(
													CookiePursuitActivity.this,
													MapViewLocationActivity.class).putExtra("InformLatitude", InformLatitude).putExtra("InformLongitude", InformLongitude));
										}
									}
								});
					}
					// wantToCloseDialog is false, so only the new ProgressDialog assignment is
					// skipped. The existing progress dialog, dismissed at the start of
					// onPostExecute, is shown again before HttpAsyncTask3, whose onPostExecute
					// dismisses it.
					builderSingle.setPositiveButton(getString(R.string.dialog1),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									final Boolean wantToCloseDialog = false;
									if (wantToCloseDialog)
										progress = new ProgressDialog(
												CookiePursuitActivity.this);
									progress.setMessage(getString(R.string.receiving));
									progress.setCancelable(false);
									progress.show();
									new HttpAsyncTask3().execute();
								}

							});
					builderSingle.setNegativeButton(getString(R.string.dialog),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// The condition is always false, so only the button's default
									// closing of the dialog happens.
									final Boolean wantToCloseDialog = false;
									if (wantToCloseDialog)
										dialog.dismiss();
								}
							});
					builderSingle.show();
				}


			} catch (Throwable e) {
				Log.d("Response: ", "> catch");
				showConnectionNotice();
			}
		}
	}

	/** The connection notice (t1, dialog_connection) that a failed request shows. */
	void showConnectionNotice() {
		// Each call builds a new title and body view, because a view can belong to only one dialog
		// at a time.
		TextView txt1 = new TextView(CookiePursuitActivity.this);
		txt1.setText(" " + getString(R.string.t1));
		txt1.setTypeface(face);
		txt1.setTextSize(20);
		TextView txt = new TextView(CookiePursuitActivity.this);
		txt.setText(" " + getString(R.string.dialog_connection));
		txt.setTypeface(face);
		txt.setTextSize(20);
		AlertDialog alertDialog = new AlertDialog.Builder(CookiePursuitActivity.this).create();
		alertDialog.setCustomTitle(txt1);
		alertDialog.setView(txt);
		// The OK handler is empty; the button click itself closes the notice.
		alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}
}
