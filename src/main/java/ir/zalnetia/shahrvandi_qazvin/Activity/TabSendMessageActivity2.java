/*
 * Fetches the current user's submitted entries from a server, caches them in the local SQLite
 * database and lists them, then fetches details or flow history for a chosen entry. onCreate reads
 * the login flag, map-view flag, device key and AgentId from the database "dataBase" and starts
 * HttpAsyncTask. Its background POST sends Key and AgentId, and its onPostExecute stores each
 * returned entry in messageTableSend (next-status options go to messageTableFeedback), appends it
 * to aList and then builds the list adapter. Tapping a row stores its tracking number in the
 * static CookieTrackingNo and runs HttpAsyncTask2, which posts that number through POST2 and shows
 * the returned caption/value pairs in a dialog. HttpAsyncTask3 and HttpAsyncTask4 post the same
 * number to CommonUtilities.Cookieflow and list each step's ActionTimeSolar and
 * CookieFlowDepartment.
 */
package ir.zalnetia.shahrvandi_qazvin.Activity;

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

import ir.zalnetia.shahrvandi_qazvin.CommonUtilities;
import ir.zalnetia.shahrvandi_qazvin.ConnectionDetector;
import ir.zalnetia.shahrvandi_qazvin.R;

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

    SQLiteDatabase db;
    String userId;
    String deviceId;
    String code;
    String date;
    String time;
    String title;
    /**
     * Public static, so the last selected value outlives this instance. A row tap or a Feedback
     * tap sets it, and POST2, POST3 and POST4 send it as the request's CookieTrackingNo.
     */
    public static String CookieTrackingNo;
    /**
     * Set from the tapped row's map just before FeedbackActivity may be opened. It is not read
     * anywhere in this class.
     */
    public static String CartableId;
    /**
     * Filled by HttpAsyncTask2 from a key "7" entry and passed as intent extras to
     * MapViewLocationActivity. A response with no usable key "7" leaves the previous values in
     * place.
     */
    static String InformLatitude;
    static String InformLongitude;


    String cookieId;
    ConnectionDetector cd;
    Boolean isInternetPresent;
    Typeface face;

    /**
     * One map per returned entry, in server order, so list position i reads aList index i.
     * HttpAsyncTask only appends to it and nothing here clears it.
     */
    List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
    /**
     * Flow steps parsed by HttpAsyncTask3 or HttpAsyncTask4. Each run replaces the list with a new
     * one before filling it.
     */
    ArrayList<HashMap<String, String>> DataLList;
    /**
     * Detail pairs from HttpAsyncTask2, with the key "7" location entry left out.
     */
    ArrayList<HashMap<String, String>> DataLList1;

    ArrayList<String> list_CookieSubmitTimeSolar = new ArrayList<String>();
    ArrayList<String> list_CookieText = new ArrayList<String>();
    ArrayList<String> list_InformAddress = new ArrayList<String>();
    ArrayList<String> list_CookieTrackingNo = new ArrayList<String>();
    ArrayList<String> list_CookieId = new ArrayList<String>();

    TextView tabListMessage;
    TextView sendMessage;
    TextView deleteMessage;
    EditText textCode;
    TextView search;

    SQLiteDatabase database;
    Object arg0;

    /**
     * Static and shared by every task. Each onPostExecute overwrites it with its own response's
     * "Value" array before looping over it.
     */
    static JSONArray contacts = null;
    ListView lv;
    /**
     * Ends up as 1 only when the last row of the login table has flag 1. It decides whether
     * AgentId is read and whether the Feedback button opens FeedbackActivity or the login/register
     * dialog.
     */
    int checkLog2 = 0;
    CheckBox checkBox;
    ListView listView;
    ProgressDialog pd;
    ProgressDialog progressDialog;
    /**
     * Created and shown in onCreate, then replaced by a new non-cancelable dialog on each row tap.
     * The task that is running dismisses whichever instance the field currently holds.
     */
    ProgressDialog progress;
    /**
     * Holds the raw "latitude,longitude" text of the last key "7" entry seen. An empty value means
     * the map button does nothing.
     */
    String valueLocation = "";

    /**
     * Stays "" unless the map table has a row. Only the exact text "true" adds the map button to
     * the detail dialog.
     */
    String flage_view = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_send_messag2);



        progress = new ProgressDialog(TabSendMessageActivity2.this);
        // Shown before the request starts. HttpAsyncTask.onPostExecute dismisses it on success, on
        // a non-zero Result and on a JSONException.
        progress.setMessage(getString(R.string.receiving));
        progress.show();


        tabListMessage = (TextView) findViewById(R.id.tab1);

        // The tab is hidden, but the click listener set at the end of onCreate stays attached, so
        // making the view visible again is enough to use it.
        tabListMessage.setVisibility(View.GONE);

        database = this.openOrCreateDatabase("dataBase", MODE_PRIVATE, null);
        // IF NOT EXISTS keeps rows from earlier launches. messageTableSend is created later, in
        // HttpAsyncTask.onPostExecute.
        database.execSQL("CREATE TABLE IF NOT EXISTS messageTable(CookieSubmitTimeSolar VARCHAR ,CookieText VARCHAR, CookieId VARCHAR ,CookieTrackingNo VARCHAR,InformAddress VARCHAR )");
        database.execSQL("CREATE TABLE IF NOT EXISTS messageTableFeedback(CookieStatusName VARCHAR ,CookieStatusId VARCHAR,CookieTrackingNo VARCHAR )");

        ListView sendMessageList = (ListView) findViewById(R.id.list_send_message);


        // The loop keeps only the last row's flag. An empty table leaves checkLog2 at its initial
        // 0, so the user is treated as not logged in.
        Cursor cursor = database.rawQuery("SELECT flag FROM login ;",
                null);
        while (cursor.moveToNext()) {
            checkLog2 = cursor.getInt(cursor.getColumnIndex("flag"));
        }


        cursor = database.rawQuery("SELECT flage_view FROM map ;", null);
        while (cursor.moveToNext()) {
            flage_view = cursor.getString(cursor.getColumnIndex("flage_view"));
        }


        // The last stored deviceId becomes the "Key" field of every request. POST2, POST3 and
        // POST4 read it again before they post.
        Cursor cursor2 = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);
        while (cursor2.moveToNext()) {
            deviceId = cursor2.getString(cursor2.getColumnIndex("deviceId"));
        }

        // Only a logged-in user gets an AgentId. Otherwise userId is still unassigned when POST
        // builds its JSON.
        if (checkLog2 == 1) {

            Cursor cursor3 = database.rawQuery("SELECT * FROM user ;",
                    null);


            while (cursor3.moveToNext()) {
                userId = cursor3.getString(cursor3.getColumnIndex("AgentId"));
            }

        }


        // The network call runs off the main thread. The list is built only in onPostExecute, once
        // the whole response has been parsed.
        new HttpAsyncTask().execute();


        tabListMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(TabSendMessageActivity2.this, TabListMessageActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_no_move,
                        R.anim.fade);
            }
        });

    }


    /**
     * Posts {"Key": deviceId, "AgentId": userId} as JSON to
     * CommonUtilities.CartableCitizenSubmitList and returns the response body. Any exception is
     * logged and "" is returned, so new JSONObject("") in onPostExecute throws a JSONException and
     * only the progress dialog is dismissed.
     */
    public String POST() {

        InputStream inputStream = null;
        String result = "";


        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(CommonUtilities.CartableCitizenSubmitList);

            JSONObject jsonObject = new JSONObject();

            // accumulate on a key that is not yet set stores the plain value, so each field goes
            // out as a single value rather than an array.
            jsonObject.accumulate("Key", deviceId);
            jsonObject.accumulate("AgentId", userId);


            String json = jsonObject.toString();
            Log.i("json************", json);

            StringEntity se = new StringEntity(json);

            httpPost.setEntity(se);

            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // Runs synchronously. This method must run on a background thread, which is why only
            // doInBackground calls it.
            HttpResponse httpResponse = httpclient.execute(httpPost);

            inputStream = httpResponse.getEntity().getContent();

            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
                Log.d("result***********", result.toString());


            } else {

                Log.d("result***********", result.toString());

            }

        } catch (Exception e) {
            Log.d("InputStream", "catch2");
        }

        return result;


    }


    /**
     * Reads line by line and joins the lines without their line breaks. For example
     * "{\"Result\":\n\"0\"}" becomes "{\"Result\":\"0\"}", which still parses, because the dropped
     * breaks fall between JSON tokens. The stream is closed after the last line is read.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        Log.d("result", result);
        return result;

    }


    // Back press closes this screen and opens MyActivity
    @Override
    public void onBackPressed() {
        // finish() is called first, so this screen leaves the back stack and MyActivity becomes
        // the screen the user returns to.
        finish();
        Intent myIntent = new Intent(this, MyActivity.class);
        startActivity(myIntent);
    }


    /**
     * Posts {"Key": deviceId, "CookieTrackingNo": the static CookieTrackingNo} to
     * CommonUtilities.CookiePursuit. A null body gives "Did not work!" and an exception gives "".
     * Either string fails to parse in HttpAsyncTask2, which then shows the connection notice.
     */
    public String POST2() {
        new CommonUtilities();
        Cursor cursor = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);

        while (cursor.moveToNext()) {
            deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        }

        InputStream inputStream = null;
        String result = "";


        try {

            HttpClient httpclient = new DefaultHttpClient();


            HttpPost httpPost = new HttpPost(CommonUtilities.CookiePursuit);


            JSONObject jsonObject = new JSONObject();


            jsonObject.accumulate("Key", deviceId);
            jsonObject.accumulate("CookieTrackingNo", CookieTrackingNo);


            String json = jsonObject.toString();
            Log.i("json", json);

            StringEntity se = new StringEntity(json);

            httpPost.setEntity(se);

            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            HttpResponse httpResponse = httpclient.execute(httpPost);

            inputStream = httpResponse.getEntity().getContent();

            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
                Log.d("result", result.toString());


            } else

                result = "Did not work!";

        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }


        return result;
    }


    /**
     * Same request as POST2, but sent to CommonUtilities.Cookieflow. The log tags differ, which
     * keeps its output apart from POST2 in the log.
     */
    public String POST3() {
        new CommonUtilities();
        Cursor cursor = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);

        while (cursor.moveToNext()) {
            deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        }

        InputStream inputStream = null;
        String result = "";


        try {

            HttpClient httpclient = new DefaultHttpClient();


            HttpPost httpPost = new HttpPost(CommonUtilities.Cookieflow);


            JSONObject jsonObject = new JSONObject();


            jsonObject.accumulate("Key", deviceId);
            jsonObject.accumulate("CookieTrackingNo", CookieTrackingNo);


            String json = jsonObject.toString();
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


            } else

                result = "Did not work!";

        } catch (Exception e) {
            Log.d("InputStream2222", String.valueOf(e.getLocalizedMessage()));
        }


        return result;
    }


    /**
     * Sends the same body to the same Cookieflow endpoint as POST3. It exists as the background
     * step of HttpAsyncTask4.
     */
    public String POST4() {
        new CommonUtilities();
        Cursor cursor = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);

        while (cursor.moveToNext()) {
            deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        }

        InputStream inputStream = null;
        String result = "";


        try {

            HttpClient httpclient = new DefaultHttpClient();


            HttpPost httpPost = new HttpPost(CommonUtilities.Cookieflow);


            JSONObject jsonObject = new JSONObject();


            jsonObject.accumulate("Key", deviceId);
            jsonObject.accumulate("CookieTrackingNo", CookieTrackingNo);


            String json = jsonObject.toString();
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


            } else

                result = "Did not work!";

        } catch (Exception e) {
            Log.d("InputStream2222", String.valueOf(e.getLocalizedMessage()));
        }


        return result;
    }

    /**
     * Runs POST in the background and turns the entry list into database rows and aList maps. The
     * urls argument is ignored because POST reads its input from fields.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {

            return POST();
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {

            ListView listView = (ListView) findViewById(R.id.list_send_message);
            try {

                JSONObject jsonObj2 = new JSONObject(result);
                // Result arrives as a string and is parsed to an int. Only 0 goes on to read
                // "Value"; any other number just closes the progress dialog and shows no list.
                int value = Integer.parseInt(jsonObj2.getString("Result"));

                if (value == 0) {

                    // Created here, only after a successful response. Each success appends its
                    // rows, and this class never deletes from this table.
                    database.execSQL("CREATE TABLE IF NOT EXISTS messageTableSend(CookieSubmitTimeSolar VARCHAR ,CookieText VARCHAR, CookieId VARCHAR ,CookieTrackingNo VARCHAR,InformAddress VARCHAR,IsFeedBack VARCHAR )");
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
                        // The JSON key is "IsFeedback", but the map and the column use
                        // "IsFeedBack". The adapter reads "IsFeedBack", so the two spellings must
                        // stay as they are.
                        String IsFeedBack = c.getString("IsFeedback");
                        String CartableId = c.getString("CartableId");

                        // getString turns a JSON boolean true into "true", so both a boolean and
                        // the string "true" reach this branch.
                        if ("true".equals(IsFeedBack)) {
                            // Only this item's earlier next statuses are removed, so every item
                            // with IsFeedback "true" keeps its own.
                            database.execSQL("DELETE FROM messageTableFeedback WHERE CookieTrackingNo=?", new Object[]{CookieTrackingNo});

                            database.execSQL("CREATE TABLE IF NOT EXISTS messageTableFeedback(CookieStatusName VARCHAR ,CookieStatusId VARCHAR,CookieTrackingNo VARCHAR )");


                            // getString also returns a nested array as its JSON text, so reparsing
                            // with new JSONArray works whether the server sends an array or a
                            // string holding one.
                            String NextCookieStatus = c.getString("NextCookieStatus");


                            JSONArray contacts2 = new JSONArray(NextCookieStatus);

                            for (int j = 0; j < contacts2.length(); j++) {
                                JSONObject c2 = contacts2.getJSONObject(j);
                                String CookieStatusName = c2.getString("CookieStatusName");
                                String CookieStatusId = c2.getString("NextCookieStatusId");

                                // Each option row carries the entry's tracking number, which is
                                // the key the DELETE above uses to clear that entry's old options.
                                database.execSQL("INSERT INTO messageTableFeedback VALUES(?, ?, ?);",
                                        new Object[]{CookieStatusName, CookieStatusId, CookieTrackingNo});

                            }
                        }

                        // Every entry is stored, feedback or not, with IsFeedBack as the last of
                        // the six columns in the CREATE order.
                        database.execSQL("INSERT INTO messageTableSend VALUES(?, ?, ?, ?, ?, ?);",
                                new Object[]{CookieSubmitTimeSolar, CookieText, CookieId, CookieTrackingNo, InformAddress, IsFeedBack});

                        hm.put("CookieSubmitTimeSolar", CookieSubmitTimeSolar);
                        hm.put("CookieText", CookieText);
                        hm.put("InformAddress", InformAddress);
                        hm.put("CookieTrackingNo", CookieTrackingNo);
                        hm.put("CookieId", CookieId);
                        hm.put("IsFeedBack", IsFeedBack);
                        hm.put("CartableId", CartableId);

                        aList.add(hm);
                    }
                    progress.dismiss();
                    // The adapter is built only after every entry has been appended, so getCount
                    // sees the full list at once.
                    customListViewViaBaseAdapter();

                } else {
                    progress.dismiss();
                }


            } catch (JSONException e) {
                e.printStackTrace();

                progress.dismiss();
            }

        }


    }


    /**
     * Puts a new BaseAdapter over aList onto list_send_message and sets the row tap handler. It is
     * called after each successful HttpAsyncTask response.
     */
    private void customListViewViaBaseAdapter() {

        BaseAdapter customBaseAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // The row count tracks aList directly, so rows appended to aList show up whenever
                // the list asks for its count again.
                return aList.size();
            }

            @Override
            public Object getItem(int i) {
                // Returns null, so the item click handler reads aList by position instead of
                // asking the adapter.
                return null;
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(final int itemIndex, View itemView, ViewGroup viewGroup) {
                // Recycled row views are reused. The three text fields and the feedback button's
                // visibility are rewritten for each position.
                if (itemView == null) {
                    // Inflated without a parent, so the root attributes of the row layout that
                    // depend on a parent are not applied.
                    itemView = LayoutInflater.from(TabSendMessageActivity2.this).inflate(R.layout.my_cartable_list_row2, null);
                }

                TextView cartable_list_row_CookieSubmitTimeSolar = (TextView) itemView.findViewById(R.id.cartable_list_row_CookieSubmitTimeSolar);
                TextView Feedback = (TextView) itemView.findViewById(R.id.Feedback);
                TextView cartable_list_row_CookieTrackingNo = (TextView) itemView.findViewById(R.id.cartable_list_row_CookieTrackingNo);
                TextView cartable_list_row_InformAddress = (TextView) itemView.findViewById(R.id.cartable_list_row_InformAddress);
                TextView cartable_list_row_CookieText = (TextView) itemView.findViewById(R.id.cartable_list_row_CookieText);


                String CookieText = aList.get(itemIndex).get("CookieText");
                String CookieTrackingNo = aList.get(itemIndex).get("CookieTrackingNo");
                String CookieSubmitTimeSolar = aList.get(itemIndex).get("CookieSubmitTimeSolar");


                String IsFeedBack = aList.get(itemIndex).get("IsFeedBack");


                if ("true".equals(IsFeedBack)) {

                    Feedback.setVisibility(View.VISIBLE);
                } else {
                    Feedback.setVisibility(View.GONE);
                }


                cartable_list_row_CookieText.setText(CookieText);
                cartable_list_row_CookieTrackingNo.setText(CookieTrackingNo);
                cartable_list_row_CookieSubmitTimeSolar.setText(CookieSubmitTimeSolar);


                // A new listener is attached on each bind. Because it captures the final
                // itemIndex, a reused row acts for the position it currently shows.
                Feedback.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // The class name is written out because the local String CookieTrackingNo
                        // in getView hides the static field.
                        TabSendMessageActivity2.CookieTrackingNo = aList.get(itemIndex).get("CookieTrackingNo");
                        CartableId = aList.get(itemIndex).get("CartableId");

                        // A logged-in user (flag 1) goes straight to FeedbackActivity. Anyone else
                        // gets a dialog whose neutral button opens LoginActivity, whose negative
                        // button opens RegisterActivity and whose positive button only closes it.
                        if (checkLog2 == 1) {


                            Intent myIntent = new Intent(TabSendMessageActivity2.this, FeedbackActivity.class);
                            startActivity(myIntent);

                        } else {


                            AlertDialog.Builder builderSingle = new AlertDialog.Builder(TabSendMessageActivity2.this);

                            builderSingle.setTitle(R.string.d14);

                            builderSingle.setNeutralButton(getString(R.string.d12), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent = new Intent(TabSendMessageActivity2.this, LoginActivity.class);
                                    startActivity(intent);

                                }
                            });


                            builderSingle.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {


                                }
                            });


                            builderSingle.setNegativeButton(getString(R.string.d13),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            Intent intent = new Intent(TabSendMessageActivity2.this, RegisterActivity.class);
                                            startActivity(intent);
                                        }
                                    });


                            builderSingle.show();


                        }


                    }
                });


                return itemView;


            }
        };

        ListView listView = (ListView) findViewById(R.id.list_send_message);
        listView.setAdapter(customBaseAdapter);
        // This handles taps on the row itself. A tap on the Feedback view goes to its own listener
        // above.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                adapterView.getAdapter().getItem(i);

                // No local variable shadows the name here, so this assigns the static field that
                // POST2 sends.
                CookieTrackingNo = aList.get(i).get("CookieTrackingNo");
                progress = new ProgressDialog(TabSendMessageActivity2.this);
                progress.setMessage(getString(R.string.receiving));
                // The dialog cannot be cancelled, so it stays until HttpAsyncTask2.onPostExecute
                // dismisses it, which it does before parsing.
                progress.setCancelable(false);
                progress.show();
                new HttpAsyncTask2().execute();
            }
        });

    }

    /**
     * Loads the flow history for the current CookieTrackingNo through POST4 and lists it in a
     * dialog. Unlike HttpAsyncTask3, it does not touch the progress dialog and shows no notice on
     * failure.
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

                // "Value" is read before "Result". If either is missing, a JSONException is
                // thrown, the catch below only logs it, and no dialog appears.
                contacts = jsonObj.getJSONArray("Value");


                String Result = jsonObj.getString("Result");


                Log.d("Result: ", Result);

                DataLList = new ArrayList<>();
                for (int i = 0; i < contacts.length(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    JSONObject c = contacts.getJSONObject(i);


                    String ActionTimeSolar = c.getString("ActionTimeSolar");
                    String CookieFlowDepartment = c.getString("CookieFlowDepartment");
                    String CookieFlowSubject = c.getString("CookieFlowSubject");
                    String CookieFlowTrackingNo = c.getString("CookieFlowTrackingNo");
                    String CookieStatusName = c.getString("CookieStatusName");
                    String PreCookieStatusName = c.getString("PreCookieStatusName");


                    map.put("ActionTimeSolar", ActionTimeSolar);
                    map.put("CookieFlowDepartment", CookieFlowDepartment);
                    map.put("CookieFlowSubject", CookieFlowSubject);
                    map.put("CookieFlowTrackingNo", CookieFlowTrackingNo);
                    map.put("CookieStatusName", CookieStatusName);
                    map.put("PreCookieStatusName", PreCookieStatusName);


                    DataLList.add(map);
                }
                Log.d("DataLList1: ", DataLList.toString());

                // An empty "Value" array builds no dialog, so the user sees nothing.
                if (DataLList.size() > 0) {
                    Log.d("DataLList1: ", "not null");

                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(TabSendMessageActivity2.this);
                    builderSingle.setTitle(R.string.text);
                    // Only two of the six stored fields are shown. SimpleAdapter puts
                    // ActionTimeSolar into Item_Value1 and CookieFlowDepartment into Item_Value2.
                    String[] from = {"ActionTimeSolar", "CookieFlowDepartment"};

                    SimpleAdapter adapter = new SimpleAdapter(TabSendMessageActivity2.this, DataLList,
                            R.layout.item_dialog2, from, new int[]{R.id.Item_Value1, R.id.Item_Value2});

                    builderSingle.setAdapter(adapter, null);


                    builderSingle.setPositiveButton(getString(R.string.dialog),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });


                    builderSingle.show();

                }

            } catch (Throwable e) {
                // Catching Throwable also swallows parse errors from a "" or "Did not work!" body,
                // which leaves this screen unchanged.
                Log.d("Response: ", "> catch");
            }
        }
    }


    /**
     * Same parsing and dialog as HttpAsyncTask4, but it dismisses the progress dialog first, shows
     * the connection notice on failure and makes the dialog non-cancelable.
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
            // Dismissed before parsing, so the progress dialog closes however the response turns
            // out.
            progress.dismiss();


            try {

                JSONObject jsonObj = new JSONObject(result);

                contacts = jsonObj.getJSONArray("Value");


                String Result = jsonObj.getString("Result");


                Log.d("Result: ", Result);

                DataLList = new ArrayList<>();
                for (int i = 0; i < contacts.length(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    JSONObject c = contacts.getJSONObject(i);


                    String ActionTimeSolar = c.getString("ActionTimeSolar");
                    String CookieFlowDepartment = c.getString("CookieFlowDepartment");
                    String CookieFlowSubject = c.getString("CookieFlowSubject");
                    String CookieFlowTrackingNo = c.getString("CookieFlowTrackingNo");
                    String CookieStatusName = c.getString("CookieStatusName");
                    String PreCookieStatusName = c.getString("PreCookieStatusName");


                    map.put("ActionTimeSolar", ActionTimeSolar);
                    map.put("CookieFlowDepartment", CookieFlowDepartment);
                    map.put("CookieFlowSubject", CookieFlowSubject);
                    map.put("CookieFlowTrackingNo", CookieFlowTrackingNo);
                    map.put("CookieStatusName", CookieStatusName);
                    map.put("PreCookieStatusName", PreCookieStatusName);


                    DataLList.add(map);
                }
                if (DataLList.size() > 0) {

                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(TabSendMessageActivity2.this);
                    builderSingle.setTitle(R.string.text);
                    String[] from = {"ActionTimeSolar", "CookieFlowDepartment"};

                    SimpleAdapter adapter = new SimpleAdapter(TabSendMessageActivity2.this, DataLList,
                            R.layout.item_dialog2, from, new int[]{R.id.Item_Value1, R.id.Item_Value2});

                    builderSingle.setAdapter(adapter, null);

                    builderSingle.setPositiveButton(getString(R.string.dialog),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {


                                }
                            });


                    // Back and outside taps are ignored, so the button is the way to close the
                    // dialog.
                    builderSingle.setCancelable(false);
                    builderSingle.show();
                }


            } catch (Throwable e) {
                Log.d("Response: ", "> catch");
                // Covers both a failed request (body "" or "Did not work!") and a response with
                // missing fields.
                showConnectionNotice();
            }
        }
    }


    /**
     * Loads one entry's details through POST2. It splits out the key "7" location and shows the
     * other caption/value pairs in a dialog, which can offer a map button.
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
            progress.dismiss();


            try {

                JSONObject jsonObj = new JSONObject(result);

                contacts = jsonObj.getJSONArray("Value");


                // Result is read only so that a response without it fails into the catch. Its
                // value is never compared.
                jsonObj.getString("Result");

                DataLList1 = new ArrayList<>();
                for (int i = 0; i < contacts.length(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    JSONObject c = contacts.getJSONObject(i);
                    // Every element must have "key", "Value" and "caption". If one is missing, the
                    // catch shows the connection notice and no dialog appears.
                    String key = c.getString("key");
                    String value = c.getString("Value");

                    String caption = c.getString("caption");


                    // key "7" carries the location as "latitude,longitude"
                    if (key.equals("7")) {


                        valueLocation = c.getString("Value");
                        Log.d("valueLocation: ", valueLocation);


                        // An empty location skips the split and keeps the previous InformLatitude
                        // and InformLongitude. valueLocation itself becomes "", which turns the
                        // map button into a no-op.
                        if (!valueLocation.equals("")) {


                            // Limit 0 drops trailing empty strings. "12.5,34.25" gives ["12.5",
                            // "34.25"]. A value with no comma leaves one element, so separated[1]
                            // throws and the catch shows the failure instead.
                            String[] separated = valueLocation.split(",", 0);

                            String Latitude = separated[0];
                            String longitude = separated[1];


                            InformLatitude = Latitude;
                            InformLongitude = longitude;
                            Log.d("InformLatitude: ", Latitude);
                            Log.d("InformLongitude: ", longitude);


                        }


                    } else {
                        // Stored under lowercase "value" to match the from array below, even
                        // though the JSON key is "Value".
                        map.put("value", value);
                        map.put("key", key);
                        map.put("caption", caption);

                        DataLList1.add(map);
                    }

                }


                Log.d("DataLList1: ", DataLList1.toString());

                // When the response holds only a key "7" entry or nothing at all, DataLList1 is
                // empty and no dialog appears, although the location fields may still be updated.
                if (DataLList1.size() > 0) {
                    Log.d("DataLList1: ", "not null");

                    Log.d("DataLList1: ", "test************3");

                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(TabSendMessageActivity2.this);
                    Log.d("DataLList1: ", "test************4");
                    builderSingle.setTitle(R.string.text);
                    String[] from = {"caption", "value"};
                    Log.d("DataLList1: ", "test************1");

                    SimpleAdapter adapter = new SimpleAdapter(TabSendMessageActivity2.this, DataLList1,
                            R.layout.item_dialog, from, new int[]{R.id.Item_caption, R.id.Item_Value});
                    builderSingle.setAdapter(adapter, null);
                    Log.d("DataLList1: ", "test************2");
                    // The map button is added only when the map table's flag is the exact text
                    // "true". Its click does nothing when valueLocation is "", which happens when
                    // the last key "7" value seen was empty.
                    if (flage_view.equals("true")) {

                        builderSingle.setNeutralButton(getString(R.string.dialog2), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {


                                if (!valueLocation.equals("")) {

                                    // The coordinates travel as the strings split from the
                                    // "latitude,longitude" value, not as numbers.
                                    Intent myIntent = new Intent(TabSendMessageActivity2.this, MapViewLocationActivity.class).putExtra("InformLatitude", InformLatitude).putExtra("InformLongitude", InformLongitude);
                                    startActivity(myIntent);

                                }


                            }
                        });
                    }

                    builderSingle.setNegativeButton(getString(R.string.dialog),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                    Boolean wantToCloseDialog = false;
                                    if (wantToCloseDialog)
                                        dialog.dismiss();
                                }
                            });


                    // Not cancelable, so the user has to press the negative button to leave the
                    // dialog.
                    builderSingle.setCancelable(false);
                    builderSingle.show();
                }


            } catch (Throwable e) {
                Log.d("Response: ", "> catch");
                showConnectionNotice();
            }
        }
    }


    /** The connection notice (t1, dialog_connection) that a failed request shows. */
    void showConnectionNotice() {
        // Two TextViews are used so the title and body share the typeface in face and the 20 sp
        // size. Each text starts with a space.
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
        // The button has no action of its own. Pressing it only closes the dialog.
        dialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dialog.show();
    }
}
