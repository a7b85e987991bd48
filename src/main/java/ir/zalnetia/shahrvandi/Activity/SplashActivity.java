/*
 * Runs the launch screen: it prepares the local SQLite tables, plays the logo and title
 * animations, then decides whether to fetch reference data before opening the next screen. A
 * stored login flag picks that screen: MyActivity when it reads 1, StartActivity otherwise. On
 * first launch the Android ID is saved as the device key. If a network is present then, or on a
 * later launch when the subject or region table is empty, HttpAsyncTask runs POST off the main
 * thread and opens the next screen when it ends; otherwise a Timer opens it after three seconds.
 * POST registers the device, then replaces the subject and region tables from the server's lists.
 */
package ir.zalnetia.shahrvandi.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import ir.zalnetia.shahrvandi.CommonUtilities;
import ir.zalnetia.shahrvandi.ConnectionDetector;
import ir.zalnetia.shahrvandi.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Splash class for show introduction layout and get device_Id, Android_Version and Get information form web service end store in data base and check other request.
 * Download and store subject list.
 * Download and store region list.
 */

public class SplashActivity extends Activity {
    SQLiteDatabase db;
    ImageView logo;
    TextView textView;
    /**
     * Static, so a key read or created by one instance stays set for later instances in the same
     * process; POST reads all three when building its requests. deviceModel and androidVersion are
     * only assigned in the first-run branch of onCreate.
     */
    static String deviceId, deviceModel, androidVersion;
    /**
     * Holds the most recently parsed Value array from POST and is overwritten by each of the three
     * responses in turn.
     */
    static JSONArray contacts = null;
    static JSONArray contactsRegion = null;
    /**
     * Login flag read from the login table; 1 routes to MyActivity, any other value to
     * StartActivity. It starts at 0, so an empty table counts as not logged in.
     */
    int checkLog = 0;
    SQLiteDatabase database;
    ConnectionDetector cd;
    Boolean isInternetPresent;
    /**
     * JSON keys expected in each server response and in each element of its Value array.
     */
    private static final String TAG_Name = "Name";
    private static final String TAG_Id = "Id";
    private static final String TAG_ParentId = "ParentId";
    private static final String TAG_Result = "Result";
    private static final String TAG_No = "No";
    private static final String TAG_Value = "Value";
    /**
     * Last id read from subjectTable and region; null means the table had no rows, or its last row
     * had a null id, and that makes onCreate download the lists again.
     */
    String Check_subTable, Check_regTable;


    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // Every table is created with IF NOT EXISTS, so repeating this on each launch keeps
        // existing rows. POST drops and recreates subjectTable and region with these same schemas,
        // so the two definitions must stay in step.
        database = openOrCreateDatabase("dataBase",
                MODE_PRIVATE, null);
        database
                .execSQL("CREATE TABLE IF NOT EXISTS subjectTable(id VARCHAR,name VARCHAR ,parentId VARCHAR, no VARCHAR )");
        database
                .execSQL("CREATE TABLE IF NOT EXISTS uniqceIdTable(deviceId VARCHAR)");
        database
                .execSQL("CREATE TABLE IF NOT EXISTS login(flag VARCHAR)");
        database
                .execSQL("CREATE TABLE IF NOT EXISTS region(id VARCHAR,name VARCHAR ,parentId VARCHAR, no VARCHAR ,code VARCHAR)");
        database
                .execSQL("CREATE TABLE IF NOT EXISTS user(NationalCode VARCHAR,FirstName VARCHAR ,GenderName VARCHAR, LastName VARCHAR ,CellPhone VARCHAR,Email VARCHAR,AgentId VARCHAR,AgentGroupName VARCHAR)");
        database
                .execSQL("CREATE TABLE IF NOT EXISTS map(flage_view VARCHAR)");
        database
                .execSQL("CREATE TABLE IF NOT EXISTS messageTable(Key VARCHAR ,SubjectGroupId VARCHAR, SubjectId VARCHAR ,CookieText VARCHAR,InformAddress VARCHAR,RegionId VARCHAR ,AreaId VARCHAR, DistrictId VARCHAR,Title VARCHAR,Date VARCHAR,Time VARCHAR, CookieTrackingNo VARCHAR,SendFlage VARCHAR,TelNumber VARCHAR, MobilNumber VARCHAR)");
        logo = (ImageView) findViewById(R.id.image_logo);
        textView = (TextView) findViewById(R.id.title);
        Typeface type = Typeface.createFromAsset(getAssets(),
                "b yekan.ttf");
        textView.setTypeface(type);
        // Both animations start before the database checks, so they play during the download or
        // the three-second delay.
        Animation anim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.anim);
        logo.startAnimation(anim);
        Animation animSec = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.anim2);
        textView.startAnimation(animSec);
        Cursor c = database.rawQuery(
                "SELECT flag FROM login ;", null);
        // With several rows the loop leaves the last row's value in checkLog; getInt reads the
        // stored text as a number.
        while (c.moveToNext()) {
            checkLog = (c.getInt(c.getColumnIndex("flag")));
        }
        Log.i("checkLog:11",String.valueOf(checkLog));
        // Any value other than 1 appends another 0 row, so one more row is added on every such
        // launch.
        if (checkLog==1) {
            Log.i("checkLog:If",String.valueOf(checkLog));
        } else {
            Log.i("checkLog:else",String.valueOf(checkLog));
            database.execSQL("INSERT INTO login VALUES(" + 0 + ");");
        }
        cd = new ConnectionDetector(getApplicationContext());
        // Checked once here; the result decides between downloading and the plain timed delay in
        // both branches below.
        isInternetPresent = cd.isConnectingToInternet();
        c = database.rawQuery(
                "SELECT deviceId FROM uniqceIdTable ;", null);
        // As with the login flag, the last stored key is the one kept.
        while (c.moveToNext()) {
            deviceId = (c.getString(c.getColumnIndex("deviceId")));
        }
        // No stored key means first launch. The Android ID becomes the key and is written before
        // any request, so later launches take the else branch even if the download fails.
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceModel = getDeviceName();
            androidVersion = Build.VERSION.RELEASE;
            Log.i("deviceId", deviceId);
            Log.i("device_model", deviceModel);
            Log.i("androidVersion", androidVersion);
            database.execSQL("INSERT INTO uniqceIdTable VALUES('" + deviceId + "');");
            if (isInternetPresent) {
                new HttpAsyncTask().execute();
            } else {
                // Offline on first launch nothing is downloaded; after 3000 ms the timer thread
                // opens the next screen and finishes this one.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // checkLog is only assigned in onCreate, so the target screen is fixed
                        // before the delay starts.
                        if (checkLog==1) {
                            startActivity(new Intent(SplashActivity.this,
                                    MyActivity.class));

                        } else {
                            startActivity(new Intent(SplashActivity.this,
                                    StartActivity.class));
                        }
                        finish();
                    }
                }, 3000);
            }
        } else {
            /** CHECK STORED SUBJECT AND REGION TABLES **/
            Boolean flage = true;
            c = database.rawQuery(
                    "SELECT id FROM subjectTable ;", null);
            while (c.moveToNext()) {
                Check_subTable = (c.getString(c.getColumnIndex("id")));
            }
            if (Check_subTable == null) {
                flage = false;
            }
            c = database.rawQuery(
                    "SELECT id FROM region ;", null);
            while (c.moveToNext()) {
                Check_regTable = (c.getString(c.getColumnIndex("id")));
            }
            if (Check_regTable == null) {
                flage = false;
            }
            // Downloading needs a network; an offline launch keeps whatever tables exist and moves
            // on after the same 3000 ms delay.
            if (isInternetPresent) {
                if (!flage) {
                    new HttpAsyncTask().execute();
                } else {
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (checkLog==1) {
                                startActivity(new Intent(SplashActivity.this,
                                        MyActivity.class));
                            } else {
                                startActivity(new Intent(SplashActivity.this,
                                        StartActivity.class));
                            }
                            finish();
                        }
                    }, 3000);
                }
            } else {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (checkLog==1) {
                            startActivity(new Intent(SplashActivity.this,
                                    MyActivity.class));
                        } else {
                            startActivity(new Intent(SplashActivity.this,
                                    StartActivity.class));
                        }
                        finish();
                    }
                }, 3000);
            }
        }
    }

    /** METHOD FOR GET DEVICE MODEL**/
    public String getDeviceName() {
        // For example, manufacturer samsung with model SM-G900 gives Samsung SM-G900, while a
        // model that already begins with the manufacturer is only capitalized. startsWith is
        // case-sensitive, so a prefix in different case still gets the manufacturer added.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**METHOD FOR CAPITALIZE  **/
    private String capitalize(String s) {
        // Null or empty input yields an empty string instead of throwing on charAt.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        // Only the first character changes: abc becomes Abc, and the rest keeps its case.
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**METHOD FOR REQUEST DEVICE ID and others information **/
    public String POST() {
        // Runs on the HttpAsyncTask worker thread. The three requests sit in separate try blocks,
        // so a failure in one is logged and the next still runs.
        InputStream inputStream = null;
        // Returned as the registration response body. It stays empty if that request threw and
        // becomes Did not work! if no stream came back; onPostExecute does not read it.
        String result = "";
        CommonUtilities cm=new CommonUtilities();
        try {
            // 1. create HttpClient
            HttpClient httpclient = new DefaultHttpClient();
            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(CommonUtilities.URL);
            String json = "";
            // 3. build jsonObject
            JSONObject jsonObject = new JSONObject();
            // The registration body carries the key, model and Android version under Key,
            // DeviceModel and AndroidVersion.
            jsonObject.accumulate("Key", deviceId);
            jsonObject.accumulate("DeviceModel", deviceModel);
            jsonObject.accumulate("AndroidVersion", androidVersion);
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
            inputStream = httpResponse.getEntity().getContent();
            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
                Log.i("result", result.toString());
                // This only logs the registration outcome. A body that is not JSON, or lacks Value
                // or Result, is caught here and leaves result holding the raw text.
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    contacts = jsonObj.getJSONArray(TAG_Value);
                    String ResultRegister = jsonObj.getString(TAG_Result);
                    Log.d("ResultRegister: ", ResultRegister);
                } catch (Throwable e) {
                    Log.d("Response: ", "> catch");
                }
            } else
                result = "Did not work!";

        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }
        /** GET Subject List from Web service  **/
        try {
            // The subject list request sends only the device key.
            HttpClient httpclient = new DefaultHttpClient();
            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(CommonUtilities.URLGetSubject);
            String json = "";
            // 3. build jsonObject
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("Key", deviceId);
            // 4. convert JSONObject to JSON to String
            json = jsonObject.toString();
            Log.i("json2", json);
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
            if (inputStream != null) {
                String  resultGetSubjectGroup = convertInputStreamToString(inputStream);
                Log.i("resultGetSubjectGroup", resultGetSubjectGroup.toString());
                JSONObject jsonResult = new JSONObject(resultGetSubjectGroup);
                contacts = jsonResult.getJSONArray(TAG_Value);
                // Result arrives as a string and is parsed to an int. A non-numeric value throws
                // and jumps to the outer catch, leaving subjectTable as it was.
                int ResultSubjectGroup = Integer.parseInt(jsonResult.getString(TAG_Result));
                Log.d("ResultSubjectGroup: ", String.valueOf(ResultSubjectGroup));
                /** IF RESULT =1 **/
                if (ResultSubjectGroup == 1) {
                    // The table is dropped and recreated only once the server reports 1, so any
                    // other result keeps the stored list. Rows are then inserted one by one; if an
                    // element lacks Id or Name, the loop stops there and only the rows before it
                    // remain.
                    database.execSQL("DROP TABLE IF EXISTS subjectTable");
                    database
                            .execSQL("CREATE TABLE IF NOT EXISTS subjectTable(id VARCHAR,name VARCHAR ,parentId VARCHAR, no VARCHAR )");
                    try {
                        JSONObject jsonObj = new JSONObject(resultGetSubjectGroup);
                        // Getting JSON Array node
                        contacts = jsonObj.getJSONArray(TAG_Value);
                        // looping through All Contacts
                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject c = contacts.getJSONObject(i);
                            String id = c.getString(TAG_Id);
                            String name = c.getString(TAG_Name);
                            // ParentId and No may be JSON null; the bound arguments store them as
                            // SQL NULL.
                            String parentId = c.isNull(TAG_ParentId) ? null : c.getString(TAG_ParentId);
                            String no = c.isNull(TAG_No) ? null : c.getString(TAG_No);
                            /** SUBJECT INFO ADD TO DATABASE **/
                            database.execSQL("INSERT INTO subjectTable VALUES(?,?,?,?);",
                                    new Object[]{id, name, parentId, no});
                        }
                    } catch (Throwable e) {
                        Log.d("Response: ", "> catch");
                    }
                }

            }
        }
        catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }
        /** GET Region List from Web service  **/
        try {
            // Same flow as the subject request, sent to the region URL, with a required Code field
            // in each element.
            HttpClient httpclient = new DefaultHttpClient();
            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(CommonUtilities.URLGetRegion);
            String json = "";
            // 3. build jsonObject
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("Key", deviceId);
            // 4. convert JSONObject to JSON to String
            json = jsonObject.toString();
            Log.i("json3", json);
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
            if (inputStream != null) {
                String  resultGetRegion = convertInputStreamToString(inputStream);
                Log.i("resultGetRegion", resultGetRegion.toString());
                JSONObject jsonResult = new JSONObject(resultGetRegion);
                contacts = jsonResult.getJSONArray(TAG_Value);
                int ResultRegion = Integer.parseInt(jsonResult.getString(TAG_Result));
                Log.d("ResultRegion: ", String.valueOf(ResultRegion));
                /** IF RESULT =1 **/
                if (ResultRegion == 1) {
                    database.execSQL("DROP TABLE IF EXISTS region");
                    database
                            .execSQL("CREATE TABLE IF NOT EXISTS region(id VARCHAR,name VARCHAR ,parentId VARCHAR, no VARCHAR ,code VARCHAR)");
                    try {
                        JSONObject jsonObj = new JSONObject(resultGetRegion);
                        // Getting JSON Array node
                        contactsRegion = jsonObj.getJSONArray(TAG_Value);
                        // looping through All Regions
                        for (int i = 0; i < contactsRegion.length(); i++) {
                            JSONObject c = contactsRegion.getJSONObject(i);
                            String id = c.getString(TAG_Id);
                            String name = c.getString(TAG_Name);
                            String parentId = c.isNull(TAG_ParentId) ? null : c.getString(TAG_ParentId);
                            String no = c.isNull(TAG_No) ? null : c.getString(TAG_No);
                            // Code is read with getString, so an element without it ends the loop
                            // at that element, like a missing Id.
                            String code = c.getString("Code");
                            Log.d("ResponseRegion: ", "> " + id + name + parentId + no
                                    + code);
                            /** REGION INFO ADD TO DATABASE **/
                            database.execSQL("INSERT INTO region VALUES(?,?,?,?,?);",
                                    new Object[]{id, name, parentId, no, code});
                        }
                    } catch (Throwable e) {
                        Log.d("ResponseRegion: ", "> catch");
                    }
                }

            }
        }
        catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }
        return result;
    }

    /** METHOD FOR CONVERT  InputStream To String**/
    private static String convertInputStreamToString(InputStream inputStream)
            throws IOException {
        // Lines are joined without their line breaks, so {"a":, newline, 1} comes back as {"a":1},
        // which JSON parsing accepts. The stream is closed only after it has been read to the end.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }

    /** METHOD FOR HttpAsyncTask **/
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Runs POST off the main thread. The urls argument is ignored, since execute is called
         * without arguments.
         */
        @Override
        protected String doInBackground(String... urls) {

            return POST();
        }

        // onPostExecute opens home when the user is logged in, else the start screen.
        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after POST returns, whether or not any request succeeded, so
            // the app moves on even when every download failed.
            if (checkLog==1) {
                startActivity(new Intent(SplashActivity.this,
                        MyActivity.class));
            } else {
                startActivity(new Intent(SplashActivity.this,
                        StartActivity.class));
            }
            finish();
        }
    }
}
