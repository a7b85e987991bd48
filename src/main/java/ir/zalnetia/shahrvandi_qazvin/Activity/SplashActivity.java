/*
 * Runs the splash screen. It creates the local SQLite tables if they are missing, animates the
 * logo and title, and reads the stored login flag and device key. Depending on those and on
 * connectivity, it either downloads reference data or just waits three seconds. When no device key
 * is found, it stores ANDROID_ID and, if online, runs HttpAsyncTask, whose background POST
 * registers the device and refills subjectTable and region. A known device downloads again only
 * when online and one of those tables looks empty. Every path ends by opening MyActivity when the
 * login flag is 1, otherwise StartActivity, and then finishing.
 */
package ir.zalnetia.shahrvandi_qazvin.Activity;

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

import ir.zalnetia.shahrvandi_qazvin.CommonUtilities;
import ir.zalnetia.shahrvandi_qazvin.ConnectionDetector;
import ir.zalnetia.shahrvandi_qazvin.R;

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
 * Activity Welcome Screen
 * show the animation and check the internet
 * check the Connection have true or not true
 */
public class SplashActivity extends Activity {

    /**
     * These are static, so the parsed arrays outlive this activity instance. POST assigns contacts
     * from each of its three responses in turn, so it ends up holding the last one parsed, while
     * contactsRegion only ever holds region items.
     */
    static JSONArray
            contacts = null,
            contactsRegion = null;

    /**
     * JSON keys read from server responses: each response is expected to be an object with a
     * Result code and a Value array whose items carry Id, Name, ParentId and No (plus Code, read
     * by literal).
     */
    private static final String
            TAG_Result = "Result",
            TAG_Value = "Value",
            TAG_Id = "Id",
            TAG_Name = "Name",
            TAG_ParentId = "ParentId",
            TAG_No = "No";


    ImageView logo;
    TextView textView;
    /**
     * database is opened in onCreate and is also used by POST on the AsyncTask's background
     * thread.
     */
    SQLiteDatabase db, database;
    ConnectionDetector cd;
    /**
     * Set once in onCreate and not re-checked; a connection lost later only shows up as exceptions
     * logged inside POST.
     */
    Boolean isInternetPresent;
    /**
     * These are static, so a key read by an earlier instance in the same process survives.
     * deviceModel and androidVersion are filled only on the branch where no key was found, so on
     * other branches POST sends whatever they already held, possibly null.
     */
    static String
            deviceId,
            deviceModel,
            androidVersion;
    /**
     * Taken from the last row of the login table and 0 when that table is empty; 1 routes to
     * MyActivity, any other value to StartActivity.
     */
    int checkLog = 0;
    /**
     * Each holds the id from the last row of subjectTable or region. It stays null when the table
     * is empty, which is how onCreate decides that data is missing.
     */
    String Check_subTable,Check_regTable;

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        /** create table in dataBase */
        database = openOrCreateDatabase("dataBase", SQLiteDatabase.OPEN_READWRITE, null);
        // CREATE TABLE IF NOT EXISTS keeps existing rows, so these statements can run on every
        // launch; all columns are VARCHAR, so server values are stored as text.
        database.execSQL("CREATE TABLE IF NOT EXISTS subjectTable(id VARCHAR,name VARCHAR ,parentId VARCHAR, no VARCHAR, code VARCHAR)");
        database.execSQL("CREATE TABLE IF NOT EXISTS uniqceIdTable(deviceId VARCHAR)");
        database.execSQL("CREATE TABLE IF NOT EXISTS login(flag VARCHAR)");
        database.execSQL("CREATE TABLE IF NOT EXISTS region(id VARCHAR,name VARCHAR ,parentId VARCHAR, no VARCHAR ,code VARCHAR)");
        database.execSQL("CREATE TABLE IF NOT EXISTS user(NationalCode VARCHAR,FirstName VARCHAR ,GenderName VARCHAR, LastName VARCHAR ,CellPhone VARCHAR,Email VARCHAR,AgentId VARCHAR,AgentGroupName VARCHAR)");
        database.execSQL("CREATE TABLE IF NOT EXISTS map(flage_view VARCHAR)");
        database.execSQL("CREATE TABLE IF NOT EXISTS messageTable(Key VARCHAR ,SubjectGroupId VARCHAR, SubjectId VARCHAR ,CookieText VARCHAR,InformAddress VARCHAR,RegionId VARCHAR ,AreaId VARCHAR, DistrictId VARCHAR,Title VARCHAR,Date VARCHAR,Time VARCHAR, CookieTrackingNo VARCHAR,SendFlage VARCHAR,TelNumber VARCHAR, MobilNumber VARCHAR)");


         /*find ID for Images.. */
        logo = (ImageView) findViewById(R.id.image_logo);
        /*find ID for TextView.. */
        textView = (TextView) findViewById(R.id.title);

        // The font is loaded from the app's assets and applied only to the title TextView.
        Typeface type = Typeface.createFromAsset(getAssets(), "b yekan.ttf");
        textView.setTypeface(type);
        // Load animation
        Animation am = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim);
        // Start animation according to id
        logo.startAnimation(am);

        Animation am2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim2);
        // Start animation according to id
        textView.startAnimation(am2);

        /*Select data from table login*/
        Cursor loginCursor = database.rawQuery("SELECT flag FROM login ;", null);
        // The loop keeps only the last row's value, so with several rows only the newest counts,
        // and with none checkLog stays 0.
        while (loginCursor.moveToNext()) {
            checkLog = loginCursor.getInt(loginCursor.getColumnIndex("flag"));
        }
        Log.i("checkLog:11", String.valueOf(checkLog));
        if (checkLog == 1) {
            Log.i("checkLog:If", String.valueOf(checkLog));
        } else {
            Log.i("checkLog:else", String.valueOf(checkLog));
            // Each launch that reaches here appends one more 0 row; because the loop above reads
            // only the last row, the earlier rows are not otherwise consulted.
            database.execSQL("INSERT INTO login VALUES(0);");
        }
      /*create ConnectionDetector cd to find internet for application */
        cd = new ConnectionDetector(getApplicationContext());

        // Connectivity is checked only here; the result decides below between running
        // HttpAsyncTask and the 3000 ms timer.
        isInternetPresent = cd.isConnectingToInternet();
        /*Select data from table uniqceIdTable */
        Cursor deviceIdCursor = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);
        // Same last-row pattern: if the table is empty and deviceId was not already set in this
        // process, it stays null and the registration branch runs.
        while (deviceIdCursor.moveToNext()) {
            deviceId = deviceIdCursor.getString(deviceIdCursor.getColumnIndex("deviceId"));
        }
        /*Check Is Into table uniqceIdTable? */
        if (deviceId == null) {
            // ANDROID_ID becomes the Key sent with every request and is stored in uniqceIdTable,
            // so later launches take the else branch instead.
            deviceId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            deviceModel = getDeviceName();
            androidVersion = Build.VERSION.RELEASE;

            Log.i("deviceId", deviceId);
            Log.i("device_model", deviceModel);
            Log.i("androidVersion", androidVersion);
            /*insert deviceId into table uniqceIdTable */
            database.execSQL("INSERT INTO uniqceIdTable VALUES(?);", new Object[]{deviceId});
            // Online, the task handles downloads and navigation. Offline, the key is still saved,
            // so the next online launch goes through the else branch and downloads only if a table
            // is empty.
            if (isInternetPresent) {
                    new HttpAsyncTask().execute();
            } else {
                // The TimerTask runs on the Timer's own thread after 3000 ms, leaving time for the
                // animations before navigation.
                Timer waitTimer = new Timer();
                waitTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (checkLog == 1) {
                            Intent intent = new Intent(SplashActivity.this, MyActivity.class);
                            startActivity(intent);
                        }
                        else {
                            Intent intent = new Intent(SplashActivity.this, StartActivity.class);
                            startActivity(intent);
                        }
                        // finish removes the splash from the back stack, so Back from the next
                        // screen does not return here.
                        finish();
                    }
                }, 3000);
            }
        }
        else {
            // flage stays true only when both subjectTable and region have a last row with a
            // non-null id.
            Boolean flage = true;

            Cursor subjectCursor = database.rawQuery("SELECT id FROM subjectTable ;", null);
            while (subjectCursor.moveToNext()) {/*check data  on the table subjectTable */
                Check_subTable = subjectCursor.getString(subjectCursor.getColumnIndex("id"));
            }
            if(Check_subTable==null)
            {
                flage = false;
            }
            Cursor regionCursor = database.rawQuery("SELECT id FROM region ;", null);
            while (regionCursor.moveToNext()) {/*check data  on the table region */
                Check_regTable = regionCursor.getString(regionCursor.getColumnIndex("id"));
            }
            if(Check_regTable==null)
            {
                flage = false;
            }
        // Example: online with subjectTable filled but region empty gives flage false, so data is
        // downloaded; online with both filled waits 3 s; offline always waits, whatever flage is.
        if (isInternetPresent ) {
            if (flage == false) {
                new HttpAsyncTask().execute();
            }
            else {
                Timer waitTimer = new Timer();
                waitTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (checkLog == 1) {
                            Intent intent = new Intent(SplashActivity.this, MyActivity.class);
                            startActivity(intent);
                        }
                        else {
                            Intent intent = new Intent(SplashActivity.this, StartActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    }
                }, 3000);
            }
        } else {
            Timer waitTimer = new Timer();
            waitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (checkLog == 1) {
                        Intent intent = new Intent(SplashActivity.this, MyActivity.class);
                        startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(SplashActivity.this, StartActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }
            }, 3000);
        }
        }
    }

    /**
     * startsWith is case-sensitive. Example: MANUFACTURER "samsung", MODEL "SM-G900" gives
     * "Samsung SM-G900"; MANUFACTURER "LGE", MODEL "LGE Nexus" gives just "LGE Nexus".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Null or empty input gives "". Only the first character is changed: "samsung" becomes
     * "Samsung", while "Samsung" is returned as is.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Runs on the AsyncTask's background thread and sends three POSTs in order, each in its own
     * try, so a network or JSON failure in one is logged and the next still runs. Returns the raw
     * text of the first response, "" if that request threw, or "Did not work!" if its stream was
     * null.
     */
    public String POST() {
        InputStream inputStream = null;
        CommonUtilities commonUtilities = new CommonUtilities();
        String result = "";
        try {
            // 1. create HttpClient
            HttpClient httpClient = new DefaultHttpClient();
            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(commonUtilities.URL);
            // 3. build jsonObject
            JSONObject jsonObject = new JSONObject();
            // The first request registers the device, sending Key, DeviceModel and AndroidVersion.
            jsonObject.accumulate("Key", deviceId);
            jsonObject.accumulate("DeviceModel", deviceModel);
            jsonObject.accumulate("AndroidVersion", androidVersion);
            // 5. set json to StringEntity
            String json = jsonObject.toString();
            Log.i("json", json);
            StringEntity se = new StringEntity(json);
            // 6. set httpPost Entity
            httpPost.setEntity(se);
            // 7. Set some headers to inform server about the type of the content
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            // 8. Execute POST request to the given URL
            HttpResponse httpResponse = httpClient.execute(httpPost);
            // 9. receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();
            // 10. convert inputStream to string
            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);

                Log.i("result", result.toString());
                try {
                    // This response is parsed only to log its Result; any parse error is caught
                    // here and nothing is stored.
                    JSONObject jsonObj = new JSONObject(result);
                    contacts = jsonObj.getJSONArray(TAG_Value);
                    String ResultRegister = jsonObj.getString(TAG_Result);
                    Log.d("ResultRegister: ", ResultRegister);
                } catch (Throwable t) {
                    Log.d("Response: ", "> catch");
                }
            } else
                result = "Did not work!";
        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        try {
            // 1. create HttpClient
            HttpClient httpClient = new DefaultHttpClient();
            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(commonUtilities.GetSubject2Class);
            // 3. build jsonObject
            JSONObject jsonObject = new JSONObject();
            // The second and third requests send only Key.
            jsonObject.accumulate("Key", deviceId);
            // 5. set json to StringEntity
            String json = jsonObject.toString();
            Log.i("json2", json);
            StringEntity se = new StringEntity(json);
            // 6. set httpPost Entity
            httpPost.setEntity(se);
            // 7. Set some headers to inform server about the type of the content
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            // 8. Execute POST request to the given URL
            HttpResponse httpResponse = httpClient.execute(httpPost);
            // 9. receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();
            // 10. convert inputStream to string
            if (inputStream != null) {
                String resultGetSubjectGroup = convertInputStreamToString(inputStream);

                Log.i("resultGetSubjectGroup", resultGetSubjectGroup.toString());
                JSONObject jsonObj = new JSONObject(resultGetSubjectGroup);
                contacts = jsonObj.getJSONArray(TAG_Value);
                // Result is parsed as an integer; a non-numeric value throws
                // NumberFormatException, which the outer catch logs, leaving subjectTable
                // untouched.
                int ResultSubjectGroup = Integer.parseInt(jsonObj.getString(TAG_Result));
                Log.d("ResultSubjectGroup: ", String.valueOf(ResultSubjectGroup));
                if (ResultSubjectGroup == 1) {
                    // Only when Result is 1 is the table dropped and recreated, replacing all
                    // local rows with the server's list. Inserts are not in a transaction, so a
                    // parse error on item i leaves items 0 to i-1 in the table.
                    database.execSQL("DROP TABLE IF EXISTS subjectTable");
                    database.execSQL("CREATE TABLE IF NOT EXISTS subjectTable(id VARCHAR,name VARCHAR ,parentId VARCHAR, no VARCHAR, code VARCHAR)");
                    try {
                        // The same response text is parsed again; contacts ends up holding the
                        // subject array.
                        JSONObject jsonObj1 = new JSONObject(resultGetSubjectGroup);
                        // Getting JSON Array node
                        contacts = jsonObj1.getJSONArray(TAG_Value);

                        // looping through All Contacts
                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject c = contacts.getJSONObject(i);

                            String id = c.getString(TAG_Id);
                            String name = c.getString(TAG_Name);
                            // isNull is true for a missing key or JSON null, and such values are
                            // stored as SQL NULL. Id, Name and Code are required: a missing one
                            // throws JSONException, caught below.
                            String parentId = c.isNull(TAG_ParentId) ? null : c.getString(TAG_ParentId);
                            String no = c.isNull(TAG_No) ? null : c.getString(TAG_No);
                            String code = c.getString("Code");


                            // Bound parameters follow the CREATE column order id, name, parentId,
                            // no, code, so the order must change with the schema.
                            database.execSQL("INSERT INTO subjectTable VALUES(?,?,?,?,?);", new Object[]{id, name, parentId, no, code});
                        }
                    } catch (Throwable t) {
                        Log.d("Response: ", "> catch");
                    }
                }
            }
        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        try {
            // 1. create HttpClient
            HttpClient httpClient = new DefaultHttpClient();
            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(commonUtilities.URLGetRegion);
            // 3. build jsonObject
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("Key", deviceId);
            // 5. set json to StringEntity
            String json = jsonObject.toString();
            Log.i("json3", json);
            StringEntity se = new StringEntity(json);
            // 6. set httpPost Entity
            httpPost.setEntity(se);
            // 7. Set some headers to inform server about the type of the content
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            // 8. Execute POST request to the given URL
            HttpResponse httpResponse = httpClient.execute(httpPost);
            // 9. receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();
            // 10. convert inputStream to string
            if (inputStream != null) {
                String resultGetRegion = convertInputStreamToString(inputStream);

                Log.i("resultGetRegion", resultGetRegion.toString());
                JSONObject jsonObj = new JSONObject(resultGetRegion);
                // contacts is overwritten again here, even though the rows below are read from
                // contactsRegion.
                contacts = jsonObj.getJSONArray(TAG_Value);
                int ResultRegion = Integer.parseInt(jsonObj.getString(TAG_Result));
                Log.d("ResultRegion: ", String.valueOf(ResultRegion));
                // This uses the same replace-on-Result-1 pattern as subjectTable, applied to the
                // region table.
                if (ResultRegion == 1) {
                    database.execSQL("DROP TABLE IF EXISTS region");
                    database.execSQL("CREATE TABLE IF NOT EXISTS region(id VARCHAR,name VARCHAR ,parentId VARCHAR, no VARCHAR ,code VARCHAR)");
                    try {
                        JSONObject jsonObj1 = new JSONObject(resultGetRegion);
                        // Getting JSON Array node
                        contactsRegion = jsonObj1.getJSONArray(TAG_Value);

                        // looping through All Contacts
                        for (int i = 0; i < contactsRegion.length(); i++) {
                            JSONObject c = contactsRegion.getJSONObject(i);

                            String id = c.getString(TAG_Id);
                            String name = c.getString(TAG_Name);
                            String parentId = c.isNull(TAG_ParentId) ? null : c.getString(TAG_ParentId);
                            String no = c.isNull(TAG_No) ? null : c.getString(TAG_No);
                            String code = c.getString("Code");
                            Log.d("ResponseRegion: ", "> "+ id + name+parentId+no+code);
                            // The column order matches the region CREATE statement in onCreate and
                            // the one just above.
                            database.execSQL("INSERT INTO region VALUES(?,?,?,?,?);", new Object[]{id, name, parentId, no, code});

                        }
                    } catch (Throwable t) {
                        Log.d("ResponseRegion: ", "> catch");
                    }
                }
            }
        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }
        // Only the first response's text is returned; the subject and region outcomes are visible
        // only in the logs and tables.
        return result;

    }

    // convert inputStream to String
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        // Reads line by line and joins without separators, so "a\nb" becomes "ab", which is
        // harmless for JSON. InputStreamReader uses the platform default charset.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;
        // The input stream is closed after reading; if readLine throws first, the IOException goes
        // to POST's catch.
        inputStream.close();
        return result;

    }

    /**
     * doInBackground ignores its varargs, and execute() is called with none.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {

            return POST();
        }

        // opens MyActivity when the user is logged in, else StartActivity
        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread.
            if (checkLog == 1) {
                // This runs after all three requests finish, whether they succeeded or not, so
                // navigation always happens; checkLog still holds the value read in onCreate.
                startActivity(new Intent(SplashActivity.this, MyActivity.class));
            }
            else {
                Intent intent = new Intent(SplashActivity.this, StartActivity.class);
                startActivity(intent);
            }
            finish();
        }
    }
}
