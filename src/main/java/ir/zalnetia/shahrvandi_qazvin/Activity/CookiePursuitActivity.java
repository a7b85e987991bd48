/*
 * Fetches the user's submitted records from a server at start-up, stores them in local SQLite
 * tables and lists them, and looks up one record's details by tracking number. The number is
 * either typed into a search field or taken from a tapped row. onCreate reads the device key,
 * login flag, view flag and agent id from tables this class reads but does not create, then starts
 * HttpAsyncTask, whose reply fills aList and the list that customListViewViaBaseAdapter builds.
 * Each request pairs a POST method run in doInBackground with an onPostExecute that parses the
 * JSON reply on the UI thread and shows it in a list or dialog. State passes between these steps
 * through fields, several of them static, such as CookieTrackingNo, CartableId and the location
 * strings.
 */
package ir.zalnetia.shahrvandi_qazvin.Activity;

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

import ir.zalnetia.shahrvandi_qazvin.CommonUtilities;
import ir.zalnetia.shahrvandi_qazvin.ConnectionDetector;
import ir.zalnetia.shahrvandi_qazvin.R;
import ir.zalnetia.shahrvandi_qazvin.States;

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

public class CookiePursuitActivity extends Activity {
	/**
	 * Progress dialog for the start-up list request and for row taps in the built list;
	 * HttpAsyncTask, HttpAsyncTask2 and HttpAsyncTask3 dismiss it.
	 */
	ProgressDialog progress;
	SQLiteDatabase db;
	/**
	 * Handle to the app's private "dataBase" file, opened in onCreate and reused by the POST
	 * methods and HttpAsyncTask.
	 */
	SQLiteDatabase database;
	ConnectionDetector cd;
	Boolean isInternetPresent;
	/**
	 * Dialog with a custom title shown while a lookup runs from the search button or a row image.
	 */
	ProgressDialog progressDialog;
	Typeface face;
	EditText textCode;
	TextView sendMessage;
	TextView deleteMessage;
	String idMessage;
	MyCustomAdapter dataAdapter = null;
	ListView listView;
	String message;
	String titleMessage;
	String addresMessage;
	/**
	 * AgentId from the user table, read only when checkLog2 is 1; otherwise it is still null when
	 * POST sends it.
	 */
	String userId;
	String title;
	String date;
	String time;
	String code;
	/**
	 * Sent as Key in every request. POST2, POST3 and POST4 reload it from uniqceIdTable, while
	 * POST uses the value read in onCreate.
	 */
	String deviceId;
	/**
	 * Raw location string from the reply item whose key is "7". It starts empty, so the map button
	 * does nothing until a reply supplies one.
	 */
	String valueLocation="";
	/**
	 * Instance copy of the tracking number, set from the search field or a tapped row. POST4 sends
	 * this field, whereas POST2 and POST3 send the static CookieTrackingNo.
	 */
	String cookieTrackingNo;
	/**
	 * Login flag from the last row of the login table; 1 means the agent id is loaded.
	 */
	int checkLog2=0;
	/**
	 * First two comma-separated parts of valueLocation, passed as extras to
	 * MapViewLocationActivity.
	 */
	static String InformLatitude;
	static String InformLongitude;
	ProgressDialog pd;
	Object argument;
	/**
	 * Holds the Value array of the latest reply parsed by any of the four tasks; each task
	 * overwrites it.
	 */
	static JSONArray contacts=null;
	static JSONArray contacts2=null;
	/**
	 * Tracking number chosen in the built list. It is public and static so code outside this class
	 * can read it, and it is set before HttpAsyncTask2 or FeedbackActivity2 is started.
	 */
	public static String CookieTrackingNo;
	/**
	 * Rows of the history dialog in HttpAsyncTask3, rebuilt on each reply.
	 */
	ArrayList<HashMap<String, String>> DataLList;
	/**
	 * Caption/value rows for the detail dialog of HttpAsyncTask2 and HttpAsyncTask4, rebuilt on
	 * each reply.
	 */
	ArrayList<HashMap<String, String>> DataLList1;
	/**
	 * One map per record from the submit-list reply, keyed by the JSON field names, with
	 * IsFeedback stored as IsFeedBack. The base adapter reads it by position, and HttpAsyncTask
	 * appends to it.
	 */
	List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
	CheckBox checkBox;
	RelativeLayout search;
	/**
	 * Read from the map table. When it equals "true", the lookup dialog gets a button that opens
	 * the stored location on a map.
	 */
	String flage_view="";
	/**
	 * Cartable id of the row whose feedback label was tapped, set just before FeedbackActivity2
	 * starts.
	 */
	public static String CartableId;
	/**
	 * Builds the screen and starts the record list request; the search button's listener starts
	 * the tracking-number lookup.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cookie_pursuit);
		// creat table
		database = openOrCreateDatabase("dataBase", MODE_PRIVATE, null);
		// Both tables are created only if absent; IF NOT EXISTS leaves an existing table and its
		// columns untouched.
		database
				.execSQL("CREATE TABLE IF NOT EXISTS messageTable(CookieSubmitTimeSolar VARCHAR ,"
						+ "CookieText VARCHAR, CookieId VARCHAR "
						+ ",CookieTrackingNo VARCHAR,InformAddress VARCHAR )");
		// creat table
		database
				.execSQL("CREATE TABLE IF NOT EXISTS messageTableFeedback(CookieStatusName VARCHAR ,"
						+ "CookieStatusId VARCHAR,CookieTrackingNo VARCHAR )");
		// Each loop keeps the last row's value, so a table with several rows yields its final row
		// and an empty one leaves the field's default (0, "" or null). These tables are not
		// created here, so each must already exist or rawQuery throws.
		Cursor curLogin = database.rawQuery("SELECT flag FROM login ;", null);
		while (curLogin.moveToNext()) {
			checkLog2 = curLogin.getInt(curLogin.getColumnIndex("flag"));
		}
		curLogin = database.rawQuery("SELECT flage_view FROM map ;", null);
		while (curLogin.moveToNext()) {
			flage_view = curLogin.getString(curLogin
					.getColumnIndex("flage_view"));
		}

		Cursor cur = database.rawQuery(
				"SELECT deviceId FROM uniqceIdTable ;", null);
		while (cur.moveToNext()) {
			deviceId = cur.getString(cur.getColumnIndex("deviceId"));
		}
		// Only a logged-in user (flag 1) has an AgentId to send.
		if (checkLog2 == 1) {
			Cursor cur2 = database.rawQuery("SELECT * FROM user ;",
					null);
			while (cur2.moveToNext()) {
				userId = cur2.getString(cur2.getColumnIndex("AgentId"));
			}
		}
		// Shown before the task starts so it is up when onPostExecute dismisses it on the success,
		// non-zero Result and JSON-error paths.
		progress = new ProgressDialog(this);
		progress.setMessage(getString(R.string.receiving));
		progress.show();
		new HttpAsyncTask().execute();
		WebView web = (WebView) findViewById(R.id.webView_cookie);
		// Static help text from the app's assets, independent of the request.
		web.loadUrl("file:///android_asset/text.html");
		search=(RelativeLayout)findViewById(R.id.search_button);
		textCode = (EditText) findViewById(R.id.txtcode);
		sendMessage = (TextView) findViewById(R.id.txt_send);
		deleteMessage = (TextView) findViewById(R.id.txt_delete);
		database = openOrCreateDatabase("dataBase", MODE_PRIVATE, null);
		search.setOnClickListener(new View.OnClickListener() {
			// String.isEmpty needs API level 9, hence the TargetApi annotation on this handler.
			@TargetApi(Build.VERSION_CODES.GINGERBREAD)
			@Override
			public void onClick(View v) {
				// The typed number is stored now, but POST4 reads the field again when it runs.
				cookieTrackingNo = textCode.getText().toString();
				// An empty field does nothing: no dialog, no notice and no request.
				if(!(cookieTrackingNo.isEmpty())){
				// Connectivity is checked before any dialog, so an offline tap shows only the
				// notice.
				cd = new ConnectionDetector(getApplicationContext());
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {
					TextView title = new TextView(CookiePursuitActivity.this);
					title.setText(" " + getString(R.string.progressDialog)
							+ "    ");
					title.setTypeface(face);
					title.setTextSize(20);
					progressDialog = new ProgressDialog(
							CookiePursuitActivity.this);
					progressDialog.setCustomTitle(title);
					// Back cannot close this dialog. HttpAsyncTask4.onPostExecute dismisses it on
					// both Result branches and when the request or its reply fails.
					progressDialog.setCancelable(false);
					progressDialog.show();
					new HttpAsyncTask4().execute();
				} else {
					// Offline: the same notice as showConnectionNotice, built inline; its OK
					// button only closes it.
					TextView title = new TextView(CookiePursuitActivity.this);
					title.setText(" " + getString(R.string.t1));
					title.setTypeface(face);
					title.setTextSize(20);
					TextView Message = new TextView(CookiePursuitActivity.this);
					Message.setText(" " + getString(R.string.dialog_connection));
					Message.setTypeface(face);
					Message.setTextSize(20);
					AlertDialog alertbox = new AlertDialog.Builder(
							CookiePursuitActivity.this).create();
					alertbox.setCustomTitle(title);
					alertbox.setView(Message);
					alertbox.setButton(getString(R.string.ok),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});
					alertbox.show();
				}
				}
			}
		});
	}

	/**
	 * Lists rows of messageTable whose SendFlage is 1 through MyCustomAdapter, and lets a row tap
	 * store that row's tracking number and start HttpAsyncTask when online.
	 */
	private void displayListView() {
		listView = (ListView) findViewById(R.id.list_pursuit);
		database = openOrCreateDatabase("dataBase", MODE_PRIVATE, null);
		// IF NOT EXISTS means this column list takes effect only when no messageTable exists yet.
		database
		.execSQL("CREATE TABLE IF NOT EXISTS messageTable(Key VARCHAR ,"
				+ "SubjectGroupId VARCHAR, SubjectId VARCHAR "
				+ ",CookieText VARCHAR,InformAddress VARCHAR,RegionId VARCHAR ,AreaId VARCHAR,"
				+ " DistrictId VARCHAR,Title VARCHAR,Date VARCHAR,Time VARCHAR,"
				+ " CookieTrackingNo VARCHAR,SendFlage VARCHAR,TelNumber VARCHAR,"
				+ " MobilNumber VARCHAR)");
		ArrayList<States> stateList = new ArrayList<States>();
		Cursor cur = database.rawQuery("SELECT * FROM messageTable"+ "  WHERE SendFlage=1 ;", null);
		while (cur.moveToNext()) {
			title = cur.getString(cur.getColumnIndex("CookieText"));
			date = cur.getString(cur.getColumnIndex("Date"));
			time = cur.getString(cur.getColumnIndex("Time"));
			code = cur.getString(cur.getColumnIndex("CookieTrackingNo"));
			// Texts longer than 41 characters are cut to their first 40, so a 50-character text
			// becomes 40 while a 41-character text is kept whole; the adapter then appends " ...".
			if (title.length() > 41) {
				title = title.substring(0, 40);
			}
			States _states = new States(title, date, time, code,false);
			stateList.add(_states);}
			/*** display listview ***/
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			dataAdapter = new MyCustomAdapter(CookiePursuitActivity.this,R.layout.item_cookie_pursuit, stateList);
			listView.setAdapter(dataAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// stateList is the local list built above and the adapter copies it in the same
				// order, so position maps straight to the row that was drawn.
				States state = stateList.get(position);
				// Stores the row's tracking number in the instance field before the connectivity
				// check.
				cookieTrackingNo=state.getCode();
				cd = new ConnectionDetector(getApplicationContext());
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {
					TextView title = new TextView(CookiePursuitActivity.this);
					title.setText(" " + getString(R.string.progressDialog)
							+ "    ");
					title.setTypeface(face);
					title.setTextSize(20);
				    progressDialog = new ProgressDialog(CookiePursuitActivity.this);
					progressDialog.setCustomTitle(title);
					progressDialog.show();
					new HttpAsyncTask().execute();
				} else {
					TextView title = new TextView(CookiePursuitActivity.this);
					title.setText(" " + getString(R.string.t1));
					title.setTypeface(face);
					title.setTextSize(20);
					TextView Message = new TextView(CookiePursuitActivity.this);
					Message.setText(" " + getString(R.string.dialog_connection));
					Message.setTypeface(face);
					Message.setTextSize(20);
					AlertDialog alertbox = new AlertDialog.Builder(
							CookiePursuitActivity.this).create();
					alertbox.setCustomTitle(title);
					alertbox.setView(Message);
					alertbox.setButton(getString(R.string.ok),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});
					alertbox.show();
				}
			}});
	}

	/**
	 * Array adapter over States rows that keeps its own copy of the list, reuses row views through
	 * a ViewHolder, and gives each row's image a tap handler that starts a request.
	 */
	private class MyCustomAdapter extends ArrayAdapter<States> {
		private ArrayList<States> stateList = new ArrayList<States>();
		public MyCustomAdapter(Context context, int textViewResourceId,ArrayList<States> stateList) {
			super(context, textViewResourceId, stateList);
			// addAll copies the entries, so later changes to the caller's list do not reach this
			// adapter's own stateList.
			this.stateList.addAll(stateList);}
		private class ViewHolder {
			TextView title_text;
			TextView time_text;
			TextView date_text;
			TextView code_text;
			ImageView sercheImage;}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			Log.v("ConvertView", String.valueOf(position));
			ViewHolder holder = null;
			// A new row view is inflated only when there is none to recycle; its child views are
			// found once and cached in the tag.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.item_cookie_pursuit, null);
				holder = new ViewHolder();
				holder.title_text = (TextView) convertView.findViewById(R.id.txtItem_Title);
				holder.time_text = (TextView) convertView.findViewById(R.id.txtItem_time);
				holder.date_text = (TextView) convertView.findViewById(R.id.txtItem_date_pursuite);
				holder.sercheImage=(ImageView)convertView.findViewById(R.id.imageView8);
				holder.code_text=(TextView)convertView.findViewById(R.id.txtItem_code);
				convertView.setTag(holder);

				// Tapping the image stores that row's tracking number and, when online, shows
				// progressDialog and starts HttpAsyncTask; offline it shows the connection notice.
				holder.sercheImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d("imageView: ", "> imageView");
						States state = stateList.get(position);

						cookieTrackingNo=state.getCode();

						cd = new ConnectionDetector(getApplicationContext());
						isInternetPresent = cd.isConnectingToInternet();
						if (isInternetPresent) {
							TextView title = new TextView(CookiePursuitActivity.this);
							title.setText(" " + getString(R.string.progressDialog)
									+ "    ");
							title.setTypeface(face);
							title.setTextSize(20);
							progressDialog = new ProgressDialog(CookiePursuitActivity.this);
							progressDialog.setCustomTitle(title);
							progressDialog.show();
							new HttpAsyncTask().execute();
						} else {
							TextView title = new TextView(CookiePursuitActivity.this);
							title.setText(" " + getString(R.string.t1));
							title.setTypeface(face);
							title.setTextSize(20);

							TextView Message = new TextView(CookiePursuitActivity.this);
							Message.setText(" " + getString(R.string.dialog_connection));
							Message.setTypeface(face);
							Message.setTextSize(20);
							AlertDialog alertbox = new AlertDialog.Builder(
									CookiePursuitActivity.this).create();
							alertbox.setCustomTitle(title);
							alertbox.setView(Message);
							alertbox.setButton(getString(R.string.ok),
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
										}
									});

							alertbox.show();

						}
					}
				});
			} else {
				// Recycled views carry the holder set when they were inflated.
				holder = (ViewHolder) convertView.getTag();
			}
			// Bound on every call, so recycled views show the current row's data.
			States state = stateList.get(position);
			holder.date_text.setText(state.getDate());
			holder.time_text.setText(state.getTime());
			holder.title_text.setText(state.getTitle()+" ...");
			holder.code_text.setText(state.getCode());
			return convertView;

		}
	}

	/**
	 * Fetches the user's submitted records through POST and caches them in messageTableSend and
	 * messageTableFeedback before listing them.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			// The execute arguments are ignored; POST builds its body from deviceId and userId.
			return POST();

		}

		@Override
		protected void onPostExecute(String result) {
			ListView listView = (ListView) findViewById(R.id.list_send_message);
			try {
				// An empty result, which POST returns after any exception, makes this constructor
				// throw JSONException, and the catch then closes the dialog without a message.
				JSONObject json2 = new JSONObject(result);
				String resultCode = json2.getString("Result");
				// Result "0" marks success here, unlike HttpAsyncTask4, where "1" does.
				int result2 = Integer.parseInt(resultCode);
				if (result2==0) {

				// Created on each successful reply if absent; its six columns match the INSERT
				// below.
				database
						.execSQL("CREATE TABLE IF NOT EXISTS messageTableSend(CookieSubmitTimeSolar VARCHAR ,"
								+ "CookieText VARCHAR, CookieId VARCHAR "
								+ ",CookieTrackingNo VARCHAR,InformAddress VARCHAR,IsFeedBack VARCHAR )");
				JSONObject jsonObj = new JSONObject(result);
				// Getting JSON Array node
				contacts = jsonObj.getJSONArray("Value");
				// looping through All Contacts
				for (int i = 0; i < contacts.length(); i++) {
					HashMap<String, String> hm = new HashMap<String, String>();
					JSONObject c = contacts.getJSONObject(i);
					String CookieSubmitTimeSolar = c
							.getString("CookieSubmitTimeSolar");
					String CookieText = c.getString("CookieText");
					String InformAddress = c.getString("InformAddress");
					String CookieTrackingNo = c.getString("CookieTrackingNo");
					String CookieId = c.getString("CookieId");
					String CartableId = c.getString("CartableId");
					String IsFeedBack = c.getString("IsFeedback");
					// When an item has IsFeedback "true", its earlier next statuses are removed
					// before the new ones are inserted, each tagged with that item's tracking
					// number. Other items keep theirs.
					if("true".equals(IsFeedBack)){
						database.execSQL("DELETE FROM messageTableFeedback WHERE CookieTrackingNo=?", new Object[] {CookieTrackingNo});
						database
						.execSQL("CREATE TABLE IF NOT EXISTS messageTableFeedback(CookieStatusName VARCHAR ,"
								+ "CookieStatusId VARCHAR,CookieTrackingNo VARCHAR )");
					// NextCookieStatus is read as a string and parsed into its own array; the
					// local contacts2 hides the static field of that name.
					String NextCookieStatus = c.getString("NextCookieStatus");
					JSONArray contacts2 = new JSONArray(NextCookieStatus);
					for (int j = 0; j < contacts2.length(); j++) {
						JSONObject c2 = contacts2.getJSONObject(j);
						String CookieStatusName = c2.getString("CookieStatusName");
						String CookieStatusId = c2.getString("NextCookieStatusId");

						// Values go in as bind arguments, so quotes in server text need no
						// escaping.
						database.execSQL("INSERT INTO messageTableFeedback VALUES(?,?,?);",
								new Object[] {CookieStatusName, CookieStatusId, CookieTrackingNo});
					}}

					// Column order follows the table created above: submit time, text, id,
					// tracking number, address, feedback flag.
					database.execSQL("INSERT INTO messageTableSend VALUES(?,?,?,?,?,?);",
							new Object[] {CookieSubmitTimeSolar, CookieText, CookieId,
									CookieTrackingNo, InformAddress, IsFeedBack});
					hm.put("CookieSubmitTimeSolar", CookieSubmitTimeSolar);
					hm.put("CookieText", CookieText);
					hm.put("InformAddress", InformAddress);
					hm.put("CookieTrackingNo", CookieTrackingNo);
					hm.put("CookieId", CookieId);
					// Stored under IsFeedBack, the key customListViewViaBaseAdapter reads, not the
					// JSON's IsFeedback.
					hm.put("IsFeedBack", IsFeedBack);
					hm.put("CartableId", CartableId);

					aList.add(hm);
				}
				// The list is built only after every item is stored and the dialog is closed.
				progress.dismiss();
				customListViewViaBaseAdapter();/***(call list view)***/
			}else{
				// Non-zero Result: the dialog closes and no list is shown.
				progress.dismiss();
			}}catch (JSONException e) {
				e.printStackTrace();
				progress.dismiss();
			}
		}
	}

	/**
	 * Sends the device key and agent id as JSON to CartableCitizenSubmitList and returns the reply
	 * body, or an empty string when the request fails or the entity has no content.
	 */
	public String POST() {
		String result = "";	
		InputStream inputStream3 = null;
		try {
			// 1. create HttpClient
			HttpClient httpclient3 = new DefaultHttpClient();
			// 2. make POST request to the given URL
			HttpPost httpPost3 = new HttpPost(CommonUtilities.CartableCitizenSubmitList);
			String json3 = "";
			// 3. build jsonObject
			JSONObject jsonObject3 = new JSONObject();
			jsonObject3.accumulate("Key", deviceId);
			jsonObject3.accumulate("AgentId", userId);

			// 4. convert JSONObject to JSON to String
			json3 = jsonObject3.toString();
			Log.i("json************", json3);

			// 5. set json to StringEntity
			StringEntity se = new StringEntity(json3);

			// 6. set httpPost Entity
			httpPost3.setEntity(se);

			// 7. Set some headers to inform server about the type of the content
			httpPost3.setHeader("Accept", "application/json");
			httpPost3.setHeader("Content-type", "application/json");

			// 8. Execute POST request to the given URL
			HttpResponse httpResponse3 = httpclient3.execute(httpPost3);

			// 9. receive response as inputStream
			inputStream3 = httpResponse3.getEntity().getContent();

			// 10. convert inputstream to string
			if (inputStream3 != null) {
				result = convertInputStreamToString(inputStream3);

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
	 * Joins all lines without their line breaks, decoded with the platform default charset, which
	 * is enough for a JSON body. A reply of "{"a":" and "1}" on two lines becomes "{"a":1}". The
	 * stream is closed only after a full read; an IOException reaches the caller's catch.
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
	 * Shows aList in list_pursuit through an anonymous BaseAdapter. A row's feedback label opens
	 * FeedbackActivity2, and a row tap starts the HttpAsyncTask2 lookup.
	 */
	private void customListViewViaBaseAdapter() {

		BaseAdapter customBaseAdapter = new BaseAdapter() {
			@Override
			public View getView(final int itemIndex, View itemView, ViewGroup viewGroup) {

				// Rows are inflated once and recycled; with no holder, the views are looked up
				// again on every call.
				if (itemView == null) {
					itemView = LayoutInflater.from(CookiePursuitActivity.this)
							.inflate(R.layout.my_cartable_list_row2, null);
				}
				TextView CookieSubmitTimeSolar = (TextView) itemView
						.findViewById(R.id.cartable_list_row_CookieSubmitTimeSolar);
				TextView Feedback = (TextView) itemView
						.findViewById(R.id.Feedback);
				TextView CookieTrackingNo = (TextView) itemView
						.findViewById(R.id.cartable_list_row_CookieTrackingNo);
				TextView InformAddress = (TextView) itemView
						.findViewById(R.id.cartable_list_row_InformAddress);
				TextView CookieText = (TextView) itemView
						.findViewById(R.id.cartable_list_row_CookieText);

				String itemCookieText = aList.get(itemIndex).get("CookieText");
				String itemCookieTrackingNo = aList.get(itemIndex).get(
						"CookieTrackingNo");
				String itemCookieSubmitTimeSolar = aList.get(itemIndex).get(
						"CookieSubmitTimeSolar");
				 String IsFeedBack = aList.get(itemIndex).get(
						 "IsFeedBack");
				// Only records whose IsFeedBack is the string "true" show the label. Any other
				// value, null included, hides it, and GONE also frees its space.
				if("true".equals(IsFeedBack)){
					Feedback.setVisibility(View.VISIBLE);
				} else {
					Feedback.setVisibility(View.GONE);
				}
				// Set values in views
				CookieText.setText(itemCookieText);
				CookieTrackingNo.setText(itemCookieTrackingNo);
				CookieSubmitTimeSolar.setText(itemCookieSubmitTimeSolar);

				// A new listener is set on each bind, so a recycled row's label uses the current
				// itemIndex.
				Feedback.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Both statics are set before startActivity so they hold this row's values
						// when FeedbackActivity2 starts.
						CookiePursuitActivity.CookieTrackingNo = aList.get(itemIndex).get("CookieTrackingNo");
						CartableId = aList.get(itemIndex).get("CartableId");
						startActivity(new Intent(
								CookiePursuitActivity.this,
								FeedbackActivity2.class));
					}
				});

				return itemView;
			}

			// getItem returns null and getItemId 0, so rows are reached through aList and the
			// clicked position, not through the adapter's item.
			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int itemIndex) {
				return null;
			}

			// Row count follows aList's size at each layout pass.
			@Override
			public int getCount() {
				return aList.size();
			}
		};

		// Get ListView object from xml
		final ListView listView = (ListView) findViewById(R.id.list_pursuit);

		// Assign adapter to ListView
		listView.setAdapter(customBaseAdapter);

		/**** Defining OnItemClickListener event for List Items ****/
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
				Object o = listView.getItemAtPosition(position);

				// Writes the static field, which POST2 sends.
				CookieTrackingNo = aList.get(position).get("CookieTrackingNo");
				progress = new ProgressDialog(CookiePursuitActivity.this);
				progress.setMessage(getString(R.string.receiving));
				// Not cancellable, so it stays until HttpAsyncTask2 dismisses it.
				progress.setCancelable(false);
				progress.show();
				new HttpAsyncTask2().execute();
			}
		});

	}

	/**
	 * Looks up one record's details by the static CookieTrackingNo and shows them as caption/value
	 * rows in a dialog, keeping the location item out of the rows.
	 */
	private class HttpAsyncTask2 extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			return POST2();

		}

		@Override
		protected void onPostExecute(String result) {

			Log.d("result", result);
			// Dismissed before parsing, so the dialog closes whatever the reply holds.
			progress.dismiss();
			try {
				JSONObject jsonObj = new JSONObject(result);

				// Getting JSON Array node
				contacts = jsonObj.getJSONArray("Value");
				String Result = jsonObj.getString("Result");

				// looping through All Contacts
				DataLList1 = new ArrayList<HashMap<String, String>>();

				for (int i = 0; i < contacts.length(); i++) {
					HashMap<String, String> contact = new HashMap<String, String>();

					JSONObject c = contacts.getJSONObject(i);
					String key = c.getString("key");
					String value = c.getString("Value");
					String caption = c.getString("caption");
					// The item whose key is "7" is not shown as a row. When its Value is not
					// empty, it is split at commas, so "36.2,50.0" gives latitude "36.2" and
					// longitude "50.0". A value with no comma makes separated[1] throw, and the
					// catch reports that as a connection notice.
					if(key.equals("7")){
						valueLocation=c.getString("Value");
						Log.d("valueLocation: ", valueLocation);
						if(!(valueLocation.equals(""))){
						String[] separated = valueLocation.split(",");
						InformLatitude = separated[0];
						InformLongitude = separated[1];
						Log.d("InformLatitude: ", InformLatitude);
						Log.d("InformLongitude: ", InformLongitude);}
					}else{
					// adding each child node to HashMap key => value
					contact.put("value", value);
					contact.put("key", key);
					contact.put("caption", caption);
					DataLList1.add(contact);}

				}

				// The dialog appears only when at least one non-location row remains; otherwise
				// nothing is shown.
				if (DataLList1.size() > 0) {

					AlertDialog.Builder builderSingle = new AlertDialog.Builder(
							CookiePursuitActivity.this);
					builderSingle.setTitle(R.string.text);
					String[] from = {"caption", "value" };
					int[] to = {R.id.Item_caption, R.id.Item_Value };
					SimpleAdapter adapter = new SimpleAdapter(
							CookiePursuitActivity.this, DataLList1,
							R.layout.item_dialog, from, to);

					builderSingle.setAdapter(adapter, null);

					if(flage_view.equals("true")){}

					builderSingle.setNegativeButton(
							getString(R.string.dialog),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									boolean wantToCloseDialog = false;
									if (wantToCloseDialog) {

										dialog.dismiss();
									}
								}
							});

					builderSingle.show();

				}

			} catch (Throwable t) {
				Log.d("Response: ", "> catch");
				showConnectionNotice();
			}

		}
	}

	/**
	 * Reloads deviceId from the table on every call and looks up the static CookieTrackingNo. With
	 * no response content the result is "Did not work!", which the caller cannot parse and reports
	 * as a failure in its catch.
	 */
	public String POST2() {
		CommonUtilities common=new CommonUtilities();
		Cursor cur = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);
		while (cur.moveToNext()) {
			deviceId = cur.getString(cur.getColumnIndex("deviceId"));
		}
		InputStream inputStream = null;
		String result = "";
		try {
			// 1. create HttpClient
			HttpClient httpclient = new DefaultHttpClient();
			// 2. make POST request to the given URL
			HttpPost httpPost = new HttpPost(CommonUtilities.CookiePursuit);
			String json = "";
			// 3. build jsonObject
			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("Key", deviceId);
			jsonObject.accumulate("CookieTrackingNo", CookieTrackingNo);
			// 4. convert JSONObject to JSON to String
			
			json = jsonObject.toString();
			Log.i("json", json);

			// 5. set json to StringEntity
			StringEntity se = new StringEntity(json);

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
				result = convertInputStreamToString(inputStream);
				Log.d("result", result.toString());}

			else
				result = "Did not work!";

		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		}

		// 11. return result
		return result;
	}

	/**
	 * Requests the processing history of the record named by the static CookieTrackingNo and lists
	 * each step's action time and department in a dialog.
	 */
	private class HttpAsyncTask3 extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			return POST3();

		}

		@Override
		protected void onPostExecute(String result) {

			Log.d("result222", result);
			// Dismissed before parsing, as in HttpAsyncTask2, so a bad reply still closes it.
			progress.dismiss();
			try {
				JSONObject jsonObj = new JSONObject(result);

				// Getting JSON Array node
				contacts = jsonObj.getJSONArray("Value");
				String Result = jsonObj.getString("Result");

				Log.d("Result: ", Result);
				// looping through All Contacts
				DataLList = new ArrayList<HashMap<String, String>>();

				for (int i = 0; i < contacts.length(); i++) {
					HashMap<String, String> contact = new HashMap<String, String>();

					JSONObject c = contacts.getJSONObject(i);
					String ActionTimeSolar = c.getString("ActionTimeSolar");
					String CookieFlowDepartment = c
							.getString("CookieFlowDepartment");
					String CookieFlowSubject = c.getString("CookieFlowSubject");
					String CookieFlowTrackingNo = c
							.getString("CookieFlowTrackingNo");
					String CookieStatusName = c.getString("CookieStatusName");
					String PreCookieStatusName = c
							.getString("PreCookieStatusName");

					// adding each child node to HashMap key => value
					contact.put("ActionTimeSolar", ActionTimeSolar);
					contact.put("CookieFlowDepartment", CookieFlowDepartment);
					contact.put("CookieFlowSubject", CookieFlowSubject);
					contact.put("CookieFlowTrackingNo", CookieFlowTrackingNo);
					contact.put("CookieStatusName", CookieStatusName);
					contact.put("PreCookieStatusName", PreCookieStatusName);

					// adding contact to contact list
					DataLList.add(contact);
				}

				Log.d("DataLList1: ", DataLList.toString());
				// No dialog when the history is empty.
				if (DataLList.size() > 0) {
					Log.d("DataLList1: ", "not null");
					AlertDialog.Builder builderSingle = new AlertDialog.Builder(
							CookiePursuitActivity.this);
					builderSingle.setTitle(R.string.text);
					String[] from = {"ActionTimeSolar",
							"CookieFlowDepartment" };
					int[] to = {R.id.Item_Value1, R.id.Item_Value2 };
					SimpleAdapter adapter = new SimpleAdapter(
							CookiePursuitActivity.this, DataLList,
							R.layout.item_dialog2, from, to);
					builderSingle.setAdapter(adapter, null);

					// The empty listener leaves closing to the dialog's default button handling.
					builderSingle.setPositiveButton(
							getString(R.string.dialog),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});

					builderSingle.show();

				}

			} catch (Throwable t) {
				Log.d("Response: ", "> catch");
				showConnectionNotice();
			}

		}
	}

	/**
	 * Same request shape as POST2 but sent to Cookieflow. It returns the body, "Did not work!"
	 * when there is no content, or "" on failure.
	 */
	public String POST3() {
		CommonUtilities common=new CommonUtilities();
		// deviceId is reloaded before each request; with no rows in the table, the previous value
		// is kept.
		Cursor cur = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);
		while (cur.moveToNext()) {
			deviceId = cur.getString(cur.getColumnIndex("deviceId"));
		}
		InputStream inputStream = null;
		String result = "";
		try {
			// 1. create HttpClient
			HttpClient httpclient = new DefaultHttpClient();
			// 2. make POST request to the given URL
			HttpPost httpPost = new HttpPost(CommonUtilities.Cookieflow);
			String json = "";
			// 3. build jsonObject
			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("Key", deviceId);
			jsonObject.accumulate("CookieTrackingNo", CookieTrackingNo);
			// 4. convert JSONObject to JSON to String
			json = jsonObject.toString();
			Log.i("json", json);

			// 5. set json to StringEntity
			StringEntity se = new StringEntity(json);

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
				result = convertInputStreamToString(inputStream);

				Log.d("result2222", result.toString());}

			else
				result = "Did not work!";

		} catch (Exception e) {
			Log.d("InputStream2222", String.valueOf(e.getLocalizedMessage()));
		}

		// 11. return result
		return result;
	}

	/**
	 * Handles the search-button lookup. On Result "1" it builds caption/value rows like
	 * HttpAsyncTask2 and can offer a map button; any other Result shows the d16 message.
	 */
	private class HttpAsyncTask4 extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			return POST4();

		}

		@Override
		protected void onPostExecute(String result) {

			Log.d("result", result);
			try {
				JSONObject jsonObj = new JSONObject(result);

				// Getting JSON Array node
				contacts = jsonObj.getJSONArray("Value");
				
			    String Result = jsonObj.getString("Result");

				// Result "1" is the success code for this request, compared as a string.
				if (Result.equals("1")) {
					// Closed as soon as success is known, before the rows are built.
					progressDialog.dismiss();
				// looping through All Contacts
				DataLList1 = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < contacts.length(); i++) {
					HashMap<String, String> contact = new HashMap<String, String>();

					JSONObject c = contacts.getJSONObject(i);
					String key = c.getString("key");
					String value = c.getString("Value");
					String caption = c.getString("caption");
					// Same location handling as in HttpAsyncTask2; the parsed parts are what the
					// map button below passes on.
					if(key.equals("7")){
						valueLocation=c.getString("Value");
						Log.d("valueLocation: ", valueLocation);
						if(!(valueLocation.equals(""))){
						String[] separated = valueLocation.split(",");
						InformLatitude = separated[0];
						InformLongitude = separated[1];
						Log.d("InformLatitude: ", InformLatitude);
						Log.d("InformLongitude: ", InformLongitude);}
					}else{
					// adding each child node to HashMap key => value
					contact.put("value", value);
					contact.put("key", key);
					contact.put("caption", caption);
					DataLList1.add(contact);}

				}

				if (DataLList1.size() > 0) {

					AlertDialog.Builder builderSingle = new AlertDialog.Builder(
							CookiePursuitActivity.this);
					builderSingle.setTitle(R.string.text);
					String[] from = {"caption", "value" };
					int[] to = {R.id.Item_caption, R.id.Item_Value };
					SimpleAdapter adapter = new SimpleAdapter(
							CookiePursuitActivity.this, DataLList1,
							R.layout.item_dialog, from, to);

					builderSingle.setAdapter(adapter, null);

					// The map button appears only when flage_view is "true". It starts
					// MapViewLocationActivity only when valueLocation is not empty; otherwise the
					// tap just closes the dialog.
					if(flage_view.equals("true")){
					builderSingle.setNeutralButton(
							getString(R.string.dialog2),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if(!(valueLocation.equals(""))){
									startActivity(new Intent(
											CookiePursuitActivity.this,
											MapViewLocationActivity.class).putExtra("InformLatitude", InformLatitude).putExtra("InformLongitude", InformLongitude));
									}
								}
							});}

					builderSingle.setNegativeButton(
							getString(R.string.dialog),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									boolean wantToCloseDialog = false;
									if (wantToCloseDialog) {

										progressDialog.dismiss();
									}
								}
							});

					builderSingle.show();

				}}else{
					// Any Result other than "1" closes the progress dialog and shows R.string.d16
					// in an untitled alert.
					progressDialog.dismiss();
					TextView Message = new TextView(CookiePursuitActivity.this);
					Message.setText(" " + getString(R.string.d16));
					Message.setTextSize(20);
					AlertDialog alertbox = new AlertDialog.Builder(
							CookiePursuitActivity.this).create();
					alertbox.setView(Message);
					alertbox.setButton(getString(R.string.ok),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});

					alertbox.show();
				}

			} catch (Throwable t) {
				Log.d("Response: ", "> catch");
				progressDialog.dismiss();
				showConnectionNotice();
			}

		}
	}

	/**
	 * Sends deviceId and the number in the search field to CookiePursuit. It returns the body,
	 * "Did not work!" when there is no content, or "" on failure.
	 */
	public String POST4() {
		CommonUtilities common=new CommonUtilities();
		Cursor cur = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);
		while (cur.moveToNext()) {
			deviceId = cur.getString(cur.getColumnIndex("deviceId"));
		}
		InputStream inputStream = null;
		String result = "";
		try {
			// 1. create HttpClient
			HttpClient httpclient = new DefaultHttpClient();
			// 2. make POST request to the given URL
			HttpPost httpPost = new HttpPost(CommonUtilities.CookiePursuit);
			String json = "";
			// 3. build jsonObject
			 cookieTrackingNo = textCode.getText().toString();
			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("Key", deviceId);
			jsonObject.accumulate("CookieTrackingNo", cookieTrackingNo);
			// 4. convert JSONObject to JSON to String
			json = jsonObject.toString();
			Log.i("json", json);

			// 5. set json to StringEntity
			StringEntity se = new StringEntity(json);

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
				result = convertInputStreamToString(inputStream);

				Log.d("result", result.toString());}
			else
				result = "Did not work!";

		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		}

		// 11. return result
		return result;
	}

	/** The connection notice (t1, dialog_connection) that a failed request shows. */
	void showConnectionNotice() {
		// Title and message use the face field and size 20, like the inline notices elsewhere in
		// this class.
		TextView title = new TextView(CookiePursuitActivity.this);
		title.setText(" " + getString(R.string.t1));
		title.setTypeface(face);
		title.setTextSize(20);
		TextView Message = new TextView(CookiePursuitActivity.this);
		Message.setText(" " + getString(R.string.dialog_connection));
		Message.setTypeface(face);
		Message.setTextSize(20);
		AlertDialog alertbox = new AlertDialog.Builder(CookiePursuitActivity.this).create();
		alertbox.setCustomTitle(title);
		alertbox.setView(Message);
		// The empty listener still lets the OK button close the alert, as AlertDialog buttons do
		// by default.
		alertbox.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alertbox.show();
	}
}
