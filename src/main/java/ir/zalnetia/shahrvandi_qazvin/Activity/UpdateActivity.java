/*
 * Refreshes the locally stored subject and region lists from the server when the user taps the
 * update button. onCreate prepares the "dataBase" SQLite file and reads the device key. The click
 * handler checks connectivity and starts HttpAsyncTask, whose background step POST sends two JSON
 * requests in turn and rewrites subjectTable and region from their "Value" arrays. The flage field
 * carries the outcome from POST to onPostExecute, which shows either the success text or an error
 * dialog; only the subject request decides that outcome.
 */
package ir.zalnetia.shahrvandi_qazvin.Activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import ir.zalnetia.shahrvandi_qazvin.CommonUtilities;
import ir.zalnetia.shahrvandi_qazvin.ConnectionDetector;
import ir.zalnetia.shahrvandi_qazvin.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateActivity extends Activity {

    TextView update;
    TextView text_update;

    /**
     * JSON keys read from both responses: Result holds the status code and Value the item array,
     * whose items carry Id, Name, ParentId, No and a "Code" key spelled inline.
     */
    private static final String TAG_Result = "Result";
    private static final String TAG_Value = "Value";
    private static final String TAG_Id = "Id";
    private static final String TAG_Name = "Name";
    private static final String TAG_ParentId = "ParentId";
    private static final String TAG_No = "No";

    Boolean isInternetPresent;
    Typeface face;
    ProgressDialog progressDialog;
    SQLiteDatabase database;
    ConnectionDetector cd;
    SQLiteDatabase db;
    ProgressDialog pd;
    static String androidVersion;
    static String deviceId;
    static String deviceModel;

    /**
     * Hold the last parsed Value arrays; being static, they belong to the class rather than to one
     * activity instance.
     */
    static JSONArray contacts = null;
    static JSONArray contactsRegion = null;


    AlertDialog.Builder alertDialog;
    /**
     * Outcome flag: POST clears it at its start and sets it only when the subject response reports
     * Result 1; onPostExecute reads it after POST returns.
     */
    boolean flage=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update);



        // The first CREATE gives subjectTable four columns on a fresh database; the second does
        // nothing whenever the table already exists.
        database = openOrCreateDatabase("dataBase", MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS subjectTable(id VARCHAR,name VARCHAR ,parentId VARCHAR, no VARCHAR )");
        database.execSQL("CREATE TABLE IF NOT EXISTS subjectTable(id VARCHAR )");

        cd = new ConnectionDetector(getApplicationContext());
        // This startup value is overwritten by the click handler before it is used, so
        // connectivity is judged at tap time.
        isInternetPresent = cd.isConnectingToInternet();


        // Reads the device key sent as "Key" in both requests; with several rows the last one
        // wins, and with none deviceId keeps its earlier value. The query expects uniqceIdTable to
        // have been created elsewhere.
        Cursor cursor = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);
        while (cursor.moveToNext()) {
            deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        }


        update = (TextView) findViewById(R.id.btn_update);
        text_update = (TextView) findViewById(R.id.update_text);


        // The success message stays hidden until a refresh ends with flage set.
        text_update.setVisibility(View.GONE);
        update.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View view) {

                cd = new ConnectionDetector(getApplicationContext());
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    TextView content1 = new TextView(UpdateActivity.this);
                    content1.setText(" " + getString(R.string.progressDialog) + "    ");
                    content1.setTypeface(face);
                    content1.setTextSize(20);

                    // Shown before the task starts and dismissed only in onPostExecute, so it
                    // stays up across both requests.
                    progressDialog = new ProgressDialog(UpdateActivity.this);
                    progressDialog.setCustomTitle(content1);
                    progressDialog.show();
                    new HttpAsyncTask().execute();
                } else {
                    TextView content1 = new TextView(UpdateActivity.this);
                    content1.setText(" " + getString(R.string.t1));
                    content1.setTypeface(face);
                    content1.setTextSize(20);
                    TextView content2 = new TextView(UpdateActivity.this);
                    content2.setText(" " + getString(R.string.dialog_connection));
                    content2.setTypeface(face);
                    content2.setTextSize(20);

                    // Offline path: no request is made, and the OK listener is empty, so tapping
                    // it only closes the dialog.
                    final AlertDialog dialog = new AlertDialog.Builder(UpdateActivity.this).create();
                    dialog.setCustomTitle(content1);
                    dialog.setView(content2);
                    dialog.setButton(getString(R.string.ok),new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int whichButton){
                        }
                    });
                    dialog.show();

                }
            }
        });




    }
    /**
     * Runs on the AsyncTask worker thread, so network and database work stay off the UI thread.
     * Returns the raw subject response, which the caller ignores; it is "" when the first request
     * fails before reading, or "Did not work!" when the entity has no stream.
     */
    public String POST() {
        HttpClient httpclient2 = null;
        HttpPost httpPost2 = null;
        InputStream inputStream2 = null;
        CommonUtilities utilities2 = new CommonUtilities();
        String result2 = "";
        // Reset here so a previous successful run cannot mark a failed one as successful.
        flage = false;

        try{

            httpclient2 = new DefaultHttpClient();
            httpPost2 = new HttpPost(utilities2.GetSubject2Class);
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.accumulate("Key", deviceId);
            String json2 = "";
            json2 = jsonObject2.toString();
            Log.i("json2", json2);
            StringEntity se2 = new StringEntity(json2);
            // set json to StringEntity
            httpPost2.setEntity(se2);
            // Set some headers to inform server about the type of the content
            httpPost2.setHeader("Accept", "application/json");
            httpPost2.setHeader("Content-type", "application/json");
            HttpResponse httpResponse2 = httpclient2.execute(httpPost2);
            inputStream2 = httpResponse2.getEntity().getContent();
            if (inputStream2 != null) {
                result2 = convertInputStreamToString(inputStream2);
                Log.i("resultGetSubjectGroup", result2.toString());
                JSONObject jsonObj2 = null;
                jsonObj2 = new JSONObject(result2);
                // Getting JSON Array node
                contacts = jsonObj2.getJSONArray(TAG_Value);

                // Result arrives as a string and is parsed to an int. A non-numeric value throws
                // into the outer catch, and flage stays false.
                int ResultSubjectGroup = Integer.parseInt(jsonObj2.getString(TAG_Result));
                Log.d("ResultSubjectGroup: ", String.valueOf(ResultSubjectGroup));
                if (ResultSubjectGroup == 1) {
                    // Replaces the four-column layout from onCreate with one that adds a code
                    // column. The drop happens before any item is parsed, so a later parse error
                    // leaves the table empty or partly filled.
                    database.execSQL("DROP TABLE IF EXISTS subjectTable");
                    database.execSQL("CREATE TABLE IF NOT EXISTS subjectTable(id VARCHAR,name VARCHAR ,parentId VARCHAR, no VARCHAR, code VARCHAR)");
                    try {
                        JSONObject jsonObj = new JSONObject(result2);
                        // Getting JSON Array node
                        contacts = jsonObj.getJSONArray(TAG_Value);
                        // looping through All Contacts
                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject c = contacts.getJSONObject(i);
                            // Storing each json item in variable
                            String id = c.getString(TAG_Id);
                            String name = c.getString(TAG_Name);
                            // isNull is true for both a JSON null and a missing key, so these
                            // columns store SQL NULL in either case, while a missing Id, Name or
                            // Code throws.
                            String parentId = c.isNull(TAG_ParentId) ? null : c.getString(TAG_ParentId);
                            String no = c.isNull(TAG_No) ? null : c.getString(TAG_No);
                            String code = c.getString("Code");

                            database.execSQL("INSERT INTO subjectTable VALUES(?,?,?,?,?);", new Object[]{id, name, parentId, no, code});

                        }
                    } catch (Throwable e) {
                        Log.d("Response: ", "> " + "catch");
                    }
                    // Set even if the loop threw part way: with three items where the second lacks
                    // Code, only the first row is stored and the update is still reported as
                    // successful.
                    flage=true;


                } else {
                    flage=false;
                }

            } else
                result2 = "Did not work!";

        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }


        // Second request, run whether or not the first succeeded; its outcome is only logged and
        // never changes flage or the returned string.
        try{

            HttpClient httpclient3 = new DefaultHttpClient();
            HttpPost httpPost3 = new HttpPost(utilities2.URLGetRegion);
            JSONObject jsonObject3 = new JSONObject();
            jsonObject3.accumulate("Key", deviceId);
            String json3 = "";
            json3 = jsonObject3.toString();
            Log.i("json3", json3);
            StringEntity se3 = new StringEntity(json3);
            httpPost3.setEntity(se3);
            httpPost3.setHeader("Accept", "application/json");
            httpPost3.setHeader("Content-type", "application/json");
            HttpResponse httpResponse3 = httpclient3.execute(httpPost3);
            InputStream inputStream3 = httpResponse3.getEntity().getContent();
            if (inputStream3 != null) {
                String result3 = convertInputStreamToString(inputStream3);
                Log.i("resultGetRegion", result3.toString());

                JSONObject jsonObj2 = null;

                jsonObj2 = new JSONObject(result3);
                // Getting JSON Array node
                contacts = jsonObj2.getJSONArray(TAG_Value);

                int ResultRegion = Integer.parseInt(jsonObj2.getString(TAG_Result));
                Log.d("ResultRegion: ", String.valueOf(ResultRegion));
                if (ResultRegion == 1) {
                    // Same drop-then-fill scheme as subjectTable, applied only when the region
                    // Result is 1; otherwise the existing region rows are kept.
                    database.execSQL("DROP TABLE IF EXISTS region");
                    database.execSQL("CREATE TABLE IF NOT EXISTS region(id VARCHAR,name VARCHAR ,parentId VARCHAR, no VARCHAR ,code VARCHAR)");
                    try {
                        JSONObject jsonObj3 = new JSONObject(result3);
                        // Getting JSON Array node
                        contactsRegion = jsonObj3.getJSONArray(TAG_Value);
                        // looping through All Contacts
                        for (int i = 0; i < contactsRegion.length(); i++) {
                            JSONObject c = contactsRegion.getJSONObject(i);
                            // Storing each json item in variable
                            String id = c.getString(TAG_Id);
                            String name = c.getString(TAG_Name);
                            String parentId = c.isNull(TAG_ParentId) ? null : c.getString(TAG_ParentId);
                            String no = c.isNull(TAG_No) ? null : c.getString(TAG_No);
                            String code = c.getString("Code");
                            Log.d("ResponseRegion: ", "> " + id + name + parentId + no + code);
                            database.execSQL("INSERT INTO region VALUES(?,?,?,?,?);", new Object[]{id, name, parentId, no, code});

                        }
                    } catch (Throwable e) {
                        Log.d("ResponseRegion: ", "> " + "catch");
                    }
                }

            }
        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }



        return result2;
    }
    /**
     * Joins lines with no separator, so line breaks in the body are dropped, which JSON parsing
     * tolerates. Decoding uses the platform default charset.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }

    /**
     * The urls parameter is unused; the endpoints come from CommonUtilities inside POST.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            return POST();
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after POST returns, so it can close the dialog opened by the
            // click and update views.
            progressDialog.dismiss();
            if (flage==true) {
                text_update.setVisibility(View.VISIBLE);
            }else {
                // Failure here covers a Result other than 1, a missing Value array, or any network
                // or parse exception in the subject request.
                TextView content = new TextView(UpdateActivity.this);
                content.setText(" " + getString(R.string.t1));
                content.setTypeface(face);
                content.setTextSize(20);
                TextView content2 = new TextView(UpdateActivity.this);
                content2.setText(getString(R.string.t6));
                content2.setTypeface(face);
                content2.setTextSize(20);

                final AlertDialog dialog = new AlertDialog.Builder(UpdateActivity.this).create();
                dialog.setCustomTitle(content);
                dialog.setView(content2);
                dialog.setButton(getString(R.string.ok),new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton){
                    }
                });
                dialog.show();
            }

        }
    }

}
