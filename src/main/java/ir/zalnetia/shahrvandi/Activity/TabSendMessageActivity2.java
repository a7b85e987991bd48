/*
 * Lists the messages the user has sent by asking a server endpoint for them, caching each one in
 * local SQLite tables and showing them through a hand-built list adapter. onCreate first reads the
 * login flag, map flag, device key and, when logged in, the agent id from the database. Only then
 * does it start HttpAsyncTask, because POST reads those fields on a background thread. Tapping a
 * row stores its tracking number in the static CookieTrackingNo, which POST2, POST3 and POST4
 * send. HttpAsyncTask2 then shows that message's details, and its positive button starts
 * HttpAsyncTask3 for the flow history. The single progress field is shown by whichever step starts
 * a request and dismissed by the task that handles its answer.
 */
package ir.zalnetia.shahrvandi.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import ir.zalnetia.shahrvandi.CommonUtilities;
import ir.zalnetia.shahrvandi.ConnectionDetector;
import ir.zalnetia.shahrvandi.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabSendMessageActivity2 extends Activity {
    /**
     * Rows shown in the list, one map per message, filled by HttpAsyncTask and read by the adapter
     * and the click handlers by position. It is only appended to, never cleared, so each row's
     * index equals its adapter position.
     */
    List<HashMap<String,String>> aList = new ArrayList<>();
    ProgressDialog progress;
    ConnectionDetector cd;
    Boolean isInternetPresent;
    String userId;
    String title;
    String time;
    String date;
    TextView search;
    TextView tabListMessage;
    TextView sendMessage;
    TextView deleteMessage;
    CheckBox checkBox;
    String deviceId;
    /**
     * Last array parsed by any of the tasks. Each onPostExecute overwrites it, so it holds only
     * the most recent answer's "Value" array.
     */
    static JSONArray contacts = null;
    /**
     * Login flag read from the login table in onCreate. The value 1 makes onCreate read the agent
     * id and lets the Feedback label open FeedbackActivity; any other value shows the
     * login/register dialog instead.
     */
    int checkLog2=0;
    Typeface face;
    String code;
    ArrayList<HashMap<String, String>> DataLList;
    ArrayList<HashMap<String, String>> DataLList1;
    /**
     * Read from the map table in onCreate. Only the exact string "true" adds the map button to the
     * details dialog.
     */
    String flage_view = "";
    /**
     * Tracking number of the message last tapped, either by row click or by the Feedback label.
     * POST2, POST3 and POST4 send it, so it must be set before any of their tasks start.
     */
    public static String CookieTrackingNo;
    /**
     * Set with CookieTrackingNo when the Feedback label is tapped, just before FeedbackActivity is
     * started.
     */
    public static String CartableId;
    /**
     * Static so the coordinates survive between detail answers; they change only when an answer
     * carries a non-empty key "7" entry.
     */
    static String InformLatitude;
    static String InformLongitude;
    String cookieId;
    SQLiteDatabase database;
    Object argument;
    SQLiteDatabase db;
    ProgressDialog progressDialog;
    ProgressDialog pd;
    ListView lv;
    /**
     * Value of the last key "7" entry seen in any details answer. An answer without that entry
     * leaves the earlier value here, and the map button checks it.
     */
    String valueLocation = "";
    EditText textCode;
    ListView listView;
    ArrayList<String> list_CookieSubmitTimeSolar = new ArrayList();
    ArrayList<String> list_CookieText = new ArrayList();
    ArrayList<String> list_InformAddress = new ArrayList();
    ArrayList<String> list_CookieTrackingNo = new ArrayList();
    ArrayList<String> list_CookieId = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_send_messag2);
        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.receiving));
        // This dialog stays up until HttpAsyncTask handles the list answer; each of its three
        // outcome branches dismisses it.
        progress.show();
        tabListMessage = (TextView) findViewById(R.id.tab1);

        // Creates both message tables if needed. The login, map, uniqceIdTable and user tables
        // read below are not created here, so the queries expect them to exist already.
        database = openOrCreateDatabase("dataBase", MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS messageTable(" +
                "CookieSubmitTimeSolar VARCHAR ,CookieText VARCHAR, CookieId VARCHAR ," +
                "CookieTrackingNo VARCHAR,InformAddress VARCHAR )");
        database.execSQL("CREATE TABLE IF NOT EXISTS messageTableFeedback(CookieStatusName" +
                " VARCHAR ,CookieStatusId VARCHAR,CookieTrackingNo VARCHAR )");
        ListView sendMessageList = (ListView) findViewById(R.id.list_send_message);

        // Each of these loops keeps the value from the last row. With no rows the field keeps its
        // default: 0 for the flag, "" for flage_view, null for deviceId.
        Cursor cursor = database.rawQuery("SELECT flag FROM login ;", null);
        while (cursor.moveToNext()) {
            checkLog2 = cursor.getInt(cursor.getColumnIndex("flag"));
        }
        cursor = database.rawQuery("SELECT flage_view FROM map ;", null);
        while (cursor.moveToNext()) {
            flage_view = cursor.getString(cursor.getColumnIndex("flage_view"));
        }
        cursor = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);
        while (cursor.moveToNext()) {
            deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        }

        // userId is read only for a logged-in user; otherwise it stays null when POST sends it.
        if (checkLog2 == 1) {
            cursor = database.rawQuery("SELECT * FROM user ;", null);
            while (cursor.moveToNext()) {
                userId = cursor.getString(cursor.getColumnIndex("AgentId"));
            }

        }


        // Started only after deviceId and userId are set, because POST reads both fields from the
        // background thread.
        new TabSendMessageActivity2.HttpAsyncTask().execute();
        // The other tab opens the message-list activity with a custom transition.
        tabListMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TabSendMessageActivity2.this, TabListMessageActivity.class));
                overridePendingTransition(R.anim.slide_no_move, R.anim.fade);

            }
        });

    }

    /**
     * Runs on HttpAsyncTask's background thread. It posts {"Key": deviceId, "AgentId": userId} as
     * JSON to CartableCitizenSubmitList and returns the response body. On any exception it returns
     * "", which makes new JSONObject("") in onPostExecute throw JSONException, so that branch
     * dismisses the progress dialog and shows an empty list.
     */
    public String POST() {
        InputStream inputStream;
        String result = "";
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(CommonUtilities.CartableCitizenSubmitList);
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("Key", deviceId);
            jsonObject.accumulate("AgentId", userId);


            String json = jsonObject.toString();
            Log.i("json************", json);
            // Set the json string to the entity
            StringEntity se = new StringEntity(json);
            // Set httpPost Entity
            httpPost.setEntity(se);
            // Set some headers to inform server about the type of the content
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            // Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);
            // receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();
            // convert inputstream to string
            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
                Log.d("result***********", result.toString());
            } else {
                // With no content stream the result stays "", the same outcome as a failed
                // request.
                Log.d("result***********", result.toString());
            }

        } catch (Exception e) {
            Log.d("InputStream", "catch2");
        }

        return result;
    }

    /**
     * Reads the body line by line and joins the lines with no separator, so a body of "{\"a\":"
     * and "1}" on two lines becomes "{\"a\":1}". That is harmless for JSON, where line breaks are
     * only whitespace. It uses the platform default charset and closes the stream once it reaches
     * the end.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        Log.d("result", result.toString());
        return result;

    }


    @Override
    public void onBackPressed() {
        // Finishes this screen and opens MyActivity, instead of returning to whatever screen was
        // below it.
        finish();
        Intent intent=new Intent(TabSendMessageActivity2.this,MyActivity.class);
        startActivity(intent);

    }



    /**
     * Background half of HttpAsyncTask2. It re-reads deviceId from the database, then posts
     * {"Key", "CookieTrackingNo"} to CookiePursuit using the static tracking number set by the row
     * click. It returns the body, or "" if any step throws.
     */
    public String POST2() {
        InputStream inputStream;
        String result = "";

        new CommonUtilities();

        Cursor cursor = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);
        while (cursor.moveToNext()) {
            deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        }


        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(CommonUtilities.CookiePursuit);

            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("Key", deviceId);
            jsonObject.accumulate("CookieTrackingNo", CookieTrackingNo);
            String json = "";
            // 3. convert JSONObject to JSON to String
            json = jsonObject.toString();
            Log.i("json", json);
            StringEntity se = new StringEntity(json);
            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // 8. Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // 9. receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // 10. convert inputstream to string
            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
                Log.d("result", result.toString());
            } else {
                // Not JSON, so the parse in HttpAsyncTask2 throws and the failure is shown.
                result = "Did not work!";
            }

        } catch (Exception e) {
            // An exception leaves result as "", so the JSON parse in HttpAsyncTask2 fails and
            // shows the connection notice.
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        return result;
    }

    /**
     * Background half of HttpAsyncTask3. It sends the same {"Key", "CookieTrackingNo"} body as
     * POST2, but to Cookieflow, and returns the body, "Did not work!" when there is no content, or
     * "" on an exception.
     */
    public String POST3() {
        InputStream inputStream;
        String result = "";
        new CommonUtilities();
        Cursor cursor = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);
        while (cursor.moveToNext()) {
            deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        }


        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(CommonUtilities.Cookieflow);

            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("Key", deviceId);
            jsonObject.accumulate("CookieTrackingNo", CookieTrackingNo);
            String json = "";
            json = jsonObject.toString();
            Log.i("json", json);
            StringEntity se = new StringEntity(json);
            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            HttpResponse httpResponse = httpclient.execute(httpPost);


            inputStream = httpResponse.getEntity().getContent();

            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
                Log.d("result2222", result.toString());
            } else {
                result = "Did not work!";
            }

        } catch (Exception e) {
            Log.d("InputStream2222", String.valueOf(e.getLocalizedMessage()));
        }

        return result;
    }

    /**
     * Sends exactly the same request as POST3, to Cookieflow with the current device key and
     * tracking number. Its answer goes to HttpAsyncTask4.
     */
    public String POST4() {
        InputStream inputStream;
        String result = "";
        new CommonUtilities();
        Cursor cursor = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);
        while (cursor.moveToNext()) {
            deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        }


        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(CommonUtilities.Cookieflow);

            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("Key", deviceId);
            jsonObject.accumulate("CookieTrackingNo", CookieTrackingNo);
            String json = "";
            json = jsonObject.toString();
            Log.i("json", json);
            StringEntity se = new StringEntity(json);
            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            HttpResponse httpResponse = httpclient.execute(httpPost);


            inputStream = httpResponse.getEntity().getContent();

            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
                Log.d("result2222", result.toString());
            } else {
                result = "Did not work!";
            }

        } catch (Exception e) {
            Log.d("InputStream2222", String.valueOf(e.getLocalizedMessage()));
        }

        return result;
    }

    /**
     * Started by the details dialog's positive button. It fetches the flow history of the current
     * CookieTrackingNo and lists each step's time and department in a dialog.
     */
    private class HttpAsyncTask3 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {

            return POST3();
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            Log.d("result222", result);
            // Closes the progress dialog that the positive button showed, before parsing, so it
            // goes away on failure too.
            progress.dismiss();
            try {

                JSONObject jsonObj = new JSONObject(result);
                // Expects {"Result": ..., "Value": [...]}. A missing key or non-JSON text throws,
                // and the catch below shows the failure.
                contacts = jsonObj.getJSONArray("Value");
                // The Result value is only logged; it does not decide whether the list is shown.
                String Result = jsonObj.getString("Result");

                Log.d("Result: ", Result);
                DataLList = new ArrayList<HashMap<String, String>>();

                // Every entry needs all six fields. getString throws on a missing one, which
                // abandons the whole list and shows the failure instead.
                for (int i = 0; i < contacts.length(); i++) {
                    HashMap<String, String> hm2 = new HashMap<String, String>();
                    JSONObject c = contacts.getJSONObject(i);

                    String ActionTimeSolar = c.getString("ActionTimeSolar");
                    String CookieFlowDepartment = c.getString("CookieFlowDepartment");
                    String CookieFlowSubject = c.getString("CookieFlowSubject");
                    String CookieFlowTrackingNo = c.getString("CookieFlowTrackingNo");
                    String CookieStatusName = c.getString("CookieStatusName");
                    String PreCookieStatusName = c.getString("PreCookieStatusName");
                    hm2.put("ActionTimeSolar", ActionTimeSolar);
                    hm2.put("CookieFlowDepartment", CookieFlowDepartment);
                    hm2.put("CookieFlowSubject", CookieFlowSubject);
                    hm2.put("CookieFlowTrackingNo", CookieFlowTrackingNo);
                    hm2.put("CookieStatusName", CookieStatusName);
                    hm2.put("PreCookieStatusName", PreCookieStatusName);

                    DataLList.add(hm2);

                }

                // An empty Value array shows nothing at all, neither a dialog nor a notice.
                if (DataLList.size() > 0 ){
                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(TabSendMessageActivity2.this);
                    builderSingle.setTitle(R.string.text);
                    String[] from2 = {"ActionTimeSolar", "CookieFlowDepartment"};
                    SimpleAdapter adapter = new SimpleAdapter(TabSendMessageActivity2.this, DataLList, R.layout.item_dialog2,
                            from2, new int[]{R.id.Item_Value1,R.id.Item_Value2});

                    // A null listener makes the rows display-only; tapping one does nothing.
                    builderSingle.setAdapter(adapter, null);
                    builderSingle.setPositiveButton(getString(R.string.dialog), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    // The back key cannot close this dialog; only its button can.
                    builderSingle.setCancelable(false);
                    builderSingle.show();

                }



            } catch (Throwable t) {
                Log.d("Response: ", "> catch");
                showConnectionNotice();
            }



        }
    }


    /**
     * Parses the same answer shape as HttpAsyncTask3 and shows the same two-column dialog. Unlike
     * that task, it leaves the progress dialog alone, lets the back key cancel its dialog, and
     * only logs a failure.
     */
    private class HttpAsyncTask4 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {

            return POST4();
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {

            Log.d("result222", result);
            try {

                JSONObject jsonObj = new JSONObject(result);
                contacts = jsonObj.getJSONArray("Value");
                String Result = jsonObj.getString("Result");
                Log.d("Result: ", Result);
                DataLList = new ArrayList<HashMap<String, String>>();

                for (int i = 0; i < contacts.length(); i++) {
                    HashMap<String, String> hm2 = new HashMap<String, String>();
                    JSONObject c = contacts.getJSONObject(i);

                    String ActionTimeSolar = c.getString("ActionTimeSolar");
                    String CookieFlowDepartment = c.getString("CookieFlowDepartment");
                    String CookieFlowSubject = c.getString("CookieFlowSubject");
                    String CookieFlowTrackingNo = c.getString("CookieFlowTrackingNo");
                    String CookieStatusName = c.getString("CookieStatusName");
                    String PreCookieStatusName = c.getString("PreCookieStatusName");

                    hm2.put("ActionTimeSolar", ActionTimeSolar);
                    hm2.put("CookieFlowDepartment", CookieFlowDepartment);
                    hm2.put("CookieFlowSubject", CookieFlowSubject);
                    hm2.put("CookieFlowTrackingNo", CookieFlowTrackingNo);
                    hm2.put("CookieStatusName", CookieStatusName);
                    hm2.put("PreCookieStatusName", PreCookieStatusName);

                    DataLList.add(hm2);

                }
                Log.d("DataLList1: ", DataLList.toString());

                if (DataLList.size() > 0 ){
                    Log.d("DataLList1: ", "not null");

                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(TabSendMessageActivity2.this);
                    builderSingle.setTitle(R.string.text);
                    String[] from2 = {"ActionTimeSolar", "CookieFlowDepartment"};
                    SimpleAdapter adapter = new SimpleAdapter(TabSendMessageActivity2.this, DataLList, R.layout.item_dialog2,
                            from2, new int[]{R.id.Item_Value1,R.id.Item_Value2});

                    builderSingle.setAdapter(adapter, null);
                    builderSingle.setPositiveButton(getString(R.string.dialog), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

                    builderSingle.show();
                }



            } catch (Throwable t) {
                Log.d("Response: ", "> catch");
            }



        }
    }

    /**
     * Started by a row click. It parses the message details into caption/value rows, pulls the
     * location out of the key "7" entry, and shows them in a dialog whose buttons can open the
     * map, load the flow history, or close.
     */
    private class HttpAsyncTask2 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {

            return POST2();
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            Log.d("result", result);
            // Dismisses the progress dialog the row click created, before parsing, so it also
            // closes on failure.
            progress.dismiss();
            try {

                JSONObject jsonObj = new JSONObject(result);
                contacts = jsonObj.getJSONArray("Value");
                String Result = jsonObj.getString("Result");
                // A fresh list for each answer, so details from a previous tap never mix in.
                DataLList1 = new ArrayList<HashMap<String, String>>();

                for (int i = 0; i < contacts.length(); i++) {
                    HashMap<String, String> hm2 = new HashMap<String, String>();
                    JSONObject c = contacts.getJSONObject(i);
                    // Each entry needs key, Value and caption; a missing one throws and the
                    // connection notice is shown instead of the dialog.
                    String key = c.getString("key");
                    String value = c.getString("Value");
                    String caption = c.getString("caption");
                    // key "7" carries the location as "latitude,longitude"
                    if(key.equals("7")){
                        valueLocation = c.getString("Value");
                        Log.d("valueLocation: ", valueLocation);
                        // With an empty value, InformLatitude and InformLongitude keep whatever an
                        // earlier message set. "12.5,40.25" gives "12.5" and "40.25". A value with
                        // no comma throws at separated[1], and the catch shows the failure instead.
                        if (!valueLocation.equals("")) {
                            String[] separated = valueLocation.split(",");
                            InformLatitude = separated[0];
                            InformLongitude = separated[1];
                            Log.d("InformLatitude: ", InformLatitude);
                            Log.d("InformLongitude: ", InformLongitude);

                        }
                    }else {
                        // Every entry except the location one becomes a dialog row.
                        hm2.put("value", value);
                        hm2.put("key", key);
                        hm2.put("caption", caption);

                        DataLList1.add(hm2);
                    }
                }
                Log.d("DataLList1: ", DataLList1.toString());

                // An empty list (for example, only the location entry arrived) shows no dialog.
                if (DataLList1.size() > 0 ){
                    Log.d("DataLList1: ", "not null");

                    Log.d("DataLList1: ", "test************3");
                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(TabSendMessageActivity2.this);
                    Log.d("DataLList1: ", "test************4");
                    builderSingle.setTitle(R.string.text);
                    // Each row shows caption, then value, in item_dialog's two text views.
                    String[] from2 = {"caption", "value"};
                    Log.d("DataLList1: ", "test************1");
                    SimpleAdapter adapter = new SimpleAdapter(TabSendMessageActivity2.this, DataLList1, R.layout.item_dialog,
                            from2, new int[]{R.id.Item_caption,R.id.Item_Value});

                    builderSingle.setAdapter(adapter, null);
                    Log.d("DataLList1: ", "test************2");

                    // The map button exists only when the map flag read in onCreate was exactly
                    // "true".
                    if (flage_view.equals("true")) {

                        builderSingle.setNeutralButton(getString(R.string.dialog2), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                // This checks the shared valueLocation field, so the map opens
                                // with the coordinates from the most recent answer that carried a
                                // location.
                                if (!valueLocation.equals("")) {
                                    Intent intent = new Intent(TabSendMessageActivity2.this, MapViewLocationActivity.class).putExtra("InformLatitude", InformLatitude).putExtra("InformLongitude", InformLongitude);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                    // Loads the flow history for the same tracking number that HttpAsyncTask3's
                    // request sends.
                    builderSingle.setPositiveButton(getString(R.string.dialog1), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            boolean wantToCloseDialog = false;

                            if (wantToCloseDialog)
                                progress = new ProgressDialog(TabSendMessageActivity2.this);

                            // Reuses the current progress dialog while the flow history loads.
                            // HttpAsyncTask3 dismisses it when the answer arrives.
                            progress.setMessage(getString(R.string.receiving));
                            progress.setCancelable(false);
                            progress.show();
                            new HttpAsyncTask3().execute();


                        }
                    });
                    // AlertDialog closes itself after any of its buttons is pressed, so this
                    // button just closes the details.
                    builderSingle.setNegativeButton(getString(R.string.dialog), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            boolean wantToCloseDialog = false;

                            if (wantToCloseDialog)
                                dialog.dismiss();
                        }
                    });
                    // The back key cannot close the details; only a button can.
                    builderSingle.setCancelable(false);

                    builderSingle.show();


                }



            } catch (Throwable t) {
                Log.d("Response: ", "> catch");
                showConnectionNotice();
            }



        }
    }


    /**
     * Started once from onCreate. It turns the server's message list into cached table rows and
     * the aList entries the adapter shows.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {

            return POST();
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            final ListView sendMessageList = (ListView) findViewById(R.id.list_send_message);
            try {
                JSONObject jsonObj2 = new JSONObject(result);

                // Only Result "0" fills the list; any other number just dismisses the progress
                // dialog and leaves the list empty.
                if (Integer.parseInt(jsonObj2.getString("Result")) == 0) {
                    // Rows are only inserted here, never deleted, so every load adds this answer's
                    // messages to whatever earlier loads stored.
                    database.execSQL("CREATE TABLE IF NOT EXISTS messageTableSend(" +
                            "CookieSubmitTimeSolar VARCHAR ,CookieText VARCHAR, CookieId VARCHAR ," +
                            "CookieTrackingNo VARCHAR,InformAddress VARCHAR,IsFeedBack VARCHAR )");
                    JSONObject jsonObj = new JSONObject(result);
                    contacts = jsonObj.getJSONArray("Value");

                    for (int i = 0; i < contacts.length(); i++) {
                        HashMap<String, String> hm = new HashMap<String, String>();
                        JSONObject c = contacts.getJSONObject(i);


                        String CookieSubmitTimeSolar = c.getString("CookieSubmitTimeSolar");
                        String CookieText = c.getString("CookieText");
                        String InformAddress = c.getString("InformAddress");
                        String CookieTrackingNo = c.getString("CookieTrackingNo");
                        String CookieId = c.getString("CookieId");

                        // The server field is "IsFeedback", but the map key used everywhere in
                        // this class is "IsFeedBack".
                        String IsFeedBack = c.getString("IsFeedback");

                        // This local shadows the static CartableId. It goes into the row map, and
                        // the Feedback click later copies it to the static field.
                        String CartableId = c.getString("CartableId");

                        // getString turns a JSON boolean true into "true", so both a boolean and
                        // the string "true" turn feedback on.
                        if("true".equals(IsFeedBack)){
                            // Only this message's earlier status options are removed, so each
                            // message that allows feedback keeps its own.
                            database.execSQL("DELETE FROM messageTableFeedback WHERE CookieTrackingNo=?", new Object[]{CookieTrackingNo});
                            database.execSQL("CREATE TABLE IF NOT EXISTS messageTableFeedback(" +
                                    "CookieStatusName VARCHAR ,CookieStatusId VARCHAR,CookieTrackingNo VARCHAR )");
                            // getString on an array value returns the array's JSON text, so
                            // NextCookieStatus may be an embedded array or a string holding one.
                            // Either way it is parsed as an array.
                            String NextCookieStatus = c.getString("NextCookieStatus");
                            JSONArray contacts2 = new JSONArray(NextCookieStatus);

                            for (int j = 0; j < contacts2.length(); j++) {

                                JSONObject c2 = contacts2.getJSONObject(j);
                                String CookieStatusName = c2.getString("CookieStatusName");
                                // The NextCookieStatusId field is stored in the CookieStatusId
                                // column, tied to this message's tracking number.
                                String CookieStatusId = c2.getString("NextCookieStatusId");
                                database.execSQL("INSERT INTO messageTableFeedback VALUES(?,?,?);",
                                        new Object[]{CookieStatusName, CookieStatusId, CookieTrackingNo});
                            }

                        }


                        // The value order matches the messageTableSend columns: time, text, id,
                        // tracking number, address, feedback flag.
                        database.execSQL("INSERT INTO messageTableSend VALUES(?,?,?,?,?,?);",
                                new Object[]{CookieSubmitTimeSolar, CookieText, CookieId, CookieTrackingNo, InformAddress, IsFeedBack});


                        hm.put("CookieSubmitTimeSolar", CookieSubmitTimeSolar);
                        hm.put("CookieText", CookieText);
                        hm.put("InformAddress", InformAddress);
                        hm.put("CookieTrackingNo", CookieTrackingNo);
                        hm.put("CookieId", CookieId);
                        hm.put("IsFeedBack", IsFeedBack);
                        hm.put("CartableId", CartableId);
                        // Appending keeps the server's order, which is also the order of rows on
                        // screen.
                        aList.add(hm);
                    }
                    progress.dismiss();

                    // Sets the adapter only after every message has been added, so the list is
                    // drawn once with the full data.
                    customListViewViaBaseAdapter();

                } else {
                    progress.dismiss();

                }
            } catch (JSONException e) {
                // A parse failure leaves the list empty, closes the progress dialog, and shows no
                // notice.
                e.printStackTrace();
                progress.dismiss();

            }
        }
    }

    /**
     * Attaches an adapter over aList to the list view. getItem returns null and getItemId returns
     * 0, so both click handlers look up the message in aList by position instead of asking the
     * adapter.
     */
    private void customListViewViaBaseAdapter() {

        BaseAdapter customBaseAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return aList.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int itemIndex, View itemView, ViewGroup parent) {

                // Inflates a row only when there is no recycled view to reuse; every bind below
                // then overwrites all the fields it uses.
                if (itemView == null) {
                    itemView = LayoutInflater.from(TabSendMessageActivity2.this).inflate(R.layout.my_cartable_list_row2, null);
                }



                TextView cartable_list_row_CookieSubmitTimeSolar = (TextView) itemView.findViewById(R.id.cartable_list_row_CookieSubmitTimeSolar);

                TextView Feedback = (TextView) itemView.findViewById(R.id.Feedback);
                TextView cartable_list_row_CookieTrackingNo = (TextView) itemView.findViewById(R.id.cartable_list_row_CookieTrackingNo);
                TextView cartable_list_row_InformAddress = (TextView) itemView.findViewById(R.id.cartable_list_row_InformAddress);

                TextView cartable_list_row_CookieText = (TextView) itemView.findViewById(R.id.cartable_list_row_CookieText);


                String cookieText = aList.get(itemIndex).get("CookieText");
                String cookieTrackingNo = aList.get(itemIndex).get("CookieTrackingNo");
                String cookieSubmitTimeSolar = aList.get(itemIndex).get("CookieSubmitTimeSolar");
                String IsFeedBack = aList.get(itemIndex).get("IsFeedBack");
                // The Feedback label is shown only for the exact string "true", and hidden again
                // otherwise, since a recycled row may have shown it. Calling equals on the literal
                // keeps a null value from throwing.
                if("true".equals(IsFeedBack)) {
                    Feedback.setVisibility(View.VISIBLE);
                } else {
                    Feedback.setVisibility(View.GONE);
                }

                cartable_list_row_CookieText.setText(cookieText);
                cartable_list_row_CookieTrackingNo.setText(cookieTrackingNo);
                cartable_list_row_CookieSubmitTimeSolar.setText(cookieSubmitTimeSolar);


                // The listener is attached again on each bind and captures the current itemIndex,
                // so a recycled row acts on the message it now shows.
                Feedback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Both static fields must be set before FeedbackActivity starts, since
                        // they are the only thing that says which message it is for.
                        CookieTrackingNo = aList.get(itemIndex).get("CookieTrackingNo");
                        CartableId = aList.get(itemIndex).get("CartableId");
                        // Uses the flag read in onCreate. A logged-out user gets a dialog that can
                        // open LoginActivity or RegisterActivity, or simply close.
                        if (checkLog2 == 1) {
                            startActivity(new Intent(TabSendMessageActivity2.this, FeedbackActivity.class));

                        } else {
                            AlertDialog.Builder builderSingle = new AlertDialog.Builder(TabSendMessageActivity2.this);
                            builderSingle.setTitle(R.string.d14);
                            builderSingle.setNeutralButton(getString(R.string.d12), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {

                                    startActivity(new Intent(TabSendMessageActivity2.this, LoginActivity.class));
                                }
                            });
                            builderSingle.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                            builderSingle.setNegativeButton(getString(R.string.d13), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    startActivity(new Intent(TabSendMessageActivity2.this, RegisterActivity.class));
                                }
                            });
                            builderSingle.show();
                        }
                    }

                });


                return itemView;
            }
        };

        // Get listview reference
        final ListView listView = (ListView) findViewById(R.id.list_send_message);

        // Set listview with custom base adapter
        listView.setAdapter(customBaseAdapter);

        // Set onItemClick handler to listview.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                Object obj = parent.getAdapter().getItem(index);
                // index is the adapter position, which equals the message's index in aList.
                CookieTrackingNo = aList.get(index).get("CookieTrackingNo");
                // Replaces the field, so HttpAsyncTask2 dismisses this new dialog when its answer
                // arrives.
                progress = new ProgressDialog(TabSendMessageActivity2.this);

                // Not cancelable, so the back key cannot hide it while the details request runs.
                progress.setMessage(getString(R.string.receiving));
                progress.setCancelable(false);
                progress.show();

                // Runs POST2 with the tracking number just stored.
                new TabSendMessageActivity2.HttpAsyncTask2().execute();
            }
        });
    }

    /** The connection notice (t1, dialog_connection) that a failed request shows. */
    void showConnectionNotice() {
        // Builds a dialog with a custom title view and body view, both padded with a leading space
        // and drawn at size 20. HttpAsyncTask2 and HttpAsyncTask3 show it when their answer cannot
        // be parsed. Its OK button only closes it.
        TextView content1 = new TextView(TabSendMessageActivity2.this);
        content1.setText(" " + getString(R.string.t1));
        content1.setTypeface(face);
        content1.setTextSize(20);
        TextView content2 = new TextView(TabSendMessageActivity2.this);
        content2.setText(" " + getString(R.string.dialog_connection));
        content2.setTypeface(face);
        content2.setTextSize(20);
        AlertDialog dialog = new AlertDialog.Builder(TabSendMessageActivity2.this).create();
        dialog.setCustomTitle(content1);
        dialog.setView(content2);
        dialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dialog.show();
    }
}
