/*
 * Runs a report form in which the user types a message and an address, picks a subject group and a
 * region, district and area from lists built out of local SQLite tables, and then either saves the
 * report locally or sends it to a server. The lists and their selections live in parallel name/id
 * arrays and in static fields; the spinner listeners write those fields, and the send path, POST
 * and the background upload tasks read them. Sending posts the form as JSON through HttpAsyncTask.
 * A Result of 1 stores the row with sendFlage "1" and then uploads the image, voice and video
 * files from fixed external-storage paths under the returned tracking number; any other outcome
 * stores the row with sendFlage "0". Opening the map screen first writes the form into
 * messageSelect, and onCreate reads it back, together with any location in mapLocation, to refill
 * the fields and preselect the spinners.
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
import android.widget.Toast;

import ir.zalnetia.shahrvandi.CommonUtilities;
import ir.zalnetia.shahrvandi.ConnectionDetector;
import ir.zalnetia.shahrvandi.GPSTracker;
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

public class MessageUserActivity extends Activity {


    FileInputStream fileInputStream;
    /**
     * Static, so these bitmaps outlive this activity instance. bitmap holds a picked image, bp a
     * camera thumbnail and b whichever of the two was shown last, and onActivityResult resets all
     * three to null when no usable intent data comes back.
     */
    public static Bitmap bitmap = null;
    public static Bitmap bp = null;
    public static Bitmap b = null;
    RelativeLayout btnSend, btnSave;
    public static MessageActivity ActivityContext = null;
    /**
     * Form values are static so that POST, which runs on a background thread, and the database
     * inserts see what the listeners and click handlers last wrote. They also persist across
     * instances, so cookieTrackingNo keeps the previous server value until a new response replaces
     * it. grupeId starts at "0", the id given to the group spinner's placeholder entry.
     */
    static String message, address, grupeId = "0", subjectId, title, date, time, cookieTrackingNo, regionId, areaId, districtId,
            deviceId, subjectName, subject, telNum, mobilNum;
    /**
     * Values restored in onCreate from messageSelect and mapLocation. SubjectGroupId, region,
     * district and area choose the initial spinner positions. When mapLocation has rows, region,
     * district and area are also what the send click compares the current selections against.
     */
    String SubjectGroupId, SubjectId, cookieText, informAddress, area, district, region;
    SQLiteDatabase db, database;
    Spinner grupeSubjectSpinner, subjectSpinner, regionSpinner, districtSpinner, areaSpinner;
    static JSONArray contacts = null;
    String userId, latImage, longImage;
    private ByteArrayOutputStream bao;
    TextView txtGrupeSubject, txtSubject, txtArea1, txtArea2, txtArea3, text_adiuo, textVideo, txtImage;
    ImageView btnAudio, imageView, btnvideo, google;
    RelativeLayout relative_google;
    EditText textMessage;
    EditText textAddress;
    private MediaRecorder myRecorder;
    public static final int MEDIA_TYPE_VIDEO = 2;
    private Uri fileUri;
    private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
    /**
     * Static because the static getOutputMediaFile writes its error text through it. onCreate
     * points it at the video label, so it must be assigned before that method runs.
     */
    public static TextView output;

    private static final String TAG_Value = "Value";
    String ba1;
    private static final int SELECT_AUDIO = 2;
    private static final int CAMERA_REQUEST = 5136;
    ProgressDialog progressDialog;
    ConnectionDetector cd;
    Boolean isInternetPresent;
    /**
     * Written to the SendFlage column: "0" for a report kept locally or refused by the server, "1"
     * for one the server accepted.
     */
    String sendFlage = "0";
    String lat1 = "0";
    String lat2 = "0";
    String long1 = "0";
    String long2 = "0";

    int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    /**
     * Parallel lists: the name at index i is shown in a spinner, and the id at the same index is
     * what a selection stores. Index 0 is always a placeholder with id "0". The group, region,
     * district and area lists below follow the same rule.
     */
    ArrayList<String> arraySubject = new ArrayList<String>();
    ArrayList<String> arraySubjectId = new ArrayList<String>();
    String picturePath;
    Typeface face;

    /**
     * Set only by the audio branch of onActivityResult. While it stays empty, opening it there
     * throws FileNotFoundException, which is only printed.
     */
    String selectedPath = "";
    String selectedPathVideo = "";

    //subject grupe
    ArrayList<String> arraySubjectGrup = new ArrayList<String>();
    ArrayList<String> arraySubjectGrupId = new ArrayList<String>();

    //sharh
    ArrayList<String> arrayRegion = new ArrayList<String>();
    ArrayList<String> arrayRegionId = new ArrayList<String>();

    ArrayList<String> arrayDistrict = new ArrayList<String>();
    ArrayList<String> arrayDistrictId = new ArrayList<String>();

    ArrayList<String> arrayArea = new ArrayList<String>();
    ArrayList<String> arrayAreaId = new ArrayList<String>();


    private int PICK_IMAGE_REQUEST = 1;

    /**
     * Builds the form in a fixed order: views, database, restored values, then the spinners and
     * the button handlers. The queries on map, user, uniqceIdTable, subjectTable and region have
     * no CREATE statement before them here, so those tables must already exist or rawQuery throws.
     * The CREATE TABLE IF NOT EXISTS statements run before messageSelect and mapLocation are read,
     * so a first launch finds empty tables instead of failing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_user);
        // As in MessageActivity: the uploads read these fixed paths, so files left from an earlier
        // complaint are deleted when the form opens.
        for (String old : new String[]{"/voice/voice.mp3", "/video/video.mp4", "/image/image.jpg"}) {
            new File(Environment.getExternalStorageDirectory() + "/Shahrvandi_137" + old).delete();
        }

        textMessage = (EditText) findViewById(R.id.txtMessage);
        textAddress = (EditText) findViewById(R.id.txtAddress);
        btnSend = (RelativeLayout) findViewById(R.id.btnSend);
        btnSave = (RelativeLayout) findViewById(R.id.btnsave);
        btnAudio = (ImageView) findViewById(R.id.btnAudio);
        imageView = (ImageView) findViewById(R.id.ImageView_mesage);
        txtGrupeSubject = (TextView) findViewById(R.id.txtGrupSubject);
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
        // The static output must point at a live view before the video button calls
        // getOutputMediaFile, which may write an error message to it.
        output = textVideo;

        txtImage = (TextView) findViewById(R.id.text_ImageView_mesage);
        txtImage.setVisibility(View.GONE);
        btnvideo = (ImageView) findViewById(R.id.btnvideo);
        grupeSubjectSpinner = (Spinner) findViewById(R.id.spinnerGrupeSubject);
        subjectSpinner = (Spinner) findViewById(R.id.spinnerSubject);
        subjectSpinner.setVisibility(View.GONE);
        regionSpinner = (Spinner) findViewById(R.id.spinnerArea1);
        districtSpinner = (Spinner) findViewById(R.id.spinnerArea2);
        districtSpinner.setVisibility(View.GONE);
        areaSpinner = (Spinner) findViewById(R.id.spinnerArea3);
        areaSpinner.setVisibility(View.GONE);


        // Set up for microphone audio in a 3GP container with AAC. MediaRecorder requires this
        // order (source, then output format, then encoder) and throws IllegalStateException
        // otherwise.
        myRecorder = new MediaRecorder();
        myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);


        textMessage.setTypeface(Typeface.SERIF);
        // Loads the font file from the app's assets; createFromAsset throws if the asset is
        // absent. It replaces the SERIF face set on the message field just above and is also
        // applied to the address field.
        Typeface type = Typeface.createFromAsset(getAssets(), "b yekan.ttf");
        textMessage.setTypeface(type);
        textAddress.setTypeface(type);
        // Opens, or creates on first use, the app-private database named dataBase. Every table
        // this form reads or writes lives in it.
        database = this.openOrCreateDatabase("dataBase", MODE_PRIVATE, null);


        database = this
                .openOrCreateDatabase("dataBase", MODE_PRIVATE, null);
        relative_google = (RelativeLayout) findViewById(R.id.relative_google);
        google = (ImageView) findViewById(R.id.google);

        /////google
        Cursor c = database.rawQuery("SELECT * FROM map ;", null);
        // The map table decides whether the map row is visible. The loop keeps flage_view from the
        // last row, and only the exact text "true" shows the row. An empty table leaves flage_view
        // as "", so the row is hidden.
        String flage_view = "";
        while (c.moveToNext()) {
            flage_view = c.getString(c
                    .getColumnIndex("flage_view"));

        }
        if (flage_view.equals("true")) {
            relative_google.setVisibility(View.VISIBLE);
        } else {
            relative_google.setVisibility(View.GONE);

        }


        // userId takes AgentId from the last row of user and is sent as AgentId in POST. With no
        // rows it stays null.
        Cursor cu = database.rawQuery("SELECT * FROM user ;", null);
        while (cu.moveToNext()) {
            userId = cu.getString(cu
                    .getColumnIndex("AgentId"));
        }

        // Before the map screen opens, the current form is written into messageSelect so that
        // onCreate can refill it when this form is built again. Each click appends a row, and the
        // restore loops keep only the last one.
        google.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                sendFlage = "0";
                message = textMessage.getText().toString();
                address = textAddress.getText().toString();

                // Both phone numbers are cleared here, and String.valueOf turns the nulls into the
                // text "null" in the stored row.
                telNum = null;
                mobilNum = null;

                database.execSQL("INSERT INTO messageSelect VALUES(?,?,?,?,?,?,?,?,?);",
                        new Object[]{grupeId, subjectId, message, address,
                                regionId, areaId, districtId,
                                String.valueOf(telNum), String.valueOf(mobilNum)});
                startActivity(new Intent(MessageUserActivity.this,
                        MapFragmentUserActivity.class));
            }
        });


        // The save handler and both branches of HttpAsyncTask insert all 15 values by position
        // with no column list, so adding, removing or reordering a column here needs the same
        // change in those three inserts. Because of IF NOT EXISTS, a changed definition does not
        // alter a table that already exists on the device.
        database
                .execSQL("CREATE TABLE IF NOT EXISTS messageTable2(Key VARCHAR ,"
                        + "SubjectGroupId VARCHAR, SubjectId VARCHAR ,CookieText VARCHAR,"
                        + "InformAddress VARCHAR,RegionId VARCHAR ,AreaId VARCHAR, DistrictId VARCHAR,"
                        + "Title VARCHAR,Date VARCHAR,Time VARCHAR, CookieTrackingNo VARCHAR"
                        + ",SendFlage VARCHAR,TelNumber VARCHAR, MobilNumber VARCHAR)");

        // Single-column table. The save handler inserts a directory path string into this BLOB
        // column.
        database.execSQL("CREATE TABLE IF NOT EXISTS messageiMAGE(image BLOB)");
        // Nine columns in the same order as the map-button insert, which also has no column list.
        database
                .execSQL("CREATE TABLE IF NOT EXISTS messageSelect(SubjectGroupId VARCHAR,"
                        + " SubjectId VARCHAR ,CookieText VARCHAR,InformAddress VARCHAR,RegionId VARCHAR ,"
                        + "AreaId VARCHAR, DistrictId VARCHAR,TelNumber VARCHAR, MobilNumber VARCHAR)");

        // When this table has rows, their ids override the location saved in messageSelect.
        // Sending is then allowed only while the spinners still match them.
        database
                .execSQL("CREATE TABLE IF NOT EXISTS mapLocation(AreaId VARCHAR ,DistrictId VARCHAR,"
                        + " RegionId VARCHAR )");

        Cursor ce = database.rawQuery("SELECT * FROM mapLocation ;", null);
        // There are two restore paths. With a mapLocation row, the text fields and subject ids
        // come from messageSelect and the three location ids come from mapLocation; without one,
        // all of them come from messageSelect. Each loop keeps the values of its last row. If
        // messageSelect is also empty, everything stays null and the spinners fall back to their
        // placeholders.
        if (ce.getCount() > 0) {
            c = database.rawQuery("SELECT * FROM messageSelect ;", null);
            while (c.moveToNext()) {
                informAddress = c.getString(c
                        .getColumnIndex("InformAddress"));
                SubjectId = c.getString(c
                        .getColumnIndex("SubjectId"));
                SubjectGroupId = c.getString(c
                        .getColumnIndex("SubjectGroupId"));
                cookieText = c.getString(c
                        .getColumnIndex("CookieText"));

            }

            c = database.rawQuery("SELECT * FROM mapLocation ;", null);
            while (c.moveToNext()) {
                district = c.getString(c
                        .getColumnIndex("DistrictId"));
                region = c.getString(c
                        .getColumnIndex("RegionId"));
                area = c.getString(c
                        .getColumnIndex("AreaId"));

            }


        } else {
            c = database.rawQuery("SELECT * FROM messageSelect ;", null);
            while (c.moveToNext()) {
                informAddress = c.getString(c
                        .getColumnIndex("InformAddress"));
                SubjectId = c.getString(c
                        .getColumnIndex("SubjectId"));
                SubjectGroupId = c.getString(c
                        .getColumnIndex("SubjectGroupId"));
                cookieText = c.getString(c
                        .getColumnIndex("CookieText"));

                area = c.getString(c
                        .getColumnIndex("AreaId"));
                district = c.getString(c
                        .getColumnIndex("DistrictId"));
                region = c.getString(c
                        .getColumnIndex("RegionId"));

            }

        }

        // A null from an empty messageSelect shows as an empty field, because TextView treats null
        // text as empty.
        textMessage.setText(cookieText);
        textAddress.setText(informAddress);

        // deviceId comes from the last row of uniqceIdTable. It is sent as Key in the JSON and in
        // every attachment upload, and it fills the first column of each messageTable2 row.
        c = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);
        while (c.moveToNext()) {
            deviceId = c.getString(c.getColumnIndex("deviceId"));

        }

        //////subject Grupe
        arraySubjectGrup.add(getString(R.string.spinner1));
        // The placeholder goes first, so index 0 means no group is chosen and carries the id "0".
        arraySubjectGrupId.add("0");

        // Top-level groups are the subjectTable rows whose parentId is NULL. Their children are
        // loaded by the group listener below.
        c = database.rawQuery("SELECT * FROM subjectTable WHERE parentId is null ;", null);
        Log.d("arraySubjectGrup1: ", "> 1");
        while (c.moveToNext()) {
            Log.d("arraySubjectGrup2: ", "> 2");
            String idSubjectGrupe = c.getString(c
                    .getColumnIndex("id"));
            String nameSubjectGrupe = c.getString(c
                    .getColumnIndex("name"));
            String parentIdSubjectGrupe = c.getString(c
                    .getColumnIndex("parentId"));

            arraySubjectGrupId.add(idSubjectGrupe);
            arraySubjectGrup.add(nameSubjectGrupe);

            Log.d("item: ", "> " + idSubjectGrupe + nameSubjectGrupe + parentIdSubjectGrupe);
        }
        Log.d("arraySubjectGrup: ", "> " + arraySubjectGrup);

        // Finds the position of the restored group id and defaults to the placeholder. For
        // example, ids ["0", "12", "15"] with SubjectGroupId "15" give 2. A null or unknown id
        // never matches, so the position stays 0. If an id appears twice, the later index wins.
        int nSubjectGrup = 0;
        for (int i = 0; i < arraySubjectGrupId.size(); i++) {
            String id = arraySubjectGrupId.get(i);
            if (id.equals(SubjectGroupId)) {
                nSubjectGrup = i;
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(MessageUserActivity.this, R.layout.spinner_item, arraySubjectGrup);
        grupeSubjectSpinner.setAdapter(adapter);
        // Spinner reports its selection through onItemSelected once it is laid out, and that
        // callback is how grupeId receives the restored group.
        grupeSubjectSpinner.setSelection(nSubjectGrup);

        /////////subjectGrupe
        AdapterView.OnItemSelectedListener countrySelectedListener = new AdapterView.OnItemSelectedListener() {

            // Stores the chosen group id and rebuilds the subject lists from the subjectTable rows
            // whose parentId equals that id, with the placeholder first. Choosing the placeholder
            // runs the query with parentId "0".
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                int s = position;

                Log.d("position: ", "> " + s);

                grupeId = arraySubjectGrupId.get(s);

                Log.d("grupeId: ", "> " + grupeId);

                {
                    // Both lists are cleared before refilling, which keeps names and ids aligned
                    // and drops the previous group's subjects.
                    arraySubject.clear();
                    arraySubjectId.clear();

                    arraySubject.add(getString(R.string.spinner2));
                    arraySubjectId.add("0");

                    Cursor ca = database.rawQuery("SELECT * FROM subjectTable WHERE parentId=? ;",
                            new String[]{String.valueOf(grupeId)});
                    while (ca.moveToNext()) {
                        String idSubject = ca.getString(ca
                                .getColumnIndex("id"));
                        String nameSubject = ca.getString(ca
                                .getColumnIndex("name"));
                        String parentIdSubject = ca.getString(ca
                                .getColumnIndex("parentId"));

                        arraySubjectId.add(idSubject);
                        arraySubject.add(nameSubject);

                        Log.d("item: ", "> " + idSubject + nameSubject + parentIdSubject);
                    }
                    Log.d("arraySubject: ", "> " + arraySubject);

                    if (arraySubject.size() > 1) {
                        for (int i = 0; i < arraySubjectId.size(); i++) {
                            String id2 = arraySubjectId.get(i);
                            if (id2.equals(SubjectId)) {
                            }
                        }

                    }

                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        grupeSubjectSpinner.setOnItemSelectedListener(countrySelectedListener);


        /////////subject
        AdapterView.OnItemSelectedListener countrySelectedListener2 = new AdapterView.OnItemSelectedListener() {

            // Stores the chosen subject id and uses that subject's name as title. If no row has
            // that id, as with the placeholder "0", subjectName keeps its previous value and title
            // repeats it.
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                int s = position;

                Log.d("position: ", "> " + s);

                subjectId = arraySubjectId.get(s);

                Log.d("subjectId: ", "> " + subjectId);

                Cursor c = database.rawQuery("SELECT * FROM subjectTable WHERE id=? ;",
                        new String[]{String.valueOf(subjectId)});
                while (c.moveToNext()) {

                    subjectName = c.getString(c.getColumnIndex("name"));

                }

                title = subjectName;
                Log.d("title: ", "> " + title);


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        subjectSpinner.setOnItemSelectedListener(countrySelectedListener2);

        /////////region
        arrayRegionId.add("0");
        // As with the group list, the placeholder comes first with id "0".
        arrayRegion.add(getString(R.string.spinner3));

        // Top-level regions are the region rows with a NULL parentId. Their districts and areas
        // are loaded when one is selected.
        c = database.rawQuery("SELECT * FROM region WHERE parentId is null ;", null);
        while (c.moveToNext()) {
            String idRegion = c.getString(c
                    .getColumnIndex("id"));
            String nameRegion = c.getString(c
                    .getColumnIndex("name"));
            String parentIdRegion = c.getString(c
                    .getColumnIndex("parentId"));
            String codeRegion = c.getString(c
                    .getColumnIndex("code"));

            arrayRegionId.add(idRegion);
            arrayRegion.add(nameRegion);

            Log.d("item: ", "> " + idRegion + nameRegion + parentIdRegion);
        }
        Log.d("arrayRegion: ", "> " + arrayRegion);

        // Same lookup as for groups: the last index whose id equals the restored region wins,
        // otherwise position 0.
        int nRegion = 0;
        for (int i = 0; i < arrayRegionId.size(); i++) {
            String id = arrayRegionId.get(i);
            Log.d("region1: ", "> " + id);
            if (id.equals(region)) {
                nRegion = i;
                Log.d("region2: ", "> " + nRegion);
            }
        }

        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(
                MessageUserActivity.this, R.layout.spinner_item, arrayRegion);

        regionSpinner.setAdapter(adapter3);
        regionSpinner.setSelection(nRegion);

        AdapterView.OnItemSelectedListener countrySelectedListener3 = new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                int s = position;

                Log.d("position: ", "> " + s);

                // Changing the region rebuilds both child lists. districtId and areaId change when
                // their own spinners report a selection, and are "0" when the region has no such
                // children.
                regionId = arrayRegionId.get(s);

                Log.d("regionId: ", "> " + regionId);
                {
                    /////shahr
                    arrayDistrict.clear();
                    arrayDistrictId.clear();
                    arrayDistrictId.add("0");
                    arrayDistrict.add(getString(R.string.spinner5));
                    String code = "2";

                    // Both child levels hang off the same parent. Rows with code "2" fill the
                    // district list and rows with code "3" fill the area list, and each query
                    // filters on parentId equal to the chosen region id.
                    Cursor c = database.rawQuery("SELECT * FROM region WHERE parentId=? and code=? ;",
                            new String[]{String.valueOf(regionId), code});
                    while (c.moveToNext()) {
                        String idDistrict = c.getString(c
                                .getColumnIndex("id"));
                        String nameDistrict = c.getString(c
                                .getColumnIndex("name"));

                        arrayDistrictId.add(idDistrict);
                        arrayDistrict.add(nameDistrict);
                    }

                    // A size above 1 means at least one real child besides the placeholder.
                    // Otherwise the label and spinner are hidden, the spinner keeps its old adapter
                    // and selection, and districtId is "0".
                    if (arrayDistrict.size() > 1) {
                        // Preselects the restored district when the new list contains it. For
                        // example, ids ["0", "40", "41"] with district "41" open the spinner at 2.
                        // After a switch to a region without that id, the spinner opens at the
                        // placeholder.
                        int nDistrict = 0;
                        for (int i = 0; i < arrayDistrictId.size(); i++) {
                            String idD = arrayDistrictId.get(i);
                            if (idD.equals(district)) {
                                nDistrict = i;
                            }
                        }
                        txtArea2.setVisibility(View.VISIBLE);
                        districtSpinner.setVisibility(View.VISIBLE);
                        ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(
                                MessageUserActivity.this, R.layout.spinner_item,
                                arrayDistrict);

                        // A fresh adapter is built for each region change. The selection set next
                        // reaches the district listener, which updates districtId.
                        districtSpinner.setAdapter(adapter4);
                        districtSpinner.setSelection(nDistrict);


                    } else {
                        txtArea2.setVisibility(View.GONE);
                        districtSpinner.setVisibility(View.GONE);
                        districtId = "0";
                    }


                    /////////area
                    arrayArea.clear();
                    // Cleared together with its name list so that both stay aligned.
                    arrayAreaId.clear();
                    arrayAreaId.add("0");
                    arrayArea.add(getString(R.string.spinner4));
                    String code2 = "3";

                    c = database.rawQuery("SELECT * FROM region WHERE parentId=? and code=? ;",
                            new String[]{String.valueOf(regionId), code2});
                    while (c.moveToNext()) {
                        String idArea = c.getString(c
                                .getColumnIndex("id"));
                        String nameArea = c.getString(c
                                .getColumnIndex("name"));

                        arrayAreaId.add(idArea);
                        arrayArea.add(nameArea);
                    }
                    Log.d("arrayArea: ", "> " + arrayArea);

                    // Same rule as for districts. For example, area ids ["0", "70"] with area "70"
                    // preselect position 1. A list holding only the placeholder hides the area
                    // controls and resets areaId.
                    if (arrayArea.size() > 1) {
                        int nArea = 0;
                        for (int i = 0; i < arrayAreaId.size(); i++) {
                            String idA = arrayAreaId.get(i);
                            if (idA.equals(area)) {
                                nArea = i;
                            }
                        }
                        txtArea3.setVisibility(View.VISIBLE);
                        areaSpinner.setVisibility(View.VISIBLE);
                        ArrayAdapter<String> adapter5 = new ArrayAdapter<String>(
                                MessageUserActivity.this, R.layout.spinner_item,
                                arrayArea);

                        areaSpinner.setAdapter(adapter5);
                        areaSpinner.setSelection(nArea);


                    } else {
                        txtArea3.setVisibility(View.GONE);
                        areaSpinner.setVisibility(View.GONE);
                        areaId = "0";
                    }
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        regionSpinner.setOnItemSelectedListener(countrySelectedListener3);

        AdapterView.OnItemSelectedListener countrySelectedListener4 = new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                int s = position;
                // Index 0 is the placeholder, so choosing it sets districtId to "0".
                districtId = arrayDistrictId.get(s);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        districtSpinner.setOnItemSelectedListener(countrySelectedListener4);

        AdapterView.OnItemSelectedListener countrySelectedListener5 = new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                int s = position;
                // Works like the district listener: the placeholder gives "0", and any other
                // position gives the matching area id.
                areaId = arrayAreaId.get(s);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        areaSpinner.setOnItemSelectedListener(countrySelectedListener5);


        // Only an initial copy. The send, save and map handlers read the fields again when they
        // are clicked.
        message = textMessage.getText().toString();
        address = textAddress.getText().toString();


        // Send runs in this order: network check, device coordinates, current text, validation,
        // then either an error dialog or the upload through HttpAsyncTask. Nothing is sent while a
        // required field is missing.
        btnSend.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            @Override
            public void onClick(View arg0) {

                // Network state is sampled once per click. It decides between starting
                // HttpAsyncTask and showing the connection dialog.
                cd = new ConnectionDetector(getApplicationContext());
                isInternetPresent = cd.isConnectingToInternet();

                GPSTracker gps = new GPSTracker(MessageUserActivity.this);

                // When no location is available, latImage and longImage keep whatever an earlier
                // click stored (null on the first click), and those values go into the JSON.
                if (gps.canGetLocation()) {

                    latImage = String.valueOf(gps.getLatitude());
                    longImage = String.valueOf(gps.getLongitude());


                } else {

                    gps.showSettingsAlert();
                }

                Time today = new Time(Time.getCurrentTimezone());
                today.setToNow();

                message = textMessage.getText().toString();
                address = textAddress.getText().toString();

                ArrayList<String> list = new ArrayList<String>();
                // Each missing field adds its own message, so the list holds at most three
                // entries: message, address and group.
                if (message.isEmpty()) {

                    Log.d("message: ", "> " + message);

                    list.add(getString(R.string.d8));
                }
                if (address.isEmpty()) {
                    Log.d("address: ", "> " + address);

                    list.add(getString(R.string.d9));
                }

                if (grupeId == "0") {
                    Log.d("grupeId: ", "> " + grupeId);
                    list.add(getString(R.string.d3));
                }

                int i = list.size();
                Log.d("i: ", "> " + i);

                String text = null;
                if (i > 0) {
                    // Joins the messages with the R.string.t separator. j runs up to i inclusive,
                    // so one index past the end is always tried; list.get then throws
                    // IndexOutOfBoundsException, which the empty catch absorbs. For example, with
                    // message and address empty, i is 2 and text becomes d8 + t + d9, and the j ==
                    // 2 step changes nothing.
                    for (int j = 0; j <= i; j++) {

                        if (j == 0) {
                            try {
                                text = list.get(0);
                                Log.d("text: ", "> " + text);
                            } catch (Exception e) {
                            }
                        }
                        if (j == 1) {
                            try {
                                String text0 = list.get(1);
                                text = text + getString(R.string.t) + text0;
                                Log.d("text: ", "> " + text);
                            } catch (Exception e) {
                            }
                        }
                        if (j == 2) {
                            try {
                                String textX = list.get(2);
                                text = text + getString(R.string.t) + textX;
                                Log.d("text: ", "> " + text);
                            } catch (Exception e) {
                            }
                        }
                        if (j == 3) {
                            try {
                                String textX = list.get(3);
                                text = text + getString(R.string.t) + textX;
                                Log.d("text: ", "> " + text);
                            } catch (Exception e) {
                            }
                        }
                    }

                    TextView title1 = new TextView(MessageUserActivity.this);
                    title1.setText(" " + getString(R.string.t1));
                    title1.setTypeface(face);
                    title1.setTextSize(20);

                    TextView dds = new TextView(MessageUserActivity.this);
                    dds.setText(" " + getString(R.string.td1) + " ("
                            + text + " )" + getString(R.string.td2));
                    dds.setTypeface(face);
                    dds.setTextSize(20);

                    // Shows the missing-field list wrapped in td1 and td2. The OK button only
                    // closes the dialog, so the user stays on the form.
                    AlertDialog alertDialog = new AlertDialog.Builder(MessageUserActivity.this)
                            .create();
                    alertDialog.setCustomTitle(title1);
                    alertDialog.setView(dds);
                    alertDialog.setButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    alertDialog.show();
                } else {
                    // A row in mapLocation means the location was chosen on the map. The send is
                    // then allowed only while the three spinner ids still equal the ids restored
                    // from it; otherwise the d15 dialog is shown and nothing is sent.
                    Cursor ca = database.rawQuery("SELECT * FROM mapLocation ;", null);

                    if (ca.getCount() > 0) {
                        Log.d("if**: ", "> if");

                        // Compares the current ids as strings. For example, region "5", district
                        // "0" and area "0" from the map match only if the spinners still give
                        // exactly those ids, so moving any of them blocks the send.
                        if (regionId.equals(region) && districtId.equals(district) && areaId.equals(area)) {
                            Log.d("if**: ", "> if222");
                            if (isInternetPresent) {
                                TextView title1 = new TextView(MessageUserActivity.this);
                                title1.setText(" " + getString(R.string.progressDialog) + "    ");
                                title1.setTextSize(20);
                                // The user cannot cancel the progress dialog. HttpAsyncTask
                                // dismisses it only when the server does not return Result 1.
                                progressDialog = new ProgressDialog(MessageUserActivity.this);
                                progressDialog.setCustomTitle(title1);
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                // POST runs on a background thread because Android does not allow
                                // network calls on the main thread.
                                new HttpAsyncTask().execute();

                            } else {
                                TextView title1 = new TextView(MessageUserActivity.this);
                                title1.setText(" " + getString(R.string.t1));
                                title1.setTextSize(20);

                                TextView dds = new TextView(MessageUserActivity.this);
                                dds.setText(" " + getString(R.string.dialog_connection));
                                dds.setTextSize(20);

                                AlertDialog alertDialog = new AlertDialog.Builder(MessageUserActivity.this).create();
                                alertDialog.setCustomTitle(title1);
                                alertDialog.setView(dds);
                                alertDialog.setButton(getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                alertDialog.show();
                            }
                        } else {
                            Log.d("else**: ", "> else");
                            TextView dds = new TextView(MessageUserActivity.this);
                            dds.setText(" " + getString(R.string.d15));
                            dds.setTextSize(20);

                            AlertDialog alertDialog = new AlertDialog.Builder(MessageUserActivity.this).create();
                            alertDialog.setView(dds);
                            alertDialog.setButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                            alertDialog.show();
                        }
                    } else {
                        // Without a map location there is no match check, and only the network
                        // state decides.
                        if (isInternetPresent) {
                            TextView title1 = new TextView(MessageUserActivity.this);
                            title1.setText(" " + getString(R.string.progressDialog) + "    ");
                            title1.setTextSize(20);
                            progressDialog = new ProgressDialog(MessageUserActivity.this);
                            progressDialog.setCustomTitle(title1);
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            new HttpAsyncTask().execute();

                        } else {
                            TextView title1 = new TextView(MessageUserActivity.this);
                            title1.setText(" " + getString(R.string.t1));
                            title1.setTextSize(20);

                            TextView dds = new TextView(MessageUserActivity.this);
                            dds.setText(" " + getString(R.string.dialog_connection));
                            dds.setTextSize(20);

                            AlertDialog alertDialog = new AlertDialog.Builder(MessageUserActivity.this).create();
                            alertDialog.setCustomTitle(title1);
                            alertDialog.setView(dds);
                            alertDialog.setButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                            alertDialog.show();
                        }
                    }


                }
            }
        });
        // Save stores the form as an unsent row with no network call. The device coordinates it
        // reads are only logged.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                GPSTracker gps = new GPSTracker(MessageUserActivity.this);

                if (gps.canGetLocation()) {

                    latImage = String.valueOf(gps.getLatitude());
                    longImage = String.valueOf(gps.getLongitude());
                    Log.d("latImage: ", "> " + latImage);
                    Log.d("longImage: ", "> " + longImage);


                } else {

                    gps.showSettingsAlert();
                }

                Time today = new Time(Time.getCurrentTimezone());
                today.setToNow();
                // Time.month is zero-based (January is 0), so 1 is added to store the calendar
                // month. No field is zero-padded.
                date = today.year + "/" + (today.month + 1) + "/"
                        + today.monthDay;
                // %k is the hour from 0 to 23, padded with a space instead of a zero, while
                // minutes and seconds are zero-padded. For example, five minutes and seven seconds
                // past nine gives " 9:05:07".
                time = today.format("%k:%M:%S");

                sendFlage = "0";

                message = textMessage.getText().toString();
                address = textAddress.getText().toString();


                // The 15 values follow messageTable2's column order: Key, SubjectGroupId,
                // SubjectId, CookieText, InformAddress, RegionId, AreaId, DistrictId, Title, Date,
                // Time, CookieTrackingNo, SendFlage, TelNumber, MobilNumber. Null fields are
                // stored as the text "null".
                database.execSQL("INSERT INTO messageTable2 VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                        new Object[]{String.valueOf(deviceId), grupeId, subjectId,
                                message, address, regionId, areaId, districtId,
                                String.valueOf(title), String.valueOf(date),
                                String.valueOf(time), String.valueOf(cookieTrackingNo),
                                sendFlage, String.valueOf(telNum),
                                String.valueOf(mobilNum)});

                // This is a fixed string, so every save appends the same path to messageiMAGE,
                // stored as text in its BLOB column.
                String file_image = Environment
                        .getExternalStorageDirectory().getAbsolutePath()
                        + "/asnaf_Image";

                database.execSQL("INSERT INTO messageiMAGE VALUES('"
                        + file_image + "');");
                Log.d("save: ", "> save");
                TextView dds = new TextView(MessageUserActivity.this);
                dds.setText(" " + getString(R.string.t7));
                dds.setTypeface(face);
                dds.setTextSize(20);

                AlertDialog alertDialog = new AlertDialog.Builder(MessageUserActivity.this).create();
                alertDialog.setView(dds);
                alertDialog.setButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                alertDialog.show();
            }
        });

        btnAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voice recording happens on its own screen. The transition animations apply to
                // the switch that startActivity has just started.
                startActivity(new Intent(MessageUserActivity.this,
                        RecordVoiceActivity.class));
                overridePendingTransition(R.anim.slide_no_move, R.anim.fade);
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Choosing or capturing the image happens in ImageAttachmentActivity.
                startActivity(new Intent(MessageUserActivity.this, ImageAttachmentActivity.class));

            }
        });
        btnvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // create new Intent
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

                // Every capture targets the same video.mp4, so a new recording replaces the
                // previous one, and UploadFileToServer2 reads that same file.
                fileUri = MessageUserActivity.getOutputMediaFileUri(MEDIA_TYPE_VIDEO);
                // set video quality
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                // MediaStore's EXTRA_VIDEO_QUALITY takes 0 for low quality and 1 for high.
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

                // The result comes back under request code 200, which is the code the video branch
                // of onActivityResult checks.
                startActivityForResult(intent,
                        CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);

            }
        });

    }


    /**
     * Returns null when the directory cannot be made or the type is not video, and the capture
     * intent then gets a null EXTRA_OUTPUT.
     */
    private static Uri getOutputMediaFileUri(int type) {
        File file = getOutputMediaFile(type);
        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * Makes sure the video directory exists and returns its fixed video.mp4 file. If mkdirs fails,
     * the method writes the message to the static output label and returns null. Only
     * MEDIA_TYPE_VIDEO produces a file; any other type returns null.
     */
    private static File getOutputMediaFile(int type) {
        // External sdcard file location
        File mediaStorageDir = new File(
                Environment.getExternalStorageDirectory().getAbsolutePath(),
                "/Shahrvandi_137/video");
        // Create storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                output.setText("Failed to create directory MyCameraVideo.");
                Log.d("MyCameraVideo", "Failed to create directory MyCameraVideo.");
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "video.mp4");
        } else {
            return null;
        }
        return mediaFile;
    }

    /**
     * Dispatches on request and result codes. The video branch reports through output and a toast.
     * The audio branch resolves selectedPath and shows the audio label when that file opens. The
     * image branch puts either a picked image or a camera thumbnail into imageView and the static
     * bitmaps.
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                output.setText("Video File : " + data.getData());
                // getPath2 maps the returned content URI to a file path through the DATA column,
                // and returns null when the query yields no cursor.
                selectedPathVideo = getPath2(data.getData());
                Log.d("selectedPathVideo", selectedPathVideo);
                Toast.makeText(MessageUserActivity.this,
                        "Video saved to:" + data.getData(), Toast.LENGTH_LONG)
                        .show();
            } else if (resultCode == RESULT_CANCELED) {
                output.setText("User cancelled the video capture.");
                Toast.makeText(MessageUserActivity.this,
                        "User cancelled the video capture.", Toast.LENGTH_LONG)
                        .show();
            } else {
                output.setText("Video capture failed.");
                Toast.makeText(MessageUserActivity.this, "Video capture failed.",
                        Toast.LENGTH_LONG).show();
            }
        }

        if (resultCode == RESULT_OK) {

            if (requestCode == SELECT_AUDIO) {
                System.out.println("SELECT_AUDIO");
                Uri selectedImageUri = data.getData();
                selectedPath = getPath(selectedImageUri);
                System.out.println("SELECT_AUDIO Path : " + selectedPath);
                doFileUpload();
            }

            // Runs for every RESULT_OK, not only for audio. The stream is opened only to test that
            // selectedPath exists; FileInputStream throws instead of returning null, so reaching
            // the visibility call means the file opened.
            try {
                FileInputStream fileInputStream = new FileInputStream(new File(
                        selectedPath));

                if (fileInputStream != null) {
                    text_adiuo.setVisibility(View.VISIBLE);
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }


        // With no intent data, all three bitmaps are cleared. With data, the image-pick request
        // loads the full bitmap from the content resolver, and any other request looks for a
        // thumbnail Bitmap in the extras.
        if (data != null) {
            if (requestCode == PICK_IMAGE_REQUEST
                    && resultCode == RESULT_OK && data != null) {

                Uri path = data.getData();

                try {
                    // getBitmap throws IOException when the URI cannot be read. The exception is
                    // only printed, and imageView keeps its previous image.
                    bitmap = MediaStore.Images.Media
                            .getBitmap(getContentResolver(), path);
                    if (bitmap == null) {

                        imageView
                                .setImageBitmap(bitmap);
                        b = bitmap;
                        BitmapFactory.decodeFile(picturePath);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] bytes = baos.toByteArray();


                    } else {
                        imageView
                                .setImageBitmap(bitmap);

                        b = bitmap;

                        BitmapFactory.decodeFile(picturePath);

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] bytes = baos.toByteArray();

                        Log.e("base64", "-----" + ba1);

                    }
                } catch (IOException e) {
                    e.printStackTrace();

                }


            } else {

                if (data.getExtras() != null) {

                    // A capture intent that returns a thumbnail puts the small Bitmap in the
                    // extras under the key "data".
                    bp = (Bitmap) data.getExtras().get("data");

                    imageView
                            .setImageBitmap(bp);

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
     * Looks up the file path for a media URI. Video.Media.DATA and Images.Media.DATA name the same
     * column, so the index lookup works for video URIs. The value returned is the one in the first
     * row.
     */
    public String getPath2(Uri uri) {
        String[] projection = {MediaStore.Video.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            return cursor.getString(column_index);
        }
        return null;
    }

    /**
     * Builds the JSON report from the static form fields and posts it synchronously, so it must
     * run off the main thread, as HttpAsyncTask does. It returns the response body joined into one
     * line, "Did not work!" when the entity has no content stream, or "" after any exception, and
     * all of these reach onPostExecute.
     */
    public String POST() {
        String result = "";
        CommonUtilities common = new CommonUtilities();

        // The coordinates read here are only logged. The JSON takes latImage and longImage, which
        // the send click stored.
        GPSTracker gps = new GPSTracker(MessageUserActivity.this);

        if (gps.canGetLocation()) {

            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();

            Log.d("lat: ", "> " + gps.getLatitude());
            Log.d("long: ", "> " + gps.getLongitude());

        } else {
            gps.showSettingsAlert();
        }

        InputStream inputStream = null;
        String userIP = "192.168.1.1";

        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(CommonUtilities.urlCookieInsert);
            // Message and address are URL-encoded before they go into the JSON, so the server
            // receives percent-encoded text. For example, "a b?" becomes "a+b%3F".
            String Message = URLEncoder.encode(message, "utf-8");
            String Address = URLEncoder.encode(address, "utf-8");

            // Each key is added only once to this fresh object, so accumulate acts like put here.
            JSONObject json = new JSONObject();
            json.accumulate("Key", deviceId);
            json.accumulate("SubjectGroupId", grupeId);
            // SubjectId is always sent as "0", whatever the subject listener stored.
            json.accumulate("SubjectId", "0");
            json.accumulate("CookieText", Message);
            json.accumulate("InformAddress", Address);
            json.accumulate("RegionId", regionId);
            json.accumulate("AreaId", areaId);
            json.accumulate("DistrictId", districtId);
            json.accumulate("InformerPhone", telNum);
            json.accumulate("InformerCellPhone", mobilNum);
            // CookieUserIP is always this fixed literal, not an address read from the device.
            json.accumulate("CookieUserIP", userIP);
            json.accumulate("AgentId", userId);
            json.accumulate("InformLatitudeDevice", latImage);
            json.accumulate("InformLongitudeDevice", longImage);

            String jsonString = json.toString();

            Log.i("json", jsonString);

            // The body is encoded as UTF-8, matching the JSON content type set next.
            StringEntity se = new StringEntity(json.toString(), "UTF-8");

            httpPost.setEntity(se);

            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // The HTTP status is not checked here. Whatever body comes back is returned, and
            // onPostExecute parses it.
            HttpResponse httpResponse = httpclient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            inputStream = httpEntity.getContent();

            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
                Log.i("result", result.toString());
            } else
                result = "Did not work!";
        } catch (Exception e) {
            // On any exception the result stays "", which fails JSON parsing in onPostExecute.
            // Result then stays 0 and the report is stored as unsent.
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }
        return result;
    }

    /**
     * Reads the stream line by line and joins the lines with no separator, so "a\nb" becomes "ab".
     * InputStreamReader uses the platform default charset, which is UTF-8 on Android.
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
     * Opens selectedPath into the fileInputStream field, but no bytes are read or sent here. A
     * missing file only prints the exception and leaves the field unchanged.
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
     * Returns the fixed image.jpg file under the image directory, calling mkdirs first so the
     * directory is created when needed.
     */
    private static File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), File.separator + "/Shahrvandi_137/image" + File.separator);

        // Create the storage directory if it does not exist
        mediaStorageDir.mkdirs();

        // Create a media file name
        new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

        File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "image" + ".jpg");


        return mediaFile;
    }


    /**
     * Maps a content URI to a file path through the DATA column. Precondition: the query must
     * return a non-null cursor with at least one row.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        startManagingCursor(cursor);

        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }


    /**
     * Uploads the fixed image.jpg as a multipart attachment of the report whose tracking number is
     * in cookieTrackingNo. It then shows that number, and on OK opens MyActivity and finishes this
     * form. It must start only after HttpAsyncTask has stored cookieTrackingNo, which is why that
     * task's success branch executes it.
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
            // All three uploaders post to the same UplodFileService endpoint and differ only in
            // file, directory and TypeId.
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
                        + "/Shahrvandi_137/image";
                File dir2 = new File(String.valueOf(file_image));

                if (!dir2.exists()) {
                    dir2.mkdirs();
                }

                File file_imag = new File(dir2, "image" + ".jpg");


                // Adding file data to http body
                entity.addPart("image", new FileBody(file_imag));
                // TypeId differs per uploader: "6" here, "9" for voice and "10" for video.
                entity.addPart("TypeId", new StringBody("6"));
                // Links the attachment to the report through the tracking number from the last
                // accepted POST.
                entity.addPart("CartableTrackingNo", new StringBody(
                        cookieTrackingNo));

                entity.addPart("Key", new StringBody(deviceId));

                // Attachment coordinates are always sent as empty strings.
                entity.addPart("AttachmentLatitude", new StringBody(""));
                entity.addPart("AttachmentLongitude", new StringBody(""));

                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                // Status 200 returns the body. Any other status returns a text naming the code,
                // and protocol or I/O errors return the exception text. None of these outcomes
                // changes what onPostExecute shows.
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
            // The tracking number is shown whatever result says; only the log records the server's
            // answer.
            Log.d("Response from server:******************", "image> " + result);

            TextView title1 = new TextView(MessageUserActivity.this);
            title1.setText(getString(R.string.td5) + ": " + cookieTrackingNo);
            title1.setTextSize(20);

            TextView dds = new TextView(MessageUserActivity.this);
            dds.setText(" " + getString(R.string.t3) + "\n" + getString(R.string.t4));
            dds.setTextSize(20);

            AlertDialog alertDialog = new AlertDialog.Builder(MessageUserActivity.this)
                    .create();
            alertDialog.setCustomTitle(title1);
            alertDialog.setView(dds);
            alertDialog.setButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming opens MyActivity and closes this form, so Back does not
                            // return to a form that has already been sent.
                            startActivity(new Intent(MessageUserActivity.this, MyActivity.class));
                            finish();
                        }
                    });
            alertDialog.show();


            super.onPostExecute(result);
        }

    }


    /**
     * Uploads the fixed video.mp4 that the capture intent wrote, with TypeId "10". Its result is
     * only logged.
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
                        + "/Shahrvandi_137/video";
                File dir2 = new File(String.valueOf(file_image));

                if (!dir2.exists()) {
                    dir2.mkdirs();
                }

                // This is the same path getOutputMediaFile returns, so the most recent capture is
                // the one sent.
                File file_imag = new File(dir2, "video.mp4");

                // Adding file data to http body
                entity.addPart("image", new FileBody(file_imag));
                entity.addPart("TypeId", new StringBody("10"));
                entity.addPart("CartableTrackingNo", new StringBody(
                        cookieTrackingNo));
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
     * Uploads the fixed voice.mp3 with TypeId "9". Its result is only logged.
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
                        + "/Shahrvandi_137/voice";
                File dir_voice = new File(String.valueOf(file_image));

                if (!dir_voice.exists()) {
                    dir_voice.mkdirs();
                }

                File file_voice = new File(dir_voice, "voice" + ".mp3");

                // Adding file data to http body
                entity.addPart("image", new FileBody(file_voice));
                entity.addPart("TypeId", new StringBody("9"));
                entity.addPart("CartableTrackingNo", new StringBody(
                        cookieTrackingNo));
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

    /**
     * Runs POST in the background, then on the main thread turns its answer into either a sent row
     * plus attachment uploads, or an unsent row plus an error dialog. The urls argument is
     * ignored; execute is called with no arguments.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {

            return POST();
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            Log.d("result", result);

            // Result defaults to 0, so invalid JSON, a missing key or a non-numeric value all take
            // the failure branch. For example, {"Result":"1"} parses to 1, and an empty response
            // leaves 0.
            int Result = 0;
            try {
                JSONObject jsonObject = new JSONObject(result);

                Result = Integer.parseInt(jsonObject.getString("Result"));
                Log.d("Result: ", String.valueOf(Result));

            } catch (Throwable t) {
                Log.d("Response: ", "> catch");
            }

            // Only Result 1 counts as accepted.
            if (Result == 1) {
                Log.d("Response: ", "> if");

                Time today = new Time(Time.getCurrentTimezone());
                today.setToNow();
                date = today.year + "/" + (today.month + 1) + "/"
                        + today.monthDay;
                time = today.format("%k:%M:%S");

                Log.d("date: ", "> " + date);

                Log.d("tim: ", "> " + time);

                message = textMessage.getText().toString();
                address = textAddress.getText().toString();
                // On this branch the stored row always has subjectId and title "0" and sendFlage
                // "1".
                subjectId = "0";
                title = "0";
                sendFlage = "1";

                Log.d("Response: ", "> send");
                Log.d("result", result);

                JSONObject jsonObj;
                try {
                    // The loop below visits every element of the Value array, and the last
                    // CookieTrackingNo wins. If Value is missing or empty, cookieTrackingNo keeps
                    // its earlier value, which the row and all three uploads then use.
                    jsonObj = new JSONObject(result);

                    // Getting JSON Array node
                    JSONArray contacts = jsonObj.getJSONArray(TAG_Value);

                    Result = Integer.parseInt(jsonObj.getString("Result"));
                    Log.d("Result: ", String.valueOf(Result));
                    // looping through All Contacts
                    for (int i = 0; i < contacts.length(); i++) {
                        JSONObject c = contacts.getJSONObject(i);

                        cookieTrackingNo = c.getString("CookieTrackingNo");
                        Log.d("cookieTrackingNo: ", "> cookieTrackingNo");
                    }
                } catch (Throwable t) {
                    Log.d("Response: ", "> catch");
                }
                // The sent report is kept with sendFlage "1" and its tracking number.
                database.execSQL("INSERT INTO "
                        + "messageTable2 VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                        new Object[]{String.valueOf(deviceId), grupeId, subjectId,
                                message, address, regionId, areaId, districtId,
                                String.valueOf(title), String.valueOf(date),
                                String.valueOf(time), String.valueOf(cookieTrackingNo),
                                sendFlage, String.valueOf(telNum),
                                String.valueOf(mobilNum)});

                // By default AsyncTask.execute runs tasks one after another on a single background
                // thread, so image, voice and video upload in that order. The image task's dialog
                // can finish this activity before the other two are done, and finishing does not
                // cancel them.
                new UploadFileToServer().execute();
                new UploadFileToServer3().execute();
                new UploadFileToServer2().execute();
            } else {
                // Only this branch dismisses the progress dialog. On success it stays shown until
                // the activity finishes.
                progressDialog.dismiss();

                Log.d("Response: ", "> else");

                Time today = new Time(Time.getCurrentTimezone());
                today.setToNow();
                date = today.year + "/" + (today.month + 1) + "/"
                        + today.monthDay;
                time = today.format("%k:%M:%S");


                Log.d("date--: ", "> " + date);
                Log.d("tim: ", "> " + time);

                message = textMessage.getText().toString();
                address = textAddress.getText().toString();

                subjectId = "0";
                title = "0";
                sendFlage = "0";

                // The failure path keeps the report locally in the same 15-column order as
                // the save. sendFlage "0" marks it as not sent, and any null field is stored
                // as the text "null".
                database.execSQL("INSERT INTO "
                        + "messageTable2 VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                        new Object[]{String.valueOf(deviceId), grupeId, subjectId,
                                message, address, regionId, areaId, districtId,
                                String.valueOf(title), String.valueOf(date),
                                String.valueOf(time), String.valueOf(cookieTrackingNo),
                                sendFlage, String.valueOf(telNum),
                                String.valueOf(mobilNum)});

                Log.d("Response: ", "> send");
                // The failure dialog only closes itself, so the user stays on the filled form and
                // can send again.
                TextView title1 = new TextView(MessageUserActivity.this);
                title1.setText(" " + getString(R.string.t1));
                title1.setTextSize(20);

                TextView dds = new TextView(MessageUserActivity.this);
                dds.setText(" " + getString(R.string.t5) + "\n" + getString(R.string.t6));
                dds.setTextSize(20);

                AlertDialog alertDialog = new AlertDialog.Builder(MessageUserActivity.this)
                        .create();
                alertDialog.setCustomTitle(title1);
                alertDialog.setView(dds);
                alertDialog.setButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                alertDialog.show();


            }

        }
    }

}
