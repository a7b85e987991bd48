/*
 * Lets the user edit one locally saved message and then either store it again on the device or
 * send it to the server. onCreate finds the row in messageTable2 by the date and time chosen on
 * the list screen and fills the text fields from it. It then builds linked spinner lists from the
 * local subjectTable and region tables: class, then group, then subject, and region, then district
 * and area. Each list preselects the saved ids. The save button deletes and re-inserts the row
 * locally. The send button checks the form, then HttpAsyncTask posts it as JSON; its onPostExecute
 * stores the row again as sent or unsent and, on success, starts the image and voice upload tasks.
 * Spinner listeners, click handlers and POST share state through the activity's static and
 * instance fields, so each handler reads the values the earlier steps left there.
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

/**
 * Most form state lives in fields rather than being passed around. The static strings are written
 * on the UI thread by the spinner listeners and button handlers and read by POST on the AsyncTask
 * thread. Because they are static, they keep their last values from one opening of the screen to
 * the next unless a handler sets them again.
 */
public class EditeMessageActivity extends Activity implements LocationListener {
    private static final int CAMERA_REQUEST = 5136;
    public static Bitmap bitmap = null, bp = null;
    public static Bitmap b;
    String picturePath;
    public static TextView output;
    /**
     * Request code passed with the video capture intent started by btnvideo's click handler.
     */
    private final static int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
    public final static int MEDIA_TYPE_VIDEO = 2;
    private MediaRecorder myRecorder;
    String selectedPath = "", selectedPathVideo = "";
    private int PICK_IMAGE_REQUEST = 1;
    private static final int SELECT_AUDIO = 2;
    /**
     * Values of the message being edited or sent. grupeId and the three place ids start at "0",
     * which is also the id every list pairs with its placeholder entry, so "0" means nothing
     * chosen everywhere in this class. subjectId is reset to "0" in onCreate.
     */
    static String date, time, message, address, firstName = "", lastName = "", telNum, mobilNum, deviceId, cookieTrackingNo, subject, subjectName,
            grupeId = "0", regionId = "0", areaId = "0", districtId = "0", classCode = "0", subjectId, SubjectGroupId, title;
    /**
     * Copies of the columns of the saved row found in onCreate, plus the display names looked up
     * for its ids in subjectTable and region. dateSelect and timeSelect identify the row that
     * onPostExecute deletes.
     */
    String SubjectClassId, SubjectId, classNameSelect, classIdSelect, grupeIdSelect, grupeNameSelect, regionIdSelect, areaNameSelect, dateSelect, timeSelect,
            messageSelect, addressSelect, regionNameSelect, areaIdSelect, districtNameSelect, districtIdSelect, subjectSelect, subjectNameSelect;
    /**
     * Saved region, district and area ids. The region listener preselects them, and the send
     * handler compares the current selection with them when mapLocation holds rows.
     */
    String area, region, district;
    String ba1;
    ProgressDialog progressDialog;
    TextView tel, mobil, txtSubject, txtGrupeSubject, txtArea1, txtArea2, txtArea3, text_adiuo, textVideo, txtvideo, txtImage;
    RelativeLayout relative_google;
    EditText textMessage, textAddress, txtFirstName, txtLastName;
    RelativeLayout btnSend, btnSave;
    ImageView google, btnAudio, imageView, btnvideo;
    SQLiteDatabase db;
    SQLiteDatabase database;
    ArrayList<String> arraySubject = new ArrayList<String>();
    ArrayList<String> arraySubjectId = new ArrayList<String>();
    private Uri fileUri;
    /**
     * Text stored in the SendFlage column. It is "1" only after the server answers with Result 1,
     * and "0" after a local save or a failed send.
     */
    String sendFlage = "0";
    public static EditeMessageActivity ActivityContext = null;

    int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    ConnectionDetector cd;
    Boolean isInternetPresent;
    /**
     * Size of the class list built in onCreate, placeholder included. The value 1 means there are
     * no classes, and the send handler requires a subject only when check is above 1.
     */
    int check;
    Typeface face;

    /**
     * Coordinates taken from the last row of the location table on each send. They stay null if
     * that table has no rows.
     */
    String lat = null, Lng = null;
    /**
     * Key of the JSON array in the server reply that carries the tracking number.
     */
    private static final String TAG_Value = "Value";
    static JSONArray contacts = null;
    Spinner regionSpinner, districtSpinner, areaSpinner, subjectSpinner, grupeSubjectSpinner, classSubjectSpinner;
    /**
     * Class names, ids and codes are parallel lists: one spinner position indexes all three, so
     * they must always be added to and cleared together. The same holds for each name and id pair
     * declared below.
     */
    ArrayList<String> arraySubjectClass = new ArrayList<String>();
    ArrayList<String> arraySubjectClassId = new ArrayList<String>();
    ArrayList<String> arraySubjectClassCode = new ArrayList<String>();
    TextView txtClassSubject;
    ArrayList<String> arraySubjectGrup = new ArrayList<String>();
    ArrayList<String> arraySubjectGrupId = new ArrayList<String>();
    ArrayList<String> arrayRegion = new ArrayList<String>();
    ArrayList<String> arrayRegionId = new ArrayList<String>();
    ArrayList<String> arrayDistrict = new ArrayList<String>();
    ArrayList<String> arrayDistrictId = new ArrayList<String>();
    ArrayList<String> arrayArea = new ArrayList<String>();
    ArrayList<String> arrayAreaId = new ArrayList<String>();
    /**
     * Class id written on save and on send. It stays "0" unless the class spinner's listener runs,
     * which happens only in the layout with more than one class.
     */
    String subjectClassId = "0";
    private ByteArrayOutputStream bao;

    /**
     * Builds the edit form in a fixed order. First the saved row is read and its ids are copied
     * into the fields the spinners preselect from. Then each list is filled, gets its adapter and
     * is set to the saved position. Last, the listeners and click handlers are attached; they
     * rebuild the child lists and write the static ids.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message);
        ActivityContext = this;
        face = Typeface.createFromAsset(getAssets(), "fonts/b yekan.ttf");
        textMessage = (EditText) findViewById(R.id.txtMessage);
        textAddress = (EditText) findViewById(R.id.txtAddress);
        btnSend = (RelativeLayout) findViewById(R.id.btnSend);
        btnSave = (RelativeLayout) findViewById(R.id.btnsave);
        tel = (TextView) findViewById(R.id.txtTel);
        mobil = (TextView) findViewById(R.id.txtMobile);
        btnAudio = (ImageView) findViewById(R.id.btnAudio);
        imageView = (ImageView) findViewById(R.id.ImageView_mesage);
        btnvideo = (ImageView) findViewById(R.id.btnvideo);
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
        btnvideo = (ImageView) findViewById(R.id.btnvideo);
        btnvideo.setVisibility(View.GONE);
        txtvideo = (TextView) findViewById(R.id.text3);
        txtvideo.setVisibility(View.GONE);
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
        txtFirstName = (EditText) findViewById(R.id.FirstName);
        txtLastName = (EditText) findViewById(R.id.txtLastName);
        classSubjectSpinner = (Spinner) findViewById(R.id.spinnerClassSubject);
        classSubjectSpinner.setVisibility(View.GONE);
        txtClassSubject = (TextView) findViewById(R.id.txtClassSubject);
        txtClassSubject.setVisibility(View.GONE);

        // The recorder is set up for microphone input in 3GPP with AAC, but it is not prepared or
        // started anywhere in this class.
        myRecorder = new MediaRecorder();
        myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        textMessage.setTypeface(Typeface.SERIF);
        // This asset typeface replaces the SERIF face set on the line before, for both the message
        // field and the address field.
        Typeface type = Typeface.createFromAsset(getAssets(), "b yekan.ttf");
        textMessage.setTypeface(type);
        textAddress.setTypeface(type);

        // Every table used by this screen lives in the app-private database named dataBase. CREATE
        // TABLE IF NOT EXISTS leaves an existing table and its rows as they are, so these
        // statements can run on every launch.
        database = openOrCreateDatabase("dataBase", MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS messageTable2(Key VARCHAR" +
                " ,SubjectClassId VARCHAR" +
                ",SubjectGroupId VARCHAR" +
                ", SubjectId VARCHAR " +
                ",CookieText VARCHAR" +
                ",InformAddress VARCHAR" +
                ",RegionId VARCHAR " +
                ",AreaId VARCHAR" +
                ", DistrictId VARCHAR" +
                ",Title VARCHAR" +
                ",Date VARCHAR" +
                ",Time VARCHAR" +
                ", CookieTrackingNo VARCHAR" +
                ",SendFlage VARCHAR" +
                ",TelNumber VARCHAR" +
                ", MobilNumber VARCHAR" +
                ",FirstName VARCHAR" +
                ",lastName VARCHAR )");
        database.execSQL("CREATE TABLE IF NOT EXISTS messageiMAGE(image BLOB)");

        relative_google = (RelativeLayout) findViewById(R.id.relative_google);
        google = (ImageView) findViewById(R.id.google);

        // The map button row is shown only when the last row read from the map table has
        // flage_view "true". If the table has no rows, the default "false" hides the row.
        String flage_view = "false";
        Cursor cursor = database.rawQuery("SELECT * FROM map ;", null);
        while (cursor.moveToNext()) {
            flage_view = (cursor.getString(cursor.getColumnIndex("flage_view")));
        }
        if (flage_view.equals("true")) {
            relative_google.setVisibility(View.VISIBLE);
        } else {
            relative_google.setVisibility(View.GONE);
        }

        google.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Snapshots the current form into a new messageSelect row before opening the map
                // screen. telNum and mobilNum are set to null first, so String.valueOf stores them
                // as the text "null". Because the fields are static, the next handler that needs
                // them has to read them again, as the send and save handlers do.
                sendFlage = "0";
                message = textMessage.getText().toString();
                address = textAddress.getText().toString();
                telNum = null;
                mobilNum = null;

                database.execSQL("CREATE TABLE IF NOT EXISTS messageSelect(SubjectClassId VARCHAR" +
                        ",SubjectGroupId VARCHAR" +
                        ", SubjectId VARCHAR " +
                        ",CookieText VARCHAR" +
                        ",InformAddress VARCHAR" +
                        ",RegionId VARCHAR " +
                        ",AreaId VARCHAR" +
                        ", DistrictId VARCHAR" +
                        ",TelNumber VARCHAR" +
                        ", MobilNumber VARCHAR)");
                database.execSQL("INSERT INTO messageSelect VALUES(?,?,?,?,?,?,?,?,?,?);",
                        new Object[]{SubjectClassId, grupeId, subjectId, String.valueOf(message), String.valueOf(address),
                                regionId, areaId, districtId, String.valueOf(telNum), String.valueOf(mobilNum)});
                startActivity(new Intent(EditeMessageActivity.this, MapFragmentActivity.class));
            }
        });

        // deviceId ends up holding the last row's value. The same query runs again further down
        // and gives the same result.
        cursor = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);
        while (cursor.moveToNext()) {
            deviceId = (cursor.getString(cursor.getColumnIndex("deviceId")));
        }

        // The date and time of the entry chosen on the list screen are read from the
        // dateItemSelect and timeItemSelect fields, through a new instance of that screen's class.
        // Together the two values identify the row to edit.
        TabListMessageActivity tabListMessageActivity = new TabListMessageActivity();
        String dateSelectItem = tabListMessageActivity.dateItemSelect;
        String timeSelectItem = tabListMessageActivity.timeItemSelect;
        Log.d("dateSelectItem: ", "> " + dateSelectItem);
        Log.d("timeSelectItem: ", "> " + timeSelectItem);
        database.execSQL("CREATE TABLE IF NOT EXISTS messageSelect(SubjectClassId VARCHAR" +
                ",SubjectGroupId VARCHAR" +
                ", SubjectId VARCHAR " +
                ",CookieText VARCHAR" +
                ",InformAddress VARCHAR" +
                ",RegionId VARCHAR " +
                ",AreaId VARCHAR" +
                ", DistrictId VARCHAR" +
                ",TelNumber VARCHAR" +
                ", MobilNumber VARCHAR)");

        // mapLocation is created here so that the row count check in the send handler always has a
        // table to query.
        database.execSQL("CREATE TABLE IF NOT EXISTS mapLocation(AreaId VARCHAR " +
                ",DistrictId VARCHAR" +
                ", RegionId VARCHAR )");

        Cursor mapLocationCursor = database.rawQuery("SELECT * FROM mapLocation ;", null);

        // Every column of the matching row is copied into the fields. If several rows share the
        // date and time, the last one wins. At least one row has to match, because classIdSelect
        // and the other ids are compared with equals further down.
        cursor = database.rawQuery("SELECT * FROM messageTable2 WHERE Time='" + timeSelectItem + "' and  Date='" + dateSelectItem + "';", null);
        while (cursor.moveToNext()) {
            classIdSelect = (cursor.getString(cursor.getColumnIndex("SubjectClassId")));
            grupeIdSelect = (cursor.getString(cursor.getColumnIndex("SubjectGroupId")));
            subjectSelect = (cursor.getString(cursor.getColumnIndex("SubjectId")));
            messageSelect = (cursor.getString(cursor.getColumnIndex("CookieText")));
            addressSelect = (cursor.getString(cursor.getColumnIndex("InformAddress")));
            regionIdSelect = (cursor.getString(cursor.getColumnIndex("RegionId")));
            areaIdSelect = (cursor.getString(cursor.getColumnIndex("AreaId")));
            districtIdSelect = (cursor.getString(cursor.getColumnIndex("DistrictId")));
            dateSelect = (cursor.getString(cursor.getColumnIndex("Date")));
            timeSelect = (cursor.getString(cursor.getColumnIndex("Time")));
            telNum = (cursor.getString(cursor.getColumnIndex("TelNumber")));
            mobilNum = (cursor.getString(cursor.getColumnIndex("MobilNumber")));
            firstName = (cursor.getString(cursor.getColumnIndex("FirstName")));
            lastName = (cursor.getString(cursor.getColumnIndex("lastName")));
        }
        // The spinners below preselect, and the map check compares, these copies of the row.
        SubjectClassId = classIdSelect;
        SubjectGroupId = grupeIdSelect;
        SubjectId = subjectSelect;
        region = regionIdSelect;
        district = districtIdSelect;
        area = areaIdSelect;
        // subjectId is static, so it is reset here, as in the forms. Otherwise a group without
        // subjects leaves it null, or a subject chosen on an earlier visit, at the send check.
        subjectId = "0";
        textMessage.setText(messageSelect);
        textAddress.setText(addressSelect);
        tel.setText(telNum);
        mobil.setText(mobilNum);
        txtFirstName.setText(firstName);
        txtLastName.setText(lastName);
        Log.d("grupeIdSelect: ", "> " + grupeIdSelect);
        Log.d("subjectSelect: ", "> " + subjectSelect);
        Log.d("districtIdSelect: ", "> " + districtIdSelect);

        // Display names for the saved class, group and subject ids. A name stays null when no row
        // has that id, and it is added to its list as null.
        cursor = database.rawQuery("SELECT * FROM subjectTable WHERE id='" + classIdSelect + "' ;", null);
        while (cursor.moveToNext()) {
            classNameSelect = (cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor = database.rawQuery("SELECT * FROM subjectTable WHERE id='" + grupeIdSelect + "' ;", null);
        while (cursor.moveToNext()) {
            grupeNameSelect = (cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor = database.rawQuery("SELECT * FROM subjectTable WHERE id='" + subjectSelect + "' ;", null);
        while (cursor.moveToNext()) {
            subjectNameSelect = (cursor.getString(cursor.getColumnIndex("name")));
        }
        database.execSQL("CREATE TABLE IF NOT EXISTS region(id VARCHAR" +
                ",name VARCHAR " +
                ",parentId VARCHAR" +
                ", no VARCHAR " +
                ",code VARCHAR)");

        // Each level's name is looked up with the code that level uses in the region table: '1'
        // for the region, '3' for the area and '2' for the district. The region listener uses the
        // same '2' and '3' codes to find children.
        cursor = database.rawQuery("SELECT * FROM region WHERE id='" + regionIdSelect + "' and  code='1' ;", null);
        while (cursor.moveToNext()) {
            regionNameSelect = (cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor = database.rawQuery("SELECT * FROM region WHERE id='" + areaIdSelect + "' and  code='3' ;", null);
        while (cursor.moveToNext()) {
            areaNameSelect = (cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor = database.rawQuery("SELECT * FROM region WHERE id='" + districtIdSelect + "' and  code='2' ;", null);
        while (cursor.moveToNext()) {
            districtNameSelect = (cursor.getString(cursor.getColumnIndex("name")));
        }

        Log.d("grupeNameSelect: ", "> " + grupeNameSelect);
        Log.d("subjectNameSelect: ", "> " + subjectNameSelect);
        Log.d("districtNameSelect: ", "> " + districtNameSelect);
        Log.d("areaNameSelect: ", "> " + areaNameSelect);
        if (!classIdSelect.equals("0")) {
            // Saved entries go into the lists before the placeholders added further down, so they
            // sit at position 0 and Spinner shows them first. Each name list and its id list (and
            // the class codes) must grow together, since the listeners read them at the same
            // position.
            arraySubjectClassId.add(classIdSelect);
            arraySubjectClass.add(classNameSelect);
            // The saved class is given code "0". If its position is picked, the group query runs
            // with code '0'.
            arraySubjectClassCode.add("0");

            txtClassSubject.setVisibility(View.VISIBLE);
            classSubjectSpinner.setVisibility(View.VISIBLE);
            ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(this, R.layout.spinner_item, arraySubjectClass);
            grupeSubjectSpinner.setAdapter(dataAdapter3);
        }
        if (!grupeIdSelect.equals("0")) {
            // Unlike the class entry, the saved group, subject, region, district and area entries
            // are paired with id "0". Picking one of these first positions therefore yields "0" as
            // the id, the same as a placeholder.
            arraySubjectGrup.add(grupeNameSelect);
            arraySubjectGrupId.add("0");

            txtGrupeSubject.setVisibility(View.VISIBLE);
            grupeSubjectSpinner.setVisibility(View.VISIBLE);
            ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(this, R.layout.spinner_item, arraySubjectGrup);
            grupeSubjectSpinner.setAdapter(dataAdapter3);
        }
        if (!regionIdSelect.equals("0")) {
            arrayRegionId.add("0");
            arrayRegion.add(regionNameSelect);

            ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(this, R.layout.spinner_item, arrayRegion);
            regionSpinner.setAdapter(dataAdapter3);


        }
        // With no saved district, the district spinner stays hidden. The region listener shows it
        // again once the chosen region turns out to have districts.
        if (districtIdSelect.equals("0")) {
            txtArea2.setVisibility(View.GONE);
            districtSpinner.setVisibility(View.GONE);
        } else {
            arrayDistrictId.add("0");
            arrayDistrict.add(districtNameSelect);

            txtArea2.setVisibility(View.VISIBLE);
            districtSpinner.setVisibility(View.VISIBLE);
            ArrayAdapter<String> dataAdapter4 = new ArrayAdapter<String>(this, R.layout.spinner_item, arrayDistrict);
            districtSpinner.setAdapter(dataAdapter4);

        }
        // The area label and spinner are made visible in both branches. The only difference is
        // whether the saved area name is put first in the list.
        if (areaIdSelect.equals("0")) {
            txtArea3.setVisibility(View.VISIBLE);
            areaSpinner.setVisibility(View.VISIBLE);
        } else {
            arrayAreaId.add("0");
            arrayArea.add(areaNameSelect);

            txtArea3.setVisibility(View.VISIBLE);
            areaSpinner.setVisibility(View.VISIBLE);
            ArrayAdapter<String> dataAdapter5 = new ArrayAdapter<String>(this, R.layout.spinner_item, arrayArea);
            areaSpinner.setAdapter(dataAdapter5);

        }
        // Running the class or group listener later clears these subject lists, so this saved
        // subject entry only lasts until one of those listeners runs.
        if (!subjectSelect.equals("0")) {
            arraySubject.add(subjectNameSelect);
            arraySubjectId.add("0");

            txtSubject.setVisibility(View.VISIBLE);
            subjectSpinner.setVisibility(View.VISIBLE);
            ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, R.layout.spinner_item, arraySubject);
            subjectSpinner.setAdapter(dataAdapter2);
        }


        cursor = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);
        while (cursor.moveToNext()) {
            deviceId = (cursor.getString(cursor.getColumnIndex("deviceId")));
        }

        // The placeholder goes after any saved class entry. With a saved class the list reads
        // [saved, placeholder, classes...]; without one it reads [placeholder, classes...].
        arraySubjectClass.add(getString(R.string.spinner6));
        arraySubjectClassId.add("0");
        arraySubjectClassCode.add("0");

        // Rows whose no column is '2020' are the classes. Each row's code later selects its groups
        // and subjects.
        cursor = database.rawQuery("SELECT * FROM subjectTable WHERE no='2020' ;", null);
        while (cursor.moveToNext()) {
            String idSubjectClass = (cursor.getString(cursor.getColumnIndex("id")));
            String codeSubjectClass = (cursor.getString(cursor.getColumnIndex("code")));
            String nameSubjectClass = (cursor.getString(cursor.getColumnIndex("name")));
            String parentIdSubjectClass = (cursor.getString(cursor.getColumnIndex("parentId")));

            arraySubjectClassId.add(idSubjectClass);
            arraySubjectClass.add(nameSubjectClass);
            arraySubjectClassCode.add(codeSubjectClass);
            Log.d("item: ", "> " + idSubjectClass + nameSubjectClass + parentIdSubjectClass);
        }
        // check counts the placeholder and any saved entry. Example with no saved class: three
        // class rows give 4, so the class spinner is shown. One class row gives 2, so that class
        // is used without a spinner. No class rows give 1, so every subject control is hidden.
        check = arraySubjectClass.size();
        Log.d("arraySubjectClass: ", "> " + arraySubjectClass.size());
        Log.d("check: ", "> " + check);
        if (check > 2) {
            txtClassSubject.setVisibility(View.VISIBLE);
            classSubjectSpinner.setVisibility(View.VISIBLE);

            Log.d("arraySubjectGrupClass: ", "> " + arraySubjectClass);
            Log.d("arraySubjectClassCode: ", "> " + arraySubjectClassCode);
            // The search has no break, so the last position whose id equals the saved class id is
            // selected. If nothing matches, position 0 stays selected.
            int nSubjectClass = 0;
            for (int r = 0; r < arraySubjectClassId.size(); r++) {
                String id = arraySubjectClassId.get(r);
                if (id.equals(SubjectClassId)) {
                    nSubjectClass = r;
                }
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, arraySubjectClass);
            classSubjectSpinner.setAdapter(dataAdapter);
            classSubjectSpinner.setSelection(nSubjectClass);
            // Choosing a class rebuilds the group list from the top-level rows, those with both
            // parentId and no null, whose code equals the class code. It then preselects the saved
            // group. The subject lists are emptied so that no subject from another class stays
            // available.
            AdapterView.OnItemSelectedListener countrySelectedListener6 = new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> spinner, View container, int pos, long id) {
                    int s = pos;
                    Log.d("position: ", "> " + s);
                    subjectClassId = arraySubjectClassId.get(s);
                    classCode = arraySubjectClassCode.get(s);
                    Log.d("classCode: ", "> " + classCode);

                    arraySubjectGrup.clear();
                    arraySubjectGrupId.clear();
                    arraySubject.clear();
                    arraySubjectId.clear();
                    arraySubjectGrup.add(getString(R.string.spinner1));
                    arraySubjectGrupId.add("0");

                    Cursor cursor = database.rawQuery("SELECT * FROM subjectTable WHERE  code='" + classCode + "' and parentId is null and NO IS NULL ;", null);
                    while (cursor.moveToNext()) {
                        String idSubjectGrup = (cursor.getString(cursor.getColumnIndex("id")));
                        String nameSubjectGrup = (cursor.getString(cursor.getColumnIndex("name")));
                        String parentIdSubjectGrup = (cursor.getString(cursor.getColumnIndex("parentId")));

                        arraySubjectGrupId.add(idSubjectGrup);
                        arraySubjectGrup.add(nameSubjectGrup);
                        Log.d("item: ", "> " + idSubjectGrup + nameSubjectGrup + parentIdSubjectGrup);
                    }
                    Log.d("arraySubjectGrup: ", "> " + arraySubjectGrup);
                    // A list holding only the placeholder means the class has no groups. In that
                    // case the group spinner is left with the adapter it already had.
                    if (arraySubjectGrup.size() > 1) {
                        int n = 0;
                        for (int r = 0; r < arraySubjectGrupId.size(); r++) {
                            String id2 = arraySubjectGrupId.get(r);
                            if (id2.equals(SubjectGroupId)) {
                                n = r;
                            }
                        }

                        txtGrupeSubject.setVisibility(View.VISIBLE);
                        grupeSubjectSpinner.setVisibility(View.VISIBLE);
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(EditeMessageActivity.this, R.layout.spinner_item, arraySubjectGrup);
                        grupeSubjectSpinner.setAdapter(dataAdapter);
                        grupeSubjectSpinner.setSelection(n);

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            };
            classSubjectSpinner.setOnItemSelectedListener(countrySelectedListener6);
            // Choosing a group rebuilds the subject list from rows whose parentId is the group id
            // and whose code is the current classCode. classCode must therefore already be set,
            // either by the class listener or by the one-class branch.
            AdapterView.OnItemSelectedListener countrySelectedListener2 = new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> spinner, View container, int pos, long id) {
                    int s = pos;
                    Log.d("position: ", "> " + s);
                    grupeId = arraySubjectGrupId.get(s);
                    Log.d("grupeId: ", "> " + grupeId);

                    arraySubject.clear();
                    arraySubjectId.clear();
                    arraySubject.add(getString(R.string.spinner2));
                    arraySubjectId.add("0");
                    Cursor cursor = database.rawQuery("SELECT * FROM subjectTable WHERE parentId='" + grupeId + "'and code='" + classCode + "'  ;", null);
                    while (cursor.moveToNext()) {
                        String idSubject = (cursor.getString(cursor.getColumnIndex("id")));
                        String nameSubject = (cursor.getString(cursor.getColumnIndex("name")));
                        String parentIdSubject = (cursor.getString(cursor.getColumnIndex("parentId")));

                        arraySubjectId.add(idSubject);
                        arraySubject.add(nameSubject);
                        Log.d("item: ", "> " + idSubject + nameSubject + parentIdSubject);
                    }
                    // Selects the position of the saved subject if it is present. Otherwise it
                    // selects 0, the placeholder, whose id "0" fails the send check until the user
                    // picks a real subject.
                    if (arraySubject.size() > 1) {
                        int n = 0;
                        for (int r = 0; r < arraySubjectId.size(); r++) {
                            String id2 = arraySubjectId.get(r);
                            if (id2.equals(SubjectId)) {
                                n = r;
                            }
                        }

                        txtSubject.setVisibility(View.VISIBLE);
                        subjectSpinner.setVisibility(View.VISIBLE);
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(EditeMessageActivity.this, R.layout.spinner_item, arraySubject);
                        subjectSpinner.setAdapter(dataAdapter);
                        subjectSpinner.setSelection(n);

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            };
            grupeSubjectSpinner.setOnItemSelectedListener(countrySelectedListener2);
            // subjectId and title follow the chosen subject. For the placeholder, id "0", the
            // query finds no row, so the static subjectName, and with it title, keeps whatever
            // value it held before.
            AdapterView.OnItemSelectedListener countrySelectedListener = new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> spinner, View container, int pos, long id) {
                    int s = pos;
                    Log.d("position: ", "> " + s);
                    subjectId = arraySubjectId.get(s);
                    Log.d("subjectId: ", "> " + subjectId);
                    Cursor cursor = database.rawQuery("SELECT * FROM subjectTable WHERE id='" + subjectId + "' ;", null);
                    while (cursor.moveToNext()) {
                        subjectName = (cursor.getString(cursor.getColumnIndex("name")));
                    }
                    title = subjectName;
                    Log.d("title: ", "> " + title);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            };
            subjectSpinner.setOnItemSelectedListener(countrySelectedListener);
        } else
        if (check == 2) {
            txtClassSubject.setVisibility(View.GONE);
            classSubjectSpinner.setVisibility(View.GONE);

            // Reading index 1 is safe because this branch only runs when the list has exactly two
            // entries.
            classCode = arraySubjectClassCode.get(1);
            Log.d("classCode: ", "> " + classCode);
            txtGrupeSubject.setVisibility(View.VISIBLE);
            grupeSubjectSpinner.setVisibility(View.VISIBLE);

            arraySubjectGrup.add(getString(R.string.spinner1));
            arraySubjectGrupId.add("0");

            cursor = database.rawQuery("SELECT * FROM subjectTable WHERE  code='" + classCode + "' and parentId is null and NO IS NULL ;", null);
            Log.d("arraySubjectGrup1: ", "> " + "1");
            while (cursor.moveToNext()) {
                Log.d("arraySubjectGrup2: ", "> " + "2");
                String idSubjectGrupe = (cursor.getString(cursor.getColumnIndex("id")));
                String nameSubjectGrupe = (cursor.getString(cursor.getColumnIndex("name")));
                String parentIdSubjectGrupe = (cursor.getString(cursor.getColumnIndex("parentId")));

                arraySubjectGrupId.add(idSubjectGrupe);
                arraySubjectGrup.add(nameSubjectGrupe);
                Log.d("item: ", "> " + idSubjectGrupe + nameSubjectGrupe + parentIdSubjectGrupe);
            }
            Log.d("arraySubjectGrup: ", "> " + arraySubjectGrup);
            // The same last-match search as in the class branch: the position of the saved group
            // id, or 0 if it is not found.
            int n = 0;
            for (int r = 0; r < arraySubjectGrupId.size(); r++) {
                String id = arraySubjectGrupId.get(r);
                if (id.equals(SubjectGroupId)) {
                    n = r;
                }
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, arraySubjectGrup);
            grupeSubjectSpinner.setAdapter(dataAdapter);
            grupeSubjectSpinner.setSelection(n);

            // This group listener and the subject listener below work like the ones in the class
            // branch. The difference is that classCode is fixed by this branch and never changed
            // by a class spinner.
            AdapterView.OnItemSelectedListener countrySelectedListener = new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> spinner, View container, int pos, long id) {
                    int s = pos;
                    Log.d("position: ", "> " + s);
                    grupeId = arraySubjectGrupId.get(s);
                    Log.d("grupeId: ", "> " + grupeId);

                    arraySubject.clear();
                    arraySubjectId.clear();
                    arraySubject.add(getString(R.string.spinner2));
                    arraySubjectId.add("0");
                    Cursor cursor = database.rawQuery("SELECT * FROM subjectTable WHERE parentId='" + grupeId + "'and code='" + classCode + "'  ;", null);
                    while (cursor.moveToNext()) {
                        String idSubject = (cursor.getString(cursor.getColumnIndex("id")));
                        String nameSubject = (cursor.getString(cursor.getColumnIndex("name")));
                        String parentIdSubject = (cursor.getString(cursor.getColumnIndex("parentId")));

                        arraySubjectId.add(idSubject);
                        arraySubject.add(nameSubject);
                        Log.d("item: ", "> " + idSubject + nameSubject + parentIdSubject);
                    }
                    if (arraySubject.size() > 1) {
                        int n = 0;
                        for (int r = 0; r < arraySubjectId.size(); r++) {
                            String id2 = arraySubjectId.get(r);
                            if (id2.equals(SubjectId)) {
                                n = r;
                            }
                        }

                        txtSubject.setVisibility(View.VISIBLE);
                        subjectSpinner.setVisibility(View.VISIBLE);
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(EditeMessageActivity.this, R.layout.spinner_item, arraySubject);
                        subjectSpinner.setAdapter(dataAdapter);
                        subjectSpinner.setSelection(n);

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            };
            grupeSubjectSpinner.setOnItemSelectedListener(countrySelectedListener);
            AdapterView.OnItemSelectedListener countrySelectedListener7 = new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> spinner, View container, int pos, long id) {
                    int s = pos;
                    Log.d("position: ", "> " + s);
                    subjectId = arraySubjectId.get(s);
                    Log.d("subjectId: ", "> " + subjectId);
                    Cursor cursor = database.rawQuery("SELECT * FROM subjectTable WHERE id='" + subjectId + "' ;", null);
                    while (cursor.moveToNext()) {
                        subjectName = (cursor.getString(cursor.getColumnIndex("name")));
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

        // The region placeholder follows any saved region entry. Example: saved region id 7 and
        // table rows with ids 3, 5 and 7 give the ids [0, 0, 3, 5, 7]. The loop below then selects
        // position 4.
        arrayRegionId.add("0");
        arrayRegion.add(getString(R.string.spinner3));

        // Top-level regions are the rows that have no parent.
        cursor = database.rawQuery("SELECT * FROM region  WHERE parentId is null;", null);
        while (cursor.moveToNext()) {
            Log.d("arrayRegion1: ", "> " + "1");
            String idRegion = (cursor.getString(cursor.getColumnIndex("id")));
            String nameRegion = (cursor.getString(cursor.getColumnIndex("name")));
            String parentIdRegion = (cursor.getString(cursor.getColumnIndex("parentId")));
            String codeRegion = (cursor.getString(cursor.getColumnIndex("code")));

            arrayRegionId.add(idRegion);
            arrayRegion.add(nameRegion);
        }
        int nRegion = 0;
        for (int w = 0; w < arrayRegionId.size(); w++) {
            String id = arrayRegionId.get(w);
            Log.d("region1: ", "> " + id);
            if (id.equals(region)) {
                nRegion = w;
                Log.d("region2: ", "> " + nRegion);
            }
        }

        ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(this, R.layout.spinner_item, arrayRegion);
        regionSpinner.setAdapter(dataAdapter3);
        regionSpinner.setSelection(nRegion);
        AdapterView.OnItemSelectedListener countrySelectedListener3 = new AdapterView.OnItemSelectedListener() {
            // When this listener runs, it clears the saved district and area entries that onCreate
            // put first. From then on those lists hold only their placeholder and the chosen
            // region's children.
            public void onItemSelected(AdapterView<?> spinner, View container, int pos, long id) {
                int s = pos;
                // Choosing a region rebuilds both the district list (code '2') and the area list
                // (code '3') from its children. A list that holds only its placeholder hides its
                // spinner and label, and its id becomes "0".
                regionId = arrayRegionId.get(s);
                arrayDistrict.clear();
                arrayDistrictId.clear();
                arrayDistrictId.add("0");
                arrayDistrict.add(getString(R.string.spinner5));

                String districtCode = "2";
                Cursor cursor = database.rawQuery("SELECT * FROM region WHERE parentId='" + regionId + "' and code='" + districtCode + "' ;", null);
                while (cursor.moveToNext()) {
                    String idDistrict = (cursor.getString(cursor.getColumnIndex("id")));
                    String nameDistrict = (cursor.getString(cursor.getColumnIndex("name")));

                    arrayDistrictId.add(idDistrict);
                    arrayDistrict.add(nameDistrict);
                }

                // District preselection uses the saved district id. If the chosen region has no
                // child with that id, position 0, the placeholder, is selected.
                if (arrayDistrict.size() > 1) {
                    int nDistrict = 0;
                    for (int l = 0; l < arrayDistrictId.size(); l++) {
                        String idD = arrayDistrictId.get(l);
                        if (idD.equals(district)) {
                            nDistrict = l;
                        }
                    }
                    txtArea2.setVisibility(View.VISIBLE);
                    districtSpinner.setVisibility(View.VISIBLE);
                    ArrayAdapter<String> dataAdapter4 = new ArrayAdapter<String>(EditeMessageActivity.this, R.layout.spinner_item, arrayDistrict);
                    districtSpinner.setAdapter(dataAdapter4);
                    districtSpinner.setSelection(nDistrict);
                } else {
                    txtArea2.setVisibility(View.GONE);
                    districtSpinner.setVisibility(View.GONE);
                    // Resetting the id to "0" makes sure a district picked under an earlier region
                    // is not sent with a region that has no districts. The area branch below does
                    // the same for areaId.
                    districtId = "0";
                }

                arrayArea.clear();
                arrayAreaId.clear();
                arrayAreaId.add("0");
                arrayArea.add(getString(R.string.spinner4));

                String areaCode = "3";
                cursor = database.rawQuery("SELECT * FROM region WHERE parentId='" + regionId + "' and code='" + areaCode + "' ;", null);
                while (cursor.moveToNext()) {
                    String idArea = (cursor.getString(cursor.getColumnIndex("id")));
                    String nameArea = (cursor.getString(cursor.getColumnIndex("name")));

                    arrayAreaId.add(idArea);
                    arrayArea.add(nameArea);
                }
                Log.d("arrayArea: ", "> " + arrayArea);
                if (arrayArea.size() > 1) {
                    int nArea = 0;
                    for (int q = 0; q < arrayAreaId.size(); q++) {
                        String idA = arrayAreaId.get(q);
                        if (idA.equals(area)) {
                            nArea = q;
                        }
                    }

                    txtArea3.setVisibility(View.VISIBLE);
                    areaSpinner.setVisibility(View.VISIBLE);
                    ArrayAdapter<String> dataAdapter5 = new ArrayAdapter<String>(EditeMessageActivity.this, R.layout.spinner_item, arrayArea);
                    areaSpinner.setAdapter(dataAdapter5);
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
            public void onItemSelected(AdapterView<?> spinner, View container, int pos, long id) {
                int s = pos;
                // Records the chosen district id. Both the placeholder and the saved-name entry
                // give "0".
                districtId = arrayDistrictId.get(s);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };
        districtSpinner.setOnItemSelectedListener(countrySelectedListener4);
        AdapterView.OnItemSelectedListener countrySelectedListener5 = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> spinner, View container, int pos, long id) {
                int s = pos;
                // Records the chosen area id. As with districts, the first entries map to "0".
                areaId = arrayAreaId.get(s);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };
        areaSpinner.setOnItemSelectedListener(countrySelectedListener5);

        // These early reads are replaced later: the send and save handlers read the fields again
        // when clicked.
        message = textMessage.getText().toString();
        address = textAddress.getText().toString();

        // Checks the form, then sends it. Missing parts are collected into one text for a dialog.
        // Only when nothing is missing does the handler go on to the location check and the
        // network call.
        btnSend.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            public void onClick(View v) {
// creating connection detector class instance
                cd = new ConnectionDetector(getApplicationContext());
// get Internet status
                isInternetPresent = cd.isConnectingToInternet();
                message = textMessage.getText().toString();
                address = textAddress.getText().toString();
                firstName = txtFirstName.getText().toString();
                lastName = txtLastName.getText().toString();
                telNum = tel.getText().toString();
                mobilNum = mobil.getText().toString();
                Cursor cursor = database.rawQuery("SELECT * FROM location  ;", null);
                while (cursor.moveToNext()) {
                    lat = (cursor.getString(cursor.getColumnIndex("lat")));
                    Lng = (cursor.getString(cursor.getColumnIndex("Lng")));
                }

                // i is never changed, so the first missing item always starts the text, and later
                // items are appended after R.string.t. Example: an empty message and an empty
                // address give d8 + t + d9, shown between the td1 and td2 strings.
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
                // A subject is required only when classes exist, that is when check is above 1.
                // subjectId is "0" for a placeholder, for a saved-name entry, and after the reset
                // in onCreate.
                if (check > 1 && subjectId.equals("0")) {
                    if (text == null) {
                        text = getString(R.string.d20);
                    } else {
                        text = text + getString(R.string.t) + getString(R.string.d20);
                    }
                }
                Log.d("text: ", "> " + text);
                if (text != null) {
                    TextView title = new TextView(EditeMessageActivity.this);
                    title.setText(" " + getString(R.string.t1));
                    title.setTypeface(face);
                    title.setTextSize(20);
                    TextView msg = new TextView(EditeMessageActivity.this);
                    msg.setText(" " + getString(R.string.td1) + " (" + text + " )" + getString(R.string.td2));
                    msg.setTypeface(face);
                    msg.setTextSize(20);
                    AlertDialog.Builder adb = new AlertDialog.Builder(EditeMessageActivity.this);
                    AlertDialog dialog = adb.create();
                    dialog.setCustomTitle(title);
                    dialog.setView(msg);
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });
                    dialog.show();
                } else {
                    Cursor mapLocationCursor = database.rawQuery("SELECT * FROM mapLocation ;", null);
                    // When mapLocation holds rows, the send goes ahead only if the region,
                    // district and area ids still equal those of the saved row. Any change shows
                    // d15 instead and nothing is sent.
                    if (mapLocationCursor.getCount() > 0) {
                        Log.d("if**: ", "> " + "if");
                        // The ids compared are the static ones written by the place listeners and
                        // the saved copies made in onCreate.
                        if (regionId.equals(region) && districtId.equals(district) && areaId.equals(area)) {
                            Log.d("if**: ", "> " + "if222");
                            if (isInternetPresent) {
                                TextView title = new TextView(EditeMessageActivity.this);
                                title.setText(" " + getString(R.string.progressDialog) + "    ");
                                title.setTextSize(20);
// Showing progress dialog before making http request
                                progressDialog = new ProgressDialog(EditeMessageActivity.this);
                                // The dialog cannot be cancelled. It is dismissed only in
                                // HttpAsyncTask.onPostExecute, so that method has to run before
                                // the screen can be used again.
                                progressDialog.setCustomTitle(title);
                                progressDialog.setCancelable(false);// disable outside touching
                                progressDialog.show();
                                new HttpAsyncTask().execute();
                            } else {
                                TextView title = new TextView(EditeMessageActivity.this);
                                title.setText(" " + getString(R.string.t1));
                                title.setTextSize(20);
                                TextView msg = new TextView(EditeMessageActivity.this);
                                msg.setText(" " + getString(R.string.dialog_connection));
                                msg.setTextSize(20);
                                AlertDialog.Builder adb = new AlertDialog.Builder(EditeMessageActivity.this);
                                AlertDialog dialog = adb.create();
                                dialog.setCustomTitle(title);
                                dialog.setView(msg);
                                dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                            }
                                        });
                                dialog.show();
                            }
                        } else {
                            Log.d("else**: ", "> " + "else");
                            TextView msg = new TextView(EditeMessageActivity.this);
                            msg.setText(" " + getString(R.string.d15));
                            msg.setTextSize(20);
                            AlertDialog.Builder adb = new AlertDialog.Builder(EditeMessageActivity.this);
                            AlertDialog dialog = adb.create();
                            dialog.setView(msg);
                            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    });
                            dialog.show();
                        }

                    } else {
                        // With no rows in mapLocation there is no place check, only the connection
                        // check.
                        if (isInternetPresent) {
                            TextView title = new TextView(EditeMessageActivity.this);
                            title.setText(" " + getString(R.string.progressDialog) + "    ");
                            title.setTextSize(20);
// Showing progress dialog before making http request
                            progressDialog = new ProgressDialog(EditeMessageActivity.this);
                            progressDialog.setCustomTitle(title);
                            progressDialog.setCancelable(false);// disable outside touching
                            progressDialog.show();
                            new HttpAsyncTask().execute();
                        } else {
                            TextView title = new TextView(EditeMessageActivity.this);
                            title.setText(" " + getString(R.string.t1));
                            title.setTextSize(20);
                            TextView msg = new TextView(EditeMessageActivity.this);
                            msg.setText(" " + getString(R.string.dialog_connection));
                            msg.setTextSize(20);
                            AlertDialog.Builder adb = new AlertDialog.Builder(EditeMessageActivity.this);
                            AlertDialog dialog = adb.create();
                            dialog.setCustomTitle(title);
                            dialog.setView(msg);
                            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    });
                            dialog.show();
                        }
                    }
                }
            }
        });

        // Replaces the edited row locally without contacting the server. The old row is deleted by
        // the date and time it was opened with, and a new row is inserted with the current date
        // and time and SendFlage "0". From then on the row is found under its new date and time.
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Time today = new Time(Time.getCurrentTimezone());
                today.setToNow();
                // Time.month counts from 0, so 1 is added: 5 March 2024 is stored as "2024/3/5".
                // onPostExecute builds the date the same way, and rows are later matched on this
                // exact text, so every builder has to stay alike.
                date = today.year + "/" + (today.month + 1) + "/" + today.monthDay;
                //时:分:秒 的形式
                time = today.format("%k:%M:%S");

                // The time text above uses %k, which pads the hour with a space: 9:05:07 becomes "
                // 9:05:07". Later lookups by Time have to match that exact text, padding included.
                sendFlage = "0";
                message = textMessage.getText().toString();
                address = textAddress.getText().toString();
                telNum = tel.getText().toString();
                mobilNum = mobil.getText().toString();
                firstName = txtFirstName.getText().toString();
                lastName = txtLastName.getText().toString();

                // Deletes using the list screen's date and time values, which matched the row read
                // in onCreate.
                database.execSQL("DELETE FROM messageTable2 WHERE Time=='" + timeSelectItem + "' and  Date='" + dateSelectItem + "';");
                // The eighteen values follow the column order of messageTable2 as created in
                // onCreate, because the insert names no columns. Adding, removing or reordering a
                // column means changing the CREATE statement, this insert and the two in
                // onPostExecute together. String.valueOf turns a null field into the stored text
                // "null".
                database.execSQL("INSERT INTO messageTable2 VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                        new Object[]{String.valueOf(deviceId), String.valueOf(subjectClassId), grupeId, subjectId, String.valueOf(message), String.valueOf(address), regionId, areaId,
                                districtId, String.valueOf(title), String.valueOf(date), String.valueOf(time), String.valueOf(cookieTrackingNo), sendFlage, String.valueOf(telNum), String.valueOf(mobilNum), String.valueOf(firstName), String.valueOf(lastName)});
                TextView msg = new TextView(EditeMessageActivity.this);
                msg.setText(" " + getString(R.string.t7));
                msg.setTypeface(face);
                msg.setTextSize(20);
                AlertDialog.Builder adb = new AlertDialog.Builder(EditeMessageActivity.this);
                AlertDialog dialog = adb.create();
                dialog.setView(msg);
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            // Pressing OK closes this screen and opens the list screen again.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                                startActivity(new Intent(
                                        EditeMessageActivity.this,
                                        TabListMessageActivity.class));
                            }
                        });
                dialog.show();
            }
        });


        btnAudio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the voice recording screen, with the slide_no_move and fade animations.
                startActivity(new Intent(EditeMessageActivity.this, RecordVoiceActivity.class));
                overridePendingTransition(R.anim.slide_no_move, R.anim.fade);
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the image attachment screen. The image.jpg it leaves behind is what
                // onPostExecute checks for after a successful send.
                startActivity(new Intent(EditeMessageActivity.this, ImageAttachmentActivity.class));
            }
        });

        // This button is hidden in onCreate. If it is shown, it asks a camera app to record into
        // the fixed video file, and each capture overwrites the previous one.
        btnvideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
// create a file to save the video
                fileUri = getOutputMediaFileUri(MEDIA_TYPE_VIDEO);
// set the output file
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
// set the video image quality to high
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
// start the Video Capture Intent
                startActivityForResult(intent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
            }
        });
    }

    /**
     * Wraps the file chosen by getOutputMediaFile in a file Uri, to be passed as the capture
     * intent's EXTRA_OUTPUT.
     */
    private static Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Returns one fixed video file path under external storage and creates its folder first. Any
     * type other than MEDIA_TYPE_VIDEO gives null, and so does a folder that cannot be created.
     * The name carries no time stamp, so a new recording takes the place of the last one.
     */
    private static File getOutputMediaFile(int type) {
        File mediaFile = null;
// External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStorageDirectory()
                        .getAbsolutePath(),
                "/Shahrvandi_137/video");
// Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                output.setText("Failed to create directory MyCameraVideo.");
                Log.d("MyCameraVideo", "Failed to create directory MyCameraVideo.");
                return null;
            }
        }
// Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "video" + ".mp4");

        } else {
            return null;
        }
        return mediaFile;
    }

    /**
     * Derives an integer from the current year and month; Calendar.MONTH counts from 0, so 1 is
     * added. Example for March 2024: 5 × (2024 − 274) = 8750, plus 7 × 3³ = 189, plus 36911, gives
     * 45850. Math.pow returns a double, so the cast to int applies to the whole sum.
     */
    private int getApiKey() {
        Calendar c = Calendar.getInstance();
        int y, m, apikey;
        y = c.get(Calendar.YEAR);
        m = c.get(Calendar.MONTH) + 1;

        apikey = (int) (5 * (y - Integer.valueOf(274)) + 7 * Math.pow(m, 3) + 36911);
        return apikey;
    }

    /**
     * Runs on the AsyncTask thread and reads the static form fields set by the send handler.
     * Returns the reply body as one string. It returns "Did not work!" when there is no content
     * stream, and "" when anything throws; onPostExecute treats both as a failed send.
     */
    public String POST() {
        InputStream inputStream = null;
        String result = "";
        try {
// 1. create HttpClient
            HttpClient httpclient = new DefaultHttpClient();
// 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(CommonUtilities.urlCookieInsert);
// jsonObject
            String Message = URLEncoder.encode(message, "utf-8");
            // The message, address and names are URL-encoded before they go into the JSON. The
            // server therefore receives "a b" as "a+b" and non-ASCII letters as %-escapes. The
            // phone numbers, ids and coordinates go in as they are.
            String Address = URLEncoder.encode(address, "utf-8");
            String FirstName = URLEncoder.encode(firstName, "utf-8");
            String LastName = URLEncoder.encode(lastName, "utf-8");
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
// convert JSONObject to JSON to String
            String json = jsonObject.toString();
            Log.d("json*************: ", "> " + json);
// wrap the JSON as the request body
            StringEntity se = new StringEntity(json, "UTF-8");
// 8. set httpPost Entity
            httpPost.setEntity(se);
// 9. Set some headers to inform server about the type of the content
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            // The body is the JSON text encoded as UTF-8, with JSON Accept and Content-type
            // headers.
            se.setContentEncoding("UTF-8");
            HttpResponse httpResponse = httpclient.execute(httpPost);
            inputStream = httpResponse.getEntity().getContent();
            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
                Log.i("result++", result.toString());
            } else {
                result = "Did not work!";
            }
        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }
        return result;
    }

    /**
     * The send handler takes its coordinates from the location table, not from this callback.
     */
    public void onLocationChanged(Location location) {
        final int latitude = (int) (location.getLatitude());
        final int longitude = (int) (location.getLongitude());
    }

    public void onStatusChanged(String s, int i, Bundle b) {

    }

    public void onProviderEnabled(String s) {

    }

    public void onProviderDisabled(String s) {

    }

    // request HTTP
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * The task posts the form off the UI thread through POST. Back on the UI thread it
         * replaces the edited row with a sent or unsent copy, and on success it starts the
         * attachment uploads.
         */
        @Override
        protected String doInBackground(String... urls) {
            return POST();
        }

        @Override
// onPostExecute displays the results of the AsyncTask.
        protected void onPostExecute(String result) {
            Log.d("result", result);
            // Result stays 0 unless the reply parses as JSON with a numeric Result field. An empty
            // or non-JSON reply, including the "" that POST returns after an exception, therefore
            // takes the failure branch.
            int Result = 0;
            try {
                JSONObject jsonObj = new JSONObject(result);
                Result = Integer.parseInt(jsonObj.getString("Result"));
                Log.d("Result: ", String.valueOf(Result));
            } catch (Throwable e) {
                Log.d("Response: ", "> " + "catch");
            }
            // The edited row leaves the unsent list; it is stored again below, as sent or unsent.
            database.execSQL("DELETE FROM messageTable2 WHERE Time==? and Date==?", new Object[]{timeSelect, dateSelect});
            // Only Result 1 counts as sent. Every other value, or a reply that could not be
            // parsed, stores the message as unsent.
            if (Result == 1) {
                progressDialog.dismiss();
                Log.d("Response: ", "> " + "if");
                Time today = new Time(Time.getCurrentTimezone());
                today.setToNow();
                date = today.year + "/" + (today.month + 1) + "/" + today.monthDay;
                //时:分:秒 的形式
                time = today.format("%k:%M:%S");

                Log.d("date: ", "> " + date);
                Log.d("tim: ", "> " + time);
                message = textMessage.getText().toString();
                address = textAddress.getText().toString();
                // In both outcomes title is stored as "0" rather than as the subject name.
                title = "0";
                sendFlage = "1";

                Log.d("Response: ", "> " + "send");

                Log.d("result", result);

                try {
                    JSONObject jsonObj = new JSONObject(result);
// Getting JSON Array node
                    JSONArray contacts2 = jsonObj.getJSONArray(TAG_Value);
                    Log.d("Result: ", String.valueOf(Integer.parseInt(jsonObj.getString("Result"))));
                    for (int i = 0; i < contacts2.length(); i++) {

                        JSONObject c = contacts2.getJSONObject(i);
                        // If Value has several entries, the CookieTrackingNo of the last one is
                        // kept. If parsing fails, cookieTrackingNo keeps its earlier static value,
                        // which the insert below stores as the text "null" when it was never set.
                        cookieTrackingNo = c.getString("CookieTrackingNo");
                        Log.d("cookieTrackingNo: ", "> " + "cookieTrackingNo");
                    }

                } catch (Throwable e) {
                    Log.d("Response: ", "> " + "catch");
                }
                // The sent message is stored with SendFlage "1" and the returned tracking number.
                database.execSQL("INSERT INTO messageTable2 VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                        new Object[]{String.valueOf(deviceId), String.valueOf(subjectClassId), grupeId, subjectId, String.valueOf(message), String.valueOf(address), regionId, areaId,
                                districtId, String.valueOf(title), String.valueOf(date), String.valueOf(time), String.valueOf(cookieTrackingNo), sendFlage, String.valueOf(telNum), String.valueOf(mobilNum), String.valueOf(firstName), String.valueOf(lastName)});

                // The image and voice folders are created if they are missing, so the checks and
                // uploads below always have a path to look at.
                String file_image = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Shahrvandi_qazvin_137/image";
                File dir2 = new File(String.valueOf(file_image));
                String file_v = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Shahrvandi_qazvin_137/voice";
                File dir_voice = new File(String.valueOf(file_v));
                if (!dir_voice.exists()) {
                    dir_voice.mkdirs();
                }
                if (!dir2.exists()) {
                    dir2.mkdirs();
                }
                File file_imag = new File(dir2, "image.jpg");
                File file_voice = new File(dir_voice, "voice.mp3");

                // image.jpg decides which dialog is shown. A file that exists but is empty means
                // no attachment and no uploads. A non-empty file starts the image and voice
                // uploads and adds the t24 line to the dialog. A missing file still starts both
                // uploads, with the shorter dialog.
                if (file_imag.exists()) {
                    FileReader fr = null;
                    try {
                        fr = new FileReader(file_imag);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    try {
                        // read returns -1 at the end of the stream, so -1 on the very first read
                        // means the file is empty.
                        if (fr.read() == -1) {
                            System.out.println("EMPTY");
                            Log.d("R***********", "image> " + "EMPTY");
                            TextView title = new TextView(EditeMessageActivity.this);
                            title.setText(getString(R.string.td5) + ": " + cookieTrackingNo);
                            title.setTextSize(20);
                            TextView msg = new TextView(EditeMessageActivity.this);
                            msg.setText(" " + getString(R.string.t3) + "\n" + getString(R.string.t4));
                            msg.setTextSize(20);
                            AlertDialog.Builder adb = new AlertDialog.Builder(EditeMessageActivity.this);
                            AlertDialog dialog = adb.create();
                            dialog.setCustomTitle(title);
                            dialog.setView(msg);
                            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            // OK opens MyActivity and closes this screen, in this
                                            // and in the other two success dialogs.
                                            startActivity(new Intent(
                                                    EditeMessageActivity.this,
                                                    MyActivity.class));
                                            finish();
                                        }
                                    });
                            dialog.show();
                        } else {
                            System.out.println("NOT EMPTY");
                            Log.d("R************", "image> " + "NOT EMPTY");
                            // The uploads run alongside the dialog, and their results are only
                            // logged. Both read cookieTrackingNo and deviceId, which are set
                            // before the uploads start.
                            new UploadFileToServer().execute();
                            new UploadFileToServer3().execute();

                            TextView title = new TextView(EditeMessageActivity.this);
                            title.setText(getString(R.string.td5) + ": " + cookieTrackingNo);
                            title.setTextSize(20);
                            TextView msg = new TextView(EditeMessageActivity.this);
                            msg.setText(" " + getString(R.string.t3) + "\n" + getString(R.string.t4) + "\n" + getString(R.string.t24));
                            msg.setTextSize(20);
                            AlertDialog.Builder adb = new AlertDialog.Builder(EditeMessageActivity.this);
                            AlertDialog dialog = adb.create();
                            dialog.setCustomTitle(title);
                            dialog.setView(msg);
                            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            startActivity(new Intent(
                                                    EditeMessageActivity.this,
                                                    MyActivity.class));
                                            finish();
                                        }
                                    });
                            dialog.show();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    new UploadFileToServer().execute();
                    new UploadFileToServer3().execute();

                    TextView title = new TextView(EditeMessageActivity.this);
                    title.setText(getString(R.string.td5) + ": " + cookieTrackingNo);
                    title.setTextSize(20);
                    TextView msg = new TextView(EditeMessageActivity.this);
                    msg.setText(" " + getString(R.string.t3) + "\n" + getString(R.string.t4));
                    msg.setTextSize(20);
                    AlertDialog.Builder adb = new AlertDialog.Builder(EditeMessageActivity.this);
                    AlertDialog dialog = adb.create();
                    dialog.setCustomTitle(title);
                    dialog.setView(msg);
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    startActivity(new Intent(
                                            EditeMessageActivity.this,
                                            MyActivity.class));
                                    finish();
                                }
                            });
                    dialog.show();
                    System.out.println("DOES NOT EXISTS");
                    Log.d("R**********", "image> " + "DOES NOT EXISTS");
                }


            } else {
                // Failure: the message is stored again on the device as unsent, with the current
                // date and time, and the user stays on this screen.
                progressDialog.dismiss();
                Log.d("Response: ", "> " + "else");
                Time today = new Time(Time.getCurrentTimezone());
                today.setToNow();
                date = today.year + "/" + (today.month + 1) + "/" + today.monthDay;
                //时:分:秒 的形式
                time = today.format("%k:%M:%S");

                Log.d("date--: ", "> " + date);

                Log.d("tim: ", "> " + time);

                message = textMessage.getText().toString();
                address = textAddress.getText().toString();
                title = "0";
                sendFlage = "0";
                // The names are read again from their fields here. telNum and mobilNum keep the
                // values the send handler took.
                firstName = txtFirstName.getText().toString();
                lastName = txtLastName.getText().toString();

                database.execSQL("INSERT INTO messageTable2 VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                        new Object[]{String.valueOf(deviceId), String.valueOf(subjectClassId), grupeId, subjectId, String.valueOf(message), String.valueOf(address), regionId, areaId,
                                districtId, String.valueOf(title), String.valueOf(date), String.valueOf(time), String.valueOf(cookieTrackingNo), sendFlage, String.valueOf(telNum), String.valueOf(mobilNum), String.valueOf(firstName), String.valueOf(lastName)});

                Log.d("Response: ", "> " + "send");
                TextView title = new TextView(EditeMessageActivity.this);
                title.setText(" " + getString(R.string.t1));
                title.setTextSize(20);
                TextView msg = new TextView(EditeMessageActivity.this);
                msg.setText(" " + getString(R.string.t5) + "\n" + getString(R.string.t6));
                msg.setTextSize(20);
                AlertDialog.Builder adb = new AlertDialog.Builder(EditeMessageActivity.this);
                AlertDialog dialog = adb.create();
                dialog.setCustomTitle(title);
                dialog.setView(msg);
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                dialog.show();
            }
        }
    }

    /**
     * Joins all lines with nothing between them, so the line breaks are dropped: a body with the
     * two lines "{" and "}" becomes "{}". The reader uses the platform's default charset, and the
     * stream is closed after the last line has been read.
     */
    private static String convertInputStreamToString(InputStream inputStream)
            throws IOException {
// Create a new character string builder buffer.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String result = "";
// Read line by line.
// Read and fill the inputStream into the line character.
        String line;
        while ((line = bufferedReader.readLine()) != null)
// Adds the line string builder for the buffer data.
            result += line;
// Close InputStream.
        inputStream.close();
        return result;
    }


    /**
     * Gives the fixed image.jpg path in the image folder on external storage. This is the same
     * file that onPostExecute and UploadFileToServer look for.
     */
    private static File getOutputMediaFile() {
        // To be safe, we should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File mediaStorageDir = new File(
                Environment.getExternalStorageDirectory(),
                File.separator+"/Shahrvandi_qazvin_137/image"
                        + File.separator);

        // Create the storage directory if it does not exist
        mediaStorageDir.mkdirs();

// Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile;
        mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "image" + ".jpg");

        return mediaFile;
    }

    /**
     * Turns a content Uri into a file path by reading the media DATA column of the first row.
     * managedQuery ties the cursor to this activity's lifecycle.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        startManagingCursor(cursor);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);

    }

    /**
     * Uploading the file to server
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

        /**
         * Posts image.jpg as a multipart request. The request holds the file under the part name
         * "image", the TypeId, the tracking number from the send, the device key and empty
         * coordinates. It returns the body on HTTP 200, a text with the status code for any other
         * status, and the exception text for protocol or I/O errors.
         */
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

                String file_image = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Shahrvandi_qazvin_137/image";
                File dir2 = new File(String.valueOf(file_image));
                if (!dir2.exists()) {
                    dir2.mkdirs();
                }
                File file_imag = new File(dir2, "image.jpg");

                // Adding file data to http body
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
                // Only status 200 returns the server's body. Every other status becomes an error
                // text, which onPostExecute only logs.
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: " + statusCode;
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
     * Builds the same request as UploadFileToServer, but for video.mp4 in the video folder and
     * with TypeId "10".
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

                // Adding file data to http body
                entity.addPart("image", new FileBody(file_imag));

                // Apart from the file and this TypeId, the parts are the same as in the image
                // upload, including the part name "image".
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
                    responseString = "Error occurred! Http Status Code: " + statusCode;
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
     * Builds the same request again, for voice.mp3 in the voice folder with TypeId "9".
     * onPostExecute starts it together with the image upload.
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

                String file_v = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Shahrvandi_qazvin_137/voice";
                File dir_voice = new File(String.valueOf(file_v));
                if (!dir_voice.exists()) {
                    dir_voice.mkdirs();
                }
                File file_voice = new File(dir_voice, "voice.mp3");

                // Adding file data to http body
                entity.addPart("image", new FileBody(file_voice));

                // The voice file goes under the same part name "image"; only this TypeId tells the
                // requests apart beyond the file itself.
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
                    responseString = "Error occurred! Http Status Code: " + statusCode;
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

            // The reply is only logged; nothing on the screen depends on it.
            Log.d("Response from server:******************", "voice> " + result);
            super.onPostExecute(result);
        }

    }
}
