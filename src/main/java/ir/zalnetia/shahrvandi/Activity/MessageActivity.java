/*
 * Runs a report form: the user writes a message and address, picks a subject group and a region,
 * with district and area below it, adds contact details, and either saves the report locally or
 * sends it. onCreate deletes attachment files left from a previous report, creates the local
 * tables it writes to, restores a draft from messageSelect and an optional map-picked location
 * from mapLocation, and fills cascading spinners from the subjectTable and region tables. Send
 * validates the form, posts it as JSON through HttpAsyncTask and POST(), stores the outcome in
 * messageTable2, and on success queues three multipart uploads (image, voice, video) keyed by the
 * tracking number the server returned. Static fields such as grupeId, regionId and
 * cookieTrackingNo carry the current selection between the spinner listeners, the click handlers,
 * the background tasks and the SQL inserts.
 */
package ir.zalnetia.shahrvandi.Activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ir.zalnetia.shahrvandi.CommonUtilities;
import ir.zalnetia.shahrvandi.ConnectionDetector;
import ir.zalnetia.shahrvandi.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The LocationListener callbacks keep nothing in fields; the coordinates sent with a report are
 * read from the local location table each time Send is pressed.
 */
public class MessageActivity extends Activity  implements LocationListener{
	EditText tel,mobil;
	Spinner  districtSpinner, grupeSubjectSpinner, regionSpinner, subjectSpinner, areaSpinner;
	String selectedPath = "",selectedPathVideo = "";
	/**
	 * The four selection ids start at "0", the same id that every spinner's placeholder entry maps
	 * to, so an untouched spinner and an unset id look the same in the stored row and the JSON.
	 * These fields are static, so POST() on a worker thread and the SQL inserts read whatever the
	 * listeners wrote last.
	 */
	static String message, subjectName, subjectId, address, firstName, lastName, mobilNum, telNum, grupeId = "0", areaId = "0", districtId = "0", regionId = "0";
	String sendFlage = "0";
	public static TextView txtArea1, txtArea2, txtArea3, txtGrupeSubject, txtSubject, txtImage,textVideo;
	ImageView btnvideo ,btnAudio, imageView;
	RelativeLayout btnSend, btnSave, relative_google ;
	EditText textMessage, txtFirstName, txtLastName, textAddress;
	/**
	 * arraySubject and arraySubjectId are parallel lists: index i of the names list is shown in
	 * the spinner, and index i of the id list is the value used when position i is picked.
	 */
	ArrayList<String> arraySubject = new ArrayList<String>();
	ArrayList<String> arraySubjectId = new ArrayList<String>();
	int REQUEST_CAMERA = 0, SELECT_FILE = 1;
	/**
	 * cookieTrackingNo is only set from a successful send response. Because it is static it keeps
	 * that value for later saves in the same process, and before any success it is null, which
	 * String.valueOf stores as the text "null".
	 */
	static String  time, date, title, cookieTrackingNo, deviceId;
	/**
	 * Each name list and its id list below must stay the same length, with the placeholder at
	 * index 0 and id "0". The listeners turn a spinner position straight into an id with
	 * get(position).
	 */
	ArrayList<String> arraySubjectGrup = new ArrayList<String>();
	ArrayList<String> arraySubjectGrupId = new ArrayList<String>();
	ArrayList<String> arrayRegion = new ArrayList<String>();
	ArrayList<String> arrayRegionId = new ArrayList<String>();
	ArrayList<String> arrayDistrict = new ArrayList<String>();
	ArrayList<String> arrayDistrictId = new ArrayList<String>();
	ArrayList<String> arrayArea = new ArrayList<String>();
	ArrayList<String> arrayAreaId = new ArrayList<String>();
	private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
	Boolean isInternetPresent;
	public static Bitmap bitmap = null, bp = null, b = null;
	private ByteArrayOutputStream bao;
	private String fileUri_string = "";
	private Uri fileUri;
	FileInputStream fileInputStream;
	ConnectionDetector cd;
	private int PICK_IMAGE_REQUEST = 1;
	boolean flage_adiuo = false;
	private static final int SELECT_AUDIO = 2;
	SQLiteDatabase db, database;
	Typeface face;
	/**
	 * output is set to the video label in onCreate so that the static getOutputMediaFile(int) can
	 * show a directory error. That method therefore needs onCreate to have run first.
	 */
	public static TextView output;
	static TextView text_adiuo ;
	private MediaRecorder myRecorder;
	static boolean flage = false,flage_image = false;
	static JSONObject contacts = null;
	String cookieText, informAddress, district, region,area, SubjectId, SubjectGroupId;
	static String subject;
	ProgressDialog progressDialog;
	String ImageDecode;
	ImageView google;
	String ba1;
	/**
	 * TAG_Value is the key of the JSON array in the send response that holds the CookieTrackingNo
	 * entries.
	 */
	private static final String TAG_Value="Value";
	private static int IMG_RESULT = 1;
	String picturePath;
	/**
	 * lat and Lng hold the last row of the location table, read on each Send click. If that table
	 * is empty they keep the values from an earlier click, or null.
	 */
	String lat = null,Lng = null;
	/**
	 * onCreate builds the whole screen and wires every listener. The order of steps matters: the
	 * draft and map values must be loaded before the spinners are filled, because each spinner
	 * preselects the stored id.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);

		//********************remove old attachments*****************************
		File f = new File(Environment.getExternalStorageDirectory() + "/Shahrvandi_137/voice/voice.mp3");
		if (f.exists()) {
			f.delete();
		}
		File ff= new File(Environment.getExternalStorageDirectory() + "/Shahrvandi_137/video/video.mp4");
		if (ff.exists()) {
			ff.delete();
		}
		File fff= new File(Environment.getExternalStorageDirectory() + "/Shahrvandi_137/image/image.jpg");
		if (fff.exists()) {
			fff.delete();
		}
		//************************************************************



		//*******************GOOGLE MAP*********************************
		database = openOrCreateDatabase("dataBase", MODE_PRIVATE, null);
		relative_google = (RelativeLayout) findViewById(R.id.relative_google);
		google = (ImageView) findViewById(R.id.google);

		Cursor cursorMap = database.rawQuery("SELECT * FROM map ;", null);
		while (cursorMap.moveToNext()) {
			cursorMap.getString(cursorMap.getColumnIndex("flage_view"));
		}
		// the map button is always shown, whatever the stored flag says
		String flage_view = "true";
		if (flage_view.equals("true")) {
			relative_google.setVisibility(View.VISIBLE);
		}
		else{
			relative_google.setVisibility(View.GONE);
		}


		// The map button saves the current form as a draft row in messageSelect before opening the
		// map screen, so onCreate can restore the text and selections when the user comes back.
		google.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				sendFlage = "0";
				message = textMessage.getText().toString();
				address = textAddress.getText().toString();
				// Phone numbers are not part of the draft. String.valueOf on these null Strings
				// writes the text "null" into the TelNumber and MobilNumber columns.
				telNum = null;
				mobilNum=null;
				// The nine values must follow the column order of the messageSelect CREATE
				// statement. Rows are appended and never replaced, and the restore loops keep the
				// last row, so the newest draft wins.
				database.execSQL("INSERT INTO messageSelect VALUES(?,?,?,?,?,?,?,?,?);", new Object[] { grupeId, subjectId, message, address, regionId, areaId, districtId, String.valueOf(telNum), String.valueOf(mobilNum) });

				startActivity(new Intent(MessageActivity.this, MapFragmentActivity.class));
			}
		});


		//**************************************************
		face = Typeface.createFromAsset(getAssets(), "fonts/b yekan.ttf");

		//********************INITIAL***********************
		textMessage = (EditText) findViewById(R.id.txtMessage);
		textAddress = (EditText) findViewById(R.id.txtAddress);
		txtLastName = (EditText) findViewById(R.id.txtLastName);
		txtFirstName = (EditText) findViewById(R.id.FirstName);
		btnSend = (RelativeLayout) findViewById(R.id.btnSend);
		btnSave = (RelativeLayout) findViewById(R.id.btnsave);
		tel = (EditText) findViewById(R.id.txtTel);
		mobil = (EditText) findViewById(R.id.txtMobile);
		btnAudio = (ImageView) findViewById(R.id.btnAudio);
		imageView = (ImageView) findViewById(R.id.ImageView_mesage);
		btnvideo = (ImageView) findViewById(R.id.btnvideo);
		txtGrupeSubject = (TextView) findViewById(R.id.txtGrupSubject);
		txtSubject = (TextView) findViewById(R.id.txtSubject);
		// The labels and spinners hidden here are shown only when the region listener finds child
		// rows for the chosen region.
		txtSubject.setVisibility(View.GONE);
		txtArea1 = (TextView) findViewById(R.id.txtArea1);
		txtArea2 = (TextView) findViewById(R.id.txtArea2);
		txtArea2.setVisibility(View.GONE);
		txtArea3 = (TextView) findViewById(R.id.txtArea3);
		txtArea3.setVisibility(View.GONE);

		text_adiuo = (TextView) findViewById(R.id.text_auido);
		text_adiuo.setVisibility(View.GONE);
		textVideo = (TextView) findViewById(R.id.text_video);
		textVideo.setVisibility(View.GONE);
		// output is the same view as textVideo, so a directory error from getOutputMediaFile(int)
		// appears in the video label.
		output = textVideo;
		txtImage = (TextView) findViewById(R.id.text_ImageView_mesage);
		txtImage.setVisibility(View.GONE);

		grupeSubjectSpinner = (Spinner) findViewById(R.id.spinnerGrupeSubject);
		subjectSpinner = (Spinner) findViewById(R.id.spinnerSubject);
		subjectSpinner.setVisibility(View.GONE);
		regionSpinner = (Spinner) findViewById(R.id.spinnerArea1);
		districtSpinner = (Spinner) findViewById(R.id.spinnerArea2);
		districtSpinner.setVisibility(View.GONE);
		areaSpinner = (Spinner) findViewById(R.id.spinnerArea3);
		areaSpinner.setVisibility(View.GONE);

		// CREATE TABLE IF NOT EXISTS keeps the rows from earlier visits. messageTable2 has 15
		// columns, and each INSERT into it in this class passes its values in exactly this order.
		database.execSQL("CREATE TABLE IF NOT EXISTS messageTable2(Key VARCHAR ,SubjectGroupId VARCHAR, SubjectId VARCHAR ,CookieText VARCHAR,InformAddress VARCHAR,RegionId VARCHAR ,AreaId VARCHAR, DistrictId VARCHAR,Title VARCHAR,Date VARCHAR,Time VARCHAR, CookieTrackingNo VARCHAR,SendFlage VARCHAR,TelNumber VARCHAR, MobilNumber VARCHAR)");
		database.execSQL("CREATE TABLE IF NOT EXISTS messageiMAGE(image BLOB)");
		database.execSQL("CREATE TABLE IF NOT EXISTS messageSelect(SubjectGroupId VARCHAR, SubjectId VARCHAR ,CookieText VARCHAR,InformAddress VARCHAR,RegionId VARCHAR ,AreaId VARCHAR, DistrictId VARCHAR,TelNumber VARCHAR, MobilNumber VARCHAR)");
		database.execSQL("CREATE TABLE IF NOT EXISTS mapLocation(AreaId VARCHAR ,DistrictId VARCHAR, RegionId VARCHAR )");


		//**************location picked on the map: restore form, take region from map*****************

		Cursor cursor_count = database.rawQuery("SELECT * FROM mapLocation ;", null);
		// When a map location exists, region, district and area come from mapLocation rather than
		// from the draft. The Send handler later requires the spinners to still match these three
		// values.
		if (cursor_count.getCount() > 0 ) {
			Cursor cursor = database.rawQuery("SELECT * FROM messageSelect ;", null);
			// Each row overwrites the fields, so the last row wins. With no rows the fields stay
			// null; setText(null) on the EditTexts below then shows an empty field, and no spinner
			// id equals null, so every spinner falls back to position 0.
			while (cursor.moveToNext()) {

				informAddress = cursor.getString(cursor.getColumnIndex("InformAddress"));
				SubjectId= cursor.getString(cursor.getColumnIndex("SubjectId"));
				SubjectGroupId= cursor.getString(cursor.getColumnIndex("SubjectGroupId"));
				cookieText= cursor.getString(cursor.getColumnIndex("CookieText"));

			}
			Cursor cursor1 = database.rawQuery("SELECT * FROM mapLocation ;", null);
			while (cursor1.moveToNext()) {
				district= cursor1.getString(cursor1.getColumnIndex("DistrictId"));
				region= cursor1.getString(cursor1.getColumnIndex("RegionId"));
				area= cursor1.getString(cursor1.getColumnIndex("AreaId"));

			}

		}

		//******************no map location: restore form including region*****************


		else{
			Cursor cursor2 = database.rawQuery("SELECT * FROM messageSelect ;", null);
			while (cursor2.moveToNext()) {

				informAddress = cursor2.getString(cursor2.getColumnIndex("InformAddress"));
				SubjectId= cursor2.getString(cursor2.getColumnIndex("SubjectId"));
				SubjectGroupId= cursor2.getString(cursor2.getColumnIndex("SubjectGroupId"));
				cookieText= cursor2.getString(cursor2.getColumnIndex("CookieText"));
				area= cursor2.getString(cursor2.getColumnIndex("AreaId"));
				district= cursor2.getString(cursor2.getColumnIndex("DistrictId"));
				region= cursor2.getString(cursor2.getColumnIndex("RegionId"));

			}
		}

		textMessage.setText(cookieText);
		textAddress.setText(informAddress);
		// *****************DEVICE ID**************************
		Cursor cursor3 = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);
		while (cursor3.moveToNext()) {
			deviceId = cursor3.getString(cursor3.getColumnIndex("deviceId"));
		}
		//******************SUBJECT GROUP SPINNER**********************
		arraySubjectGrup.add(getString(R.string.spinner1));
		arraySubjectGrupId.add("0");
		// Top-level groups are the subjectTable rows with a null parentId. The group listener
		// later loads the subjects whose parentId equals the chosen group's id.
		Cursor cursor3Subject = database.rawQuery("SELECT * FROM subjectTable WHERE parentId is null ;", null);
		Log.d("arraySubjectGrup1: ", "> 1");

		while (cursor3Subject.moveToNext()) {
			Log.d("arraySubjectGrup2: ", "> 2");
			String idSubjectGrupe = cursor3Subject.getString(cursor3Subject.getColumnIndex("id"));
			String nameSubjectGrupe = cursor3Subject.getString(cursor3Subject.getColumnIndex("name"));
			String parentIdSubjectGrupe = cursor3Subject.getString(cursor3Subject.getColumnIndex("parentId"));
			arraySubjectGrupId.add(idSubjectGrupe);
			arraySubjectGrup.add(nameSubjectGrupe);
			Log.d("item: ", "> " + idSubjectGrupe + nameSubjectGrupe + parentIdSubjectGrupe);
		}

		Log.d("arraySubjectGrup: ", "> " + arraySubjectGrup);

		int nSubjectGrup = 0;
		// This finds the spinner position of the restored group id, and the last match wins. For
		// example, ids ["0","4","7"] with SubjectGroupId "7" give position 2, while a null or
		// unknown id leaves the placeholder at 0.
		for (int k = 0; k < arraySubjectGrupId.size(); k++) {
			String id = arraySubjectGrupId.get(k);
			if (id.equals(SubjectGroupId)) {
				nSubjectGrup = k;
			}
		}
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,R.layout.spinner_item, arraySubjectGrup);
		grupeSubjectSpinner.setAdapter(adapter1);
		grupeSubjectSpinner.setSelection(nSubjectGrup);

		AdapterView.OnItemSelectedListener countrySelectedListener = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View container, int position, long id) {
				int s = position;
				Log.d("position: ", "> " + s);
				// A group change resets grupeId and rebuilds the subject lists from scratch,
				// placeholder first, so subjects from the previous group never remain.
				grupeId = arraySubjectGrupId.get(s);
				Log.d("grupeId: ", "> " + grupeId);
				arraySubject.clear();
				arraySubjectId.clear();
				arraySubject.add(getString(R.string.spinner2));
				arraySubjectId.add("0");
				Cursor cursor3Subject = database.rawQuery("SELECT * FROM subjectTable WHERE parentId='" + grupeId + "' ;", null);
				while (cursor3Subject.moveToNext()) {
					String idSubject = cursor3Subject.getString(cursor3Subject.getColumnIndex("id"));
					String nameSubject = cursor3Subject.getString(cursor3Subject.getColumnIndex("name"));
					String parentIdSubject = cursor3Subject.getString(cursor3Subject.getColumnIndex("parentId"));
					arraySubjectId.add(idSubject);
					arraySubject.add(nameSubject);
					Log.d("item: ", "> " + idSubject + nameSubject + parentIdSubject);
				}
				if (arraySubject.size() > 1) {

					for (int k = 0; k < arraySubjectId.size(); k++) {
						String id2 = arraySubjectId.get(k);
						if (id2.equals(SubjectId)) {

						}
					}
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};
		grupeSubjectSpinner.setOnItemSelectedListener(countrySelectedListener);

		// ******************SUBJECT SPINNER********************************
		AdapterView.OnItemSelectedListener countrySelectedListener2 = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View container, int position, long id) {
				int s = position;
				Log.d("position: ", "> " + s);
				// The position is turned into an id through the parallel id list. If no row has
				// this id, which is the case for the placeholder "0", subjectName keeps its
				// previous value and title follows it.
				subjectId = arraySubjectId.get(s);
				Log.d("subjectId: ", "> " + subjectId);
				Cursor cursor3 = database.rawQuery("SELECT * FROM subjectTable WHERE id='" + subjectId + "' ;", null);
				while (cursor3.moveToNext()) {
					subjectName = cursor3.getString(cursor3.getColumnIndex("name"));
				}
				title = subjectName;
				Log.d("title: ", "> " + title);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};
		subjectSpinner.setOnItemSelectedListener(countrySelectedListener2);

		//************************REGION SPINNER*******************************

		arrayRegionId.add("0");
		arrayRegion.add(getString(R.string.spinner3));
		Cursor cursor5 = database.rawQuery("SELECT * FROM region  WHERE parentId is null;", null);
		while (cursor5.moveToNext()) {
			Log.d("arrayRegion1: ", "> 1");
			String idRegion = cursor5.getString(cursor5.getColumnIndex("id"));
			String nameRegion = cursor5.getString(cursor5.getColumnIndex("name"));
			String parentIdRegion = cursor5.getString(cursor5.getColumnIndex("parentId"));
			String code = cursor5.getString(cursor5.getColumnIndex("code"));
			arrayRegionId.add(idRegion);
			arrayRegion.add(nameRegion);
		}
		int nRegion = 0;
		// This preselects the restored region from either mapLocation or the draft, as described
		// above, using the same last-match-wins search as the group spinner.
		for (int k = 0; k < arrayRegionId.size(); k++) {
			String id = arrayRegionId.get(k);
			Log.d("region1: ", "> "+ id);
			if (id.equals(region)) {
				nRegion= k;
				Log.d("region2: ", "> "+ nRegion);

			}
		}
		ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this,
				R.layout.spinner_item, arrayRegion);
		regionSpinner.setAdapter(adapter3);
		regionSpinner.setSelection(nRegion);

		AdapterView.OnItemSelectedListener countrySelectedListener3 = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View container,
					int position, long id) {
				int s = position;
				// Choosing a region rebuilds both child lists. Districts are the region rows whose
				// parentId is this region and whose code is "2"; areas are the rows with code "3".
				regionId = arrayRegionId.get(s);
				//***********district***********
				arrayDistrict.clear();
				arrayDistrictId.clear();
				arrayDistrictId.add("0");
				arrayDistrict.add(getString(R.string.spinner5));
				String code2 = "2";
				Cursor cursor6 = database.rawQuery("SELECT * FROM region WHERE parentId='" + regionId + "' and code='" + code2 + "' ;", null);
				while (cursor6.moveToNext()) {
					// The locals district and area declared inside these loops shadow the fields
					// only within the loops. The comparisons after each loop therefore use the
					// restored field values.
					String district = cursor6.getString(cursor6.getColumnIndex("id"));
					String districtName = cursor6.getString(cursor6.getColumnIndex("name"));
					arrayDistrictId.add(district);
					arrayDistrict.add(districtName);
				}


				// When the list holds only the placeholder, the district label and spinner are
				// hidden and districtId is "0".
				if (arrayDistrict.size() > 1) {
					// This preselects the restored district inside the new list. If that id is not
					// among this region's children, the placeholder at 0 is chosen and districtId
					// becomes "0" through the district listener.
					int nDistrict = 0;
					for (int k = 0; k < arrayDistrictId.size(); k++) {
						String idD = arrayDistrictId.get(k);

						if (idD.equals(district)) {

							nDistrict = k;
						}
					}

					txtArea2.setVisibility(View.VISIBLE);
					districtSpinner.setVisibility(View.VISIBLE);
					ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(
							MessageActivity.this, R.layout.spinner_item,
							arrayDistrict);
					districtSpinner.setAdapter(adapter4);
					districtSpinner.setSelection(nDistrict);

				} else {
					txtArea2.setVisibility(View.GONE);
					districtSpinner.setVisibility(View.GONE);
					// Resetting districtId stops a district id picked under the previous region
					// from being sent with a region that has no districts.
					districtId = "0";
				}

				//******************AREA****************************
				arrayArea.clear();
				arrayAreaId.clear();
				arrayAreaId.add("0");
				arrayArea.add(getString(R.string.spinner4));
				String code3 = "3";
				cursor6 = database.rawQuery("SELECT * FROM region WHERE parentId='" + regionId + "' and code='" + code3 + "' ;", null);
				while (cursor6.moveToNext()) {
					String area = cursor6.getString(cursor6.getColumnIndex("id"));
					String areaName = cursor6.getString(cursor6.getColumnIndex("name"));
					arrayAreaId.add(area);
					arrayArea.add(areaName);
				}
				Log.d("arrayArea: ", "> "+ arrayArea);
				// The area list follows the same rule as the district list: it is shown only when
				// at least one real entry exists beyond the placeholder.
				if (arrayArea.size() > 1) {
					int nArea = 0;
					for (int k = 0; k < arrayAreaId.size(); k++) {
						String idA = arrayAreaId.get(k);
						if (idA.equals(area)) {

							nArea = k;
						}
					}

					txtArea3.setVisibility(View.VISIBLE);
					areaSpinner.setVisibility(View.VISIBLE);
					ArrayAdapter<String> adapter5 = new ArrayAdapter<String>(
							MessageActivity.this, R.layout.spinner_item,
							arrayArea);
					areaSpinner.setAdapter(adapter5);
					areaSpinner.setSelection(nArea);

				} else {
					txtArea3.setVisibility(View.GONE);
					areaSpinner.setVisibility(View.GONE);
					// As with districts, this clears an area id left over from the previously
					// chosen region.
					areaId = "0";
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};
		regionSpinner.setOnItemSelectedListener(countrySelectedListener3);


		AdapterView.OnItemSelectedListener countrySelectedListener4 = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View container,
					int position, long id) {
				int s = position;
				// The district listener maps the position straight to an id. A position of 0 gives
				// "0", the same value used when the district spinner is hidden.
				districtId = arrayDistrictId.get(s);

			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};
		districtSpinner.setOnItemSelectedListener(countrySelectedListener4);

		AdapterView.OnItemSelectedListener countrySelectedListener5 = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View container,
					int position, long id) {
				int s = position;
				areaId = arrayAreaId.get(s);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};
		areaSpinner.setOnItemSelectedListener(countrySelectedListener5);
		// These first reads are replaced by fresh reads in every click handler before any value is
		// stored or sent.
		message = textMessage.getText().toString();
		address = textAddress.getText().toString();


		btnSend.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.GINGERBREAD)
			@Override
			public void onClick(View arg0) {
				// Connectivity is checked at click time. The result decides between starting the
				// request and showing the offline dialog.
				cd = new ConnectionDetector(getApplicationContext());
				isInternetPresent = cd.isConnectingToInternet();

				message = textMessage.getText().toString();
				address = textAddress.getText().toString();
				firstName =txtFirstName.getText().toString();
				lastName = txtLastName.getText().toString();
				telNum = tel.getText().toString();
				mobilNum = mobil.getText().toString();


				//*********************GPS LOCATION*****************
				Cursor cursorLocation = database.rawQuery("SELECT * FROM location  ;", null);
				while (cursorLocation.moveToNext()) {
					lat= cursorLocation.getString(cursorLocation.getColumnIndex("lat"));
					Lng= cursorLocation.getString(cursorLocation.getColumnIndex("Lng"));

				}

				//********************************************************
				String text = null;
				int k = 0;

				// *********************************message and address are required*****************************
				if (message.isEmpty()) {
					Log.d("message: ", "> " + message);

					if (k == 0) {

						text = getString(R.string.d8);


					} else {
						text = text + getString(R.string.t) + getString(R.string.d8);
					}
				}
				if (address.isEmpty()) {

					if (text == null) {
						text = getString(R.string.d9);
					} else {
						text = text + getString(R.string.t) + getString(R.string.d9);
					}

				}

				Log.d("text: ", "> " + text);
				// Only a fully valid form reaches the network. Otherwise the else branch lists the
				// missing fields, and nothing is sent or stored.
				if (text == null) {

					Cursor cursor_count = database.rawQuery("SELECT * FROM mapLocation ;", null);

					//************************location picked on the map: region must still match it***********************
					if (cursor_count.getCount() > 0 ) {
						Log.d("if**: ", "> if");
						// A report located on the map is sent only if the spinners still hold the
						// ids taken from mapLocation. For example, a map region "5" with the
						// spinner changed to "6" shows the d15 dialog and sends nothing.
						if (regionId.equals(region) && districtId.equals(district) && areaId.equals(area)) {
							Log.d("if**: ", "> if222");
							if (isInternetPresent){
								TextView tv = new TextView(MessageActivity.this);
								tv.setText(" " + getString(R.string.progressDialog) + "    ");
								tv.setTextSize(20);
								// The progress dialog cannot be cancelled, which keeps the form
								// from being resubmitted while the request runs. onPostExecute
								// dismisses it in its failure branch.
								progressDialog = new ProgressDialog(MessageActivity.this);
								progressDialog.setCustomTitle(tv);
								progressDialog.setCancelable(false);
								progressDialog.show();
								// HttpAsyncTask runs POST() off the main thread, because the HTTP
								// call blocks. No arguments are passed; POST() reads the static
								// fields directly.
								new HttpAsyncTask().execute();

							} else {
								TextView titleView12 = new TextView(MessageActivity.this);
								titleView12.setText(" " + getString(R.string.t1));
								titleView12.setTextSize(20);
								TextView dialog_login123 = new TextView(MessageActivity.this);
								dialog_login123.setText(" " + getString(R.string.dialog_connection));
								dialog_login123.setTextSize(20);

								AlertDialog alertDialog123 = new AlertDialog.Builder(MessageActivity.this).create();
								alertDialog123.setCustomTitle(titleView12);
								alertDialog123.setView(dialog_login123);
								alertDialog123.setButton(getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
											}
										});

								alertDialog123.show();
							}

						}

						else {
							Log.d("else**: ", "> else");
							TextView dialog_login123 = new TextView(MessageActivity.this);
							dialog_login123.setText(" " + getString(R.string.d15));
							dialog_login123.setTextSize(20);
							AlertDialog alertDialog123 = new AlertDialog.Builder(MessageActivity.this).create();

							alertDialog123.setView(dialog_login123);
							alertDialog123.setButton(getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									});

							alertDialog123.show();
						}
					}

					else {
						// Without a stored map location, any region choice is accepted and the
						// report is sent as soon as a connection is present.
						if (isInternetPresent){
							TextView tv = new TextView(MessageActivity.this);
							tv.setText(" " + getString(R.string.progressDialog) + "    ");
							tv.setTextSize(20);
							progressDialog = new ProgressDialog(MessageActivity.this);
							progressDialog.setCustomTitle(tv);
							progressDialog.setCancelable(false);
							progressDialog.show();
							new HttpAsyncTask().execute();

						} else {
							// When offline, only a dialog is shown. Unlike a failed send, nothing
							// is written to messageTable2 here.
							TextView titleView12 = new TextView(MessageActivity.this);
							titleView12.setText(" " + getString(R.string.t1));
							titleView12.setTextSize(20);
							TextView dialog_login123 = new TextView(MessageActivity.this);
							dialog_login123.setText(" " + getString(R.string.dialog_connection));
							dialog_login123.setTextSize(20);

							AlertDialog alertDialog123 = new AlertDialog.Builder(MessageActivity.this).create();
							alertDialog123.setCustomTitle(titleView12);
							alertDialog123.setView(dialog_login123);
							alertDialog123.setButton(getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									});

							alertDialog123.show();
						}
					}
				}
				else {

					TextView titleView12 = new TextView(MessageActivity.this);
					titleView12.setText(" " + getString(R.string.t1));
					titleView12.setTypeface(face);
					titleView12.setTextSize(20);
					TextView dialog_login123 = new TextView(MessageActivity.this);
					// The missing-field names built above are placed between td1 and td2 in
					// parentheses.
					dialog_login123.setText(" " + getString(R.string.td1) + " (" + text + " )" + getString(R.string.td2));
					dialog_login123.setTypeface(face);
					dialog_login123.setTextSize(20);

					AlertDialog alertDialog123 = new AlertDialog.Builder(MessageActivity.this).create();
					alertDialog123.setCustomTitle(titleView12);
					alertDialog123.setView(dialog_login123);
					alertDialog123.setButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {

								}
							});

					alertDialog123.show();
				}
			}

		});

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Time.month is zero-based, so 1 is added to store January as 1. %k gives the hour
				// padded with a space instead of a zero, for example " 9:05:07".
				final Time today = new Time(Time.getCurrentTimezone());
				today.setToNow();
				// The date is not zero-padded, so a month index of 2 and day 7 become ".../3/7"
				// after the year.
				date = today.year + "/" + (today.month + 1) + "/" + today.monthDay;
				time = today.format("%k:%M:%S");
				Log.d("time--: ", "> " + time);
				Log.d("date--: ", "> " + date);
				sendFlage = "0";
				message = textMessage.getText().toString();
				address = textAddress.getText().toString();
				// A saved draft carries no phone numbers. String.valueOf turns these nulls into
				// the text "null" in the stored row.
				telNum = null;
				mobilNum = null;
				// The saved row always has subjectId and title set to "0", whatever the subject
				// spinner held. Because these fields are static, the overwrite also affects a
				// later POST() in the same process.
				subjectId = "0";
				title = "0";
				// SendFlage "0" marks the row as not sent. The tracking-number column holds "null"
				// unless an earlier send in this process already set cookieTrackingNo.
				database.execSQL("INSERT INTO messageTable2 VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);", new Object[] { String.valueOf(deviceId), grupeId, subjectId, message, address, regionId, areaId, districtId, title, date, time, String.valueOf(cookieTrackingNo), sendFlage, String.valueOf(telNum), String.valueOf(mobilNum) });
				Log.d("save: ", "> save");
				TextView dialog_login123 = new TextView(MessageActivity.this);
				dialog_login123.setText(" " + getString(R.string.t7));
				dialog_login123.setTypeface(face);
				dialog_login123.setTextSize(20);
				AlertDialog alertDialog123 = new AlertDialog.Builder(MessageActivity.this).create();

				alertDialog123.setView(dialog_login123);
				alertDialog123.setButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});

				alertDialog123.show();
			}
		});





		btnAudio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Voice recording happens in another screen. The voice upload later reads
				// voice/voice.mp3 under the same external storage folder that onCreate clears.
				startActivity(new Intent(MessageActivity.this , RecordVoiceActivity.class));
				overridePendingTransition(R.anim.slide_no_move , R.anim.fade);
			}
		});


		//      ****************IMAGE ATTACHMENT******************************************

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The image attachment is chosen in another screen. The image upload later reads
				// image/image.jpg from the folder cleared in onCreate.
				startActivity(new Intent(MessageActivity.this,ImageAttachmentActivity.class));
			}
		});



		// ************************RECORD VIDEO**********************
		btnvideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// EXTRA_OUTPUT tells the camera app to write the recording to the fixed video.mp4
				// that the video upload reads. An EXTRA_VIDEO_QUALITY of 1 asks MediaStore for
				// high quality.
				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				fileUri = getOutputMediaFileUri(MEDIA_TYPE_VIDEO);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				startActivityForResult(intent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
			}

		});
	}




	// **********************VIDEO OUTPUT FILE**********************************
	public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * Returns a file: Uri for the fixed video file, or null when getOutputMediaFile could not
	 * prepare the directory.
	 */
	private static Uri getOutputMediaFileUri(int type) {
		File file = getOutputMediaFile(type);
		return file == null ? null : Uri.fromFile(file);
	}

	//*********************VIDEO OUTPUT FILE****************************
	private static File getOutputMediaFile(int type) {
		File mediaFile = null;
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()	,   "/Shahrvandi_137/video"	);

		// Create the storage directory if it does not exist

		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
			output.setText("Failed to create directory MyCameraVideo.");
			Log.d("MyCameraVideo", "Failed to create directory MyCameraVideo.");
		}
		else{
			// Create a media file name
			java.util.Date date= new java.util.Date();
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(date.getTime());
			if (type == MEDIA_TYPE_VIDEO) {
				mediaFile = new File(mediaStorageDir.getPath() + File.separator +   "video.mp4");
			}
		}


		return mediaFile;
	}
	private int getApiKey() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH)+1;
		return (int) (7*(Math.pow(month, 3)) + 5*(year-274) +36911);

	}

	/**
	 * Sends the current report as a JSON body and returns the raw response text. It returns "" if
	 * any step throws and "Did not work!" when the response has no content stream. It blocks, so
	 * it is called only from HttpAsyncTask.doInBackground.
	 */
	public String POST() {
		InputStream inputStream = null;
		String result = "";
		try {

			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(CommonUtilities.urlCookieInsert);

			// Message, address and names are percent-encoded before they go into the JSON, so the
			// server receives encoded text; for example "a b" becomes "a+b". The phone numbers are
			// put in without encoding.
			String Message = URLEncoder.encode(message, "utf-8");
			String Address = URLEncoder.encode(address, "utf-8");

			String FirstName = URLEncoder.encode(firstName, "utf-8");
			String LastName = URLEncoder.encode(lastName, "utf-8");

			// build jsonObject
			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("Key", deviceId);
			jsonObject.accumulate("SubjectGroupId", grupeId);
			jsonObject.accumulate("SubjectId", subjectId);
			jsonObject.accumulate("RegionId", regionId);
			jsonObject.accumulate("DistrictId", districtId);
			jsonObject.accumulate("AreaId", areaId);
			jsonObject.accumulate("CookieText", Message);
			jsonObject.accumulate("InformAddress", Address);
			jsonObject.accumulate("CookieUserIP", "192.168.1.1");
			jsonObject.accumulate("FirstName", FirstName);
			jsonObject.accumulate("LastName", LastName);
			jsonObject.accumulate("Phone", telNum);
			jsonObject.accumulate("CellPhone", mobilNum);
			jsonObject.accumulate("InformLatitude", lat);
			jsonObject.accumulate("InformLongitude", Lng);

			// convert jsonObject to JSON to String
			String json = jsonObject.toString();
			Log.d("json*************: ", "> " + json);     	 
			// set json to StringEntity
			StringEntity se = new StringEntity(json, "UTF-8");

			// set httpPost Entity
			httpPost.setEntity(se);

			// Set some headers to inform server about the type of the content   
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			se.setContentEncoding("UTF-8");


			// Execute the HTTP Post Request
			HttpResponse httpResponse = httpclient.execute(httpPost);

			// receive response as inputStream
			inputStream = httpResponse.getEntity().getContent();

			// convert inputstream to string
			if (inputStream != null) {
				// convertInputStreamToString joins the lines without separators. The compact JSON
				// that onPostExecute parses is not affected by this.
				result = convertInputStreamToString(inputStream);
				Log.i("result++", result.toString());
			} else
				result = "Did not work!";

		} catch (Exception e) {
			// After a caught failure the method returns "", so parsing in onPostExecute fails,
			// Result stays 0, and the report is stored as unsent.
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		}

		return result;
	}

	// *****************GPS******************************
	@Override
	public void onLocationChanged(Location location) {
		int lat = (int) (location.getLatitude());
		int lng = (int) (location.getLongitude());
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}


	// ************reads the whole stream into a string*******************************
	private static String convertInputStreamToString(InputStream inputStream) throws IOException {
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null) {
			result += line;
		}

		inputStream.close();
		return result;
	}


	/**
	 * doInBackground runs POST() on a worker thread, and onPostExecute handles the result on the
	 * UI thread. That is why the views and the dialogs are touched only in onPostExecute.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			return POST();
		}

		@Override
		protected void onPostExecute(String result)
		{
			Log.d("result" , result);
			// Result starts at 0, so invalid JSON, a missing "Result" key or a non-numeric value
			// all lead to the failure branch.
			int Result = 0;

			try {
				JSONObject  json = new JSONObject(result);
				// getString also turns a numeric JSON value into text, so both 1 and "1" parse to
				// 1 here.
				Result = Integer.parseInt(json.getString("Result"));
				Log.d("Result: ", String.valueOf(Result));
			} catch (Throwable t) {
				Log.d("Response: ", "> catch");
			}
			// Only Result 1 counts as success. In that case the report is stored as sent and the
			// attachments are uploaded.
			if (Result == 1) {
				Log.d("Response: ", "> if");

				//********TIME**********
				final Time today = new Time(Time.getCurrentTimezone());
				today.setToNow();
				date = today.year + "/" + (today.month + 1) + "/" + today.monthDay;
				time = today.format("%k:%M:%S");
				Log.d("date: ", "> " + date);
				Log.d("tim: ", "> " + time);

				//*****MESSAGE*************
				message = textMessage.getText().toString();
				address = textAddress.getText().toString();
				subjectId = "0";
				title = "0";
				sendFlage = "1";
				Log.d("Response: ", "> send");
				
				//********* COOKIE TRACKING NUMBER**********
				Log.d("result" , result);
				try {
					JSONObject jsonObj = new JSONObject(result);
					// The tracking number is read from every element of the "Value" array, and the
					// last one wins. If parsing fails, cookieTrackingNo keeps its previous value,
					// which may be null.
					JSONArray contacts = jsonObj.getJSONArray(TAG_Value);

					Result = Integer.parseInt(jsonObj.getString("Result"));
					Log.d("Result: ", String.valueOf(Result));
					for (int i = 0; i < contacts.length(); i++) {
						JSONObject c = contacts.getJSONObject(i);
						cookieTrackingNo = c.getString("CookieTrackingNo");
						Log.d("cookieTrackingNo: ", "> " + "cookieTrackingNo");
					}
				} catch (Throwable t) {
					Log.d("Response: ", "> catch");
				}
				// The sent report is kept with SendFlage "1" and its tracking number.
				database.execSQL("INSERT INTO messageTable2 VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);", new Object[] { String.valueOf(deviceId), grupeId, subjectId, message, address, regionId, areaId, districtId, title, date, time, String.valueOf(cookieTrackingNo), sendFlage, String.valueOf(telNum), String.valueOf(mobilNum) });

				//******UPLOAD IMAGE, VOICE AND VIDEO *************
				new UploadFileToServer().execute();
				new UploadFileToServer3().execute();
				new UploadFileToServer2().execute();

			}
			else {

				// In the failure branch the report is still kept locally, with SendFlage "0", so
				// it is not lost.
				progressDialog.dismiss();
				Log.d("Response: ", "> else");
				//*********TIME*************
				final Time today = new Time(Time.getCurrentTimezone());
				today.setToNow();
				date = today.year + "/" + (today.month + 1) + "/" + today.monthDay;
				time = today.format("%k:%M:%S");
				Log.d("date--: ", "> " + date);
				Log.d("tim: ", "> " + time);
				//*****MESSAGE*************  
				message = textMessage.getText().toString();
				address = textAddress.getText().toString();
				subjectId = "0";
				title = "0";
				sendFlage = "0";
				// The tracking number column stores "null", or a number left from an earlier
				// successful send in this process, because cookieTrackingNo is static.
				database.execSQL("INSERT INTO messageTable2 VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);", new Object[] { String.valueOf(deviceId), grupeId, subjectId, message, address, regionId, areaId, districtId, title, date, time, String.valueOf(cookieTrackingNo), sendFlage, String.valueOf(telNum), String.valueOf(mobilNum) });
				Log.d("Response: ", "> send");

				TextView titleView12 = new TextView(MessageActivity.this);
				titleView12.setText(" " + getString(R.string.t1));
				titleView12.setTextSize(20);
				TextView dialog_login123 = new TextView(MessageActivity.this);
				dialog_login123.setText(" " + getString(R.string.t5) +"\n"+ getString(R.string.t6));
				dialog_login123.setTextSize(20);

				AlertDialog alertDialog123 = new AlertDialog.Builder(MessageActivity.this).create();
				alertDialog123.setCustomTitle(titleView12);
				alertDialog123.setView(dialog_login123);
				alertDialog123.setButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});
				alertDialog123.show();
			}
		}
	}
	//*************************UPLOAD IMAGE****************************************************

	private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			return uploadFile();
		}

		@SuppressWarnings("deprecation")
		private String uploadFile() {
			String responseString = null;

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(CommonUtilities.UplodFileService);

			try {


				AndroidMultiPartEntity entity = new AndroidMultiPartEntity(

						new AndroidMultiPartEntity.ProgressListener() {

							@Override
							public void transferred(long num) {
							}
						});

				String file_image = Environment.getExternalStorageDirectory()

						.getAbsolutePath()
						+ "/Shahrvandi_137/image";
				// The directory is created if absent, so the upload builds even on a device where
				// no image was ever attached.
				File dir2 = new File(String.valueOf(file_image));
				if (!dir2.exists()) {
					dir2.mkdirs();
				}


				// This is the same fixed name that onCreate deletes, so only an image made during
				// this visit can be sent.
				File file_imag= new File(dir2,"image.jpg");
				entity.addPart("image", new FileBody(file_imag));
				entity.addPart("TypeId", new StringBody("6"));
				entity.addPart("CartableTrackingNo", new StringBody(cookieTrackingNo));
				entity.addPart("Key", new StringBody(deviceId));
				entity.addPart("AttachmentLatitude", new StringBody(""));
				entity.addPart("AttachmentLongitude", new StringBody(""));


				httppost.setEntity(entity);

				// Making server call
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity r_entity = response.getEntity();

				int statusCode = response.getStatusLine().getStatusCode();
				// The body is read only on status 200. Any other status is turned into a message
				// that contains the code and is only logged.
				if (statusCode == 200) {
					// Server response
					responseString = EntityUtils.toString(r_entity);
				} else {
					responseString = "Error occurred! Http Status Code: "
							+ statusCode;
				}

			} catch (ClientProtocolException e) {
				responseString = e.toString();
			} catch (IOException e) {
				responseString = e.toString();
			}

			return responseString;

		}

		@Override
		protected void onPostExecute(String result) {
			// The tracking-number dialog appears whatever the upload returned. Its OK button opens
			// MyActivity and finishes this screen.
			Log.d("Response from server:******************",
					"image> " + result);

			// show the tracking number
			TextView titleView12 = new TextView(MessageActivity.this);
			titleView12.setText(getString(R.string.td5) +  ": "+cookieTrackingNo);
			titleView12.setTextSize(20);
			TextView dialog_login123 = new TextView(MessageActivity.this);
			dialog_login123.setText(" " + getString(R.string.t3)+"\n"+ getString(R.string.t4));
			dialog_login123.setTextSize(20);

			AlertDialog alertDialog123 = new AlertDialog.Builder(MessageActivity.this).create();
			alertDialog123.setCustomTitle(titleView12);
			alertDialog123.setView(dialog_login123);
			alertDialog123.setButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							startActivity(new Intent(MessageActivity.this, MyActivity.class));
							finish();
						}
					});
			alertDialog123.show();

			super.onPostExecute(result);
		}

	}

	private void doFileUpload() {

		try {
			fileInputStream = new FileInputStream(new File(selectedPath));


		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	private void setFileUri(File filePath) {

		flage_adiuo = true;
		fileUri_string = filePath.getPath();
	}


	// *****************IMAGE OUTPUT FILE******************
	private static final int GALLERY_KITKAT_INTENT_CALLED = 193;
	private static final int PICK_IMAGE_FROM_LIBRARY = 31;
	private static final int CAMERA_REQUEST = 5136;
	private static File getOutputMediaFile() {
		File root = new File(Environment.getExternalStorageDirectory(), File.separator + "/Shahrvandi_137/image" + File.separator);
		root.mkdirs();
		final String fname = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		final File sdImageMainDirectory = new File(root.getPath() + File.separator +"image" + ".jpg");
		return sdImageMainDirectory;


	}

	//*****************************************************get path*************

	public String getPath(Uri uri) 
	{
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		this.startManagingCursor(cursor);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}






	//************************UPLOAD VIDEO*********************************



	private class UploadFileToServer2 extends AsyncTask<Void, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			return uploadFile();
		}

		@SuppressWarnings("deprecation")
		private String uploadFile() {
			String responseString = null;

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(CommonUtilities.UplodFileService);


			try {
				AndroidMultiPartEntity entity = new AndroidMultiPartEntity(

						new AndroidMultiPartEntity.ProgressListener() {

							@Override
							public void transferred(long num) {
							}
						});



				String file_image = Environment.getExternalStorageDirectory()

						.getAbsolutePath()
						+ "/Shahrvandi_137/video";
				File dir2 = new File(String.valueOf(file_image));
				if (!dir2.exists()) {
					dir2.mkdirs();
				}


				File file_imag= new File(dir2,"video.mp4");


				// All three upload tasks use the part name "image"; they differ only in the file
				// path and the TypeId value.
				entity.addPart("image", new FileBody(file_imag));
				entity.addPart("TypeId", new StringBody("10"));
				entity.addPart("CartableTrackingNo", new StringBody(cookieTrackingNo));
				entity.addPart("Key", new StringBody(deviceId));
				entity.addPart("AttachmentLatitude", new StringBody(""));
				entity.addPart("AttachmentLongitude", new StringBody(""));
				Log.d("UplodFileService:  ", "video555555> " + entity.toString());

				httppost.setEntity(entity);

				// Making server call
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity r_entity = response.getEntity();

				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					// Server response
					responseString = EntityUtils.toString(r_entity);
				} else {
					responseString = "Error occurred! Http Status Code: "	+ statusCode;
				}

			} catch (ClientProtocolException e) {
				responseString = e.toString();
			} catch (IOException e) {
				responseString = e.toString();
			}

			return responseString;

		}

		@Override
		protected void onPostExecute(String result) {
			// The outcome of the video upload is only written to the log; the user is not told.
			Log.d("Response from server:******************",  "video> " + result);




			super.onPostExecute(result);
		}

	}
	//************************UPLOAD VOICE*********************************
	private class UploadFileToServer3 extends AsyncTask<Void, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			return uploadFile();
		}

		@SuppressWarnings("deprecation")
		private String uploadFile() {
			String responseString = null;

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(CommonUtilities.UplodFileService);

			try {
				AndroidMultiPartEntity entity = new AndroidMultiPartEntity(

						new AndroidMultiPartEntity.ProgressListener() {

							@Override
							public void transferred(long num) {


							}
						});

				String file_image = Environment.getExternalStorageDirectory()

						.getAbsolutePath()
						+ "/Shahrvandi_137/voice";
				File dir_voice = new File(String.valueOf(file_image));
				if (!dir_voice.exists()) {
					dir_voice.mkdirs();
				}


				// This fixed voice path is one of the files onCreate deletes when the form opens.
				File file_voice= new File(dir_voice,"voice.mp3");
				entity.addPart("image", new FileBody(file_voice));
				entity.addPart("TypeId", new StringBody("9"));
				entity.addPart("CartableTrackingNo", new StringBody(cookieTrackingNo));
				entity.addPart("Key", new StringBody(deviceId));
				entity.addPart("AttachmentLatitude", new StringBody(""));
				entity.addPart("AttachmentLongitude", new StringBody(""));

				httppost.setEntity(entity);

				// Making server call
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity r_entity = response.getEntity();

				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					// Server response
					responseString = EntityUtils.toString(r_entity);
				} else {
					responseString = "Error occurred! Http Status Code: "
							+ statusCode;
				}

			} catch (ClientProtocolException e) {
				responseString = e.toString();
			} catch (IOException e) {
				responseString = e.toString();
			}

			return responseString;

		}

		@Override
		protected void onPostExecute(String result) {
			// The outcome of the voice upload is also only logged, with no dialog.
			Log.d("Response from server:******************",
					"voice> " + result);

			super.onPostExecute(result);
		}

	}

}
