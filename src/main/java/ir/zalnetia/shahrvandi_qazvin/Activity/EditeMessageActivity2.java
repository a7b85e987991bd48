/*
 * Edits one message saved in the local SQLite table messageTable, then stores it again locally or
 * posts it to the server. onCreate finds the row by the Time and Date values held by
 * TabListMessageActivity, fills the text fields and the group and region spinners from it, and
 * wires the buttons. Spinner listeners, the image and audio pickers and the text fields write
 * shared fields: the static message values plus b and selectedPath. Save replaces the row at once.
 * Send runs POST() on a background task; onPostExecute reads the reply, re-stores the row as sent
 * or unsent, and on success uploads the image and voice with the tracking number the reply
 * returned.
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
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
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
import android.widget.Spinner;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import ir.zalnetia.shahrvandi_qazvin.Base64;
import ir.zalnetia.shahrvandi_qazvin.CommonUtilities;
import ir.zalnetia.shahrvandi_qazvin.ConnectionDetector;
import ir.zalnetia.shahrvandi_qazvin.GPSTracker;
import ir.zalnetia.shahrvandi_qazvin.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The static fields below carry one message's values between the UI listeners, the background
 * POST() and the result handler, so they hold whatever the last screen or callback wrote.
 */
public class EditeMessageActivity2 extends Activity {
    Typeface face;
    EditText textMessage, textAddress;
    /**
     * These are read by POST() on the background thread and bound into every messageTable INSERT.
     * deviceId and cookieTrackingNo pass through String.valueOf there, so a null becomes the text
     * "null" in the row.
     */
    static String message, address, deviceId, grupeId, subjectId, areaId, districtId, title, date, time, cookieTrackingNo, telNum, mobilNum;
    static String regionId;
    /**
     * Holds the "Value" array from the last parsed server reply; onPostExecute reads
     * CookieTrackingNo from its objects.
     */
    static JSONArray contacts = null;
    private static final String TAG_Value = "Value";
    Spinner subjectSpinner, grupeSubjectSpinner, regionSpinner, districtSpinner, areaSpinner;
    TextView txtArea1, txtArea2, txtArea3, txtGrupeSubject, txtSubject, txtvideo, txtImage, tel, mobil;
    ImageView imageView, btnAudio, btnvideo;
    TextView textVideo;
    RelativeLayout btnSend, btnSave;
    SQLiteDatabase db;
    public static File file;
    ArrayList<String> arraySubjectGrup = new ArrayList<>();
    ArrayList<String> arraySubjectGrupId = new ArrayList<>();
    ArrayList<String> arraySubject = new ArrayList<>();
    ArrayList<String> arraySubjectId = new ArrayList<>();
    ArrayList<String> arrayRegion = new ArrayList<>();
    ArrayList<String> arrayRegionId = new ArrayList<>();
    ArrayList<String> arrayDistrict = new ArrayList<>();
    ArrayList<String> arrayDistrictId = new ArrayList<>();
    ArrayList<String> arrayArea = new ArrayList<>();
    ArrayList<String> arrayAreaId = new ArrayList<>();
    TextView text_adiuo;

    String urlCookieInsert = "http://203.0.113.10:8097/Citizen/CitizenMobileService.svc/CookieInsertService/CookieInsert";

    private static final int CAMERA_REQUEST = 5136;
    private int PICK_IMAGE_REQUEST = 1;
    private static final int PHOTO_REQUEST_CODE = 820;
    private Uri fileUri;

    Bitmap bitmap;
    ConnectionDetector cd;
    Boolean isInternetPresent;
    ProgressDialog progressDialog;

    SQLiteDatabase database;

    /**
     * SELECT_FILE is 1, the same value as PICK_IMAGE_REQUEST, so a gallery pick started with
     * SELECT_FILE lands in the PICK_IMAGE_REQUEST branch of onActivityResult. A camera result
     * (request 0) falls to the branch that reads the thumbnail from the extras.
     */
    int REQUEST_CAMERA = 0, SELECT_FILE = 1;



    private ByteArrayOutputStream bao;
    String picturePath;
    /**
     * bp keeps the last camera thumbnail. b keeps whichever image was chosen last, from the
     * gallery or the camera, and is what PostContacts compresses and uploads.
     */
    public static Bitmap bp = null;
    public static Bitmap b = null;
    String ba1;

    /**
     * Values of the stored row being edited. timeSelect and dateSelect are its key: save and send
     * delete by them before inserting the new row.
     */
    String grupeIdSelect, subjectSelect, messageSelect, addressSelect, regionIdSelect, areaIdSelect, districtIdSelect, timeSelect, dateSelect
            , grupeNameSelect, regionNameSelect, districtNameSelect, areaNameSelect;
    String subjectNameSelect;


    Bitmap bm;

    private MediaRecorder myRecorder;

    private MediaPlayer myPlayer;

    /**
     * Its value is 2, apart from the camera (0) and gallery (1) codes, so onActivityResult can
     * tell an audio pick from an image pick.
     */
    private final static int SELECT_AUDIO = 2;


    static String subjectName, subject;
    /**
     * Stays empty until an audio file is picked. Every OK result and the voice upload try to open
     * it, and an empty path makes those opens throw FileNotFoundException, which is caught.
     */
    String selectedPath = "";

    /**
     * Written into the SendFlage column: "1" only after the server returns Result 1, "0" for a
     * local save or a failed send.
     */
    String sendFlage = "0";


    /**
     * The screen is built in a fixed order: load the stored row, look up its names, then fill the
     * spinners. Each spinner's selection depends on the lookups done before it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The message layout holds both the district and area spinners and the video views. This
        // screen hides them right after binding, so only the group spinner and the top region
        // spinner can be used.
        setContentView(R.layout.message);
        // set text view font
        face = Typeface.createFromAsset(getAssets(), "fonts/b yekan.ttf");

        textMessage = (EditText) findViewById(R.id.txtMessage);
        textAddress = (EditText) findViewById(R.id.txtAddress);
        btnSend = (RelativeLayout) findViewById(R.id.btnSend);
        btnSave = (RelativeLayout) findViewById(R.id.btnsave);
        tel = (TextView) findViewById(R.id.txtTel);
        mobil = (TextView) findViewById(R.id.txtMobile);
        btnAudio = (ImageView) findViewById(R.id.btnAudio);
        imageView = (ImageView) findViewById(R.id.ImageView_mesage);
        txtGrupeSubject = (TextView) findViewById(R.id.txtGrupSubject);
        txtSubject = (TextView) findViewById(R.id.txtSubject);
        txtArea1 = (TextView) findViewById(R.id.txtArea1);
        txtArea2 = (TextView) findViewById(R.id.txtArea2);
        txtArea2.setVisibility(View.GONE);
        txtArea3 = (TextView) findViewById(R.id.txtArea3);
        txtArea3.setVisibility(View.GONE);
        text_adiuo = (TextView) findViewById(R.id.text_auido);
        text_adiuo.setVisibility(View.GONE);
        grupeSubjectSpinner = (Spinner) findViewById(R.id.spinnerGrupeSubject);
        subjectSpinner = (Spinner) findViewById(R.id.spinnerSubject);
        regionSpinner = (Spinner) findViewById(R.id.spinnerArea1);
        districtSpinner = (Spinner) findViewById(R.id.spinnerArea2);
        districtSpinner.setVisibility(View.GONE);
        areaSpinner = (Spinner) findViewById(R.id.spinnerArea3);
        areaSpinner.setVisibility(View.GONE);

        textVideo = (TextView) findViewById(R.id.text_video);
        textVideo.setVisibility(View.GONE);
        txtImage = (TextView) findViewById(R.id.text_ImageView_mesage);
        txtImage.setVisibility(View.GONE);
        btnvideo = (ImageView) findViewById(R.id.btnvideo);
        btnvideo.setVisibility(View.GONE);
        txtvideo = (TextView) findViewById(R.id.text3);
        txtvideo.setVisibility(View.GONE);


        // instantiate the MediaRecorder
        myRecorder = new MediaRecorder();
        // specify audio source and format
        myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        myRecorder.setAudioEncoder(MediaRecorder.OutputFormat.AMR_NB);

        //EditText
        textMessage.setTypeface(Typeface.SERIF);
        // The edit fields use the font from the asset root. The dialogs use face, loaded from the
        // fonts folder.
        Typeface type = Typeface.createFromAsset(getAssets(), "b yekan.ttf");
        textMessage.setTypeface(type);
        textAddress.setTypeface(type);


        //Data Base
        database = openOrCreateDatabase("dataBase", MODE_PRIVATE, null);

        // The 15 columns are in this order, and the INSERT statements in the save listener and in
        // onPostExecute bind their values by position. Adding or moving a column needs all three
        // to change together.
        database.execSQL("CREATE TABLE IF NOT EXISTS messageTable(Key VARCHAR ,SubjectGroupId VARCHAR, SubjectId VARCHAR ,"
                + "CookieText VARCHAR,InformAddress VARCHAR,RegionId VARCHAR ,AreaId VARCHAR, DistrictId VARCHAR,"
                + "Title VARCHAR,Date VARCHAR,Time VARCHAR, CookieTrackingNo VARCHAR,SendFlage VARCHAR,TelNumber VARCHAR, MobilNumber VARCHAR)");

        // If several rows exist, the last one wins. With no rows, deviceId keeps its earlier
        // static value, which is null on first use.
        Cursor cursor = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);
        while (cursor.moveToNext()) {
            deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        }

        // The date and time that identify the row to edit come from TabListMessageActivity's
        // fields dateItemSelect and timeItemSelect, read through a new instance of that class.
        TabListMessageActivity tabListMessageActivity = new TabListMessageActivity();
        String dateSelectItem = tabListMessageActivity.dateItemSelect;
        String timeSelectItem = tabListMessageActivity.timeItemSelect;
        Log.d("dateSelectItem: ", ">" + " " + dateSelectItem);
        Log.d("timeSelectItem: ", ">" + " " + timeSelectItem);
        // Time and Date together act as the row key. If two rows match, the last one read fills
        // the fields. If none match, every *Select field stays null and the text fields show
        // empty.
        cursor = database.rawQuery("SELECT * FROM messageTable" + " WHERE " + "Time=? and  Date=?" + ";",
                new String[]{String.valueOf(timeSelectItem), String.valueOf(dateSelectItem)});
        while (cursor.moveToNext()) {
            grupeIdSelect = cursor.getString(cursor.getColumnIndex("SubjectGroupId"));
            subjectSelect = cursor.getString(cursor.getColumnIndex("SubjectId"));
            messageSelect = cursor.getString(cursor.getColumnIndex("CookieText"));
            addressSelect = cursor.getString(cursor.getColumnIndex("InformAddress"));
            regionIdSelect = cursor.getString(cursor.getColumnIndex("RegionId"));
            areaIdSelect = cursor.getString(cursor.getColumnIndex("AreaId"));
            districtIdSelect = cursor.getString(cursor.getColumnIndex("DistrictId"));
            dateSelect = cursor.getString(cursor.getColumnIndex("Date"));
            timeSelect = cursor.getString(cursor.getColumnIndex("Time"));
            telNum = cursor.getString(cursor.getColumnIndex("TelNumber"));
            mobilNum = cursor.getString(cursor.getColumnIndex("MobilNumber"));
        }
        // The working IDs start at the stored values, so a send that never changes the region
        // spinner keeps the saved region, area and district.
        regionId = regionIdSelect;
        areaId = areaIdSelect;
        districtId = districtIdSelect;
        textMessage.setText(messageSelect);
        textAddress.setText(addressSelect);
        tel.setText(telNum);
        mobil.setText(mobilNum);
        // Only the group's name is looked up here, in subjectTable; the spinner below is selected
        // by ID, not by this name.
        cursor = database.rawQuery("SELECT * FROM subjectTable" + " WHERE " + "id=?" + " ;",
                new String[]{String.valueOf(grupeIdSelect)});
        while (cursor.moveToNext()) {
            grupeNameSelect = cursor.getString(cursor.getColumnIndex("name"));
        }

        //************** Create table and Fit Region Table ************
        database.execSQL("CREATE TABLE IF NOT EXISTS region(id VARCHAR,name VARCHAR ,parentId VARCHAR, no VARCHAR ,code VARCHAR)");

        cursor = database.rawQuery("SELECT * FROM region" + " WHERE " + "id=?" + " and " + " code=" + "'" + "1" + "'" + " ;",
                new String[]{String.valueOf(regionIdSelect)});
        while (cursor.moveToNext()) {
            regionNameSelect = cursor.getString(cursor.getColumnIndex("name"));
        }
        cursor = database.rawQuery("SELECT * FROM region" + " WHERE " + "id=?" + " and " + " code=" + "'" + "3" + "'" + " ;",
                new String[]{String.valueOf(areaIdSelect)});
        while (cursor.moveToNext()) {
            areaNameSelect = cursor.getString(cursor.getColumnIndex("name"));
        }
        cursor = database.rawQuery("SELECT * FROM region" + " WHERE " + "id=?" + " and " + " code=" + "'" + "2" + "'" + " ;",
                new String[]{String.valueOf(districtIdSelect)});
        while (cursor.moveToNext()) {
            districtNameSelect = cursor.getString(cursor.getColumnIndex("name"));
        }

        //**************subjectGrup Spinner start*************
        arraySubjectGrup.add(getString(R.string.spinner1));
        arraySubjectGrupId.add("0");
        // Groups are the subjectTable rows whose parentId is null. Their IDs and names go into two
        // lists in step, so a spinner position indexes both.
        cursor = database.rawQuery("SELECT * FROM subjectTable WHERE parentId is null ;", null);
        Log.d("arraySubjectGrup1: ", ">" + " 1");
        while (cursor.moveToNext()) {
            Log.d("arraySubjectGrup2: ", ">" + " 2");
            String idSubjectGrupe = cursor.getString(cursor.getColumnIndex("id"));
            String nameSubjectGrupe = cursor.getString(cursor.getColumnIndex("name"));
            String parentIdSubjectGrupe = cursor.getString(cursor.getColumnIndex("parentId"));

            arraySubjectGrupId.add(idSubjectGrupe);
            arraySubjectGrup.add(nameSubjectGrupe);
            Log.d("item: ", ">" + " " + idSubjectGrupe + nameSubjectGrupe + parentIdSubjectGrupe);

        }
        Log.d("arraySubjectGrup: ", ">" + " " + arraySubjectGrup);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, arraySubjectGrup);
        grupeSubjectSpinner.setAdapter(adapter);
        // Selects the stored group by its ID. For example, with IDs ["0","12","15"] and a stored
        // group "15", position 2 is selected. An ID not in the list leaves the placeholder at 0.
        for (int r = 0; r < arraySubjectGrupId.size(); r++) {
            if (arraySubjectGrupId.get(r).equals(grupeIdSelect)) {
                grupeSubjectSpinner.setSelection(r);
            }
        }

        // Maps the chosen position to its ID through the parallel list. The spinner reports its
        // first selection once laid out, which sets grupeId before the send button is used.
        AdapterView.OnItemSelectedListener countrySelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int s = position;
                Log.d("position: ", ">" + " " + s);
                grupeId = arraySubjectGrupId.get(s);
                Log.d("grupeId: ", ">" + " " + grupeId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        grupeSubjectSpinner.setOnItemSelectedListener(countrySelectedListener);
        //**************subjectGrup Spinner end*************


        //**************Region Spinner start***********************
        arrayRegionId.add("0");
        if (regionNameSelect == null) {
            arrayRegion.add(getString(R.string.spinner3));
            Log.d("regionNameSelect1: ", ">" + " " + regionNameSelect);
        } else {
            arrayRegion.add(regionNameSelect);
            Log.d("regionNameSelect2: ", ">" + " " + regionNameSelect);
        }


        // Top-level regions have a null parentId. The stored region also appears again further
        // down the list under its own ID.
        cursor = database.rawQuery("SELECT * FROM region WHERE parentId is null ;", null);
        while (cursor.moveToNext()) {
            String idRegion = cursor.getString(cursor.getColumnIndex("id"));
            String nameRegion = cursor.getString(cursor.getColumnIndex("name"));
            String parentIdRegion = cursor.getString(cursor.getColumnIndex("parentId"));
            cursor.getString(cursor.getColumnIndex("code"));

            arrayRegionId.add(idRegion);
            arrayRegion.add(nameRegion);
            Log.d("item: ", ">" + " " + idRegion + nameRegion + parentIdRegion);

        }
        Log.d("arrayRegion: ", ">" + " " + arrayRegion);

        ArrayAdapter<String> adapter3 = new ArrayAdapter<>(this, R.layout.spinner_item, arrayRegion);
        regionSpinner.setAdapter(adapter3);
        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the stored region with its district and area; another region is kept
                // without them, as this screen offers no district or area to choose.
                regionId = position == 0 ? regionIdSelect : arrayRegionId.get(position);
                districtId = position == 0 ? districtIdSelect : "0";
                areaId = position == 0 ? areaIdSelect : "0";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //**************Region Spinner end***********************


        //************** Camera Button ****************************
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One dialog offers two sources. The gallery button starts a pick with
                // SELECT_FILE, and the camera button starts a capture with REQUEST_CAMERA.
                final AlertDialog dialog = new AlertDialog.Builder(EditeMessageActivity2.this).create();
                dialog.setTitle(getString(R.string.select_image));
                dialog.setMessage(getString(R.string.dialog_image));
                dialog.setButton(getString(R.string.gallery), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(
                                Intent.createChooser(intent,
                                        getString(R.string.select)), SELECT_FILE);
                    }
                });
                dialog.setButton2(getString(R.string.camera), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // No output URI is given, so the camera app returns only a small bitmap in
                        // the "data" extra, which onActivityResult reads.
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(intent, REQUEST_CAMERA);
                    }
                });
                dialog.show();
            }
        });
        //************** Camera Button ****************************


        //**********************  Message Button send ************************
        message = textMessage.getText().toString();
        // These first reads take the prefilled text; the send and save handlers read the fields
        // again when clicked.
        address = textAddress.getText().toString();
        // Checks run in the order group, message, address, and each failed one adds its string,
        // joined by R.string.t. For example, no group and an empty address give d3 + t + d9 inside
        // one dialog, and nothing is sent.
        btnSend.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            public void onClick(View v) {
                // Connectivity is checked on each click, but only used once every field has
                // passed.
                cd = new ConnectionDetector(getApplicationContext());
                isInternetPresent = cd.isConnectingToInternet();

                message = textMessage.getText().toString();
                address = textAddress.getText().toString();
                telNum = tel.getText().toString();
                mobilNum = mobil.getText().toString();

                TextView msg1, msg2;
                String text = null;
                // grupeId is set by the group spinner listener; "0" is its placeholder row.
                if (grupeId.equals("0")) {
                    Log.d("grupeId: ", ">" + " " + grupeId);
                    text = getString(R.string.d3);
                }

                if (message.isEmpty()) {
                    Log.d("message: ", ">" + " " + message);
                    if (text == null) {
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

                Log.d("text: ", ">" + " " + text);

                if (text != null) {
                    msg1 = new TextView(EditeMessageActivity2.this);
                    msg1.setText(" " + getString(R.string.t1));
                    msg1.setTypeface(face);
                    msg1.setTextSize(20);

                    msg2 = new TextView(EditeMessageActivity2.this);
                    msg2.setText(" " + getString(R.string.td1) + " (" + text + " )" + getString(R.string.td2));
                    msg2.setTypeface(face);
                    msg2.setTextSize(20);

                    AlertDialog dialog = new AlertDialog.Builder(EditeMessageActivity2.this).create();
                    dialog.setCustomTitle(msg1);
                    dialog.setView(msg2);
                    dialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialog.show();
                } else {
                    // The progress dialog shown here is dismissed later, either by PostContacts2
                    // after a successful reply or in onPostExecute's failure branch.
                    if (isInternetPresent) {

                        msg1 = new TextView(EditeMessageActivity2.this);
                        msg1.setText(" " + getString(R.string.progressDialog) + "    ");
                        msg1.setTypeface(face);
                        msg1.setTextSize(20);
                        progressDialog = new ProgressDialog(EditeMessageActivity2.this);
                        progressDialog.setCustomTitle(msg1);
                        progressDialog.show();
                        // POST() blocks on the network, so it runs in the task's background step;
                        // the database work waits until onPostExecute.
                        new HttpAsyncTask().execute();

                    } else {
                        msg1 = new TextView(EditeMessageActivity2.this);
                        msg1.setText(" " + getString(R.string.t1));
                        msg1.setTypeface(face);
                        msg1.setTextSize(20);

                        msg2 = new TextView(EditeMessageActivity2.this);
                        msg2.setText(" " + getString(R.string.dialog_connection));
                        msg2.setTypeface(face);
                        msg2.setTextSize(20);

                        AlertDialog dialog = new AlertDialog.Builder(EditeMessageActivity2.this).create();
                        dialog.setCustomTitle(msg1);
                        dialog.setView(msg2);
                        dialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        dialog.show();
                    }
                }
            }

        });
        //********************Message Button send ************************

        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // The coordinates read here are only logged; the saved row has no location
                // columns.
                GPSTracker gps = new GPSTracker(EditeMessageActivity2.this);

                // check if GPS enabled
                if (gps.canGetLocation()) {
                    String latImage, longImage;
                    latImage = String.valueOf(gps.getLatitude());
                    longImage = String.valueOf(gps.getLongitude());
                    Log.d("latImage: ", ">" + " " + latImage);
                    Log.d("longImage: ", ">" + " " + longImage);

                } else {
                    // can't get location
                    // GPS or Network is not enabled
                    // Ask user to enable GPS/network in settings
                    gps.showSettingsAlert();
                }


                //date, time, title
                Time today = new Time(Time.getCurrentTimezone());
                today.setToNow();
                // The date is year/month/day without zero padding, and Time.month counts from 0,
                // hence the +1. The time uses %k, so the hour is space-padded, for example "
                // 9:05:03". These two strings become the row's new key.
                date = today.year + "/" + (today.month + 1) + "/" + today.monthDay;
                time = today.format("%k:%M:%S");

                sendFlage = "0";
                message = textMessage.getText().toString();
                address = textAddress.getText().toString();
                telNum = tel.getText().toString();
                mobilNum = mobil.getText().toString();
                subjectId = "0";
                title = "0";
                // the edited row is replaced
                database.execSQL("DELETE FROM messageTable WHERE Time==? and Date==?", new Object[]{timeSelect, dateSelect});
                // Same positional binding as the send path, with sendFlage "0". subjectId and
                // title are always "0" on this screen.
                database.execSQL("INSERT INTO messageTable VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                        new Object[]{String.valueOf(deviceId), grupeId, subjectId, message, address, regionId, areaId, districtId,
                                title, date, time, String.valueOf(cookieTrackingNo), sendFlage, telNum, mobilNum});
                // Moving the key to the new timestamp makes the next save or send replace this new
                // row instead of looking for the deleted one.
                timeSelect = time;
                dateSelect = date;

                //picture
                String file_image = Environment.getExternalStorageDirectory().getAbsolutePath() + "/asnaf_Image";
                // Records the image directory path as a row in messageiMAGE.
                database.execSQL("INSERT INTO messageiMAGE VALUES(?);", new Object[]{file_image});
                Log.d("save: ", ">" + " " + "save");

                TextView msg1 = new TextView(EditeMessageActivity2.this);
                msg1.setText(" " + getString(R.string.t7));
                msg1.setTypeface(face);
                msg1.setTextSize(20);


                AlertDialog dialog = new AlertDialog.Builder(EditeMessageActivity2.this).create();
                dialog.setView(msg1);
                dialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.show();
            }
        });


        // Opens the audio chooser. The result returns to onActivityResult with SELECT_AUDIO.
        btnAudio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                overridePendingTransition(R.anim.slide_no_move, R.anim.fade);
                openGalleryAudio();

            }

        });
    }

    //**************Camera Bitmap  *****************
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The audio branch runs first. The image branch then runs on every result that carries
        // data, so an audio result also passes through the image checks below.
        super.onActivityResult(requestCode, resultCode, data);

        // SELECT_AUDIO //GALERY AUDIO
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_AUDIO) {
                System.out.println("SELECT_AUDIO");
                // getPath turns the content URI into a file path through the MediaStore DATA
                // column.
                Uri selectedImageUri = data.getData();
                selectedPath = getPath(selectedImageUri);
                System.out.println("SELECT_AUDIO Path : " + selectedPath);
                doFileUpload();
            }
            try {
                FileInputStream file;
                file = new FileInputStream(new File(selectedPath));
                if (file != null) {
                    text_adiuo.setVisibility(View.VISIBLE);
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        //GALERY IMAGE
        if (data != null) {
            // Request code 1 is the gallery pick. The full-size image is loaded from the content
            // resolver and becomes b, the image that will be uploaded.
            if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
                final Uri selectedImageUri = data.getData();
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        b = bitmap;
                        BitmapFactory.decodeFile(picturePath);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        stream.toByteArray();
                        Log.e("base64", "-----" + ba1);
                    } else {
                        imageView.setImageBitmap(bitmap);
                        b = bitmap;
                        BitmapFactory.decodeFile(picturePath);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        stream.toByteArray();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (data.getExtras() != null) {
                //Camera Image
                bp = (Bitmap) data.getExtras().get("data");
                // The camera thumbnail becomes both bp and b, so a later successful send uploads
                // it.
                imageView.setImageBitmap(bp);

                Log.d("bp: ", bp + ".bpm");

                b = bp;
            } else {
                // A result with data but neither a gallery code nor extras clears every image, so
                // no old picture is uploaded.
                bitmap = null;
                bp = null;
                b = null;
            }
        } else {
            // A cancelled pick or capture returns no data, and this clears the chosen image as
            // well.
            bitmap = null;
            bp = null;
            b = null;
        }
    }

    //*********************************  POST *************************************
    public String POST() {


        // POST() reads the static fields set by the listeners and returns the raw response text,
        // or "" on any failure.
        CommonUtilities commonUtilities = new CommonUtilities();

        // The device coordinates are only logged. The body below always sends "0" for all four
        // location fields.
        GPSTracker gps = new GPSTracker(EditeMessageActivity2.this);

        String LatitudeDevice, LongitudeDevice;

        // check if GPS enabled
        if (gps.canGetLocation()) {
            LatitudeDevice = String.valueOf(gps.getLatitude());
            LongitudeDevice = String.valueOf(gps.getLongitude());
            Log.d("lat: ", ">" + " " + gps.getLatitude());
            Log.d("long: ", ">" + " " + gps.getLongitude());
        } else {
            gps.showSettingsAlert();
        }
        // result starts as "", so any exception returns an empty string. onPostExecute cannot
        // parse it, Result stays 0, and the message is saved as unsent.
        InputStream inputStream = null;
        String result = "";
        try {

            // create HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            // make POST request to the given URL
            HttpPost httpPost = new HttpPost(CommonUtilities.urlCookieInsert);

            String json = "";

            // 3. build jsonObject
            JSONObject jsonObject = new JSONObject();
            // Each key is added once to a new object, so accumulate stores a single value per key.
            // The values are the ones captured at the send click and by the spinner listeners.
            jsonObject.accumulate("Key", deviceId);
            jsonObject.accumulate("SubjectGroupId", grupeId);
            jsonObject.accumulate("SubjectId", "0");
            jsonObject.accumulate("CookieText", message);
            jsonObject.accumulate("InformAddress", address);
            jsonObject.accumulate("RegionId", regionId);
            jsonObject.accumulate("AreaId", areaId);
            jsonObject.accumulate("DistrictId", districtId);
            jsonObject.accumulate("InformerPhone", telNum);
            jsonObject.accumulate("InformerCellPhone", mobilNum);

            // The user IP field is a fixed literal, not the device's address.
            jsonObject.accumulate("CookieUserIP", "192.168.1.1");
            jsonObject.accumulate("InformLatitude", "0");
            jsonObject.accumulate("InformLongitude", "0");
            jsonObject.accumulate("InformLatitudeDevice", "0");
            jsonObject.accumulate("InformLongitudeDevice", "0");

            // 4. convert JSONObject to JSON to String
            json = jsonObject.toString();

            // 5. set json to StringEntity
            Log.i("json", json);
            // The entity is built as UTF-8 so non-ASCII text in the message and address is encoded
            // that way, matching the JSON content-type header set below.
            StringEntity se = new StringEntity(json, "UTF-8");

            // 6. set httpPost Entity
            httpPost.setEntity(se);

            // 7. Set some headers to inform server about the type of the content
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // 8. Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // The whole body is read into a string before returning; the server's reply is
            // expected to be one JSON object.
            inputStream = httpResponse.getEntity().getContent();

            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
                Log.i("result", result.toString());
            } else
                result = "Did not work!";

        } catch (Exception e) {
            // Errors are only logged, and result keeps its "" value.
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        return result;

    }

    /**
     * Concatenates the lines with the breaks removed, which leaves a JSON reply unchanged. The
     * caller's stream is closed here.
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

    //**************************** Post Picture in server **************************
    private void upload() {
        // Image location URL
        Log.e("path", "----------------" + picturePath);

        // Image
        bao = new ByteArrayOutputStream();
        // Needs b to be non-null. The bitmap is compressed to JPEG at quality 80 into memory, and
        // the bytes are Base64-encoded into ba1.
        b.compress(Bitmap.CompressFormat.JPEG, 80, bao);
        byte[] ba = bao.toByteArray();
        ba1 = Base64.encodeBytes(ba);

        Log.e("base64", "-----" + ba1);

    }

    /**
     * Uploads the chosen image. It must run after onPostExecute has set cookieTrackingNo, because
     * that value goes into the request.
     */
    private void PostContacts() {
        CommonUtilities commonUtilities = new CommonUtilities();
        // upload() is skipped when no image was chosen.
        if (b != null && imageView.getImageMatrix() != null) {
            upload();
        }
        RequestParams list = new RequestParams();

        // The JPEG is written to image.jpg in this folder on external storage, replacing any
        // earlier copy, and the file is then attached to the request.
        String file_image = Environment.getExternalStorageDirectory().getAbsolutePath() + "/asnaf_Image";
        File dir2 = new File(String.valueOf(file_image));
        if (!dir2.exists()) {
            dir2.mkdirs();
        }

        File file2 = new File(dir2, "image.jpg");

        try {
            FileOutputStream fOut2 = new FileOutputStream(file2);


            // With b null, compress throws inside this try. The exception is caught, no parameters
            // are added, and the post below still runs with an empty body.
            b.compress(Bitmap.CompressFormat.JPEG, 80, fOut2);
            fOut2.flush();
            fOut2.close();

            // Records the bitmap's string form as a row in messageiMAGE.
            database.execSQL("INSERT INTO messageiMAGE VALUES(?);", new Object[]{String.valueOf(b)});
            Log.d("b: ", ">" + " " + b);

            // TypeId is a literal. The voice upload sends "9" with the same tracking number and
            // key fields.
            list.put("imgFile", new File(file2.getAbsolutePath()));
            list.put("TypeId", "6");
            list.put("CartableTrackingNo", cookieTrackingNo);
            list.put("Key", deviceId);


        } catch (Exception e) {
            e.printStackTrace();

        }

        // Invoke RESTful Web Service with Http parameters
        AsyncHttpClient client = new AsyncHttpClient();
        // The post is asynchronous, and both callbacks only log; the outcome changes neither the
        // database nor the UI.
        client.post(CommonUtilities.UplodFileService,list , new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(i, headers, jsonObject);
                Log.d("response2: ", ">" + " " + jsonObject);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.d("responseString: ", ">" + " " + responseString);
                Log.d("throwable: ", ">" + " " + throwable.getMessage());
                Log.d("statusCode: ", ">" + " " + statusCode);
                Log.d("headers: ", ">" + " " + headers);
            }
        });
    }




    //**************************** Gallery Audio Graft **************************
    public void openGalleryAudio() {
        // Any audio type can be picked through a chooser, and the result comes back with
        // SELECT_AUDIO.
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Audio "), SELECT_AUDIO);
    }

    /**
     * Takes the first row of a query for the MediaStore DATA column. getColumnIndexOrThrow throws
     * IllegalArgumentException when the provider has no such column.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    private void doFileUpload() {
        // only opens the selected file; nothing is uploaded here
        try {
            new FileInputStream(new File(selectedPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }
    //**************************************** Voice  *************************************************

    private void PostContacts2() {
        // Uploads the picked audio and then ends the send flow shown to the user.
        CommonUtilities commonUtilities = new CommonUtilities();

        // Create an object for PostParameter
        RequestParams list = new RequestParams();

        try {
            FileInputStream file;
            // If no audio was picked, selectedPath is "" and this open throws. The exception is
            // caught, the request goes out with no parameters, and the rest of the method still
            // runs.
            file = new FileInputStream(new File(selectedPath));


            // The file is attached as a stream under "voice", with the tracking number from the
            // server reply.
            list.put("voice", file);
            list.put("TypeId", "9");
            list.put("CartableTrackingNo", cookieTrackingNo);
            list.put("Key", deviceId);


        } catch (Exception e) {
            e.printStackTrace();

        }

        // Invoke RESTful Web Service with Http parameters
        AsyncHttpClient client = new AsyncHttpClient();
        // Both callbacks only log, so the upload's result never reaches the user.
        client.post(CommonUtilities.UplodFileService, list, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(i, headers, jsonObject);
                Log.d("responseVoice: ", ">" + " " + jsonObject);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.d("responseString: ", ">" + " " + responseString);
                Log.d("throwable: ", ">" + " " + throwable.getMessage());
                Log.d("statusCode: ", ">" + " " + statusCode);
                Log.d("headers: ", ">" + " " + headers);
            }
        });

        // The progress dialog is dismissed and the success dialog shown as soon as both uploads
        // are queued, without waiting for either to finish.
        progressDialog.dismiss();
        TextView msg1 = new TextView(EditeMessageActivity2.this);
        msg1.setText(" " + getString(R.string.t3) + "\n" + getString(R.string.t4));
        msg1.setTypeface(face);
        msg1.setTextSize(20);


        AlertDialog dialog = new AlertDialog.Builder(EditeMessageActivity2.this).create();
        dialog.setView(msg1);
        dialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }
    //***************************************Voise***********************************

    private class HttpAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Runs on the background thread. execute() is called with no arguments, so urls is empty
         * and unused.
         */
        @Override
        protected String doInBackground(String... urls) {
            // POST() returns "" on failure, which the result handler treats as an unsent message.
            return POST();
        }

        /**
         * Result defaults to 0, so a missing or unparsable reply takes the failure branch.
         */
        int Result = 0;

        // onPostExecute displays the results of the AsyncTask.

        @Override
        protected void onPostExecute(String result) {

            // On a successful send the row is stored with sendFlage "1" and the image and voice
            // are uploaded; any other reply re-stores the row with sendFlage "0".
            Log.d("result", result);


            try {
                // Expects an object with a "Result" string that parses as an int and a "Value"
                // array. For {"Result":"1","Value":[{"CookieTrackingNo":"X"}]}, Result becomes 1
                // and cookieTrackingNo becomes "X". With several entries, the last one wins.
                JSONObject jsonObj = new JSONObject(result);

                //JSON Node Value
                contacts = jsonObj.getJSONArray(TAG_Value);

                Result = Integer.parseInt(jsonObj.getString("Result"));
                Log.d("Result: ", String.valueOf(Result));
                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject contact = contacts.getJSONObject(i);
                    cookieTrackingNo = contact.getString("CookieTrackingNo");
                    Log.d("cookieTrackingNo: ", ">" + " " + cookieTrackingNo);

                }

            } catch (Throwable t) {
                // Any parse error leaves Result at 0 and keeps cookieTrackingNo at its earlier
                // value.
                Log.d("Response: ", ">" + " " + "catch");
            }
            // The edited row leaves the unsent list; it is stored again below, as sent or unsent.
            database.execSQL("DELETE FROM messageTable WHERE Time==? and Date==?", new Object[]{timeSelect, dateSelect});
            // Only Result 1 counts as sent; every other number takes the else branch.
            if (Result == 1) {
                Log.d("Response: ", ">" + " " + "if");
                //date, time,
                Time today = new Time(Time.getCurrentTimezone());
                today.setToNow();
                // The sent row gets a new timestamp as its key. timeSelect and dateSelect are not
                // updated here.
                date = today.year + "/" + (today.month + 1) + "/" + today.monthDay;
                time = today.format("%k:%M:%S");

                Log.d("date: ", ">" + " " + date);
                Log.d("tim: ", ">" + " " + time);

                message = textMessage.getText().toString();
                address = textAddress.getText().toString();
                telNum = tel.getText().toString();
                mobilNum = mobil.getText().toString();
                subjectId = "0";
                title = "0";
                // "1" marks the row as sent, using the tracking number just read from the reply.
                sendFlage = "1";
                // The bound values are the same 15 columns in the same order as the table
                // definition.
                database.execSQL("INSERT INTO messageTable VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                        new Object[]{String.valueOf(deviceId), grupeId, subjectId, message, address, regionId, areaId, districtId,
                                title, date, time, String.valueOf(cookieTrackingNo), sendFlage, telNum, mobilNum});

                Log.d("Response: ", ">" + " " + "send");
                // The order matters. The image upload goes first, and PostContacts2 closes the
                // progress dialog and shows the success dialog, so this branch ends only through
                // it.
                PostContacts();
                PostContacts2();
            } else {

                // A failed send still keeps the message, saved as unsent with a new timestamp. If
                // no reply ever set cookieTrackingNo, String.valueOf stores the text "null" in
                // that column.
                Log.d("Response: ", ">" + " " + "else");
                //date, time, title
                Time today = new Time(Time.getCurrentTimezone());
                today.setToNow();
                date = today.year + "/" + (today.month + 1) + "/" + today.monthDay;
                time = today.format("%k:%M:%S");

                Log.d("date: ", ">" + " " + date);
                Log.d("tim: ", ">" + " " + time);

                message = textMessage.getText().toString();
                address = textAddress.getText().toString();
                telNum = tel.getText().toString();
                mobilNum = mobil.getText().toString();
                subjectId = "0";
                title = "0";
                sendFlage = "0";
                database.execSQL("INSERT INTO messageTable VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                        new Object[]{String.valueOf(deviceId), grupeId, subjectId, message, address, regionId, areaId, districtId,
                                title, date, time, String.valueOf(cookieTrackingNo), sendFlage, telNum, mobilNum});

                Log.d("Response: ", ">" + " " + "send");
                // In this branch the progress dialog from the send click is closed here, because
                // PostContacts2 does not run.
                progressDialog.dismiss();
                // The failure dialog uses the same title string as the validation and
                // no-connection dialogs, with t5 and t6 as its body.
                TextView msg1 = new TextView(EditeMessageActivity2.this);
                msg1.setText(" " + getString(R.string.t1));
                msg1.setTypeface(face);
                msg1.setTextSize(20);

                TextView msg2 = new TextView(EditeMessageActivity2.this);
                msg2.setText(" " + getString(R.string.t5) + "\n" + getString(R.string.t6));
                msg2.setTypeface(face);
                msg2.setTextSize(20);

                AlertDialog dialog = new AlertDialog.Builder(EditeMessageActivity2.this).create();
                dialog.setCustomTitle(msg1);
                dialog.setView(msg2);
                dialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.show();
            }
        }
    }


}
