/*
 * Runs a report form: free text, address, name and phone fields, a subject chosen through up to
 * three linked spinners (class, group, subject) and a place chosen through region, district and
 * area spinners, all filled from local SQLite tables. On create it deletes the image, voice and
 * video files at fixed paths and restores the newest draft row from messageSelect into the text
 * fields and spinner choices. Send validates the form and posts it as JSON through HttpAsyncTask.
 * A reply with Result 1 yields a tracking number, stores the report in messageTable2 with
 * sendFlage "1" and uploads the image and voice files under that number; any other reply stores it
 * with "0". Spinner listeners write the chosen ids into static fields that POST and every insert
 * read, so those listeners must have run before a send.
 */
package ir.zalnetia.shahrvandi_qazvin.Activity;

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

import ir.zalnetia.shahrvandi_qazvin.CommonUtilities;
import ir.zalnetia.shahrvandi_qazvin.ConnectionDetector;
import ir.zalnetia.shahrvandi_qazvin.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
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

public class MessageActivity extends Activity implements LocationListener {
	EditText textMessage;
	EditText textAddress;
	RelativeLayout btnSend;
	RelativeLayout btnSave;
	ImageView btnAudio;
	ImageView btnvideo;
	ImageView imageView;
	public static TextView txtGrupeSubject;
	public static TextView txtSubject;
	public static TextView txtArea1;
	public static TextView txtArea2;
	public static TextView txtArea3;
	public static TextView textVideo;
	public static TextView txtClassSubject;
	TextView txtvideo;
	static TextView text_adiuo;
	public static TextView txtImage;
	Spinner grupeSubjectSpinner;
	Spinner classSubjectSpinner;
	Spinner subjectSpinner;
	Spinner regionSpinner;
	Spinner districtSpinner;
	Spinner areaSpinner;
	public static TextView output;
	public static Bitmap bitmap = null;
	public static Bitmap bp = null;
	public static Bitmap b = null;
	EditText tel;
	EditText mobil;
	ProgressDialog progressDialog;
	Boolean isInternetPresent;
	ConnectionDetector cd;
	SQLiteDatabase db;
	SQLiteDatabase database;
	FileInputStream fileInputStream;
	static boolean flage = false;
	static boolean flage_image = false;
	private ByteArrayOutputStream bao;
	String ba1;
	static JSONObject contacts = null;
	
	String SubjectGroupId;
	String SubjectId;
	String informAddress;
	/**
	 * Stored in the SendFlage column: "1" only after the server answered with Result 1, "0" for a
	 * saved or failed report.
	 */
	String sendFlage = "0";
	/**
	 * Ids restored from the newest messageSelect draft; they preselect the region, district and
	 * area spinners and are compared with the current choice when mapLocation has rows.
	 */
	String district, region, area;
	String picturePath;
	
	EditText txtFirstName;
	EditText txtLastName;
	/**
	 * Filled from the CookieTrackingNo of the server's Value array and sent as CartableTrackingNo
	 * with every attachment upload; until a reply sets it, String.valueOf turns it into the text
	 * "null" in inserts.
	 */
	static String cookieTrackingNo ;
	static String  mobilNum;
	static String message;
	/**
	 * title holds the name of the chosen subject row; after a send it is reset to "0" before the
	 * row is stored.
	 */
	static	String time , date, subject, title, address;
	static String telNum;
	/**
	 * "0" is the id of the placeholder entry at index 0 of every id list, so these defaults mean
	 * nothing chosen yet.
	 */
	static String subjectId = "0";	
	static String grupeId = "0";
	static String areaId = "0";
	static String districtId = "0";
	static String classCode = "0";
	static String regionId = "0";
	/**
	 * firstName and lastName start as "0" and are overwritten from the form by send, save and the
	 * failure branch.
	 */
	static String subjectName,firstName = "0",lastName = "0";
	/**
	 * Read from the last row of uniqceIdTable and sent as Key in the JSON body and in every
	 * multipart upload.
	 */
	static String  deviceId ;
	int SELECT_FILE = 1;
	String selectedPath = "";
	String selectedPathVideo = "";
	private final static int SELECT_AUDIO = 2;
	private final static int PICK_IMAGE_FROM_LIBRARY = 31;
	private final static int GALLERY_KITKAT_INTENT_CALLED = 193;
	private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
	String ImageDecode,SubjectClassId;
	String subjectClassId = "0";
	/**
	 * Names and ids kept as parallel lists, so a spinner position indexes both; index 0 is always
	 * the placeholder with id "0".
	 */
	ArrayList<String> arraySubject = new ArrayList<String>();
	ArrayList<String> arraySubjectId = new ArrayList<String>();
	Typeface face;
	ImageView google;
	RelativeLayout relative_google;
	private MediaRecorder myRecorder;
	
	int REQUEST_CAMERA = 0;
	private static int IMG_RESULT = 1;
	/**
	 * Size of the class list including its placeholder: above 2 shows the class spinner, exactly 2
	 * skips it, and above 1 makes a subject compulsory at send.
	 */
	int check;
	 
	/**
	 * Parallel lists per spinner level: display names, ids and, for classes, the code used to find
	 * that class's groups and subjects.
	 */
	ArrayList<String> arraySubjectClass = new ArrayList<String>();
	ArrayList<String> arraySubjectClassId = new ArrayList<String>();
	ArrayList<String> arraySubjectClassCode = new ArrayList<String>();
	ArrayList<String> arraySubjectGrup = new ArrayList<String>();
	ArrayList<String> arraySubjectGrupId = new ArrayList<String>();
	ArrayList<String> arrayRegion = new ArrayList<String>();
	ArrayList<String> arrayRegionId = new ArrayList<String>();
	ArrayList<String> arrayDistrict = new ArrayList<String>();
	ArrayList<String> arrayDistrictId = new ArrayList<String>();
	ArrayList<String>arrayArea = new ArrayList<String>();
	ArrayList<String> arrayAreaId = new ArrayList<String>();
	
	/**
	 * Key of the JSON array in the server reply whose entries carry CookieTrackingNo.
	 */
	private static final String TAG_Value = "Value";
	private static final int CAMERA_REQUEST = 5136;
	public static final int MEDIA_TYPE_VIDEO = 2;
	private Uri fileUri;
	/**
	 * Set, together with flage_adiuo, by setFileUri from a file path.
	 */
	private String fileUri_string = "";
	private int PICK_IMAGE_REQUEST = 1;
	
	boolean flage_adiuo =false;
	
	/**
	 * Builds the whole form in one pass; each spinner gets its adapter and selection before its
	 * listener, and the listeners then cascade: class fills groups, group fills subjects, region
	 * fills districts and areas.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		// The three attachment files are removed before anything else, so a report started here
		// carries no image, voice or video left from an earlier one; the send path later checks
		// and uploads these same fixed paths.
		File sound_v = new File(Environment.getExternalStorageDirectory()
				+ "/Shahrvandi_qazvin_137/voice/voice.mp3");
		if (sound_v.exists()) {
			sound_v.delete();

		}
		File video_v = new File(Environment.getExternalStorageDirectory()
				+ "/Shahrvandi_qazvin_137/video/video.mp4");
		if (video_v.exists()) {
			video_v.delete();

		}
		File Image_v = new File(Environment.getExternalStorageDirectory()
				+ "/Shahrvandi_qazvin_137/image/image.jpg");
		if (Image_v.exists()) {
			Image_v.delete();

		}
		// This method creates messageTable2, messageiMAGE, messageSelect and mapLocation, but only
		// reads map, uniqceIdTable, subjectTable, region and location, so those tables must
		// already exist in "dataBase".
		database = openOrCreateDatabase("dataBase", MODE_PRIVATE, null);
		relative_google = (RelativeLayout) findViewById(R.id.relative_google);
		google = (ImageView) findViewById(R.id.google);
		Cursor cursor = database.rawQuery("SELECT * FROM map ;", null);
		String flage_view = "false";
		// The loop keeps the last row's flage_view; with no rows it stays "false" and the map
		// button is hidden.
		while (cursor.moveToNext()) {
			flage_view = cursor.getString(cursor.getColumnIndex("flage_view"));
		}

		if (flage_view.equals("true")) {
			relative_google.setVisibility(View.VISIBLE);
		} else {
			relative_google.setVisibility(View.GONE);
		}
		// The map button stores the current form as a draft and opens MapFragmentActivity; the
		// draft is what the restore loop below reads when this screen is built again.
		google.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Text goes in through bind arguments, while the ids are spliced into the SQL
				// unquoted; telNum and mobilNum are set to null here, so the quoted literal 'null'
				// is what those two columns receive.
				sendFlage = "0";
				message = textMessage.getText().toString();
				address = textAddress.getText().toString();
				telNum = null;
				mobilNum = null;
				database.execSQL("CREATE TABLE IF NOT EXISTS messageSelect(SubjectClassId VARCHAR,SubjectGroupId VARCHAR, SubjectId VARCHAR ,CookieText VARCHAR,InformAddress VARCHAR,RegionId VARCHAR ,AreaId VARCHAR, DistrictId VARCHAR,TelNumber VARCHAR, MobilNumber VARCHAR)");
				// Rows are appended, never replaced, and the restore loop keeps the last row it
				// reads, so the most recent draft is the one restored.
				database.execSQL("INSERT INTO messageSelect VALUES("
						+ subjectClassId + ","
						+ grupeId + "," + subjectId + ",?,?,"
						+ regionId + "," + areaId + ","
						+ districtId + ",'"+telNum+"'," + "'"+mobilNum+"');",
						new Object[] { message, address });

				startActivity(new Intent(MessageActivity.this,
						MapFragmentActivity.class));
			}

		});
		// This typeface is applied to the custom text views of the missing-fields dialog and the
		// save dialog.
		face = Typeface.createFromAsset(getAssets(), "fonts/b yekan.ttf");
		textMessage = (EditText) findViewById(R.id.txtMessage);
		textAddress = (EditText) findViewById(R.id.txtAddress);
		txtLastName = (EditText) findViewById(R.id.txtLastName);
		txtFirstName = (EditText) findViewById(R.id.FirstName);

		btnSend = (RelativeLayout) findViewById(R.id.btnSend);
		btnSave = (RelativeLayout) findViewById(R.id.btnsave);
		// The save button starts hidden; its handler below stores a report with sendFlage "0"
		// without contacting the server.
		btnSave.setVisibility(View.GONE);
		tel = (EditText) findViewById(R.id.txtTel);
		mobil = (EditText) findViewById(R.id.txtMobile);
		btnAudio = (ImageView) findViewById(R.id.btnAudio);
		imageView = (ImageView) findViewById(R.id.ImageView_mesage);

		btnvideo = (ImageView) findViewById(R.id.btnvideo);

		txtGrupeSubject = (TextView) findViewById(R.id.txtGrupSubject);
		txtGrupeSubject.setVisibility(View.GONE);
		txtSubject = (TextView) findViewById(R.id.txtSubject);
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
		btnvideo = (ImageView) findViewById(R.id.btnvideo);
		btnvideo.setVisibility(View.GONE);
		txtvideo = (TextView) findViewById(R.id.text3);
		txtvideo.setVisibility(View.GONE);

		txtImage = (TextView) findViewById(R.id.text_ImageView_mesage);
		txtImage.setVisibility(View.GONE);

		grupeSubjectSpinner = (Spinner) findViewById(R.id.spinnerGrupeSubject);
		grupeSubjectSpinner.setVisibility(View.GONE);
		classSubjectSpinner = (Spinner) findViewById(R.id.spinnerClassSubject);
		classSubjectSpinner.setVisibility(View.GONE);
		txtClassSubject = (TextView) findViewById(R.id.txtClassSubject);
		txtClassSubject.setVisibility(View.GONE);
		subjectSpinner = (Spinner) findViewById(R.id.spinnerSubject);
		subjectSpinner.setVisibility(View.GONE);
		regionSpinner = (Spinner) findViewById(R.id.spinnerArea1);
		districtSpinner = (Spinner) findViewById(R.id.spinnerArea2);
		districtSpinner.setVisibility(View.GONE);

		areaSpinner = (Spinner) findViewById(R.id.spinnerArea3);
		areaSpinner.setVisibility(View.GONE);

		// The 18 columns are filled positionally by three INSERT statements, so their order must
		// not change without changing all of them.
		database
				.execSQL("CREATE TABLE IF NOT EXISTS messageTable2(Key VARCHAR ,SubjectClassId VARCHAR,SubjectGroupId VARCHAR, SubjectId VARCHAR ,CookieText VARCHAR,InformAddress VARCHAR,RegionId VARCHAR ,AreaId VARCHAR, DistrictId VARCHAR,Title VARCHAR,Date VARCHAR,Time VARCHAR, CookieTrackingNo VARCHAR, SendFlage VARCHAR,TelNumber VARCHAR, MobilNumber VARCHAR,FirstName VARCHAR,lastName VARCHAR)");
		database
		.execSQL("CREATE TABLE IF NOT EXISTS messageiMAGE(image BLOB)");
		database
				.execSQL("CREATE TABLE IF NOT EXISTS messageSelect(SubjectClassId VARCHAR,SubjectGroupId VARCHAR, SubjectId VARCHAR ,CookieText VARCHAR,InformAddress VARCHAR,RegionId VARCHAR ,AreaId VARCHAR, DistrictId VARCHAR,TelNumber VARCHAR, MobilNumber VARCHAR)");
		database
		.execSQL("CREATE TABLE IF NOT EXISTS mapLocation(AreaId VARCHAR ,DistrictId VARCHAR, RegionId VARCHAR )");
		// Cleared because the static field survives from an earlier screen, and send treats "0" as
		// no subject chosen.
		subjectId = "0";
		database.rawQuery("SELECT * FROM mapLocation ;", null);
		// restore the draft saved in messageSelect
		cursor = database.rawQuery("SELECT * FROM messageSelect ;", null);

		// Only the last row's values survive the loop; with an empty table all these fields stay
		// null, no draft id matches, and every spinner starts at its placeholder.
		while (cursor.moveToNext()) {
			 informAddress = cursor.getString(cursor
					.getColumnIndex("InformAddress"));
			 SubjectId = cursor.getString(cursor
					.getColumnIndex("SubjectId"));
			 SubjectGroupId = cursor.getString(cursor
					.getColumnIndex("SubjectGroupId"));
			 cookieText = cursor.getString(cursor
					.getColumnIndex("CookieText"));
			 
			  area = cursor.getString(cursor
						.getColumnIndex("AreaId"));
			  district= cursor.getString(cursor
						.getColumnIndex("DistrictId"));
			  region = cursor.getString(cursor
						.getColumnIndex("RegionId"));
			  SubjectClassId = cursor.getString(cursor
						.getColumnIndex("SubjectClassId"));
		}
		textMessage.setText(cookieText);
		textAddress.setText(informAddress);
		// device id from uniqceIdTable
		cursor = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);
		// The last row wins; deviceId stays null if uniqceIdTable is empty.
		while (cursor.moveToNext()) {
			deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));

		}
		// The placeholder is added first so that spinner position equals list index in all three
		// class lists.
		arraySubjectClass.add(getString(R.string.spinner6));
		arraySubjectClassId.add("0");
		arraySubjectClassCode.add("0");
		
		// Class rows are those whose no column is '2020'; each adds one entry to the three
		// parallel lists.
		cursor = database
				.rawQuery(
						"SELECT * FROM subjectTable WHERE no='2020' ;",
						null);
		while (cursor.moveToNext()) {
			String idSubjectClass = cursor.getString(cursor.getColumnIndex("id"));
			String codeSubjectClass = cursor.getString(cursor.getColumnIndex("code"));
			String nameSubjectClass = cursor.getString(cursor.getColumnIndex("name"));
			String parentIdSubjectClass = cursor.getString(cursor.getColumnIndex("parentId"));
			arraySubjectClassId.add(idSubjectClass);
			arraySubjectClass.add(nameSubjectClass);
			arraySubjectClassCode.add(codeSubjectClass);
			
			Log.d("item: ", "> " +idSubjectClass+nameSubjectClass+parentIdSubjectClass);
		}
		
		
		 // Example: two class rows give check 3 and the class spinner; one row gives check 2 and
		 // goes straight to its groups; none gives check 1 and hides every subject spinner, so no
		 // subject is required at send.
		 check = arraySubjectClass.size();
		Log.d("arraySubjectClass: ", "> " + arraySubjectClass.size());
		Log.d("check: ", "> " + check);
		if(check>2){
			txtClassSubject.setVisibility(View.VISIBLE);
			classSubjectSpinner.setVisibility(View.VISIBLE);
			
		Log.d("arraySubjectGrupClass: ", "> " + arraySubjectClass);
		Log.d("arraySubjectClassCode: ", "> " + arraySubjectClassCode);

		int nSubjectClass = 0;
		// Finds the draft's class position; when nothing matches the placeholder stays selected,
		// and when ids repeat the last match wins.
		for(int i=0 ; i <arraySubjectClassId.size();i++){
			String id = arraySubjectClassId.get(i);
			if(id.equals(SubjectClassId)){
				nSubjectClass =i;
			}
		}
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
				MessageActivity.this, R.layout.spinner_item,
				arraySubjectClass);
		classSubjectSpinner.setAdapter(adapter2);
		
		// The selection is set before the listener is attached; the spinner still reports its
		// selection to the listener once laid out, which is what starts the group and subject
		// cascade.
		classSubjectSpinner.setSelection(nSubjectClass);
		AdapterView.OnItemSelectedListener countrySelectedListener6 = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> spinner, View container,
					int position, long id) {
				int s = position;
				Log.d("position: ", "> " + s);

				// A class choice fixes subjectClassId and classCode, then rebuilds the group list
				// from rows with that code, no parent and a null NO column.
				subjectClassId = arraySubjectClassId.get(s);
				
				 classCode = arraySubjectClassCode.get(s);
				Log.d("classCode: ", "> " + classCode);
				// Both lower lists are cleared so groups and subjects of the previous class can't
				// be picked; the subject spinner's adapter, though, is replaced only when a group
				// is chosen.
				arraySubjectGrup.clear();
				arraySubjectGrupId.clear();
				arraySubject.clear();
				arraySubjectId.clear();
				arraySubjectGrup.add(getString(R.string.spinner1));
				
				arraySubjectGrupId.add("0");
				Cursor cursor = database
						.rawQuery(
								"SELECT * FROM subjectTable WHERE  code='"
										+ classCode
										+ "' and parentId is null and NO IS NULL ;",
								null);
				while (cursor.moveToNext()) {
					String idSubjectGrup = cursor.getString(cursor.getColumnIndex("id"));
					String nameSubjectGrup = cursor.getString(cursor.getColumnIndex("name"));
					String parentIdSubjectGrup = cursor.getString(cursor.getColumnIndex("parentId"));
					arraySubjectGrupId.add(idSubjectGrup);
					arraySubjectGrup.add(nameSubjectGrup);
					Log.d("item: ", "> " +idSubjectGrup+nameSubjectGrup+parentIdSubjectGrup);
				}
				
				Log.d("arraySubjectGrup: ", "> " + arraySubjectGrup);
				// The group spinner is shown and refilled only when at least one group exists
				// beyond the placeholder; otherwise its visibility and adapter are left as they
				// were.
				if(arraySubjectGrup.size()>1){
					int nSubjectGrup = 0;
					for(int i =0 ; i<arraySubjectGrupId.size();i++){
					String id2 =	arraySubjectGrupId.get(i);
					if(id2.equals(SubjectGroupId)){
						nSubjectGrup= i;
					}	
					}
				txtGrupeSubject.setVisibility(View.VISIBLE);
				grupeSubjectSpinner.setVisibility(View.VISIBLE);
				ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
						MessageActivity.this, R.layout.spinner_item,
						arraySubjectGrup);
				grupeSubjectSpinner.setAdapter(adapter2);
				grupeSubjectSpinner.setSelection(nSubjectGrup);
				}
		}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};
		classSubjectSpinner.setOnItemSelectedListener(countrySelectedListener6);		
		
		// Used when the class spinner is shown: a group choice stores grupeId and loads the
		// subjects whose parentId is that group and whose code matches the chosen class.
		AdapterView.OnItemSelectedListener countrySelectedListener2 = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> spinner, View container,
					int position, long id) {
				int s = position;
				Log.d("position: ", "> " + s);
				
				 grupeId =
				arraySubjectGrupId.get(s);
				Log.d("grupeId: ", "> " + grupeId);
				
				// Clearing both lists first keeps names and ids aligned with the new subject
				// spinner positions.
				arraySubject.clear();
				arraySubjectId.clear();
				arraySubject.add(getString(R.string.spinner2));
				
				arraySubjectId.add("0");
				Cursor cursor = database
						.rawQuery(
								"SELECT * FROM subjectTable WHERE parentId='"
										+ grupeId +"'and code='"+classCode
										+ "'  ;",
								null);
				while (cursor.moveToNext()) {
					String idSubject = cursor.getString(cursor.getColumnIndex("id"));
					String nameSubject = cursor.getString(cursor.getColumnIndex("name"));
					String parentIdSubject = cursor.getString(cursor.getColumnIndex("parentId"));
					arraySubjectId.add(idSubject);
					arraySubject.add(nameSubject);
					Log.d("item: ", "> " +idSubject+nameSubject+parentIdSubject);
				}
				// As with groups, the subject spinner is shown only if at least one subject
				// exists, preselecting the draft's SubjectId when it is in the list.
				if(arraySubject.size()>1){
					int nSubject = 0;
					for(int i=0; i<arraySubjectId.size();i++){
						String id2 =	arraySubjectId.get(i);
						if(id2.equals(SubjectId)){
							nSubject =i;
						}
					}
				
				txtSubject.setVisibility(View.VISIBLE);
				subjectSpinner.setVisibility(View.VISIBLE);
				ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
						MessageActivity.this, R.layout.spinner_item,
						arraySubject);
				subjectSpinner.setAdapter(adapter2);
				subjectSpinner.setSelection(nSubject);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};
		grupeSubjectSpinner.setOnItemSelectedListener(countrySelectedListener2);		
		
		// Maps the chosen position to subjectId and looks up that row's name as title, which the
		// save path stores in the Title column.
		AdapterView.OnItemSelectedListener countrySelectedListener7 = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> spinner, View container,
					int position, long id) {
				int s = position;
				Log.d("position: ", "> " + s);

				subjectId = arraySubjectId.get(s);
				Log.d("subjectId: ", "> " + subjectId);
			 // With the placeholder selected, subjectId is "0"; if no row has that id, subjectName
			 // and therefore title keep their previous value.
			 Cursor	cursor = database
						.rawQuery(
								"SELECT * FROM subjectTable WHERE id='"
										+ subjectId+"' ;",
								null);
					while (cursor.moveToNext()) {
				 subjectName = cursor.getString(cursor.getColumnIndex("name"));
					}
					
					title = subjectName;
					Log.d("title: ", "> " + title);
					
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};
		subjectSpinner.setOnItemSelectedListener(countrySelectedListener7);		

		}else if(check == 2){
			txtClassSubject.setVisibility(View.GONE);
			classSubjectSpinner.setVisibility(View.GONE);
		
			classCode = arraySubjectClassCode.get(1);
			Log.d("classCode: ", "> " + classCode);
			txtGrupeSubject.setVisibility(View.VISIBLE);
			grupeSubjectSpinner.setVisibility(View.VISIBLE);
			
			// These lists are only filled here, once, so the placeholder is added without clearing
			// them first.
			arraySubjectGrup.add(getString(R.string.spinner1));
			arraySubjectGrupId.add("0");
			cursor = database
					.rawQuery(
							"SELECT * FROM subjectTable WHERE  code='"
									+ classCode
									+ "' and parentId is null and NO IS NULL ;",
							null);
			Log.d("arraySubjectGrup1: ", "> " +1);
			while (cursor.moveToNext()) {
				Log.d("arraySubjectGrup2: ", "> " +2);
				String idSubjectGrupe= cursor.getString(cursor.getColumnIndex("id"));
				String nameSubjectGrupe = cursor.getString(cursor.getColumnIndex("name"));
				String parentIdSubjectGrupe = cursor.getString(cursor.getColumnIndex("parentId"));
				arraySubjectGrupId.add(idSubjectGrupe);
				arraySubjectGrup.add(nameSubjectGrupe);
				Log.d("item: ", "> " +idSubjectGrupe+nameSubjectGrupe+parentIdSubjectGrupe);
			}
			Log.d("arraySubjectGrup: ", "> " + arraySubjectGrup);
			// Preselects the draft's group; with no match the placeholder at 0 stays selected.
			int nSubjectGrup = 0;
			for(int i=0 ; i <arraySubjectGrupId.size();i++){
				String id = arraySubjectGrupId.get(i);
				if(id.equals(SubjectGroupId)){
					nSubjectGrup =i;
				}
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					MessageActivity.this, R.layout.spinner_item,
					arraySubjectGrup);
			grupeSubjectSpinner.setAdapter(adapter);
			grupeSubjectSpinner.setSelection(nSubjectGrup);
			
			// Same group-to-subject cascade as in the several-classes case, with classCode fixed
			// to the only class.
			AdapterView.OnItemSelectedListener countrySelectedListener = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> spinner, View container,
						int position, long id) {
					int s = position;
					Log.d("position: ", "> " + s);
					
					 grupeId =
					arraySubjectGrupId.get(s);
					Log.d("grupeId: ", "> " + grupeId);
					
					arraySubject.clear();
					arraySubjectId.clear();
					arraySubject.add(getString(R.string.spinner2));
					
					arraySubjectId.add("0");
					Cursor cursor = database
							.rawQuery(
									"SELECT * FROM subjectTable WHERE parentId='"
											+ grupeId +"'and code='"+classCode
											+ "'  ;",
									null);
					while (cursor.moveToNext()) {
						String idSubject = cursor.getString(cursor.getColumnIndex("id"));
						String nameSubject = cursor.getString(cursor.getColumnIndex("name"));
						String parentIdSubject = cursor.getString(cursor.getColumnIndex("parentId"));
						arraySubjectId.add(idSubject);
						arraySubject.add(nameSubject);
						Log.d("item: ", "> " +idSubject+nameSubject+parentIdSubject);
					}
					if(arraySubject.size()>1){
						int nSubject = 0;
						for(int i=0; i<arraySubjectId.size();i++){
							String id2 =	arraySubjectId.get(i);
							if(id2.equals(SubjectId)){
								nSubject =i;
							}
						}
					txtSubject.setVisibility(View.VISIBLE);
					subjectSpinner.setVisibility(View.VISIBLE);
					ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
							MessageActivity.this, R.layout.spinner_item,
							arraySubject);
					subjectSpinner.setAdapter(adapter2);
					subjectSpinner.setSelection(nSubject);
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			};
			grupeSubjectSpinner.setOnItemSelectedListener(countrySelectedListener);		
			
			// Same subject listener as in the several-classes case, storing subjectId and the
			// subject's name in title.
			AdapterView.OnItemSelectedListener countrySelectedListener7 = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> spinner, View container,
						int position, long id) {
					int s = position;
					Log.d("position: ", "> " + s);

					subjectId = arraySubjectId.get(s);
					Log.d("subjectId: ", "> " + subjectId);
				 Cursor	cursor = database
							.rawQuery(
									"SELECT * FROM subjectTable WHERE id='"
											+ subjectId+"' ;",
									null);
						while (cursor.moveToNext()) {
					 subjectName = cursor.getString(cursor.getColumnIndex("name"));
						}
						
						title = subjectName;
						Log.d("title: ", "> " + title);
						
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			};
			subjectSpinner.setOnItemSelectedListener(countrySelectedListener7);
			
		}else{
			txtSubject.setVisibility(View.GONE);
			subjectSpinner.setVisibility(View.GONE);
			txtGrupeSubject.setVisibility(View.GONE);
			grupeSubjectSpinner.setVisibility(View.GONE);
			txtClassSubject.setVisibility(View.GONE);
			classSubjectSpinner.setVisibility(View.GONE);
		}	
		
		// Regions are rows of the region table with no parent, listed after the placeholder with
		// id "0".
		arrayRegionId.add("0");
		arrayRegion.add(getString(R.string.spinner3));
		cursor = database
				.rawQuery(
						"SELECT * FROM region  WHERE parentId is null;",
						null);
		while (cursor.moveToNext()) {
			Log.d("arrayRegion1: ", "> " +1);
			String idRegion = cursor.getString(cursor.getColumnIndex("id"));
			String nameRegion = cursor.getString(cursor.getColumnIndex("name"));
			cursor.getString(cursor.getColumnIndex("parentId"));
			cursor.getString(cursor.getColumnIndex("code"));
			arrayRegionId.add(idRegion);
			arrayRegion.add(nameRegion);
			
		}		
		
		// Preselects the draft's region; nRegion keeps the last matching index and stays 0 when
		// region is null.
		int nRegion =	0;
		for(int i =0 ; i<arrayRegionId.size() ; i++ ){
			String id =arrayRegionId.get(i);
			Log.d("region1: ", "> " + id);
			if(id.equals(region)){
				nRegion =i;
				Log.d("region2: ", "> " + nRegion);
			}
		}
		
		ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(
				MessageActivity.this, R.layout.spinner_item,
				arrayRegion);
		regionSpinner.setAdapter(adapter3);
		regionSpinner.setSelection(nRegion);
		// A region choice rebuilds two child lists from the region table: rows with that parent
		// and code '2' become districts, rows with code '3' become areas.
		AdapterView.OnItemSelectedListener countrySelectedListener3 = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> spinner, View container,
					int position, long id) {
				
				int s = position;
				
				// Example: a region with three code-2 children and no code-3 children shows a
				// district spinner of four entries, hides the area spinner and sets areaId to "0".
				regionId = arrayRegionId.get(s);
				arrayDistrict.clear();
				arrayDistrictId.clear();
				 arrayDistrictId.add("0");
				 arrayDistrict.add(getString(R.string.spinner5));
				String  code = "2";
				Cursor cursor = database
						.rawQuery(
								"SELECT * FROM region WHERE parentId='"
										+ regionId + "' and code='"+code+"' ;",
								null);
				while (cursor.moveToNext()) {
					String idDistrict = cursor.getString(cursor.getColumnIndex("id"));
					String nameDistrict = cursor.getString(cursor.getColumnIndex("name"));
		
					arrayDistrictId.add(idDistrict);
					arrayDistrict.add(nameDistrict);
					
				}
				// The district spinner appears only if at least one district exists, preselecting
				// the draft's district when it is among them.
				if(arrayDistrict.size()>1){
				 int nDistrict =0 ;
				for(int i=0 ; i<arrayDistrictId.size();i++){
					String idD = arrayDistrictId.get(i);
					if(idD.equals(district)){
						nDistrict =i;
					}
				}
				txtArea2.setVisibility(View.VISIBLE);
				districtSpinner.setVisibility(View.VISIBLE);
				ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(
						MessageActivity.this, R.layout.spinner_item,
						arrayDistrict);
				districtSpinner.setAdapter(adapter4);	
				districtSpinner.setSelection(nDistrict);
				}else{
					// Resetting districtId keeps a district of the previously chosen region from
					// being sent with the new one.
					txtArea2.setVisibility(View.GONE);
					districtSpinner.setVisibility(View.GONE);
					districtId = "0";
				}
			
				// Areas are rebuilt the same way as districts, from children of the same region.
				arrayArea.clear();
				arrayAreaId.clear();
				arrayAreaId.add("0");
				arrayArea.add(getString(R.string.spinner4));
				
				String code3 = "3";
				cursor = database
						.rawQuery(
								"SELECT * FROM region WHERE parentId='"
										+ regionId +"' and code='"+code3+"' ;",
								null);
				while (cursor.moveToNext()) {
					String idArea = cursor.getString(cursor.getColumnIndex("id"));
					String nameArea = cursor.getString(cursor.getColumnIndex("name"));
					
					arrayAreaId.add(idArea);
					arrayArea.add(nameArea);
				
				}
				
				Log.d("arrayArea: ", "> " + arrayArea);
				// With no areas the spinner is hidden and areaId is reset to "0" for the same
				// reason as districtId.
				if(arrayArea.size()>1){
					int nArea = 0;
					for(int i=0 ; i<arrayAreaId.size();i++){
						String idA = arrayAreaId.get(i);
						if(idA.equals(area)){
							nArea =i;
						}
						
					}
				txtArea3.setVisibility(View.VISIBLE);
				areaSpinner.setVisibility(View.VISIBLE);
				ArrayAdapter<String> adapter5 = new ArrayAdapter<String>(
						MessageActivity.this, R.layout.spinner_item,
						arrayArea);
				areaSpinner.setAdapter(adapter5);
				areaSpinner.setSelection(nArea);
				}else{
					txtArea3.setVisibility(View.GONE);
					areaSpinner.setVisibility(View.GONE);
					areaId = "0";
				}

			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};
		regionSpinner.setOnItemSelectedListener(countrySelectedListener3);
		
		// Maps a district position to its id; position 0 gives "0".
		AdapterView.OnItemSelectedListener countrySelectedListener4 = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> spinner, View container,
					int position, long id) {
				int s = position;

				districtId = arrayDistrictId.get(s);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};
		districtSpinner.setOnItemSelectedListener(countrySelectedListener4);	
		
		// Maps an area position to its id; position 0 gives "0".
		AdapterView.OnItemSelectedListener countrySelectedListener5 = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> spinner, View container,
					int position, long id) {
				int s = position;

				areaId = arrayAreaId.get(s);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};
		areaSpinner.setOnItemSelectedListener(countrySelectedListener5);	
		
		// Captures the restored draft text; the send handler reads the fields again before using
		// them.
		message = textMessage.getText().toString();
		address = textAddress.getText().toString();
		
		// Send reads every field, collects the names of missing required fields, and only when
		// none are missing checks the location rule and connectivity before starting the upload
		// task.
		btnSend.setOnClickListener(new View.OnClickListener() {

			@TargetApi(Build.VERSION_CODES.GINGERBREAD)
			public void onClick(View arg0) {

				// test internet connectivity
				cd = new ConnectionDetector(getApplicationContext());
				// The result is stored first but only consulted once validation has passed.
				isInternetPresent = cd.isConnectingToInternet();

				// message, address, names and numbers are copied into the static fields that POST
				// and the inserts read.
				message = textMessage.getText().toString();
				address = textAddress.getText().toString();
				
				firstName = txtFirstName.getText().toString();
				lastName = txtLastName.getText().toString();
				telNum = tel.getText().toString();
				mobilNum = mobil.getText().toString();
				// location info
				Cursor cursor = database.rawQuery("SELECT * FROM location  ;",
						null);
				// The last row of the location table gives lat and Lng; with an empty table they
				// keep their previous values, null at first.
				while (cursor.moveToNext()) {
					lat = cursor
							.getString(cursor.getColumnIndex("lat"));
					Lng = cursor
							.getString(cursor.getColumnIndex("Lng"));
				}
				// i is never changed, so a missing message always starts the list; each later
				// missing field is appended after R.string.t, for example an empty message and
				// address yield d8, t, d9.
				int i = 0;
				String text =null ;
				if (message.isEmpty()) {
					Log.d("message: ", "> " + message);
					if(i==0){
						text =getString(R.string.d8);
					}else{
						text =text+ getString(R.string.t)+getString(R.string.d8);
					}
					
				}
				if (address.isEmpty()) {
					
					if(text==null){					
						text = getString(R.string.d9);
					}else{
					text =text+ getString(R.string.t)+getString(R.string.d9);
					}
					
				}
				// A subject is compulsory only when at least one class exists, since only then can
				// the subject spinner be shown.
				if(check>1){
				if (subjectId.equals("0")) {					
					if(text==null){
						text =getString(R.string.d20);
					}else{
						text = text+ getString(R.string.t)+getString(R.string.d20);
					}
				}
				}
				Log.d("text: ", "> " + text);
				

				// Any missing field shows one dialog listing them all and nothing is sent.
				if (text != null) {
					TextView first = new TextView(MessageActivity.this);
					first.setText(" " +getString(R.string.t1));
					first.setTypeface(face);
					first.setTextSize(20);
					
					TextView one = new TextView(MessageActivity.this);
					one.setText(" "
							+ getString(R.string.td1) + " (" +text+" )" +getString(R.string.td2));
					one.setTypeface(face);
					one.setTextSize(20);
					AlertDialog alertDialog1 = new AlertDialog.Builder(
							MessageActivity.this).create();
					alertDialog1.setCustomTitle(first);
					alertDialog1.setView(one);
					alertDialog1.setButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									return;
								}
							});
					alertDialog1.show();
				} else {
					
					// When mapLocation has rows, the chosen region, district and area must equal
					// the ids restored from the draft; if any differs, or region is null, the d15
					// dialog is shown and nothing is sent.
					cursor = database.rawQuery("SELECT * FROM mapLocation ;",
							null);
					if(cursor.getCount()>0){
						Log.d("if**: ", "> if");
						if(regionId.equals(region)&&districtId.equals(district)&&areaId.equals(area)){
						Log.d("if**: ", "> if222");
						if (isInternetPresent) {
							TextView titl = new TextView(MessageActivity.this);
							titl.setText(" "+getString(R.string.progressDialog) + "    ");
							titl.setTextSize(20);
							progressDialog = new ProgressDialog(
									MessageActivity.this);
							progressDialog.setCustomTitle(titl);						
							
							// The progress dialog cannot be dismissed with back while the request
							// runs.
							progressDialog.setCancelable(false);
							progressDialog.show();
							// POST runs on a background thread; its result reaches onPostExecute
							// on the UI thread.
							new HttpAsyncTask().execute();

						} else {
							TextView title = new TextView(MessageActivity.this);
							title.setText(" "+getString(R.string.t1));
							title.setTextSize(20);
							
							TextView messa = new TextView(MessageActivity.this);
							messa.setText(" "+ getString(R.string.dialog_connection));
							messa.setTextSize(20);
							AlertDialog alertDialog = new AlertDialog.Builder(
									MessageActivity.this).create();
							alertDialog.setCustomTitle(title);
							alertDialog.setView(messa);
							alertDialog.setButton(getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											return;
										}
									});
							alertDialog.show();
						}
						}else{
							Log.d("else**: ", "> else");
							TextView messa = new TextView(MessageActivity.this);
							messa.setText(" "+ getString(R.string.d15));
							messa.setTextSize(20);
							AlertDialog alertDialog = new AlertDialog.Builder(
									MessageActivity.this).create();							
							alertDialog.setView(messa);
							alertDialog.setButton(getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											return;
										}
									});
							alertDialog.show();
						
						}
					}else{
						// Without rows in mapLocation the location comparison is skipped and only
						// connectivity decides.
						if (isInternetPresent) {
							TextView titl = new TextView(MessageActivity.this);
							titl.setText(" "+getString(R.string.progressDialog) + "    ");
							titl.setTextSize(20);
							progressDialog = new ProgressDialog(
									MessageActivity.this);
							progressDialog.setCustomTitle(titl);						
							
							progressDialog.setCancelable(false);
							progressDialog.show();
							new HttpAsyncTask().execute();

						} else {
							TextView title = new TextView(MessageActivity.this);
							title.setText(" "+getString(R.string.t1));
							title.setTextSize(20);
							
							TextView messa = new TextView(MessageActivity.this);
							messa.setText(" "+ getString(R.string.dialog_connection));
							messa.setTextSize(20);
							AlertDialog alertDialog = new AlertDialog.Builder(
									MessageActivity.this).create();
							alertDialog.setCustomTitle(title);
							alertDialog.setView(messa);
							alertDialog.setButton(getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											return;
										}
									});
							alertDialog.show();
						}
						
					}

				}

			}
		});
		
		// Save stores the form as an unsent report in messageTable2 without contacting the server.
		btnSave.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Time now = new Time(Time.getCurrentTimezone());
				now.setToNow();
				// Time.month counts from 0, so 1 is added and the third month is written as 3. %k
				// pads a one-digit 24-hour hour with a space, as in " 9:05:03".
				date = now.year + "/" + (now.month + 1) + "/" + now.monthDay;

				String pattern = "%k:%M:%S";
				time = now.format(pattern);

				// "0" marks the stored row as not sent.
				sendFlage = "0";
				message = textMessage.getText().toString();
				address = textAddress.getText().toString();
				telNum = tel.getText().toString();
				mobilNum = mobil.getText().toString();
				
				firstName = txtFirstName.getText().toString();
				lastName = txtLastName.getText().toString();

				// The 18 values follow the column order of messageTable2: deviceId and
				// subjectClassId are quoted, the other ids are spliced unquoted, and user text
				// goes through the eight bind arguments; a null title or tracking number is stored
				// as the text "null" by String.valueOf.
				database.execSQL("INSERT INTO messageTable2 VALUES('"
						+ deviceId + "','"+subjectClassId+"'," + grupeId + ","
						+ subjectId + ",?,?,"
						+ regionId + "," + areaId + "," + districtId + ",?,'"
						+ date + "','" + time + "',?,"
						+ sendFlage + ",?,?,?,?);",
						new Object[] { message, address, String.valueOf(title),
								String.valueOf(cookieTrackingNo), telNum, mobilNum, firstName, lastName });
				

				Log.d("save: ", "> " + "save");

				// The confirmation dialog has no title, only the t7 text.
				TextView ti = new TextView(MessageActivity.this);
				ti.setText(" " + getString(R.string.t7));
				ti.setTypeface(face);
				ti.setTextSize(20);
				AlertDialog alertDialog = new AlertDialog.Builder(
						MessageActivity.this).create();
				alertDialog.setView(ti);
				alertDialog.setButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								return;
							}
						});
				alertDialog.show();

			}

		});
		// The audio button opens RecordVoiceActivity with a custom transition.
		btnAudio.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(MessageActivity.this,
						RecordVoiceActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_no_move, R.anim.fade);

			}

		});

		// opens the image attachment screen
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MessageActivity.this,ImageAttachmentActivity.class);
				startActivity(intent);
				
			}
		});
		
		// The video button starts the camera app's video capture, asking it to write to the fixed
		// file from getOutputMediaFileUri.
		btnvideo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				// file to save the video
				fileUri = getOutputMediaFileUri(MEDIA_TYPE_VIDEO);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

				// video quality: high
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

				// start the Video Capture Intent
				startActivityForResult(intent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
			}
		});
	}

	/**
	 * Wraps the file from getOutputMediaFile as a file Uri for the capture intent's output extra.
	 */
	private static Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/**
	 * Returns the video file path, creating its directory first; any type other than
	 * MEDIA_TYPE_VIDEO, or a failed mkdirs, gives null.
	 */
	private static File getOutputMediaFile(int type) {

		File mediaStorageDir = new File(Environment
				.getExternalStorageDirectory().getAbsolutePath(),
				"/Shahrvandi_137/video");

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {

			if (!mediaStorageDir.mkdirs()) {

				output
						.setText("Failed to create directory MyCameraVideo.");

				Log.d("MyCameraVideo", "Failed to create directory MyCameraVideo.");
				return null;
			}
		}

		// Create a media file name
		Date now = new Date();
		// The file name is fixed rather than built from this timestamp, so each capture replaces
		// the previous video.mp4.
		String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(now.getTime());
		File mediaFile;
		if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "video.mp4");
		} else {
			return null;
		}

		return mediaFile;
	}

	

	// key derived from the current year and month
	private int getApiKey() {
		// The result is 5 times (year - 274), plus 7 times the cube of the month counted from 1,
		// plus 36911; Calendar.MONTH counts from 0, hence the +1.
		Calendar mCal = Calendar.getInstance();
		int X = mCal.get(Calendar.YEAR);
		X = X - 274;
		int Y = mCal.get(Calendar.MONTH);
		Y = Y + 1;

		// Example of the month part: month 2 adds 7 * 8 = 56 and month 12 adds 7 * 1728 = 12096;
		// Math.pow returns a double, so the sum is cast back to int.
		int apikey = (int) (((5 * X) + (Math.pow(Y, 3) * 7)) + 36911);
		return apikey;
	}

	/**
	 * Sends the report as one JSON object and returns the response body, "Did not work!" when the
	 * entity has no content stream, or "" when any exception occurs.
	 */
	public String POST() {
		InputStream inputStream = null;
		String result = "";

		try {
			HttpClient httpclient = new DefaultHttpClient();

			// A new HttpClient is made for each call; this blocks and so runs only from
			// HttpAsyncTask's background thread.
			HttpPost httpPost = new HttpPost(CommonUtilities.urlCookieInsert);
			// Free text is URL-encoded before it goes into the JSON, so "a b" reaches the server
			// as "a+b" and non-ASCII letters arrive as %XX escapes. This also keeps these fields
			// ASCII, so the StringEntity's charset cannot alter them. The phone numbers
			// and coordinates are sent unencoded.
			String Message = URLEncoder.encode(message, "utf-8");
			String Address = URLEncoder.encode(address, "utf-8");
			String FirstName = URLEncoder.encode(firstName, "utf-8");
			String LastName = URLEncoder.encode(lastName, "utf-8");

			// Each key is accumulated once, so every key holds a single value rather than an
			// array.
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
			jsonObject.accumulate("Phone", telNum );
			jsonObject.accumulate("CellPhone", mobilNum );
			jsonObject.accumulate("InformLatitude", lat );
			jsonObject.accumulate("InformLongitude", Lng);

			 // The JSON text is logged in full before sending.
			 String json = jsonObject.toString();
			Log.d("json*************: ", "> " + json);
			// The body is written as UTF-8 and both headers declare JSON.
			StringEntity se = new StringEntity(json, "UTF-8");
			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			se.setContentEncoding("UTF-8");


			// The response entity's content is read right away; reading it on the UI thread would
			// not be allowed, which is why POST runs in doInBackground.
			HttpResponse httpResponse = httpclient.execute(httpPost);
			inputStream = httpResponse.getEntity().getContent();
			

			// convert inputstream to string
			if (inputStream != null) {
				result = convertInputStreamToString(inputStream);
				Log.i("result++", result.toString());
			} else
				result = "Did not work!";

		} catch (Exception e) {
			// The exception is only logged; the empty result then fails JSON parsing in
			// onPostExecute, so Result stays 0 and the report is stored as unsent.
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		}

		return result;
	}

	@Override
	public void onLocationChanged(Location location) {

		int lat = (int) (location.getLatitude());

		int loong = (int) (location.getLongitude());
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

	/**
	 * Joins all lines of the stream without line breaks, then closes the stream; an empty stream
	 * gives "".
	 */
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		// String concatenation in a loop copies the text each time, so cost grows with the square
		// of the reply length.
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}
	/**
	 * Draft text restored from messageSelect into the message field at create.
	 */
	String cookieText;

	/**
	 * Coordinates as strings from the location table, sent as InformLatitude and InformLongitude.
	 */
	String lat , Lng;

	/**
	 * Runs POST off the UI thread, then on the UI thread records the report locally and, on
	 * success, starts the attachment uploads.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {

			return POST();
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("result", result);
			// Result stays 0 when the body is not JSON or has no numeric Result, so an empty or
			// error body leads to the failure branch.
			int Result = 0;
			try {
				JSONObject jsonObj = new JSONObject(result);
				Result = Integer.parseInt(jsonObj.getString("Result"));
				Log.d("Result: ", String.valueOf(Result));

			} catch (Throwable e) {
				Log.d("Response: ", "> catch");
				
			}

			// Result 1 is the only success: the report is stored as sent and attachments are
			// uploaded under the returned tracking number.
			if (Result == 1) {
				Log.d("Response: ", "> if");
				Time now = new Time(Time.getCurrentTimezone());
				now.setToNow();
				date = now.year + "/" + (now.month + 1) + "/" + now.monthDay;

				String pattern = "%k:%M:%S";
				time = now.format(pattern);

				Log.d("date: ", "> " + date);
				Log.d("tim: ", "> " + time);

				message = textMessage.getText().toString();
				address = textAddress.getText().toString();
				// The stored title is "0", not the subject name, for a sent report.
				title = "0";
				sendFlage = "1";

				Log.d("Response: ", "> " + "send");
				Log.d("result", result);

				try {
					// The reply is parsed again to reach the Value array; each entry's
					// CookieTrackingNo overwrites the last, so with several entries the last one
					// wins.
					JSONObject jsonObj = new JSONObject(result);

					// Getting JSON Array node
					JSONArray contacts = jsonObj.getJSONArray(TAG_Value);
					Result = Integer.parseInt(jsonObj.getString("Result"));
					Log.d("Result: ", String.valueOf(Result));

					for (int i = 0; i < contacts.length(); i++) {
						JSONObject c = contacts.getJSONObject(i);

						// If the array is missing or empty, cookieTrackingNo keeps its previous
						// value, which the insert and the uploads then use.
						cookieTrackingNo = c.getString("CookieTrackingNo");

						Log.d("cookieTrackingNo: ", "> " + "cookieTrackingNo");

					}

				} catch (Throwable e) {
					Log.d("Response: ", "> catch");
					
				}
				// The sent report is kept with sendFlage "1" and its tracking number, in the same
				// 18-column order as the save.
				database.execSQL("INSERT INTO messageTable2 VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
						new Object[] { deviceId, subjectClassId, grupeId, subjectId, message, address, regionId, areaId, districtId,
								title, date, time, String.valueOf(cookieTrackingNo), sendFlage, telNum, mobilNum, firstName, lastName });
// Paths of the fixed image and voice directories that the upload tasks also use.
String file_imag = null;
File dir2 = null;
String file_voice = null;
File dir_voice = null;
				// image directory
				 file_imag = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/Shahrvandi_qazvin_137/image";
				 dir2 = new File(file_imag);
				
				// voice directory
				 file_voice = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/Shahrvandi_qazvin_137/voice";
				 dir_voice = new File(file_voice);
				
					// Both directories are created if absent; only image.jpg's presence and
					// content decide the branch below.
					if (!dir_voice.exists()) {
						dir_voice.mkdirs();
					}
					
					if (!dir2.exists()) {
						dir2.mkdirs();
					}
					
					File file_imag_send = new File(dir2, "image.jpg");
					File file_voice_send = new File(dir_voice, "voice.mp3");
					// Three outcomes: an empty image file gives a dialog and no uploads, a
					// non-empty one starts the image and voice uploads and adds t24 to the dialog,
					// and a missing one still starts both uploads.
					if (file_imag_send.exists()) {
						FileReader fr = null;
						try {
							fr = new FileReader(file_imag_send);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						try {
							// Reading one character is enough to tell an empty file: read returns
							// -1 only at end of stream.
							if (fr.read() == -1) {
							    System.out.println("EMPTY");
								Log.d(
								"R***********", "image> " + "EMPTY");
								// no image
								TextView title = new TextView(
										MessageActivity.this);
								title.setText(getString(R.string.td5)
										+ ": " + cookieTrackingNo);
								title.setTextSize(20);
								
								TextView messa = new TextView(
										MessageActivity.this);
								messa.setText(" " + getString(R.string.t3) +"\n"+getString(R.string.t4));
								messa.setTextSize(20);
								AlertDialog alertDialog = new AlertDialog.Builder(
										MessageActivity.this).create();
								alertDialog.setCustomTitle(title);
								alertDialog.setView(messa);
								alertDialog.setButton(getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// Confirming any of the success dialogs opens
												// MyActivity and closes this form.
												startActivity(new Intent(MessageActivity.this,MyActivity.class));
												finish();
											}
										});
								alertDialog.show();
							} else {
								System.out.println("NOT EMPTY");
								Log.d("R************","image> " + "NOT EMPTY");
								// Two separate tasks upload image then voice; with the default
								// serial executor of AsyncTask.execute they run one after the
								// other, and their results are only logged.
								new UploadFileToServer().execute();
								new UploadFileToServer3().execute();

								TextView title = new TextView(
										MessageActivity.this);
								title.setText(getString(R.string.td5)+": "+cookieTrackingNo);
								title.setTextSize(20);
								
								TextView messa = new TextView(
										MessageActivity.this);	
									
								messa.setText(" "+getString(R.string.t3) +"\n"+getString(R.string.t4)+"\n"+getString(R.string.t24));
								messa.setTextSize(20);
								AlertDialog alertDialog = new AlertDialog.Builder(
										MessageActivity.this).create();
								alertDialog.setCustomTitle(title);
								alertDialog.setView(messa);
								alertDialog.setButton(getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
											 Intent backIntent = new Intent(MessageActivity.this,MyActivity.class);
									           
									           startActivity(backIntent);
												finish();
											}
										});
								alertDialog.show();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					
					}else{						
						// With no image file the same two uploads start, each task reading its
						// fixed path.
						new UploadFileToServer().execute();
						new UploadFileToServer3().execute();

						TextView title = new TextView(MessageActivity.this);
						title.setText(getString(R.string.td5)
								+ ": " + cookieTrackingNo);
						title.setTextSize(20);
						
						TextView messa = new TextView(MessageActivity.this);
						messa.setText(" " + getString(R.string.t3) +"\n"+getString(R.string.t4));
						messa.setTextSize(20);
						AlertDialog alertDialog = new AlertDialog.Builder(
								MessageActivity.this).create();
						alertDialog.setCustomTitle(title);
						alertDialog.setView(messa);
						alertDialog.setButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {

										
										 Intent backIntent = new Intent(MessageActivity.this,MyActivity.class);
								           
								           startActivity(backIntent);
										finish();
										return;
									}
								});
						alertDialog.show();
					      System.out.println("DOES NOT EXISTS");
					      Log.d("R**********","image> " + "DOES NOT EXISTS");
					}
				
			} else {
				// Failure closes the progress dialog, stores the report as unsent and leaves the
				// form open, so the user can send again.
				progressDialog.dismiss();
				Log.d("Response: ", "> else");
				Time now = new Time(Time.getCurrentTimezone());
				now.setToNow();
				date = now.year + "/" + (now.month + 1) + "/" + now.monthDay;

				String pattern = "%k:%M:%S";
				time = now.format(pattern);

				Log.d("date--: ", "> " + date);
				Log.d("tim: ", "> " + time);

				// The fields are reread from the form so the stored row matches what was on
				// screen.
				message = textMessage.getText().toString();
				address = textAddress.getText().toString();
				title = "0";
				 // "0" marks the stored report as unsent, just as the save button does.
				 sendFlage = "0";
				firstName = txtFirstName.getText().toString();
				lastName = txtLastName.getText().toString();
				// Same positional 18-column insert as the save handler, now with title "0".
				database.execSQL("INSERT INTO messageTable2 VALUES('"
						+ deviceId + "','"+subjectClassId+"'," + grupeId + ","
						+ subjectId + ",?,?,"
						+ regionId + "," + areaId + ","
						+ districtId + ",?,'" + date
						+ "','" + time + "',?,"
						+ sendFlage + ",?,?,?,?);",
						new Object[] { message, address, String.valueOf(title),
								String.valueOf(cookieTrackingNo), telNum, mobilNum, firstName, lastName });
				
				Log.d("Response: ", "> " + "send");

				TextView title = new TextView(MessageActivity.this);
				title.setText(" " + getString(R.string.t1));
				title.setTextSize(20);
				
				TextView messa = new TextView(MessageActivity.this);
				messa.setText(" " + getString(R.string.t5) +"\n"+getString(R.string.t6));
				messa.setTextSize(20);
				AlertDialog alertDialog = new AlertDialog.Builder(
						MessageActivity.this).create();
				alertDialog.setCustomTitle(title);
				alertDialog.setView(messa);
				alertDialog.setButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								return;
							}
						});
				alertDialog.show();

			}

		}

	}

	/**
	 * Opens the file at selectedPath into fileInputStream; with the default "" path the
	 * FileNotFoundException is printed and the field is left unchanged.
	 */
	private void doFileUpload() {
		try {
			fileInputStream = new FileInputStream(new File(
					selectedPath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Records a file's path in fileUri_string and marks flage_adiuo as true.
	 */
	private void setFileUri(File file) {
		flage_adiuo =true;
		fileUri_string = file.getPath();
		
	}

	
	/**
	 * Returns the fixed image.jpg path inside the image directory, creating the directory on every
	 * call; this is the same file the send path checks and uploads.
	 */
	private static File getOutputMediaFile() {

		File mediaStorageDir = new File(Environment
				.getExternalStorageDirectory(), File.separator
				+ "/Shahrvandi_qazvin_137/image" + File.separator);
		mediaStorageDir.mkdirs();
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
				.format(new Date());
		
		// The formatted timestamp above is not part of the name, so a new image replaces the
		// previous image.jpg.
		File mediaFile = new File(mediaStorageDir.getPath() + File.separator
				+ "image.jpg");

		return mediaFile;
	}

	/**
	 * Resolves a content Uri to a file path by reading the MediaStore DATA column of the first
	 * row.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		startManagingCursor(cursor);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		// If the query returns no row, moveToFirst fails and getString throws.
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Uploads image.jpg as a multipart form tagged TypeId "6" and the tracking number, returning
	 * the body on HTTP 200, an error text otherwise, or the exception text; the result is only
	 * logged.
	 */
	private class UploadFileToServer extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			return uploadFile();
		}

		private String uploadFile() {
			String responseString = null;

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(CommonUtilities.UplodFileService);

			try {
				// The progress callback does nothing, so transfer progress is not reported
				// anywhere.
				AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
						new AndroidMultiPartEntity.ProgressListener() {

							@Override
							public void transferred(long num) {
							}
						});
				
				String file_image = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/Shahrvandi_qazvin_137/image";
				File dir2 = new File((file_image));
					
					
					if (!dir2.exists()) {
						dir2.mkdirs();
					}
					
					File file_imag = new File(dir2, "image.jpg");
					// The file part is named "image"; TypeId tells the kind of attachment, and
					// both coordinate parts are sent empty.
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
				// Only status 200 returns the server's body; any other status returns a message
				// with the code.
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
			Log.d("Response from server:******************", "image> " + result);

			
			super.onPostExecute(result);
		}

	}

	/**
	 * Same upload as UploadFileToServer but for video/video.mp4 with TypeId "10", still under the
	 * part name "image".
	 */
	private class UploadFileToServer2 extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			return uploadFile();
		}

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

				String file_image = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/Shahrvandi_qazvin_137/video";
				File dir2 = new File((file_image));
					
					
					if (!dir2.exists()) {
						dir2.mkdirs();
					}
					
					File file_imag = new File(dir2, "video.mp4");
					entity.addPart("image", new FileBody(file_imag));
					// TypeId "10" is what separates this video upload from the image (6) and voice
					// (9) uploads that share one service.
					entity.addPart("TypeId", new StringBody("10"));
				entity.addPart("CartableTrackingNo", new StringBody(cookieTrackingNo));
				entity.addPart("Key", new StringBody(deviceId));
				entity.addPart("AttachmentLatitude", new StringBody(""));
				entity.addPart("AttachmentLongitude", new StringBody(""));
				Log.d("UplodFileService:  ", "video555555> "+entity.toString());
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
			super.onPostExecute(result);
			Log.d("Response from server:******************", "video> " + result);
		}

	}
	
	/**
	 * Same upload as UploadFileToServer but for voice/voice.mp3 with TypeId "9"; it is started
	 * next to the image upload after a successful send.
	 */
	private class UploadFileToServer3 extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			return uploadFile();
		}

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

				String file_image = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/Shahrvandi_qazvin_137/voice";
				File dir_voice = new File((file_image));
					
					
					if (!dir_voice.exists()) {
						dir_voice.mkdirs();
					}
					
					File file_voice = new File(dir_voice, "voice.mp3");
					entity.addPart("image", new FileBody(file_voice));
					// The voice file is also sent under the part name "image"; only TypeId "9"
					// marks it as voice.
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
			Log.d("Response from server:******************", "voice> " + result);
			super.onPostExecute(result);
		}

	}
	
}
