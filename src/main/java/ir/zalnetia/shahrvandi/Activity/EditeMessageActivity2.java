/*
 * Loads one stored message from messageTable2, picked by its Date and Time, fills the form and the
 * group and region spinners from that row and from the local subject and region tables, then saves
 * the edited form as a replacement row or sends it to the server. Sending runs in HttpAsyncTask:
 * POST builds a JSON body from the static fields that the send click refreshed, and onPostExecute
 * reads Result and the tracking number. It then stores the message again, flagged sent or unsent,
 * and after a success starts the image and voice uploads. Static fields such as grupeId, regionId,
 * message and cookieTrackingNo carry state between the spinner listeners, the background POST and
 * the result handler. onActivityResult puts the chosen or captured bitmap in b and the chosen
 * audio path in selectedPath, and PostContacts and PostContacts2 read them later.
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

import ir.zalnetia.shahrvandi.Base64;
import ir.zalnetia.shahrvandi.CommonUtilities;
import ir.zalnetia.shahrvandi.ConnectionDetector;
import ir.zalnetia.shahrvandi.GPSTracker;
import ir.zalnetia.shahrvandi.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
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
 * Edit screen for one stored message: it reloads the row picked in TabListMessageActivity, lets
 * the user change it, and saves or sends it in place of that messageTable2 row.
 */
public class EditeMessageActivity2 extends Activity {

    TextView text_adiuo;
    EditText textMessage;
    EditText textAddress;
    TextView mobil;
    ImageView btnAudio, imageView;
    Typeface face;
    TextView txtGrupeSubject, txtSubject, txtArea1, txtArea2, txtArea3,textVideo,txtImage;
    Spinner grupeSubjectSpinner, subjectSpinner, regionSpinner, districtSpinner, areaSpinner;
    /**
     * These are static, so they belong to the class and not to one screen instance; the click
     * handlers, POST on the background thread and onPostExecute all read and write them.
     */
    static String deviceId, cookieTrackingNo, subjectName, message, subject, title, mobilNum, date, time, address;
    /**
     * Values read from the selected row. timeSelect and dateSelect also act as the key that save
     * and send use to delete the row being replaced.
     */
    String timeSelect, dateSelect, grupeIdSelect, subjectSelect, messageSelect, addressSelect,
            regionIdSelect, areaIdSelect, districtIdSelect,
            grupeNameSelect, regionNameSelect, districtNameSelect, areaNameSelect, subjectNameSelect;
    ConnectionDetector cd;
    ProgressDialog progressDialog;
    /**
     * grupeId is set only by the group spinner's listener. The three region ids start from the
     * stored row and are overwritten by the region listener.
     */
    static String grupeId, subjectId = null, regionId = null, districtId = null, areaId = null;
    SQLiteDatabase database, db;
    Boolean isInternetPresent;
    Bitmap bitmap;
    private static final int PHOTO_REQUEST_CODE = 820;
    /**
     * The lists come in pairs: index i of a name list shows the place or subject whose id is at
     * index i of the matching id list. Index 0 holds a placeholder or stored name, with the id
     * "0".
     */
    ArrayList<String> arraySubjectGrup = new ArrayList<String>();
    ArrayList<String> arraySubjectGrupId = new ArrayList<String>();
    ArrayList<String> arraySubject = new ArrayList<String>();
    ArrayList<String> arraySubjectId = new ArrayList<String>();
    ArrayList<String> arrayRegion = new ArrayList<String>();
    ArrayList<String> arrayRegionId = new ArrayList<String>();
    ArrayList<String> arrayDistrict = new ArrayList<String>();
    ArrayList<String> arrayDistrictId = new ArrayList<String>();
    ArrayList<String> arrayArea = new ArrayList<String>();
    ArrayList<String> arrayAreaId = new ArrayList<String>();

    private MediaRecorder myRecorder;
    private MediaPlayer myPlayer;

    /**
     * b is the bitmap that PostContacts uploads. onActivityResult sets it from the gallery or
     * camera, and clears it when no data comes back.
     */
    public static Bitmap bp = null;
    public static Bitmap b = null;

    private static final int CAMERA_REQUEST = 5136;

    private Uri fileUri;
    public static File file;

    String picturePath;
    //JSON Node Names
    private static final String TAG_Value = "Value";
    /**
     * Holds the "Value" array from the most recent send response.
     */
    static JSONArray contacts = null;
    String urlCookieInsert = "http://192.168.1.101:8097/Citizen/CitizenMobileService.svc/CookieInsertService/CookieInsert";
    TextView tel;
    RelativeLayout btnSave, btnSend;
    private static final int SELECT_AUDIO = 2;

    static String telNum;
    /**
     * The gallery request uses SELECT_FILE = 1, which equals PICK_IMAGE_REQUEST, so gallery
     * results take the getBitmap branch of onActivityResult. The camera uses 0 and takes the
     * "data" extra branch.
     */
    int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    private int PICK_IMAGE_REQUEST = 1;
    Bitmap bm;
    private ByteArrayOutputStream bao;
    /**
     * Written into the SendFlage column: "0" for a saved or unsent message, "1" after the server
     * accepted it.
     */
    String sendFlage = "0";
    /**
     * Base64 text of the JPEG-compressed bitmap, filled by upload().
     */
    String ba1;
    /**
     * Path of the chosen audio file. It stays empty until an audio pick succeeds, and
     * PostContacts2 opens it to attach the voice file.
     */
    String selectedPath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message);

        // Dialog texts use this font. The message and address boxes get their typeface further
        // down.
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
        // The district and area pickers and their labels are hidden, so the region spinner is the
        // only place picker shown.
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


        textVideo= (TextView) findViewById(R.id.text_video);
        textVideo.setVisibility(View.GONE);
        txtImage = (TextView) findViewById(R.id.text_ImageView_mesage);
        txtImage.setVisibility(View.GONE);

        // MediaRecorder must be configured in this order: audio source first, then output format,
        // then encoder.
        myRecorder = new MediaRecorder();
        myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        textMessage.setTypeface(Typeface.SERIF);
        Typeface type = Typeface.createFromAsset(getAssets(), "b yekan.ttf");
        // This replaces the SERIF typeface set just above.
        textMessage.setTypeface(type);
        textAddress.setTypeface(type);

        // messageTable2 has fifteen columns in this order. Every INSERT below passes its values
        // positionally in the same order, so a column change must be made in all three inserts.
        database = openOrCreateDatabase("dataBase", MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS messageTable2(Key VARCHAR ,SubjectGroupId VARCHAR, SubjectId VARCHAR ," +
                "CookieText VARCHAR,InformAddress VARCHAR,RegionId VARCHAR ,AreaId VARCHAR, DistrictId VARCHAR," +
                "Title VARCHAR,Date VARCHAR,Time VARCHAR, CookieTrackingNo VARCHAR,SendFlage VARCHAR,TelNumber VARCHAR, MobilNumber VARCHAR)");


        //deviceId
        Cursor cursor = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);
        // If the table has several rows, the deviceId of the last one is kept. With no rows, the
        // static field keeps whatever it held before.
        while (cursor.moveToNext()) {
            deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        }

        //selected message
        TabListMessageActivity tabListMessageActivity = new TabListMessageActivity();
        // The Date and Time strings together identify the stored message to edit.
        String dateSelectItem = tabListMessageActivity.dateItemSelect;
        String timeSelectItem = tabListMessageActivity.timeItemSelect;
        Log.d("dateSelectItem: ", "> " + dateSelectItem);
        Log.d("timeSelectItem: ", "> " + timeSelectItem);

        // If several rows share this Date and Time, the loop keeps the last one. If none match,
        // every *Select field stays null and the form opens empty.
        Cursor cursor2 = database.rawQuery(
                "SELECT * FROM messageTable2 WHERE Time='" + timeSelectItem + "' and  Date='" + dateSelectItem + "';", null);
        while (cursor2.moveToNext()) {
            grupeIdSelect = cursor2.getString(cursor2.getColumnIndex("SubjectGroupId"));
            subjectSelect = cursor2.getString(cursor2.getColumnIndex("SubjectId"));
            messageSelect = cursor2.getString(cursor2.getColumnIndex("CookieText"));
            addressSelect = cursor2.getString(cursor2.getColumnIndex("InformAddress"));
            regionIdSelect = cursor2.getString(cursor2.getColumnIndex("RegionId"));
            areaIdSelect = cursor2.getString(cursor2.getColumnIndex("AreaId"));
            districtIdSelect = cursor2.getString(cursor2.getColumnIndex("DistrictId"));
            dateSelect = cursor2.getString(cursor2.getColumnIndex("Date"));
            timeSelect = cursor2.getString(cursor2.getColumnIndex("Time"));
            telNum = cursor2.getString(cursor2.getColumnIndex("TelNumber"));
            mobilNum = cursor2.getString(cursor2.getColumnIndex("MobilNumber"));

        }
        // The stored ids are copied into the shared statics, so a send carries them even before
        // the region listener has run. The listener writes the same ids back for row 0.
        regionId = regionIdSelect;
        areaId = areaIdSelect;
        districtId = districtIdSelect;
        textMessage.setText(messageSelect);
        textAddress.setText(addressSelect);
        tel.setText(telNum);
        mobil.setText(mobilNum);

        //name grupe subject
        Cursor cursor6 = database.rawQuery("SELECT * FROM subjectTable WHERE id='" + grupeIdSelect + "' ;", null);
        // Looks up the group's display name by the stored group id and keeps the last match.
        while (cursor6.moveToNext()) {
            grupeNameSelect = cursor6.getString(cursor6.getColumnIndex("name"));
        }

        //name region
        database.execSQL("CREATE TABLE IF NOT EXISTS region(id VARCHAR,name VARCHAR ,parentId VARCHAR, no VARCHAR ,code VARCHAR)");
        // Region, district and area names all come from the region table, and its code column
        // tells the levels apart: these queries use '1' for a region, '2' for a district and '3'
        // for an area.
        Cursor cursor7 = database.rawQuery("SELECT * FROM region WHERE id='" + regionIdSelect + "' and  code='1' ;", null);
        while (cursor7.moveToNext()) {
            regionNameSelect = cursor7.getString(cursor7.getColumnIndex("name"));
        }
        //name area
        Cursor cursor9 = database.rawQuery("SELECT * FROM region WHERE id='" + areaIdSelect + "' and  code='3' ;", null);
        while (cursor9.moveToNext()) {
            areaNameSelect = cursor9.getString(cursor9.getColumnIndex("name"));
        }
        //name district
        Cursor cursor10 = database.rawQuery("SELECT * FROM region WHERE id='" + districtIdSelect + "' and  code='2' ;", null);
        while (cursor10.moveToNext()) {
            districtNameSelect = cursor10.getString(cursor10.getColumnIndex("name"));
        }

        // Row 0 is a prompt with the id "0". The remaining rows are the top-level subjects, those
        // with a null parentId, in query order.
        arraySubjectGrup.add(getString(R.string.spinner1));
        arraySubjectGrupId.add("0");
        Cursor cursor100 = database.rawQuery("SELECT * FROM subjectTable WHERE parentId is null ;", null);
        Log.d("arraySubjectGrup1: ", "> 1");
        while (cursor100.moveToNext()) {
            Log.d("arraySubjectGrup2: ", "> 2");
            String idSubjectGrupe = cursor100.getString(cursor100.getColumnIndex("id"));
            String nameSubjectGrupe = cursor100.getString(cursor100.getColumnIndex("name"));
            String parentIdSubjectGrupe = cursor100.getString(cursor100.getColumnIndex("parentId"));

            arraySubjectGrupId.add(idSubjectGrupe);
            arraySubjectGrup.add(nameSubjectGrupe);

            Log.d("item: ", "> " + idSubjectGrupe + nameSubjectGrupe + parentIdSubjectGrupe);
        }
        Log.d("arraySubjectGrup: ", "> " + arraySubjectGrup);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, arraySubjectGrup);
        grupeSubjectSpinner.setAdapter(adapter);
        // The loop has no break, so if an id appears twice the later row is selected. If the
        // stored id is not found, the spinner stays on the prompt row. grupeId is set once the
        // listener fires for the selected row.
        for (int r = 0; r < arraySubjectGrupId.size(); r++) {
            if (arraySubjectGrupId.get(r).equals(grupeIdSelect)) {
                grupeSubjectSpinner.setSelection(r);
            }
        }
        // Turns a spinner position into a group id. Position 0 gives "0", and the send check
        // treats that as a missing group.
        AdapterView.OnItemSelectedListener countrySelectedListener = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int s = pos;
                Log.d("position: ", "> " + s);
                grupeId = arraySubjectGrupId.get(s);
                Log.d("grupeId: ", "> " + grupeId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        grupeSubjectSpinner.setOnItemSelectedListener(countrySelectedListener);

        //-----------region------------
        arrayRegionId.add("0");
        // Row 0 shows the stored region's name when one was found. Its id in the list is "0"; the
        // listener below keeps the stored ids for it.
        if (regionNameSelect == null) {
            // Without a stored region name the prompt string fills row 0. Either way, row 0
            // resolves to the stored ids in the listener.
            arrayRegion.add(getString(R.string.spinner3));
            Log.d("regionNameSelect1: ", "> " + regionNameSelect);
        } else {
            arrayRegion.add(regionNameSelect);
            Log.d("regionNameSelect2: ", "> " + regionNameSelect);
        }


        // Top-level regions (null parentId) are added from index 1, after the stored or prompt
        // row. For example, with three regions, position 2 picks the second region and its id is
        // arrayRegionId.get(2).
        Cursor cursor200 = database.rawQuery("SELECT * FROM region WHERE parentId is null ;", null);
        while (cursor200.moveToNext()) {
            String idRegion = cursor200.getString(cursor200.getColumnIndex("id"));
            String nameRegion = cursor200.getString(cursor200.getColumnIndex("name"));
            String parentIdRegion = cursor200.getString(cursor200.getColumnIndex("parentId"));
            String codeRegion = cursor200.getString(cursor200.getColumnIndex("code"));

            arrayRegionId.add(idRegion);
            arrayRegion.add(nameRegion);

            Log.d("item: ", "> " + idRegion + nameRegion + parentIdRegion);
        }
        Log.d("arrayRegion: ", "> " + arrayRegion);

        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this, R.layout.spinner_item, arrayRegion);
        regionSpinner.setAdapter(adapter3);
        // For example, choosing position 0 sends the stored region, district and area ids, while
        // choosing position 3 sends arrayRegionId.get(3) with district and area "0".
        AdapterView.OnItemSelectedListener regionSelectedListener = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Row 0 is the stored region with its district and area; another region is kept
                // without them, as this screen offers no district or area to choose.
                regionId = pos == 0 ? regionIdSelect : arrayRegionId.get(pos);
                districtId = pos == 0 ? districtIdSelect : "0";
                areaId = pos == 0 ? areaIdSelect : "0";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        regionSpinner.setOnItemSelectedListener(regionSelectedListener);
        // These are read again when send or save is clicked, so later edits to the boxes are what
        // gets stored or posted.
        message = textMessage.getText().toString();
        address = textAddress.getText().toString();

        //btnSend----------------------------------------------------
        btnSend.setOnClickListener(new View.OnClickListener() {
            // Validates before sending: each missing field adds its name, joined by the R.string.t
            // separator. With the group and the address missing, text becomes d3 + t + d9 and the
            // message is not sent.
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            @Override
            public void onClick(View arg0) {
                {
                    // Connectivity is checked here but used only after validation passes.
                    cd = new ConnectionDetector(getApplicationContext());
                    isInternetPresent = cd.isConnectingToInternet();
                    String text = null;

                    message = textMessage.getText().toString();
                    address = textAddress.getText().toString();
                    /*tell and mobil*/
                    telNum = tel.getText().toString();
                    mobilNum = mobil.getText().toString();

                    // collect the names of the missing required fields
                    if (grupeId.equals("0")) {
                        Log.d("grupeId: ", "> " + grupeId);
                        text = getString(R.string.d3);
                    }
                    // A message name is appended after the group name when both are missing, or
                    // starts the list when the group was chosen.
                    if (message.isEmpty()) {
                        Log.d("message: ", "> " + message);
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
                    Log.d("text: ", "> " + text);

                    // A non-null text means at least one field is missing. The dialog places the
                    // list between the td1 and td2 strings, and nothing is sent or stored.
                    if (text != null) {
                        TextView content1 = new TextView(EditeMessageActivity2.this);
                        content1.setText(" " + getString(R.string.t1));
                        content1.setTypeface(face);
                        content1.setTextSize(20);
                        TextView content = new TextView(EditeMessageActivity2.this);
                        content.setText(" " + getString(R.string.td1) + " (" + text + " )" + getString(R.string.td2));
                        content.setTypeface(face);
                        content.setTextSize(20);
                        AlertDialog alertDialog = new AlertDialog.Builder(EditeMessageActivity2.this).create();
                        alertDialog.setCustomTitle(content1);
                        alertDialog.setView(content);
                        alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.show();
                    } else {
                        // The progress dialog is dismissed in PostContacts2, which runs after
                        // Result 1, or before the not-sent message otherwise.
                        if (isInternetPresent) {
                            TextView content = new TextView(EditeMessageActivity2.this);
                            content.setText(" " + getString(R.string.progressDialog) + "    ");
                            content.setTypeface(face);
                            content.setTextSize(20);
                            progressDialog = new ProgressDialog(EditeMessageActivity2.this);
                            progressDialog.setCustomTitle(content);
                            progressDialog.show();
                            // POST runs on a background thread inside HttpAsyncTask. onPostExecute
                            // then runs on the UI thread, where it touches the database, the views
                            // and the dialogs.
                            new HttpAsyncTask().execute();
                        } else {
                            // Without a connection only a notice is shown. The row is neither
                            // replaced nor sent.
                            TextView content1 = new TextView(EditeMessageActivity2.this);
                            content1.setText(" " + getString(R.string.t1));
                            content1.setTypeface(face);
                            content1.setTextSize(20);
                            TextView content = new TextView(EditeMessageActivity2.this);
                            content.setText(" " + getString(R.string.dialog_connection));
                            content.setTypeface(face);
                            content.setTextSize(20);
                            AlertDialog alertDialog = new AlertDialog.Builder(EditeMessageActivity2.this).create();
                            alertDialog.setCustomTitle(content1);
                            alertDialog.setView(content);
                            alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertDialog.show();
                        }
                    }

                }

            }
        });

        //btnSave----------------------------------------------------
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The coordinates are only logged and are not stored with the row. When no
                // location is available the settings prompt is shown and the save still goes
                // ahead.
                GPSTracker gps = new GPSTracker(EditeMessageActivity2.this);
                if (gps.canGetLocation()) {
                    String latImage = String.valueOf(gps.getLatitude());
                    String longImage = String.valueOf(gps.getLongitude());
                    Log.d("latImage: ", "> " + latImage);
                    Log.d("longImage: ", "> " + longImage);
                } else {
                    // Can't get location.
                    // GPS or network is not enabled.
                    // Ask user to enable GPS/network in settings.
                    gps.showSettingsAlert();
                }
                // The saved row gets a fresh Date and Time, which become its new key.
                Time now = new Time(Time.getCurrentTimezone());
                now.setToNow();
                // android.text.format.Time months run from 0, so 1 is added, and nothing is
                // zero-padded: day 5 of the third month gives year + "/3/5".
                date = (now.year + "/" + (now.month + 1) + "/" + now.monthDay);
                // The strftime %k hour is 24-hour and blank-padded, so 9:05:07 in the morning
                // becomes " 9:05:07".
                time = now.format("%k:%M:%S");

                sendFlage = "0";
                message = textMessage.getText().toString();
                address = textAddress.getText().toString();
                /*tel and mobil*/
                telNum = tel.getText().toString();
                mobilNum = mobil.getText().toString();

                // Subject and title are always stored as "0", because this screen has no subject
                // picker in use.
                subjectId = "0";
                title = "0";
                // The edited row is replaced. The fifteen values follow messageTable2's column
                // order. String.valueOf turns a null into the text "null", while grupeId, subjectId
                // and the region ids go in raw and stay SQL NULL.
                database.execSQL("DELETE FROM messageTable2 WHERE Time==? and Date==?", new Object[]{timeSelect, dateSelect});
                database.execSQL("INSERT INTO " + "messageTable2" + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                        new Object[]{String.valueOf(deviceId), grupeId, subjectId, String.valueOf(message), String.valueOf(address), regionId, areaId, districtId,
                                String.valueOf(title), String.valueOf(date), String.valueOf(time), String.valueOf(cookieTrackingNo), sendFlage, String.valueOf(telNum),
                                String.valueOf(mobilNum)});
                // The key moves to the new row, so a second save or a later send deletes this row
                // rather than the one already removed.
                timeSelect = time;
                dateSelect = date;

                //image folder
                String file_image = Environment.getExternalStorageDirectory().getAbsolutePath() + "/asnaf_Image";
                // Each save appends one more row holding the image folder path to messageiMAGE.
                // The single value means that table is expected to have one column.
                database.execSQL("INSERT INTO " + "messageiMAGE" + " VALUES('" + file_image + "'" + ");");

                Log.d("save: ", "> save");
                TextView content = new TextView(EditeMessageActivity2.this);
                content.setText(" " + getString(R.string.t7));
                content.setTypeface(face);
                content.setTextSize(20);
                AlertDialog alertDialog = new AlertDialog.Builder(EditeMessageActivity2.this).create();
                alertDialog.setView(content);
                alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }

        });

        //btnAudio----------------------------------------------------
        btnAudio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                overridePendingTransition(R.anim.slide_no_move, R.anim.fade);
                // The chooser's result comes back to onActivityResult with SELECT_AUDIO, which is
                // 2.
                openGalleryAudio();
            }
        });

        //imageView----------------------------------------------------
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Two buttons: the gallery starts a pick with SELECT_FILE (1), and the camera
                // starts a capture with REQUEST_CAMERA (0).
                AlertDialog alertDialog = new AlertDialog.Builder(EditeMessageActivity2.this).create();
                alertDialog.setTitle(getString(R.string.select_image));
                alertDialog.setMessage(getString(R.string.dialog_image));
                alertDialog.setButton(getString(R.string.gallery), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(Intent.createChooser(intent, getString(R.string.select)), SELECT_FILE);
                    }
                });
                alertDialog.setButton2(getString(R.string.camera), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // No output Uri is given, so the camera app returns only a small
                        // thumbnail, in the "data" extra.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(intent, REQUEST_CAMERA);

                    }
                });
                alertDialog.show();

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_AUDIO) {
                System.out.println("SELECT_AUDIO");
                // getPath resolves the content Uri to a file path through the media store's DATA
                // column.
                Uri selectedImageUri = data.getData();
                selectedPath = getPath(selectedImageUri);
                System.out.println("SELECT_AUDIO Path : " + selectedPath);
                doFileUpload();

            }

            // This block runs for every OK result, not just audio. After an image pick it tries
            // the current selectedPath: if an earlier audio file exists the audio label is shown,
            // and an empty path only prints the stack trace.
            try {
                FileInputStream fin = new FileInputStream(new File(selectedPath));
                if (fin != null) {
                    text_adiuo.setVisibility(View.VISIBLE);
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();

            }

        }
        // A null data intent, for example after a cancelled pick, clears every bitmap, so
        // PostContacts has no image to compress.
        if (data != null) {
            // Gallery results arrive with code 1, which this branch matches.
            if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {

                Uri uri = data.getData();

                try {
                    // getBitmap decodes the full image through the content resolver. Both branches
                    // show it and make it the upload bitmap b.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    if (bitmap == null) {
                        imageView.setImageBitmap(bitmap);
                        b = bitmap;

                        // ------base64----------
                        BitmapFactory.decodeFile(picturePath);
                        ByteArrayOutputStream bao = new ByteArrayOutputStream();
                        bao.toByteArray();
                    } else {
                        imageView.setImageBitmap(bitmap);
                        b = bitmap;

                        // ------base64----------
                        BitmapFactory.decodeFile(picturePath);
                        ByteArrayOutputStream bao = new ByteArrayOutputStream();
                        bao.toByteArray();
                        Log.e("base64", "-----" + ba1);

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                // Any other request that returns data lands here, such as the camera's 0. The
                // thumbnail in the "data" extra becomes b. Without extras, all bitmap fields are
                // cleared.
                if (data.getExtras() != null) {
                    bp = (Bitmap) data.getExtras().get("data");
                    imageView.setImageBitmap(bp);
                    Log.d("bp: ", bp + ".bpm");
                    b = bp;
                } else {
                    bp = null;
                    b = null;
                    bitmap = null;
                }

            }
        } else {
            bp = null;
            b = null;
            bitmap = null;
        }

    }

    /**
     * Builds the JSON body from the static fields and posts it, blocking the calling thread, so it
     * is run from doInBackground. Any exception is logged and the method returns "", which
     * onPostExecute cannot parse, so the message ends up stored as unsent.
     */
    public String POST() {
        // The endpoint is CommonUtilities.urlCookieInsert, not this class's field of the same
        // name.
        CommonUtilities comUtil = new CommonUtilities();
        // The location is only logged. The body sends "0" for all four latitude and longitude
        // fields.
        GPSTracker gps = new GPSTracker(EditeMessageActivity2.this);
        if (gps.canGetLocation()) {
            gps.getLatitude();
            gps.getLongitude();
            Log.d("lat: ", "> " + gps.getLatitude());
            Log.d("long: ", "> " + gps.getLongitude());
        } else {
            gps.showSettingsAlert();
        }
        InputStream inputStream = null;
        String result = "";
        try {
            // create HttpClient
            HttpClient httpclient = new DefaultHttpClient();
            // make POST request to the given URL
            HttpPost httpPost = new HttpPost(comUtil.urlCookieInsert);
            //_-----json object---------------------------------
            JSONObject jsonObject = new JSONObject();

            // On a new JSONObject each accumulate call adds a new key, so it acts like put.
            jsonObject.accumulate("Key", deviceId);
            jsonObject.accumulate("SubjectGroupId", grupeId);
            jsonObject.accumulate("SubjectId", "0");
            // Message and address are URL-encoded as UTF-8 before they go into the JSON. For
            // example, a space becomes "+" and non-ASCII letters become %XX escapes, so the server
            // has to decode them.
            jsonObject.accumulate("CookieText", URLEncoder.encode(message, "utf-8"));
            jsonObject.accumulate("InformAddress", URLEncoder.encode(address, "utf-8"));
            jsonObject.accumulate("RegionId", regionId);
            jsonObject.accumulate("AreaId", areaId);
            jsonObject.accumulate("DistrictId", districtId);
            jsonObject.accumulate("InformerPhone", telNum);
            jsonObject.accumulate("InformerCellPhone", mobilNum);
            jsonObject.accumulate("CookieUserIP", "192.168.1.1");
            jsonObject.accumulate("InformLatitude", "0");
            jsonObject.accumulate("InformLongitude", "0");
            jsonObject.accumulate("InformLatitudeDevice", "0");
            jsonObject.accumulate("InformLongitudeDevice", "0");

            String json = jsonObject.toString();
            Log.i("json", json);
            //_-----json object---------------------------------

            StringEntity se = new StringEntity(json, "UTF-8");
            // set httpPost Entity
            httpPost.setEntity(se);

            // set some headers to inform server about the type of the content
            httpPost.setHeader("Accept", "application/json");
            // Both headers declare JSON, matching the UTF-8 StringEntity set above.
            httpPost.setHeader("Content-type", "application/json");


            // Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // convert inputstream to string
            if (inputStream != null) {
                // With a null content stream the result becomes "Did not work!", which is not
                // JSON, so it is handled like a failed send.
                result = convertInputStreamToString(inputStream);
                Log.i("result", result.toString());
            } else
                result = "Did not work!";

        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }
        return result;
    }

    /**
     * Joins the lines without their line breaks, decoding with the platform's default charset, and
     * closes the stream once the last line is read.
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


    //image
    private void upload() {

        // Image location
        Log.e("path", "----------------" + picturePath);

        // Image
        bao = new ByteArrayOutputStream();
        // Compresses b as JPEG at quality 80 in memory and Base64-encodes the bytes into ba1. b
        // must be non-null here, which PostContacts checks before calling.
        b.compress(Bitmap.CompressFormat.JPEG, 80, bao);
        byte[] ba = bao.toByteArray();
        ba1 = Base64.encodeBytes(ba);

        Log.e("base64", "-----" + ba1);
    }


    /**
     * Runs only after the server returned Result 1. It writes b to asnaf_Image/image.jpg under
     * external storage, replacing any earlier file, and posts it as a multipart upload with TypeId
     * "6", the tracking number and the device key. Any exception in the try block is printed and
     * the post still goes out with whatever params were added before it.
     */
    private void PostContacts() {
        CommonUtilities commonUtilitiesContacts = new CommonUtilities();
        if (b != null && imageView.getImageMatrix() != null) {
            upload();
        }

        RequestParams params = new RequestParams();
        String file_image = Environment.getExternalStorageDirectory().getAbsolutePath() + "/asnaf_Image";
        File dir2 = new File(String.valueOf(file_image));
        // mkdirs also creates missing parent folders. Its result is not checked, so a failure
        // shows up as an exception when the file is opened.
        if (!dir2.exists()) {
            dir2.mkdirs();
        }
        File file2 = new File(dir2, "image.jpg");

        try {

            FileOutputStream fOut2 = new FileOutputStream(file2);
            b.compress(Bitmap.CompressFormat.JPEG, 80, fOut2);
            fOut2.flush();
            fOut2.close();
            database.execSQL("INSERT INTO " + "messageiMAGE" + " VALUES('" + b + "'" + ");");
            Log.d("b: ", "> " + b);
            params.put("imgFile", new File(file2.getAbsolutePath()));
            params.put("TypeId", "6");
            params.put("CartableTrackingNo", cookieTrackingNo);
            params.put("Key", deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = commonUtilitiesContacts.UplodFileService;

        AsyncHttpClient client = new AsyncHttpClient();
        // The upload is asynchronous and its callbacks only log, so the user is never told whether
        // the image arrived.
        client.post(url, params, new JsonHttpResponseHandler() {

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("response2: ", "> " + response);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.d("responseString: ", "> " + responseString);
                Log.d("throwable: ", "> " + throwable.getMessage());
                Log.d("statusCode: ", "> " + statusCode);
                Log.d("headers: ", "> " + headers);
            }
        });
    }

    //audio
    public void openGalleryAudio() {
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Audio "), SELECT_AUDIO);
    }

    /**
     * Asks the content resolver for the DATA column of the Uri and returns the first row's value.
     * The Images.Media.DATA constant names the same "_data" column that audio entries use.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Opens the chosen file without reading it. A missing file only prints the stack trace.
     */
    private void doFileUpload() {

        try {
            FileInputStream fin = new FileInputStream(new File(selectedPath));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the chosen audio file as "voice" with TypeId "9", the tracking number and the device
     * key.
     */
    private void PostContacts2() {
        CommonUtilities commonUtilitiesContacts = new CommonUtilities();
        RequestParams params = new RequestParams();

        try {

            // With no audio chosen, selectedPath is "" and opening it throws. The catch prints the
            // stack trace and the post goes out without these params.
            FileInputStream fin = new FileInputStream(new File(selectedPath));
            params.put("voice", fin);
            params.put("TypeId", "9");
            params.put("CartableTrackingNo", cookieTrackingNo);
            params.put("Key", deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = commonUtilitiesContacts.UplodFileService;

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, params, new JsonHttpResponseHandler() {

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);
                Log.d("responseVoice: ", "> " + response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                super.onFailure(statusCode, headers, responseString, throwable);
                Log.d("responseString: ", "> " + responseString);
                Log.d("throwable: ", "> " + throwable.getMessage());
                Log.d("statusCode: ", "> " + statusCode);
                Log.d("headers: ", "> " + headers);
            }
        });
        // The progress dialog is dismissed and the success dialog shown right after both uploads
        // are queued, before their responses arrive.
        progressDialog.dismiss();
        TextView content = new TextView(EditeMessageActivity2.this);
        content.setText(" " + getString(R.string.t3) + "\n" + getString(R.string.t4));
        content.setTypeface(face);
        content.setTextSize(20);
        AlertDialog alertDialog = new AlertDialog.Builder(EditeMessageActivity2.this).create();
        alertDialog.setView(content);
        alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * The urls argument of doInBackground is ignored, because POST builds its own request from the
     * static fields.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            return POST();
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("result", result);
            // Result starts at 0, so any parse failure, a missing "Result" key, or an empty body
            // leads to the unsent branch.
            int Result = 0;

            try {
                JSONObject jsonObj = new JSONObject(result);
                // The "Value" array is read before "Result". If it is missing, the exception skips
                // the Result parse, and the message is stored as unsent even when the server
                // reported success.
                contacts = jsonObj.getJSONArray(TAG_Value);
                // Result arrives as a string and is parsed, so "1" becomes 1. A non-numeric value
                // throws and leaves Result at 0.
                Result = Integer.parseInt(jsonObj.getString("Result"));
                Log.d("Result: ", String.valueOf(Result));


                // Each entry overwrites cookieTrackingNo, so the tracking number of the last entry
                // is kept and later sent with the uploads.
                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject c = contacts.getJSONObject(i);
                    cookieTrackingNo = c.getString("CookieTrackingNo");
                    Log.d("cookieTrackingNo: ", "> " + cookieTrackingNo);


                }

            } catch (Throwable tx) {
                Log.d("Response: ", "> catch");
            }
            // The edited row leaves the unsent list; it is stored again below, as sent or unsent.
            database.execSQL("DELETE FROM messageTable2 WHERE Time==? and Date==?", new Object[]{timeSelect, dateSelect});
            // Result 1: the server accepted the message, store it as sent and upload the attachments
            if (Result == 1) {
                // Re-reads the form and stores a new row dated now, flagged "1", with the returned
                // tracking number.
                Log.d("Response: ", "> if");

                ////--------------------- get time-------------------
                Time now = new Time(Time.getCurrentTimezone());
                // The stored row gets the time of the send, in the same format as a save:
                // year/month/day with no zero-padding, and a blank-padded 24-hour time.
                now.setToNow();
                date = (now.year + "/" + (now.month + 1) + "/" + now.monthDay);
                time = now.format("%k:%M:%S");
                Log.d("date: ", "> " + date);
                Log.d("tim: ", "> " + time);
                ////--------------------- get time end-------------------

                message = textMessage.getText().toString();
                address = textAddress.getText().toString();
                /*tel and mobil*/
                telNum = tel.getText().toString();
                mobilNum = mobil.getText().toString();

                subjectId = "0";
                title = "0";
                sendFlage = "1";
                // After a successful send the message is stored again with SendFlage "1" and the
                // returned tracking number.
                database.execSQL("INSERT INTO " + "messageTable2" + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                        new Object[]{String.valueOf(deviceId), grupeId, subjectId, String.valueOf(message), String.valueOf(address), regionId, areaId, districtId,
                                String.valueOf(title), String.valueOf(date), String.valueOf(time), String.valueOf(cookieTrackingNo), sendFlage, String.valueOf(telNum),
                                String.valueOf(mobilNum)});


                Log.d("Response: ", "> send");
                // The image upload is started first. PostContacts2 then dismisses the progress
                // dialog and shows the sent notice.
                PostContacts();
                PostContacts2();
            } else {
                // The server did not report Result 1. The message is stored again as a new unsent
                // row with SendFlage "0", dated now.
                Log.d("Response: ", "> else");
                ////--------------------- get time-------------------
                Time now = new Time(Time.getCurrentTimezone());
                now.setToNow();
                date = (now.year + "/" + (now.month + 1) + "/" + now.monthDay);
                time = now.format("%k:%M:%S");
                Log.d("date: ", "> " + date);
                Log.d("tim: ", "> " + time);
                ////--------------------- get time end-------------------
                message = textMessage.getText().toString();
                address = textAddress.getText().toString();
                /*tel and mobil*/
                telNum = tel.getText().toString();
                mobilNum = mobil.getText().toString();
                subjectId = "0";
                title = "0";
                sendFlage = "0";
                database.execSQL("INSERT INTO " + "messageTable2" + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                        new Object[]{String.valueOf(deviceId), grupeId, subjectId, String.valueOf(message), String.valueOf(address), regionId, areaId, districtId,
                                String.valueOf(title), String.valueOf(date), String.valueOf(time), String.valueOf(cookieTrackingNo), sendFlage, String.valueOf(telNum),
                                String.valueOf(mobilNum)});
                Log.d("Response: ", "> send");
                // PostContacts2 is not called on this path, so the progress dialog is dismissed
                // here before the not-sent notice.
                progressDialog.dismiss();
                TextView content1 = new TextView(EditeMessageActivity2.this);
                content1.setText(" " + getString(R.string.t1));
                content1.setTypeface(face);
                content1.setTextSize(20);
                TextView content = new TextView(EditeMessageActivity2.this);
                content.setText(" " + getString(R.string.t5) + "\n" + getString(R.string.t6));
                content.setTypeface(face);
                content.setTextSize(20);
                AlertDialog alertDialog = new AlertDialog.Builder(EditeMessageActivity2.this).create();
                alertDialog.setCustomTitle(content1);
                alertDialog.setView(content);
                alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }

        }
    }
}
