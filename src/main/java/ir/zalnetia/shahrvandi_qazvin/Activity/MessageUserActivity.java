/*
 * Shows a report form whose subject class, group and subject and whose region, district and area
 * come from local SQLite tables, prefilled from the last messageSelect row, then sends the report
 * to the server and records it locally. Spinner listeners write the chosen ids into static fields,
 * which POST reads on a background thread once the send button passes validation. HttpAsyncTask's
 * reply decides whether messageTable2 gets a row flagged as sent, carrying the returned tracking
 * number, or one flagged unsent. The attachment uploads are started inside the confirmed-send
 * branch, because each posts the cookieTrackingNo that the reply set.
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

import ir.zalnetia.shahrvandi_qazvin.CommonUtilities;
import ir.zalnetia.shahrvandi_qazvin.ConnectionDetector;
import ir.zalnetia.shahrvandi_qazvin.GPSTracker;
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
 * Keeps most form state in fields that the UI listeners and the background tasks share. Static
 * ones such as regionId, subjectId and cookieTrackingNo outlive a single instance, so a new form
 * starts with the previous form's values unless onCreate or a listener overwrites them.
 */
public class MessageUserActivity extends Activity {
    /**
     * Holds the bitmap from a gallery pick in the result handling below. When a result carries no
     * usable image, this field, b and bp are all set to null together.
     */
    public static Bitmap bitmap = null;

    RelativeLayout btnSend, btnSave;
    ImageView btnAudio, google;
    /**
     * These are static, so the values that onCreate and the listeners write are the ones POST
     * reads from HttpAsyncTask's worker thread. message and address are refreshed from the edit
     * boxes just before each send and again when the reply is stored.
     */
    static String deviceId, message, address, subjectName;
    ImageView imageView;
    public static Bitmap bp = null;
    EditText textMessage, textAddress;
    TextView txtArea1, txtArea2, txtArea3, text_adiuo, textVideo, txtImage, txtvideo, txtGrupeSubject, txtSubject;
    ConnectionDetector cd;
    TextView mobil, tel;
    Boolean isInternetPresent;
    public static Bitmap b = null;
    private ByteArrayOutputStream bao;
    /**
     * cookieTrackingNo is filled from the server's Value array after a confirmed send and is then
     * posted with the image and voice uploads. The row inserts wrap it, telNum and mobilNum in
     * String.valueOf, so a value that was never set is stored as the text "null".
     */
    static String cookieTrackingNo, telNum, mobilNum, title, date, time, subject;
    /**
     * Key of the JSON array in the send reply whose entries carry CookieTrackingNo.
     */
    private static final String TAG_Value = "Value";

    Spinner areaSpinner;
    Spinner classSubjectSpinner;
    Spinner districtSpinner;
    Spinner regionSpinner;
    Spinner subjectSpinner;
    Spinner grupeSubjectSpinner;
    FileInputStream fileInputStream;
    /**
     * region, district and area hold the ids restored from the last messageSelect row and are
     * compared with the current spinner choices before sending. lat and Lng come from the location
     * table when sending, and latImage and longImage from the GPS reading taken on save.
     */
    String latImage, longImage, lat, Lng, selectedPath = "", informAddress, ba1, region, area, district, SubjectId, SubjectGroupId, cookieText, picturePath, userId, SubjectClassId;
    ProgressDialog progressDialog;
    SQLiteDatabase db;
    SQLiteDatabase database;
    Typeface face;
    /**
     * Shares the value 1 with SELECT_FILE. The result handling tests this one to recognise a
     * gallery image pick.
     */
    private int PICK_IMAGE_REQUEST = 1;
    private static final int CAMERA_REQUEST = 5136;
    int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    ArrayList<String> arraySubject = new ArrayList<String>();
    ArrayList<String> arraySubjectId = new ArrayList<String>();
    String selectedPathVideo = "";
    /**
     * The static ids start at "0", which is the id given to each spinner's placeholder entry, so
     * "0" means nothing chosen at every level. Because they are static they keep the last form's
     * choice until a listener runs, and onCreate resets only subjectId.
     */
    static String regionId = "0";
    static String districtId = "0";
    static String areaId = "0";
    static String subjectId = "0";
    static String grupeId = "0";
    static String classCode = "0";
    /**
     * Sent to messageTable2 as single spaces rather than empty text. The save path and both
     * send-result paths write these values.
     */
    String firstName = " ", lastName = " ";
    static JSONArray contacts = null;
    /**
     * Each name list has a parallel id list, and the class list also has a code list, all in the
     * same index order. Index 0 holds the placeholder string with id "0", and spinner position i
     * maps to the id at index i of its id list.
     */
    ArrayList<String> arrayRegion = new ArrayList<String>();
    ArrayList<String> arrayRegionId = new ArrayList<String>();
    ArrayList<String> arraySubjectClass = new ArrayList<String>();
    ArrayList<String> arraySubjectClassId = new ArrayList<String>();
    ArrayList<String> arraySubjectClassCode = new ArrayList<String>();
    ArrayList<String> arraySubjectGrup = new ArrayList<String>();
    ArrayList<String> arraySubjectGrupId = new ArrayList<String>();
    ArrayList<String> arrayDistrict = new ArrayList<String>();
    ArrayList<String> arrayDistrictId = new ArrayList<String>();
    ArrayList<String> arrayArea = new ArrayList<String>();
    ArrayList<String> arrayAreaId = new ArrayList<String>();
    public static TextView txtClassSubject;

    public static MessageActivity ActivityContext = null;

    String lat1 = "0", lat2 = "0", long1 = "0", long2 = "0";
    /**
     * Written to messageTable2's SendFlage column: "1" after the server confirms a send, and "0"
     * for a saved draft or a failed send.
     */
    String sendFlage = "0";
    /**
     * Size of the subject class list including its placeholder, so 1 means no class rows, 2 means
     * one and more means several. It picks which spinners appear, and the send check uses it to
     * decide whether a subject is required.
     */
    int check;
    /**
     * Id of the chosen subject class. The class listener sets it, and it is written to each row
     * this class inserts into messageTable2 and messageSelect.
     */
    String subjectClassId = "0";

    RelativeLayout relative_google;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_user);
        // As in MessageActivity: the uploads read these fixed paths, so files left from an earlier
        // complaint are deleted when the form opens.
        for (String old : new String[]{"/voice/voice.mp3", "/video/video.mp4", "/image/image.jpg"}) {
            new File(Environment.getExternalStorageDirectory() + "/Shahrvandi_qazvin_137" + old).delete();
        }

        textMessage = (EditText) findViewById(R.id.txtMessage);
        textAddress = (EditText) findViewById(R.id.txtAddress);
        btnSend = (RelativeLayout) findViewById(R.id.btnSend);

        btnSave = (RelativeLayout) findViewById(R.id.btnsave);
        // The save button starts hidden; its handler further down stores a draft row when the
        // button is shown.
        btnSave.setVisibility(View.GONE);

        btnAudio = (ImageView) findViewById(R.id.btnAudio);
        txtvideo = (TextView) findViewById(R.id.text3);
        txtvideo.setVisibility(View.GONE);
        imageView = (ImageView) findViewById(R.id.ImageView_mesage);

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
        txtImage = (TextView) findViewById(R.id.text_ImageView_mesage);
        txtImage.setVisibility(View.GONE);
        btnvideo = (ImageView) findViewById(R.id.btnvideo);
        btnvideo.setVisibility(View.GONE);
        txtvideo = (TextView) findViewById(R.id.text3);
        txtvideo.setVisibility(View.GONE);

        grupeSubjectSpinner = (Spinner) findViewById(R.id.spinnerGrupeSubject);
        subjectSpinner = (Spinner) findViewById(R.id.spinnerSubject);
        subjectSpinner.setVisibility(View.GONE);
        regionSpinner = (Spinner) findViewById(R.id.spinnerArea1);
        districtSpinner = (Spinner) findViewById(R.id.spinnerArea2);
        districtSpinner.setVisibility(View.GONE);
        areaSpinner = (Spinner) findViewById(R.id.spinnerArea3);
        areaSpinner.setVisibility(View.GONE);
        txtClassSubject = (TextView) findViewById(R.id.txtClassSubject);
        txtClassSubject.setVisibility(View.GONE);
        classSubjectSpinner = (Spinner) findViewById(R.id.spinnerClassSubject);
        classSubjectSpinner.setVisibility(View.GONE);

        // MediaRecorder requires the audio source to be set before the output format, and the
        // format before the encoder; changing this order makes the later calls throw
        // IllegalStateException.
        myRecorder = new MediaRecorder();
        myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);


        textMessage.setTypeface(Typeface.SERIF);
        // The asset font replaces the SERIF face set just above, and it is applied to both edit
        // boxes.
        Typeface type = Typeface.createFromAsset(getAssets(), "b yekan.ttf");
        textMessage.setTypeface(type);
        textAddress.setTypeface(type);

        database = openOrCreateDatabase("dataBase", Context.MODE_PRIVATE, null);
        database = openOrCreateDatabase("dataBase", Context.MODE_PRIVATE, null);
        relative_google = (RelativeLayout) findViewById(R.id.relative_google);
        google = (ImageView) findViewById(R.id.google);

        // The loop keeps the flage_view of the last row, so with several rows only the newest
        // counts. An empty table leaves the empty string, which hides the map button like any
        // value other than "true".
        Cursor c7 = database.rawQuery("SELECT * FROM map ;", null);
        String flage_view = "";
        while (c7.moveToNext()) {
            flage_view = c7.getString(c7.getColumnIndex("flage_view"));
            Log.d("flage_view: ", "> " + flage_view);
        }
        // subjectId is static and may still hold the previous form's subject. Resetting it makes
        // the send check treat the subject as unchosen until the subject spinner reports a
        // selection.
        subjectId = "0";
        if (flage_view.equals("true")) {
            relative_google.setVisibility(View.VISIBLE);
            Log.d("flage_view: if", "> " + flage_view);
        } else {
            relative_google.setVisibility(View.GONE);
            Log.d("flage_view:else ", "> " + flage_view);
        }

        // As with the other single-value tables, the last row wins: its AgentId becomes userId,
        // which POST sends as AgentId.
        Cursor c6 = database.rawQuery("SELECT * FROM user ;", null);
        while (c6.moveToNext()) {
            userId = c6.getString(c6.getColumnIndex("AgentId"));
        }

        // Before the map screen opens, the current text and spinner ids are written as a new
        // messageSelect row. onCreate restores the form from the last row of that table, so the
        // form comes back filled in when this activity is created again.
        google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFlage = "0";
                message = textMessage.getText().toString();
                address = textAddress.getText().toString();
                // The phone fields are cleared here, so String.valueOf turns them into the stored
                // text "null".
                telNum = null;
                mobilNum = null;
                database.execSQL("CREATE TABLE IF NOT EXISTS messageSelect(SubjectClassId VARCHAR,SubjectGroupId VARCHAR, SubjectId VARCHAR ,CookieText VARCHAR,InformAddress VARCHAR,RegionId VARCHAR ,AreaId VARCHAR, DistrictId VARCHAR,TelNumber VARCHAR, MobilNumber VARCHAR)");
                database.execSQL("INSERT INTO messageSelect VALUES(?,?,?,?,?,?,?,?,?,?);",
                        new Object[]{subjectClassId, grupeId, subjectId, message, address, regionId, areaId, districtId, String.valueOf(telNum), String.valueOf(mobilNum)});
                // The messageSelect insert runs before startActivity, so the row already exists
                // when this form is next created and reads the table.
                startActivity(new Intent(MessageUserActivity.this, MapFragmentUserActivity.class));
            }
        });

        // messageTable2 has eighteen columns, and each insert into it in this class passes its
        // values by position, so the Object arrays further down must keep this exact column order.
        database.execSQL("CREATE TABLE IF NOT EXISTS messageTable2(Key VARCHAR,SubjectClassId VARCHAR ,SubjectGroupId VARCHAR, SubjectId VARCHAR ,CookieText VARCHAR,InformAddress VARCHAR,RegionId VARCHAR ,AreaId VARCHAR, DistrictId VARCHAR,Title VARCHAR,Date VARCHAR,Time VARCHAR, CookieTrackingNo VARCHAR,SendFlage VARCHAR,TelNumber VARCHAR, MobilNumber VARCHAR,FirstName VARCHAR,lastName VARCHAR)");
        database.execSQL("CREATE TABLE IF NOT EXISTS messageiMAGE(image BLOB)");
        database.execSQL("CREATE TABLE IF NOT EXISTS messageSelect(SubjectClassId VARCHAR,SubjectGroupId VARCHAR, SubjectId VARCHAR ,CookieText VARCHAR,InformAddress VARCHAR,RegionId VARCHAR ,AreaId VARCHAR, DistrictId VARCHAR,TelNumber VARCHAR, MobilNumber VARCHAR)");
        database.execSQL("CREATE TABLE IF NOT EXISTS mapLocation(AreaId VARCHAR ,DistrictId VARCHAR, RegionId VARCHAR )");
        Cursor c40 = database.rawQuery("SELECT * FROM mapLocation ;", null);

        // Only the last messageSelect row survives the loop. If the table is empty these fields
        // stay null, no saved id matches any spinner entry, and each spinner starts on its
        // placeholder.
        Cursor c3 = database.rawQuery("SELECT * FROM messageSelect ;", null);

        while (c3.moveToNext()) {
            informAddress = c3.getString(c3.getColumnIndex("InformAddress"));
            SubjectId = c3.getString(c3.getColumnIndex("SubjectId"));
            SubjectGroupId = c3.getString(c3.getColumnIndex("SubjectGroupId"));
            cookieText = c3.getString(c3.getColumnIndex("CookieText"));
            area = c3.getString(c3.getColumnIndex("AreaId"));
            district = c3.getString(c3.getColumnIndex("DistrictId"));
            region = c3.getString(c3.getColumnIndex("RegionId"));
            SubjectClassId = c3.getString(c3.getColumnIndex("SubjectClassId"));
        }

        textMessage.setText(cookieText);
        textAddress.setText(informAddress);

        // deviceId is read from uniqceIdTable, with the last row winning. It is sent as Key in the
        // JSON and in each upload, and stored in messageTable2's Key column.
        Cursor c2 = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);
        while (c2.moveToNext()) {
            deviceId = c2.getString(c2.getColumnIndex("deviceId"));
        }

        // Placeholder at index 0 with id and code "0", which keeps the three class lists aligned
        // with the spinner positions.
        arraySubjectClass.add(getString(R.string.spinner6));
        arraySubjectClassId.add("0");
        arraySubjectClassCode.add("0");
        // Class rows are those whose no column equals '2020'. Their id, name and code are appended
        // to the three parallel lists in cursor order.
        Cursor cSubjectClass = database.rawQuery("SELECT * FROM subjectTable WHERE no='2020' ;", null);

        String idSubjectClass, codeSubjectClass, nameSubjectClass, parentIdSubjectClass;
        while (cSubjectClass.moveToNext()) {
            idSubjectClass = cSubjectClass.getString(cSubjectClass.getColumnIndex("id"));
            codeSubjectClass = cSubjectClass.getString(cSubjectClass.getColumnIndex("code"));
            nameSubjectClass = cSubjectClass.getString(cSubjectClass.getColumnIndex("name"));
            parentIdSubjectClass = cSubjectClass.getString(cSubjectClass.getColumnIndex("parentId"));

            arraySubjectClassId.add(idSubjectClass);
            arraySubjectClass.add(nameSubjectClass);
            arraySubjectClassCode.add(codeSubjectClass);

            Log.d("item: ", "> " + idSubjectClass + nameSubjectClass + parentIdSubjectClass);

        }

        // check counts the placeholder too: for example three class rows give check 4 and the
        // first branch, one row gives 2 and the second branch, and no rows give 1 and the last
        // branch.
        check = arraySubjectClass.size();
        Log.d("arraySubjectClass: ", "> " + arraySubjectClass.size());
        Log.d("check: ", "> " + check);
        if (check > 2) {
            txtClassSubject.setVisibility(View.VISIBLE);
            classSubjectSpinner.setVisibility(View.VISIBLE);

            int nSubjectClass = 0;

            Log.d("arraySubjectGrupClass: ", "> " + arraySubjectClass);
            Log.d("arraySubjectClassCode: ", "> " + arraySubjectClassCode);

            String id;
            // Finds the spinner index of the restored SubjectClassId. With no match the index
            // stays 0, the placeholder, and if an id appeared twice the later index would win.
            for (int i = 0; i < arraySubjectClassId.size(); i++) {
                id = arraySubjectClassId.get(i);
                if (id.equals(SubjectClassId)) {
                    nSubjectClass = i;
                }
            }

            ArrayAdapter adapter2 = new ArrayAdapter(this, R.layout.spinner_item, arraySubjectClass);
            classSubjectSpinner.setAdapter(adapter2);
            // A Spinner reports its current selection to its listener after layout, so attaching
            // the listener just below is enough for the group list to be built for the restored
            // class.
            classSubjectSpinner.setSelection(nSubjectClass);
            AdapterView.OnItemSelectedListener countrySelectedListener6 = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int position, long id) {
                    int s;

                    s = position;
                    Log.d("position: ", "> " + s);
                    // The position indexes the parallel lists, so choosing the placeholder sets
                    // both subjectClassId and classCode to "0".
                    subjectClassId = arraySubjectClassId.get(s);

                    classCode = arraySubjectClassCode.get(s);
                    Log.d("classCode: ", "> " + classCode);
                    // The group and subject lists are rebuilt from scratch for the new class, so
                    // entries from the class chosen before do not remain.
                    arraySubjectGrup.clear();
                    arraySubjectGrupId.clear();
                    arraySubject.clear();
                    arraySubjectId.clear();

                    arraySubjectGrup.add(getString(R.string.spinner1));
                    arraySubjectGrupId.add("0");

                    // The groups of a class are rows with that code whose parentId and NO are both
                    // null. classCode is spliced into the SQL text.
                    Cursor c = database.rawQuery("SELECT * FROM subjectTable WHERE  code='" + classCode + "' and parentId is null and NO IS NULL ;", null);

                    String idSubjectGrup, nameSubjectGrup, parentIdSubjectGrup;
                    while (c.moveToNext()) {
                        idSubjectGrup = c.getString(c.getColumnIndex("id"));
                        nameSubjectGrup = c.getString(c.getColumnIndex("name"));
                        parentIdSubjectGrup = c.getString(c.getColumnIndex("parentId"));

                        arraySubjectGrupId.add(idSubjectGrup);
                        arraySubjectGrup.add(nameSubjectGrup);

                        Log.d("item: ", "> " + idSubjectGrup + nameSubjectGrup + parentIdSubjectGrup);

                    }

                    Log.d("arraySubjectGrup: ", "> " + arraySubjectGrup);
                    // A list holding only the placeholder means the class has no groups, and the
                    // group spinner is then not set up.
                    if (arraySubjectGrup.size() > 1) {
                        int nSubjectGrup = 0;

                        String idSG;
                        // Restores the group from the saved SubjectGroupId the same way the class
                        // index was found; with no match the placeholder is selected.
                        for (int i = 0; i < arraySubjectGrupId.size(); i++) {
                            idSG = arraySubjectGrupId.get(i);
                            if (idSG.equals(SubjectGroupId)) {
                                nSubjectGrup = i;
                            }
                        }
                        txtGrupeSubject.setVisibility(View.VISIBLE);
                        grupeSubjectSpinner.setVisibility(View.VISIBLE);
                        // The adapter is built on arraySubjectGrup itself, so later clear and add
                        // calls change the list this adapter shows.
                        ArrayAdapter adapter2 = new ArrayAdapter(MessageUserActivity.this, R.layout.spinner_item, arraySubjectGrup);
                        grupeSubjectSpinner.setAdapter(adapter2);
                        grupeSubjectSpinner.setSelection(nSubjectGrup);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            };

            classSubjectSpinner.setOnItemSelectedListener(countrySelectedListener6);

            AdapterView.OnItemSelectedListener countrySelectedListener2 = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int position, long id) {
                    int s;

                    s = position;
                    Log.d("position: ", "> " + s);
                    // grupeId follows the position. Picking the placeholder gives "0", and the
                    // subject query below then looks for rows whose parentId is '0'.
                    grupeId = arraySubjectGrupId.get(s);
                    Log.d("grupeId: ", "> " + grupeId);
                    arraySubject.clear();
                    arraySubjectId.clear();

                    arraySubject.add(getString(R.string.spinner2));
                    arraySubjectId.add("0");

                    // The subjects of a group are rows whose parentId is the group id and whose
                    // code is the current class code, so the class must be set before the group
                    // for the list to match.
                    Cursor c = database.rawQuery("SELECT * FROM subjectTable WHERE parentId='" + grupeId + "'and code='" + classCode + "'  ;", null);

                    String idSubject, nameSubject, parentIdSubject;
                    while (c.moveToNext()) {
                        idSubject = c.getString(c.getColumnIndex("id"));
                        nameSubject = c.getString(c.getColumnIndex("name"));
                        parentIdSubject = c.getString(c.getColumnIndex("parentId"));

                        arraySubjectId.add(idSubject);
                        arraySubject.add(nameSubject);

                        Log.d("item: ", "> " + idSubject + nameSubject + parentIdSubject);

                    }
                    // The subject spinner is shown when at least one subject row exists, and its
                    // selection is restored from the saved SubjectId.
                    if (arraySubject.size() > 1) {
                        int nSubject = 0;

                        String idS;
                        for (int i = 0; i < arraySubjectId.size(); i++) {
                            idS = arraySubjectId.get(i);
                            if (idS.equals(SubjectId)) {
                                nSubject = i;
                            }
                        }
                        txtSubject.setVisibility(View.VISIBLE);
                        subjectSpinner.setVisibility(View.VISIBLE);
                        ArrayAdapter adapter2 = new ArrayAdapter(MessageUserActivity.this, R.layout.spinner_item, arraySubject);
                        subjectSpinner.setAdapter(adapter2);
                        subjectSpinner.setSelection(nSubject);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            };

            grupeSubjectSpinner.setOnItemSelectedListener(countrySelectedListener2);

            AdapterView.OnItemSelectedListener countrySelectedListener7 = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int position, long id) {
                    int s;

                    s = position;
                    Log.d("position: ", "> " + s);
                    // subjectId follows the chosen position, and the send check rejects "0", the
                    // placeholder id.
                    subjectId = arraySubjectId.get(s);
                    Log.d("subjectId: ", "> " + subjectId);
                    // Looks up the subject's name by id, with the loop keeping the last match.
                    // When no row matches, as for the placeholder "0", subjectName keeps its
                    // earlier value. The name becomes title, which the save handler stores in the
                    // Title column.
                    Cursor cSubject = database.rawQuery("SELECT * FROM subjectTable WHERE id='" + subjectId + "' ;", null);
                    while (cSubject.moveToNext()) {
                        subjectName = cSubject.getString(cSubject.getColumnIndex("name"));
                    }
                    title = subjectName;
                    Log.d("title: ", "> " + title);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            };

            subjectSpinner.setOnItemSelectedListener(countrySelectedListener7);

        } else if (check == 2) {
            txtClassSubject.setVisibility(View.GONE);
            classSubjectSpinner.setVisibility(View.GONE);
            // Index 1 is the single class row, after the placeholder at index 0.
            classCode = arraySubjectClassCode.get(1);
            Log.d("classCode: ", "> " + classCode);
            txtGrupeSubject.setVisibility(View.VISIBLE);
            grupeSubjectSpinner.setVisibility(View.VISIBLE);
            arraySubjectGrup.add(getString(R.string.spinner1));
            arraySubjectGrupId.add("0");
            Cursor c = database.rawQuery("SELECT * FROM subjectTable WHERE  code='" + classCode + "' and parentId is null and NO IS NULL ;", null);
            Log.d("arraySubjectGrup1: ", "> 1");
            String idSubjectGrupe, nameSubjectGrupe, parentIdSubjectGrupe;
            while (c.moveToNext()) {
                Log.d("arraySubjectGrup2: ", "> 2");
                idSubjectGrupe = c.getString(c.getColumnIndex("id"));
                nameSubjectGrupe = c.getString(c.getColumnIndex("name"));
                parentIdSubjectGrupe = c.getString(c.getColumnIndex("parentId"));

                arraySubjectGrupId.add(idSubjectGrupe);
                arraySubjectGrup.add(nameSubjectGrupe);

                Log.d("item: ", "> " + idSubjectGrupe + nameSubjectGrupe + parentIdSubjectGrupe);
            }
            Log.d("arraySubjectGrup: ", "> " + arraySubjectGrup);
            int nSubjectGrup = 0;
            String id;
            for (int i = 0; i < arraySubjectGrupId.size(); i++) {
                id = arraySubjectGrupId.get(i);
                if (id.equals(SubjectGroupId)) {
                    nSubjectGrup = i;
                }
            }

            // Unlike the branch with several classes, the group spinner is shown here even when
            // the class has no group rows, offering only the placeholder.
            ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item, arraySubjectGrup);
            grupeSubjectSpinner.setAdapter(adapter);
            grupeSubjectSpinner.setSelection(nSubjectGrup);
            // Behaves like the group listener in the branch above: it sets grupeId and rebuilds
            // the subject list for the fixed classCode.
            AdapterView.OnItemSelectedListener countrySelectedListener = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int position, long id) {
                    int s;

                    s = position;
                    Log.d("position: ", "> " + s);
                    grupeId = arraySubjectGrupId.get(s);
                    Log.d("grupeId: ", "> " + grupeId);
                    arraySubject.clear();
                    arraySubjectId.clear();

                    arraySubject.add(getString(R.string.spinner2));
                    arraySubjectId.add("0");

                    Cursor c = database.rawQuery("SELECT * FROM subjectTable WHERE parentId='" + grupeId + "'and code='" + classCode + "'  ;", null);

                    String idSubject, nameSubject, parentIdSubject;
                    while (c.moveToNext()) {
                        idSubject = c.getString(c.getColumnIndex("id"));
                        nameSubject = c.getString(c.getColumnIndex("name"));
                        parentIdSubject = c.getString(c.getColumnIndex("parentId"));

                        arraySubjectId.add(idSubject);
                        arraySubject.add(nameSubject);

                        Log.d("item: ", "> " + idSubject + nameSubject + parentIdSubject);
                    }
                    if (arraySubject.size() > 1) {
                        int nSubject = 0;

                        String idS;
                        for (int i = 0; i < arraySubjectId.size(); i++) {
                            idS = arraySubjectId.get(i);
                            if (idS.equals(SubjectId)) {
                                nSubject = i;
                            }
                        }
                        txtSubject.setVisibility(View.VISIBLE);
                        subjectSpinner.setVisibility(View.VISIBLE);
                        ArrayAdapter adapter2 = new ArrayAdapter(MessageUserActivity.this, R.layout.spinner_item, arraySubject);
                        subjectSpinner.setAdapter(adapter2);
                        subjectSpinner.setSelection(nSubject);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            };

            grupeSubjectSpinner.setOnItemSelectedListener(countrySelectedListener);
            AdapterView.OnItemSelectedListener countrySelectedListener7 = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int position, long id) {
                    int s;

                    s = position;
                    Log.d("position: ", "> " + s);
                    subjectId = arraySubjectId.get(s);
                    Log.d("subjectId: ", "> " + subjectId);
                    Cursor cSubject = database.rawQuery("SELECT * FROM subjectTable WHERE id='" + subjectId + "' ;", null);
                    while (cSubject.moveToNext()) {
                        subjectName = cSubject.getString(cSubject.getColumnIndex("name"));
                    }
                    title = subjectName;
                    Log.d("title: ", "> " + title);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            };

            subjectSpinner.setOnItemSelectedListener(countrySelectedListener7);

        } else {
            txtSubject.setVisibility(View.GONE);
            subjectSpinner.setVisibility(View.GONE);
            txtGrupeSubject.setVisibility(View.GONE);
            grupeSubjectSpinner.setVisibility(View.GONE);
            txtClassSubject.setVisibility(View.GONE);
            classSubjectSpinner.setVisibility(View.GONE);
        }


        // Regions are the top-level rows of the region table, those with a null parentId, after a
        // placeholder at index 0 with id "0".
        arrayRegionId.add("0");
        arrayRegion.add(getString(R.string.spinner3));
        Cursor c1 = database.rawQuery("SELECT * FROM region WHERE parentId is null ;", null);

        String idRegion, nameRegion, parentIdRegion, codeRegion;
        while (c1.moveToNext()) {
            idRegion = c1.getString(c1.getColumnIndex("id"));
            nameRegion = c1.getString(c1.getColumnIndex("name"));
            parentIdRegion = c1.getString(c1.getColumnIndex("parentId"));
            codeRegion = c1.getString(c1.getColumnIndex("code"));

            arrayRegionId.add(idRegion);
            arrayRegion.add(nameRegion);

            Log.d("item: ", "> " + idRegion + nameRegion + parentIdRegion);

        }

        Log.d("arrayRegion: ", "> " + arrayRegion);

        int nRegion = 0;
        String id;
        // Restores the region saved in messageSelect. With no match, or with region null, the
        // placeholder is selected.
        for (int i = 0; i < arrayRegionId.size(); i++) {
            id = arrayRegionId.get(i);
            Log.d("region1: ", "> " + id);
            if (id.equals(region)) {
                nRegion = i;
                Log.d("region2: ", "> " + nRegion);
            }

        }


        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item, arrayRegion);
        regionSpinner.setAdapter(adapter);
        regionSpinner.setSelection(nRegion);
        // Choosing a region rebuilds both child lists from the same parent: districts are its
        // children with code "2" and areas are its children with code "3". Districts and areas are
        // therefore siblings under the region, not nested in each other.
        AdapterView.OnItemSelectedListener countrySelectedListener3 = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                int s;

                s = position;
                Log.d("position: ", "> " + s);
                regionId = arrayRegionId.get(s);
                Log.d("regionId: ", "> " + regionId);
                arrayDistrict.clear();
                arrayDistrictId.clear();
                arrayDistrictId.add("0");
                arrayDistrict.add(getString(R.string.spinner5));
                String districtCode = "2";
                Cursor c = database.rawQuery("SELECT * FROM region WHERE parentId='" + regionId + "' and code='" + districtCode + "' ;", null);

                String idDistrict, nameDistrict;
                while (c.moveToNext()) {
                    idDistrict = c.getString(c.getColumnIndex("id"));
                    nameDistrict = c.getString(c.getColumnIndex("name"));

                    arrayDistrictId.add(idDistrict);
                    arrayDistrict.add(nameDistrict);

                }
                // A region with no district rows hides the district spinner and sets districtId to
                // "0". The area list below is handled the same way.
                if (arrayDistrict.size() > 1) {
                    // A restored district id is reselected when it belongs to this region;
                    // otherwise index 0, the placeholder, is selected.
                    int nDistrict = 0;
                    String idD;
                    for (int i = 0; i < arrayDistrictId.size(); i++) {
                        idD = arrayDistrictId.get(i);
                        if (idD.equals(district)) {
                            nDistrict = i;
                        }
                    }
                    txtArea2.setVisibility(View.VISIBLE);
                    districtSpinner.setVisibility(View.VISIBLE);
                    ArrayAdapter adapter4 = new ArrayAdapter(MessageUserActivity.this, R.layout.spinner_item, arrayDistrict);
                    districtSpinner.setAdapter(adapter4);
                    districtSpinner.setSelection(nDistrict);
                } else {
                    txtArea2.setVisibility(View.GONE);
                    districtSpinner.setVisibility(View.GONE);
                    districtId = "0";

                }
                // The area list is rebuilt regardless of the district choice, because it depends
                // only on regionId.
                arrayArea.clear();
                arrayAreaId.clear();
                arrayAreaId.add("0");
                arrayArea.add(getString(R.string.spinner4));
                String areaCode = "3";
                Cursor c2 = database.rawQuery("SELECT * FROM region WHERE parentId='" + regionId + "' and code='" + areaCode + "' ;", null);

                String idArea, nameArea;
                while (c2.moveToNext()) {
                    idArea = c2.getString(c2.getColumnIndex("id"));
                    nameArea = c2.getString(c2.getColumnIndex("name"));

                    arrayAreaId.add(idArea);
                    arrayArea.add(nameArea);

                }
                Log.d("arrayArea: ", "> " + arrayArea);
                if (arrayArea.size() > 1) {
                    int nArea = 0;
                    String idA;
                    for (int i = 0; i < arrayAreaId.size(); i++) {
                        idA = arrayAreaId.get(i);
                        if (idA.equals(area)) {
                            nArea = i;
                        }
                    }
                    txtArea3.setVisibility(View.VISIBLE);
                    areaSpinner.setVisibility(View.VISIBLE);
                    ArrayAdapter adapter5 = new ArrayAdapter(MessageUserActivity.this, R.layout.spinner_item, arrayArea);
                    areaSpinner.setAdapter(adapter5);
                    areaSpinner.setSelection(nArea);
                } else {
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

        AdapterView.OnItemSelectedListener countrySelectedListener4 = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                int s;
                s = position;
                // Stores the id at the chosen position; the placeholder gives "0".
                districtId = arrayDistrictId.get(s);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };
        districtSpinner.setOnItemSelectedListener(countrySelectedListener4);
        AdapterView.OnItemSelectedListener countrySelectedListener5 = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                int s;
                s = position;
                // The same position-to-id mapping, for areas.
                areaId = arrayAreaId.get(s);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };
        areaSpinner.setOnItemSelectedListener(countrySelectedListener5);

        // These reads capture the text restored from messageSelect. The send handler reads both
        // boxes again on each click, so edits made after this point are what gets sent.
        message = textMessage.getText().toString();
        address = textAddress.getText().toString();
        // Send flow: check connectivity, take the last stored location, and collect any missing
        // required fields into text. Only when nothing is missing does it go on to the location
        // check and the network send.
        btnSend.setOnClickListener((new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            public void onClick(View view) {
                cd = new ConnectionDetector(getApplicationContext());
                isInternetPresent = cd.isConnectingToInternet();
                message = textMessage.getText().toString();
                address = textAddress.getText().toString();

                // The last row of the location table supplies lat and Lng, which are sent as
                // InformLatitude and InformLongitude. With no rows, both keep whatever they held
                // before.
                Cursor c4 = database.rawQuery("SELECT * FROM location  ;", null);
                while (c4.moveToNext()) {
                    lat = c4.getString(c4.getColumnIndex("lat"));
                    Lng = c4.getString(c4.getColumnIndex("Lng"));
                }

                // text stays null while nothing is missing. i is 0 here, so an empty message
                // starts the list with d8 alone, and each later missing item is joined with the t
                // separator; for example, an empty message and an empty address give d8 + t + d9.
                int i = 0;
                String text = null;
                if (message.isEmpty()) {
                    Log.d("message: ", "> " + message);
                    if (i == 0) {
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

                // A subject is required only when at least one class row exists, which is check
                // above 1, and "0" is the placeholder id.
                if (check > 1) {
                    if (subjectId.equals("0")) {
                        if (text == null) {
                            text = getString(R.string.d20);
                        } else {
                            text = text + getString(R.string.t) + getString(R.string.d20);
                        }
                    }
                }

                Log.d("text: ", "> " + text);
                // Any missing item shows a dialog that lists them between td1 and td2, and the
                // send stops there; the OK button only closes the dialog.
                if (text != null) {
                    TextView title = new TextView(MessageUserActivity.this);
                    title.setText(" " + getString(R.string.t1));
                    title.setTypeface(face);
                    title.setTextSize(20);

                    TextView msg = new TextView(MessageUserActivity.this);
                    msg.setText(" " + getString(R.string.td1) + " (" + text + " )" + getString(R.string.td2));
                    msg.setTypeface(face);
                    msg.setTextSize(20);

                    AlertDialog alertDialog = new AlertDialog.Builder(MessageUserActivity.this).create();
                    alertDialog.setCustomTitle(title);
                    alertDialog.setView(msg);


                    alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
                    alertDialog.show();
                } else {
                    // When mapLocation has rows, the region, district and area chosen now must
                    // equal the ids restored from messageSelect; otherwise the d15 dialog is shown
                    // and nothing is sent. If nothing was restored, region is null and the
                    // comparison fails.
                    Cursor c40 = database.rawQuery("SELECT * FROM mapLocation ;", null);
                    if (c40.getCount() > 0) {
                        Log.d("if**: ", "> if");
                        if (regionId.equals(region) && districtId.equals(district) && areaId.equals(area)) {
                            Log.d("if**: ", "> if222");
                            // The user cannot cancel the progress dialog. HttpAsyncTask posts the
                            // report off the UI thread and handles the reply in its onPostExecute.
                            if (isInternetPresent) {
                                TextView title = new TextView(MessageUserActivity.this);
                                title.setText(" " + getString(R.string.progressDialog) + "    ");
                                title.setTextSize(20);

                                progressDialog = new ProgressDialog(MessageUserActivity.this);
                                progressDialog.setCustomTitle(title);
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                new HttpAsyncTask().execute();

                            } else {
                                TextView title = new TextView(MessageUserActivity.this);
                                title.setText(" " + getString(R.string.t1));
                                title.setTextSize(20);

                                TextView msg = new TextView(MessageUserActivity.this);
                                msg.setText(" " + getString(R.string.dialog_connection));
                                msg.setTextSize(20);

                                AlertDialog alertDialog = new AlertDialog.Builder(MessageUserActivity.this).create();
                                alertDialog.setCustomTitle(title);
                                alertDialog.setView(msg);
                                alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                });
                                alertDialog.show();
                            }
                        } else {
                            Log.d("else**: ", "> else");

                            TextView msg = new TextView(MessageUserActivity.this);
                            msg.setText(" " + getString(R.string.d15));
                            msg.setTextSize(20);
                            AlertDialog alertDialog = new AlertDialog.Builder(MessageUserActivity.this).create();
                            alertDialog.setView(msg);
                            alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });
                            alertDialog.show();

                        }

                    } else {
                        // With no mapLocation rows the location comparison is skipped, and the
                        // send depends only on connectivity.
                        if (isInternetPresent) {

                            TextView title = new TextView(MessageUserActivity.this);
                            title.setText(" " + getString(R.string.progressDialog) + "    ");
                            title.setTextSize(20);

                            progressDialog = new ProgressDialog(MessageUserActivity.this);
                            progressDialog.setCustomTitle(title);
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            new HttpAsyncTask().execute();
                        } else {
                            TextView title = new TextView(MessageUserActivity.this);
                            title.setText(" " + getString(R.string.t1));
                            title.setTextSize(20);

                            TextView msg = new TextView(MessageUserActivity.this);
                            msg.setText(" " + getString(R.string.dialog_connection));
                            msg.setTextSize(20);
                            AlertDialog alertDialog = new AlertDialog.Builder(MessageUserActivity.this).create();
                            alertDialog.setCustomTitle(title);
                            alertDialog.setView(msg);
                            alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });
                            alertDialog.show();
                        }
                    }
                }
            }
        }));


        // Stores the form as an unsent draft: the GPS reading goes into latImage and longImage,
        // today's date and time are formatted, and a messageTable2 row is inserted with SendFlage
        // "0".
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GPSTracker gps = new GPSTracker(MessageUserActivity.this);
                // If no location is available, the settings prompt is shown, latImage and
                // longImage keep their earlier values, and the save carries on.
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
                date = today.year + "/" + (today.month + 1) + "/" + today.monthDay;
                time = today.format("%k:%M:%S");

                sendFlage = "0";
                message = textMessage.getText().toString();
                address = textAddress.getText().toString();
                firstName = " ";
                lastName = " ";
                // The values follow messageTable2's column order. title is whatever the subject
                // listener last set, and cookieTrackingNo is whatever an earlier send left in the
                // static field.
                database.execSQL("INSERT INTO messageTable2 VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                        new Object[]{String.valueOf(deviceId), String.valueOf(subjectClassId), grupeId, subjectId, message, address, regionId, areaId, districtId, String.valueOf(title), date, time, String.valueOf(cookieTrackingNo), sendFlage, String.valueOf(telNum), String.valueOf(mobilNum), firstName, lastName});

                // The path string itself is what goes into messageiMAGE's image column,
                // concatenated into the SQL text; no image bytes are read here.
                String file_image = Environment.getExternalStorageDirectory().getAbsolutePath() + "/asnaf_Image";
                database.execSQL("INSERT INTO messageiMAGE VALUES('" + file_image + "');");
                Log.d("save: ", "> save");

                TextView msg = new TextView(MessageUserActivity.this);
                msg.setText(" " + getString(R.string.t7));
                msg.setTypeface(face);
                msg.setTextSize(20);
                AlertDialog alertDialog = new AlertDialog.Builder(MessageUserActivity.this).create();
                alertDialog.setView(msg);

                alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alertDialog.show();
            }
        });

        btnAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Voice is recorded in a separate activity. The file the voice upload later reads
                // is voice/voice.mp3 under Shahrvandi_qazvin_137 on external storage.
                Intent intent = new Intent(MessageUserActivity.this, RecordVoiceActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_no_move, R.anim.fade);

            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The image is chosen in a separate activity. Both the image upload and the
                // send-result check read image/image.jpg under Shahrvandi_qazvin_137.
                Intent intent = new Intent(MessageUserActivity.this, ImageAttachmentActivity.class);
                startActivity(intent);
            }
        });



        // The camera app is asked to write the video to the fixed file from getOutputMediaFileUri.
        // EXTRA_VIDEO_QUALITY 1 requests high quality, and the result is expected under
        // CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE.
        btnvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                fileUri = getOutputMediaFileUri(MEDIA_TYPE_VIDEO);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
            }
        });


    }

    /**
     * SELECT_AUDIO marks an audio pick whose path becomes selectedPath; 200 marks a video capture.
     */
    private static final int SELECT_AUDIO = 2;
    private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
    private Uri fileUri;
    /**
     * getOutputMediaFile builds a file for this type alone; any other type yields null.
     */
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Prepared in onCreate with the microphone as source, a 3GPP container and the AAC encoder.
     */
    private MediaRecorder myRecorder;
    ImageView btnvideo;
    public static TextView output;

    /**
     * Wraps the file from getOutputMediaFile as a file Uri for EXTRA_OUTPUT.
     */
    private static Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Builds the video target under Shahrvandi_137/video on external storage, creating the folder
     * first; if mkdirs fails, the static output view gets the message and null is returned. The
     * name is fixed as video.mp4, so each capture replaces the one before.
     */
    private static File getOutputMediaFile(int type) {

        File mediaFile = null;
        File mediaStorageDir = new File(
                Environment.getExternalStorageDirectory().getAbsolutePath(), "/Shahrvandi_137/video");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                output.setText("Failed to create directory MyCameraVideo.");
                Log.d("MyCameraVideo", "Failed to create directory MyCameraVideo.");
                return null;
            }
        }

        Date d = new Date();
        new SimpleDateFormat("yyyyMMdd_HHmmss").format(d.getTime());

        if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "video" + ".mp4");
        }
        return mediaFile;
    }

    /**
     * Handles results for three kinds of request in sequence: a video capture fills
     * selectedPathVideo from the returned Uri, an audio pick fills selectedPath, and image results
     * set the static bitmaps. The checks are separate blocks, so one call can pass through more
     * than one of them.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data, Intent data2) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                output.setText("Video File : " + data.getData());
                selectedPathVideo = getPath2(data.getData());
                Log.d("selectedPathVideo", selectedPathVideo);
                Toast.makeText(this, "Video saved to:" + data.getData(),
                        Toast.LENGTH_LONG).show();
            } else if (resultCode == RESULT_CANCELED) {
                output.setText("User cancelled the video capture.");
                Toast.makeText(this, "User cancelled the video capture.",
                        Toast.LENGTH_LONG).show();
            } else {
                output.setText("Video capture failed.");
                Toast.makeText(this, "Video capture failed.",
                        Toast.LENGTH_LONG).show();
            }
        }
        // Any OK result, not only the audio one, tries to open selectedPath. While it is still "",
        // the open fails, the exception is printed, and the audio label stays hidden.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_AUDIO) {
                System.out.println("SELECT_AUDIO");
                Uri selectedImageUri = data.getData();
                // The chosen audio's Uri is turned into a file path by getPath, and doFileUpload
                // then opens that path.
                selectedPath = getPath(selectedImageUri);
                System.out.println("SELECT_AUDIO Path : " + selectedPath);
                doFileUpload();
            }
            try {
                FileInputStream fileInputStream = new FileInputStream(new File(selectedPath));
                if (fileInputStream != null) {
                    text_adiuo.setVisibility(View.VISIBLE);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Picks the image source. A gallery pick (code 1 with OK) loads the full bitmap from the
        // returned Uri. Any other result whose Intent has extras takes a bitmap from the "data"
        // extra. Otherwise, and when data is null, all three static bitmaps are cleared.
        if (data!=null) {

            if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
                Uri uri = data.getData();
                try {

                    // Loads the picked image through the ContentResolver; an IOException skips the
                    // assignments, so the bitmap fields stay as they were.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        b = bitmap;
                        BitmapFactory.decodeFile(picturePath);
                        ByteArrayOutputStream bao = new ByteArrayOutputStream();
                        bao.toByteArray();
                        Log.e("base64", "-----" + ba1);

                    } else {
                        imageView.setImageBitmap(bitmap);
                        b = bitmap;
                        BitmapFactory.decodeFile(picturePath);
                        ByteArrayOutputStream bao = new ByteArrayOutputStream();
                        bao.toByteArray();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (data.getExtras() != null) {
                // The bitmap from the "data" extra is shown and kept in both bp and b.
                bp = (Bitmap) data.getExtras().get("data");
                imageView.setImageBitmap(bp);
                Log.d("bp: ", bp + ".bpm");
                b = bp;

            } else {
                bp = null;
                b = null;
                bitmap = null;
            }
        }else{
            bp = null;
            b = null;
            bitmap = null;
        }
    }

    /**
     * Resolves a content Uri to a file path by asking its provider for the DATA column and reading
     * the first row; it returns null when the query gives no cursor.
     */
    public String getPath2(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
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
     * Builds the report as one JSON object from the static form fields, posts it to
     * urlCookieInsert, and returns the whole response body as text. Any exception is logged and
     * the method returns "", which onPostExecute treats as a failed send.
     */
    public String POST() {
        InputStream inputStream = null;
        String result = "";
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(CommonUtilities.urlCookieInsert);
            // Message and address are URL-encoded before they go into the JSON, so the server
            // receives percent-encoded text; for example, "a b" becomes "a+b", and non-ASCII
            // letters become %XX sequences of their UTF-8 bytes.
            String Message = URLEncoder.encode(message, "utf-8");
            String Address = URLEncoder.encode(address, "utf-8");
            JSONObject jsonObject = new JSONObject();

            // Each key is added once to a fresh object, so accumulate acts here like put.
            jsonObject.accumulate("Key", deviceId);
            jsonObject.accumulate("SubjectGroupId", grupeId);
            jsonObject.accumulate("SubjectId", subjectId);
            jsonObject.accumulate("CookieText", Message);
            jsonObject.accumulate("InformAddress", Address);
            jsonObject.accumulate("RegionId", regionId);
            jsonObject.accumulate("AreaId", areaId);
            jsonObject.accumulate("DistrictId", districtId);
            jsonObject.accumulate("InformerPhone", telNum);
            jsonObject.accumulate("InformerCellPhone", mobilNum);
            jsonObject.accumulate("CookieUserIP", "192.168.1.1");
            jsonObject.accumulate("AgentId", userId);
            // latImage and longImage come from the GPS reading in the save handler and stay unset
            // if no save ran. lat and Lng come from the location table read on send.
            jsonObject.accumulate("InformLatitudeDevice", latImage);
            jsonObject.accumulate("InformLongitudeDevice", longImage);
            jsonObject.accumulate("InformLatitude", lat);
            jsonObject.accumulate("InformLongitude", Lng);

            String json;
            json = jsonObject.toString();
            Log.d("json*************: ", "> " + json);
            // The body is the JSON text encoded as UTF-8.
            StringEntity se = new StringEntity(json, "UTF-8");
            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            // This only sets the Content-Encoding header. The StringEntity above already holds
            // UTF-8 bytes, and this call does not re-encode them.
            se.setContentEncoding("UTF-8");
            HttpResponse httpResponse = httpclient.execute(httpPost);
            // If execute throws, or the response has no entity, the catch below leaves the result
            // empty.
            inputStream = httpResponse.getEntity().getContent();

            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
                Log.i("result++", result.toString());
            } else
                result = "Did not work!";

        } catch (Exception e) {
            // getLocalizedMessage can return null, and String.valueOf turns that into text for the
            // log.
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        return result;
    }


    /**
     * Joins the response lines without their line breaks, decoding with the platform default
     * charset, and closes the stream at the end; for example, a two-line body "{" and "}" becomes
     * "{}".
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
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
     * doInBackground calls POST on a worker thread. onPostExecute runs on the UI thread, where it
     * reads the form views, writes messageTable2 and shows the result dialogs.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            return POST();
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("result", result);
            // Result stays 0 unless the reply is JSON with a numeric Result field, so an empty or
            // malformed reply takes the failure branch. For example, a reply whose Result is "1"
            // gives 1 and the success branch, while any other number, such as 2, is handled like a
            // failure.
            int Result = 0;

            try {
                JSONObject jsonObj = new JSONObject(result);
                // getString returns the value as text even when the server sends a number, so both
                // "1" and 1 parse to 1.
                Result = Integer.parseInt(jsonObj.getString("Result"));
                Log.d("Result: ", String.valueOf(Result));
            } catch (Throwable e) {
                Log.d("Response: ", "> catch");
            }
            if (Result == 1) {
                Log.d("Response: ", "> if");

                Time today = new Time(Time.getCurrentTimezone());
                today.setToNow();
                // Time.month counts from zero, so 1 is added and a message written on the fifth
                // day of March gets year + "/3/5". %k pads single-digit hours with a space,
                // giving for example " 9:05:07".
                date = today.year + "/" + (today.month + 1) + "/" + today.monthDay;
                time = today.format("%k:%M:%S");

                Log.d("date: ","> "+date);
                Log.d("tim: ", "> " + time);
                // The text is read again from the views when the reply arrives, so edits made
                // while the request ran are what gets stored.
                message = textMessage.getText().toString();
                address = textAddress.getText().toString();
                // title is overwritten with "0" here, so the Title column of a sent row holds "0"
                // rather than the subject name.
                title = "0";
                sendFlage = "1";

                Log.d("Response: ", "> send");
                Log.d("result", result);
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // Each entry of Value may carry a CookieTrackingNo, and the last one wins. If
                    // the reply has no Value array, the catch leaves cookieTrackingNo at its
                    // previous static value.
                    JSONArray contacts2 = jsonObj.getJSONArray(TAG_Value);
                    Result = Integer.parseInt(jsonObj.getString("Result"));
                    Log.d("Result: ", String.valueOf(Result));
                    // looping through all returned values
                    for (int i = 0; i < contacts2.length(); i++) {
                        JSONObject c = contacts2.getJSONObject(i);
                        cookieTrackingNo = c.getString("CookieTrackingNo");
                        Log.d("cookieTrackingNo: ", "> cookieTrackingNo");
                    }

                } catch (Throwable e) {
                    Log.d("Response: ", "> catch");
                }
                // The sent report is kept with SendFlage "1" and its tracking number.
                database.execSQL("INSERT INTO messageTable2 VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                        new Object[]{String.valueOf(deviceId), String.valueOf(subjectClassId), grupeId, subjectId, message, address, regionId, areaId, districtId, String.valueOf(title), date, time, String.valueOf(cookieTrackingNo), sendFlage, String.valueOf(telNum), String.valueOf(mobilNum), firstName, lastName});

                // What happens with attachments depends on image/image.jpg. If it is present but
                // empty, nothing is uploaded and the dialog omits t24. If it is present with
                // content, the image and voice uploads start and t24 is added. If it is absent,
                // both uploads still start. In each case OK opens MyActivity and finishes this
                // one.
                String file_image = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Shahrvandi_qazvin_137/image";
                File dir2 = new File(String.valueOf(file_image));

                String file_v = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Shahrvandi_qazvin_137/voice";
                File dir_voice = new File(String.valueOf(file_v));
                // Both folders are created so the file checks and uploads below have a parent
                // directory.
                if (!dir_voice.exists()) {
                    dir_voice.mkdirs();
                }

                if (!dir2.exists()) {
                    dir2.mkdirs();
                }
                File file_imag = new File(dir2, "image.jpg");
                File file_voice = new File(dir_voice, "voice.mp3");
                if (file_imag.exists()) {
                    FileReader fr = null;
                    try {
                        fr = new FileReader(file_imag);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    try {
                        // A first read that returns -1 means the file has zero length.
                        if (fr.read() == -1) {
                            System.out.println("EMPTY");
                            Log.d("R***********", "image> EMPTY");

                            TextView title = new TextView(MessageUserActivity.this);
                            title.setText(getString(R.string.td5) + ": " + cookieTrackingNo);
                            title.setTextSize(20);

                            TextView msg = new TextView(MessageUserActivity.this);
                            msg.setText(" " + getString(R.string.t3) + "\n" + getString(R.string.t4));
                            msg.setTextSize(20);
                            AlertDialog alertDialog = new AlertDialog.Builder(MessageUserActivity.this).create();
                            alertDialog.setCustomTitle(title);
                            alertDialog.setView(msg);


                            alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // OK leaves the form: MyActivity is started and finish removes
                                    // this activity, so the sent form is not shown again.
                                    Intent i = new Intent(MessageUserActivity.this, MyActivity.class);
                                    startActivity(i);
                                    finish();
                                }
                            });
                            alertDialog.show();
                        } else {
                            System.out.println("NOT EMPTY");
                            Log.d("R************", "image> NOT EMPTY");
                            // The two uploads run as separate tasks. Their replies are only
                            // logged, and the dialog appears without waiting for them.
                            new UploadFileToServer().execute();
                            new UploadFileToServer3().execute();

                            TextView title = new TextView(MessageUserActivity.this);
                            title.setText(getString(R.string.td5) + ": " + cookieTrackingNo);
                            title.setTextSize(20);

                            TextView msg = new TextView(MessageUserActivity.this);
                            msg.setText(" " + getString(R.string.t3) + "\n" + getString(R.string.t4) + "\n" + getString(R.string.t24));
                            msg.setTextSize(20);
                            AlertDialog alertDialog = new AlertDialog.Builder(MessageUserActivity.this).create();
                            alertDialog.setCustomTitle(title);
                            alertDialog.setView(msg);


                            alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent i = new Intent(MessageUserActivity.this, MyActivity.class);
                                    startActivity(i);
                                    finish();
                                }
                            });
                            alertDialog.show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // With no image file the uploads are still started, and the image task points
                    // at the absent path.
                    new UploadFileToServer().execute();
                    new UploadFileToServer3().execute();

                    TextView title = new TextView(MessageUserActivity.this);
                    title.setText(getString(R.string.td5) + ": " + cookieTrackingNo);
                    title.setTextSize(20);

                    TextView msg = new TextView(MessageUserActivity.this);
                    msg.setText(" " + getString(R.string.t3) + "\n" + getString(R.string.t4));
                    msg.setTextSize(20);
                    AlertDialog alertDialog = new AlertDialog.Builder(MessageUserActivity.this).create();
                    alertDialog.setCustomTitle(title);
                    alertDialog.setView(msg);


                    alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent i = new Intent(MessageUserActivity.this, MyActivity.class);
                            startActivity(i);
                            finish();
                        }
                    });
                    alertDialog.show();


                    System.out.println("DOES NOT EXISTS");
                    Log.d("R**********", "image> DOES NOT EXISTS");
                }
            } else {
                // Failure path, taken for any Result other than 1, including an empty or
                // unparsable reply.
                progressDialog.dismiss();
                Log.d("Response: ", "> else");

                Time today = new Time(Time.getCurrentTimezone());
                today.setToNow();
                date = today.year + "/" + (today.month + 1) + "/" + today.monthDay;
                time = today.format("%k:%M:%S");

                Log.d("date--: ","> "+date);
                Log.d("tim: ","> "+time);
                message = textMessage.getText().toString();
                address = textAddress.getText().toString();
                title = "0";
                sendFlage = "0";

                // A send the server did not confirm is stored with SendFlage "0" and Title "0".
                // The eighteen values follow the messageTable2 column order, with the device id as
                // Key first.
                database.execSQL("INSERT INTO messageTable2 VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                        new Object[]{String.valueOf(deviceId), String.valueOf(subjectClassId), grupeId, subjectId, message, address, regionId, areaId, districtId, String.valueOf(title), date, time, String.valueOf(cookieTrackingNo), sendFlage, String.valueOf(telNum), String.valueOf(mobilNum), firstName, lastName});

                Log.d("Response: ", "> send");
                TextView title = new TextView(MessageUserActivity.this);
                title.setText(" " + getString(R.string.t1));
                title.setTextSize(20);

                TextView msg = new TextView(MessageUserActivity.this);
                msg.setText(" " + getString(R.string.t5) + "\n" + getString(R.string.t6));
                msg.setTextSize(20);
                AlertDialog alertDialog = new AlertDialog.Builder(MessageUserActivity.this).create();
                alertDialog.setCustomTitle(title);
                alertDialog.setView(msg);


                alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    // The failure dialog only closes itself, leaving the form open for another
                    // try.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alertDialog.show();
            }
        }

    }

    /**
     * Opens selectedPath and keeps the stream in the fileInputStream field; a missing file is only
     * printed.
     */
    private void doFileUpload() {
        try {
            fileInputStream = new FileInputStream(new File(selectedPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the fixed path image/image.jpg under Shahrvandi_qazvin_137 and creates the folder.
     * The name carries no timestamp, so each call yields the same file.
     */
    private static File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(),
                File.separator + "/Shahrvandi_qazvin_137/image" + File.separator);

        // Create the storage directory if it does not exist
        mediaStorageDir.mkdirs();

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());

        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "image"+".jpg");
        return mediaFile;
    }

    /**
     * Uploads image/image.jpg as a multipart POST to UplodFileService with TypeId "6", the
     * tracking number and the device Key; the attachment coordinates are sent empty.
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

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();
            // Each task builds its own DefaultHttpClient, so no connection state is shared between
            // the send and the uploads.
            HttpPost httppost = new HttpPost(CommonUtilities.UplodFileService);

            try {

                // The progress callback does nothing, so no upload progress is shown.
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {

                            }
                        });
                String file_image = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Shahrvandi_qazvin_137/image";
                File dir2 = new File(String.valueOf(file_image));
                if (!dir2.exists()) {
                    dir2.mkdirs();
                }
                File file_imag = new File(dir2, "image.jpg");

                // All three upload tasks use the part name "image" for the file. TypeId tells them
                // apart: 6 goes with the image file, 10 with the video file and 9 with the voice
                // file.
                entity.addPart("image", new FileBody(file_imag));
                entity.addPart("TypeId", new StringBody("6"));
                // The image and voice tasks are started from the success branch of HttpAsyncTask,
                // after cookieTrackingNo has been read from the reply.
                entity.addPart("CartableTrackingNo", new StringBody(cookieTrackingNo));
                entity.addPart("Key", new StringBody(deviceId));
                entity.addPart("AttachmentLatitude",new StringBody(""));
                entity.addPart("AttachmentLongitude",new StringBody(""));
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only HTTP 200 returns the body. Any other status, for example 500, yields "Error
                // occurred! Http Status Code: 500", and network or protocol exceptions yield their
                // toString text. onPostExecute only logs the result.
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
     * Uses the same request shape as the image upload, but sends video/video.mp4 under
     * Shahrvandi_qazvin_137 with TypeId "10".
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


                String file_image = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Shahrvandi_qazvin_137/video";
                File dir2 = new File(String.valueOf(file_image));
                if (!dir2.exists()) {
                    dir2.mkdirs();
                }
                File file_imag = new File(dir2, "video.mp4");

                entity.addPart("image", new FileBody(file_imag));
                entity.addPart("TypeId", new StringBody("10"));
                entity.addPart("CartableTrackingNo", new StringBody(cookieTrackingNo));
                entity.addPart("Key", new StringBody(deviceId));
                entity.addPart("AttachmentLatitude",new StringBody(""));
                entity.addPart("AttachmentLongitude",new StringBody(""));
                Log.d("UplodFileService:  ","video555555> " + entity.toString());
                httppost.setEntity(entity);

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
            Log.d("Response from server:******************", "video> "+result);
        }

    }

    /**
     * Uses the same request shape, sending voice/voice.mp3 under Shahrvandi_qazvin_137 with TypeId
     * "9".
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
                String file_image = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Shahrvandi_qazvin_137/voice";
                File dir_voice = new File(String.valueOf(file_image));
                if (!dir_voice.exists()) {
                    dir_voice.mkdirs();
                }
                File file_voice = new File(dir_voice, "voice.mp3");
                entity.addPart("image", new FileBody(file_voice));
                entity.addPart("TypeId", new StringBody("9"));
                entity.addPart("CartableTrackingNo", new StringBody(cookieTrackingNo));
                entity.addPart("Key", new StringBody(deviceId));
                entity.addPart("AttachmentLatitude",new StringBody(""));
                entity.addPart("AttachmentLongitude",new StringBody(""));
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
            Log.d("Response from server:******************", "voice> "+result);


            super.onPostExecute(result);

        }

    }

    /**
     * Does the same lookup as getPath2 but without a null check on the cursor. The cursor is also
     * handed to startManagingCursor so that the activity manages it.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        startManagingCursor(cursor);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

}
