/*
 * Lists the locally stored messages whose SendFlage is 1 and, when a row or its search image is
 * tapped, posts the device key and that row's tracking number to a remote endpoint, then shows the
 * returned entries in a dialog. displayListView reads messageTable2 into States objects for
 * MyCustomAdapter. Both click paths store the row's code in cookieTrackingNo, check connectivity,
 * show progressDialog and start HttpAsyncTask. POST runs off the main thread and reads deviceId
 * from the database that displayListView opened, so displayListView must run first; onPostExecute
 * dismisses the dialog and parses the reply. The back button finishes this screen and opens
 * MyActivity.
 */
package ir.zalnetia.shahrvandi.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import ir.zalnetia.shahrvandi.CommonUtilities;
import ir.zalnetia.shahrvandi.ConnectionDetector;
import ir.zalnetia.shahrvandi.R;
import ir.zalnetia.shahrvandi.States;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class TabSendMessageActivity extends Activity {


    TextView deleteMessage;
    TextView sendMessage;
    TextView tabListMessage;
    CheckBox checkBox;
    String date;
    String time;
    String code;
    String title;
    MyCustomAdapter dataAdapter = null;
    SQLiteDatabase db;
    ArrayList<HashMap<String, String>> DataLList;
    ConnectionDetector cd;
    Boolean isInternetPresent;
    Typeface face;
    ProgressDialog progressDialog;
    Object extraArg;
    /**
     * Static, so the last parsed "Value" array outlives this activity instance and is replaced by
     * each successful reply.
     */
    static JSONArray contacts = null;
    ArrayList<HashMap<String, String>> DataLList1;
    EditText textCode;
    ListView lv;
    /**
     * Opened in displayListView and reused by POST on the background thread; POST would fail on a
     * null reference if it ran before displayListView.
     */
    SQLiteDatabase database;
    /**
     * Written on the main thread by a click handler just before HttpAsyncTask starts, then read by
     * POST in the background as the tracking number sent to the server.
     */
    String cookieTrackingNo;
    TextView search;
    ProgressDialog pd;
    ListView listView;
    String deviceId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_send_messag);


        tabListMessage = (TextView) findViewById(R.id.tab1);
        // Builds the list and opens the database, which the upload path later depends on.
        displayListView();


        tabListMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TabSendMessageActivity.this, TabListMessageActivity.class));
                overridePendingTransition(R.anim.slide_no_move, R.anim.fade);
            }
        });


    }


    private void displayListView() {

        ListView listView = (ListView) findViewById(R.id.list_send_message);
        // Opens, or creates on first run, the app-private database named "dataBase".
        database = openOrCreateDatabase("dataBase", MODE_PRIVATE, null);
        // Creating the table if absent lets the SELECT below return no rows instead of failing on
        // a fresh install.
        database.execSQL("CREATE TABLE IF NOT EXISTS messageTable2(Key VARCHAR ,SubjectGroupId VARCHAR, SubjectId VARCHAR ," +
                "CookieText VARCHAR," + "InformAddress VARCHAR," + "RegionId VARCHAR ," + "AreaId VARCHAR," +
                " DistrictId VARCHAR," + "Title VARCHAR,Date VARCHAR,Time VARCHAR, CookieTrackingNo VARCHAR, SendFlage VARCHAR )");

        final ArrayList<States> stateList = new ArrayList<States>();


        // Only rows flagged with SendFlage 1 appear; the flag is stored as text, and SQLite
        // compares the literal under the column's text affinity.
        Cursor cursor = database.rawQuery("SELECT * FROM messageTable2  WHERE SendFlage=1 ;", null);

        while (cursor.moveToNext()) {
            title = cursor.getString(cursor.getColumnIndex("CookieText"));
            date = cursor.getString(cursor.getColumnIndex("Date"));
            time = cursor.getString(cursor.getColumnIndex("Time"));
            code = cursor.getString(cursor.getColumnIndex("CookieTrackingNo"));
            // Titles of 42 characters or more are cut to their first 40; a 41-character title is
            // kept whole, since the test is greater than 41. For example, 45 characters become 40.
            // getView later appends " ..." to every title, cut or not.
            if(title.length()>41){
                title=title.substring(0, 40);
            }



            // Rows start unchecked; the flag is not read anywhere in this class.
            States _states = new States(title, date, time, code, false);
            stateList.add(_states);
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The adapter copies the list's references, so positions in stateList and in the adapter
        // refer to the same rows.
        dataAdapter = new MyCustomAdapter(this, R.layout.item_cookie_pursuit, stateList);
        listView.setAdapter(dataAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {

                // The click position indexes stateList directly, which holds because the adapter
                // keeps the same order.
                States state = stateList.get(position);
                cookieTrackingNo = state.getCode();
                // Connectivity is rechecked on each tap rather than cached.
                cd = new ConnectionDetector(getApplicationContext());
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    TextView content1 = new TextView(TabSendMessageActivity.this);
                    content1.setText(" " + getString(R.string.progressDialog) + "    ");
                    content1.setTypeface(face);
                    content1.setTextSize(20);

                    // Replaces the previous reference; onPostExecute dismisses whatever dialog
                    // this field holds when the reply arrives.
                    progressDialog = new ProgressDialog(TabSendMessageActivity.this);
                    progressDialog.setCustomTitle(content1);

                    progressDialog.show();

                    // No arguments are passed; POST takes its inputs from the cookieTrackingNo and
                    // database fields.
                    new HttpAsyncTask().execute();


                } else {
                    TextView content1 = new TextView(TabSendMessageActivity.this);
                    content1.setText(" " + getString(R.string.t1));
                    content1.setTypeface(face);
                    content1.setTextSize(20);

                    TextView content2 = new TextView(TabSendMessageActivity.this);
                    content2.setText(" " + getString(R.string.dialog_connection));
                    content2.setTypeface(face);
                    content2.setTextSize(20);


                    AlertDialog dialog = new AlertDialog.Builder(TabSendMessageActivity.this).create();
                    dialog.setCustomTitle(content1);
                    dialog.setView(content2);
                    // The empty listener makes the button simply close the dialog.
                    dialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
                    dialog.show();
                }
            }
        });


    }


    /**
     * Runs on the background thread through doInBackground and returns the raw response body; on
     * any exception it returns the empty string, which makes onPostExecute's JSON parse throw and
     * show the connection error dialog.
     */
    public String POST() {


        CommonUtilities commonUtilities=new CommonUtilities();
        // Every row is read and each overwrites deviceId, so the last row wins; with no rows,
        // deviceId keeps its previous value, null on first use.
        Cursor cursor =database.rawQuery("SELECT deviceId FROM uniqceIdTable ;",null);
        while(cursor.moveToNext()){
            deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));

        }
        InputStream inputStream = null;
        // Starts empty so a failed request falls through to the catch and still returns a string.
        String result = "";
        try {

            // 1. create HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(commonUtilities.CookiePursuit);

            // 3. build jsonObject
            JSONObject jsonObject = new JSONObject();
            // Both keys are new to this object, so accumulate stores plain values here rather than
            // arrays.
            jsonObject.accumulate("Key", deviceId);
            jsonObject.accumulate("CookieTrackingNo", cookieTrackingNo);


            // 4. convert JSONObject to JSON to String
            String json = jsonObject.toString();
            Log.i("json", json);

            // 5. set json to StringEntity
            StringEntity se = new StringEntity(json);

            // 6. set httpPost Entity
            httpPost.setEntity(se);
            // Asks the server for a JSON reply; the Content-type header below describes the JSON
            // body being sent.
            httpPost.setHeader("Accept", "application/json");
            // 7. Set some headers to inform server about the type of the content
            httpPost.setHeader("Content-type", "application/json");

            // 8. Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // 9. receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // 10. convert inputstream to string
            if (inputStream != null) {
                // A non-null stream is read fully into one string.
                result = convertInputStreamToString(inputStream);
                Log.d("result", result.toString());


            } else
                result = "Did not work!";

        } catch (Exception e) {
            // The message is logged and result keeps its earlier value, empty unless the body had
            // already been read.
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        // 11. return result


        return result;
    }

    /**
     * Reads the stream line by line with the platform default charset and joins the lines with no
     * separators. That is harmless for JSON, whose line breaks are only whitespace between tokens.
     * The stream is closed only after a full read; an IOException while reading propagates to
     * POST's catch.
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


    /**
     * The String parameters are unused; execute() is called with no arguments and POST reads the
     * activity's fields.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... urls) {

            // Runs on a worker thread, so the network call does not block the UI.
            return POST();
        }


        /**
         * The reply must hold "Result" and a "Value" array whose items carry "Value", "key" and
         * "caption", with that exact casing. Any missing key or unparsable body throws, and the
         * catch below shows the failure.
         */
        @Override
        protected void onPostExecute(String result) {
            Log.d("result", result);
            // Dismissed before parsing, so the progress dialog closes on the success, empty and
            // error paths alike.
            progressDialog.dismiss();

            try {

                // Create a new JSONObject
                JSONObject jsonObj = new JSONObject(result);

                // Getting Array of Contacts
                contacts = jsonObj.getJSONArray("Value");

                // Used only for logging, but reading it still makes a reply without "Result" fail.
                String Result = jsonObj.getString("Result");
                Log.d("Result: ", Result);


                // A fresh list per reply, so earlier results are not mixed in.
                DataLList1 = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < contacts.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject c = contacts.getJSONObject(i);

                    String value = c.getString("Value");
                    String key = c.getString("key");
                    String caption = c.getString("caption");


                    // Stored under lowercase "value", the key that the SimpleAdapter mapping below
                    // looks up.
                    map.put("value", value);
                    map.put("key", key);
                    map.put("caption", caption);

                    DataLList1.add(map);


                }


                Log.d("DataLList1: ", DataLList1.toString());
                // A non-empty array shows a list dialog of caption and value pairs; an empty array
                // shows the d16 message instead.
                if (DataLList1.size() > 0) {
                    Log.d("DataLList1: ", "not null");
                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(TabSendMessageActivity.this);
                    builderSingle.setTitle(R.string.text);


                    // Each "caption" fills Item_caption and each "value" fills Item_Value in
                    // item_dialog.
                    String[] from = new String[]{"caption", "value"};
                    int[] to = new int[]{R.id.Item_caption, R.id.Item_Value};

                    SimpleAdapter adapter = new SimpleAdapter(TabSendMessageActivity.this, DataLList1, R.layout.item_dialog, from, to);

                    // The handler is empty; tapping an entry only closes the list dialog.
                    builderSingle.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });


                    builderSingle.show();

                } else {
                    TextView content2 = new TextView(TabSendMessageActivity.this);
                    content2.setText(" " + getString(R.string.d16));
                    content2.setTypeface(face);
                    content2.setTextSize(20);
                    AlertDialog dialog = new AlertDialog.Builder(TabSendMessageActivity.this).create();
                    dialog.setView(content2);
                    dialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    dialog.show();
                }


            } catch (Throwable e) {
                Log.d("Response: ", "> " + "catch");
                TextView content1 = new TextView(TabSendMessageActivity.this);
                content1.setText(" " + getString(R.string.t1));
                content1.setTypeface(face);
                content1.setTextSize(20);
                TextView content2 = new TextView(TabSendMessageActivity.this);
                content2.setText(" " + getString(R.string.dialog_connection));
                content2.setTypeface(face);
                content2.setTextSize(20);
                AlertDialog dialog = new AlertDialog.Builder(TabSendMessageActivity.this).create();
                dialog.setCustomTitle(content1);
                dialog.setView(content2);
                dialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                dialog.show();
            }
        }
    }


    /**
     * Renders each States row with a cached ViewHolder and attaches a search-image click handler
     * that starts the same upload as a row tap.
     */
    private class MyCustomAdapter extends ArrayAdapter<States> {
        private ArrayList<States> stateList = new ArrayList<States>();


        public MyCustomAdapter(Context context, int textViewResourceId,
                               ArrayList<States> stateList) {
            super(context, textViewResourceId, stateList);
            // Keeps its own list, so later changes to the caller's list do not reach getView.
            this.stateList.addAll(stateList);
        }

        /**
         * Caches the row's child views, so findViewById runs only when a row is first inflated.
         */
        private class ViewHolder {
            TextView title_text, date_text, time_text, code_text;
            ImageView sercheImage;


        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            Log.v("ConvertView", String.valueOf(position));

            // Views are inflated only when no recycled view is offered, so the image listener
            // below is attached once per view, not once per position.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so the root's layout parameters from
                // item_cookie_pursuit are not applied.
                convertView = vi.inflate(R.layout.item_cookie_pursuit, null);

                holder = new ViewHolder();
                holder.title_text = (TextView) convertView.findViewById(R.id.txtItem_Title);
                holder.time_text = (TextView) convertView.findViewById(R.id.txtItem_time);
                holder.date_text = (TextView) convertView.findViewById(R.id.txtItem_date_pursuite);
                holder.sercheImage = (ImageView) convertView.findViewById(R.id.imageView8);
                holder.code_text = (TextView) convertView.findViewById(R.id.txtItem_code);
                convertView.setTag(holder);


                holder.sercheImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Log.d("imageView: ", "> " + "imageView");
                        // the row view may be recycled, so read the current position from the tag
                        States state = stateList.get((Integer) v.getTag());
                        cookieTrackingNo = state.getCode();
                        cd = new ConnectionDetector(getApplicationContext());
                        isInternetPresent = cd.isConnectingToInternet();
                        if (isInternetPresent) {
                            TextView content1 = new TextView(TabSendMessageActivity.this);
                            content1.setText(" " + getString(R.string.progressDialog) + "    ");
                            content1.setTypeface(face);
                            content1.setTextSize(20);

                            progressDialog = new ProgressDialog(TabSendMessageActivity.this);
                            progressDialog.setCustomTitle(content1);

                            progressDialog.show();

                            new HttpAsyncTask().execute();


                        } else {
                            TextView content1 = new TextView(TabSendMessageActivity.this);
                            content1.setText(" " + getString(R.string.t1));
                            content1.setTypeface(face);
                            content1.setTextSize(20);

                            TextView content2 = new TextView(TabSendMessageActivity.this);
                            content2.setText(" " + getString(R.string.dialog_connection));
                            content2.setTypeface(face);
                            content2.setTextSize(20);

                            AlertDialog dialog = new AlertDialog.Builder(TabSendMessageActivity.this).create();
                            dialog.setCustomTitle(content1);
                            dialog.setView(content2);
                            dialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            });
                            dialog.show();
                        }
                    }


                });


            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Reset on every bind so the listener attached at inflation reads the current row. For
            // example, a view first built for position 0 and reused for position 12 now carries
            // 12, and a tap uploads row 12's code.
            holder.sercheImage.setTag(position);

            States state = stateList.get(position);

            holder.date_text.setText(state.getDate());
            holder.time_text.setText(state.getTime());
            // " ..." is appended to every title, including short ones that were not cut.
            holder.title_text.setText(state.getTitle() + " ...");
            holder.code_text.setText(state.getCode());


            return convertView;

        }


    }

    @Override
    public void onBackPressed() {
        // This screen is finished first, so MyActivity opens as a new screen rather than this one
        // staying beneath it.
        finish();
        Intent intent = new Intent(TabSendMessageActivity.this, MyActivity.class);
        startActivity(intent);


    }


}
