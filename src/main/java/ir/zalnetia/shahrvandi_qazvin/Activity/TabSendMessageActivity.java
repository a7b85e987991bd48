/*
 * Lists the messages stored in a local SQLite table whose SendFlage is 1. When the user taps a row
 * or its search icon, the row's tracking number is posted to a server together with the stored
 * device key, and the returned caption/value pairs are shown in a dialog. displayListView loads
 * the rows into States objects and binds them through MyCustomAdapter. Both tap paths set the
 * cookieTrackingNo and progressDialog fields before starting HttpAsyncTask, whose background step
 * POST reads them and whose UI step parses the reply and dismisses the dialog. POST reuses the
 * database opened in displayListView, so displayListView must run first, as onCreate does.
 */
package ir.zalnetia.shahrvandi_qazvin.Activity;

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

import ir.zalnetia.shahrvandi_qazvin.CommonUtilities;
import ir.zalnetia.shahrvandi_qazvin.ConnectionDetector;
import ir.zalnetia.shahrvandi_qazvin.R;
import ir.zalnetia.shahrvandi_qazvin.States;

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

    Typeface face;
    TextView tabListMessage, deleteMessage, sendMessage, search;
    EditText textCode;
    CheckBox checkBox ;
    /**
     * Holds its own copy of the loaded rows, so its positions match stateList in displayListView
     * only because both lists are filled in the same order.
     */
    MyCustomAdapter dataAdapter = null;
    SQLiteDatabase db ;
    ListView listView ;
    /**
     * Opened in displayListView and queried again by POST on the background thread; it stays null
     * until displayListView has run.
     */
    SQLiteDatabase database ;

    /**
     * cookieTrackingNo is written on the UI thread by either tap handler and read by POST on the
     * background thread. title, date, time and code are scratch values overwritten for each row
     * while the list loads.
     */
    String title , date , time , cookieTrackingNo,code,deviceId;

    ProgressDialog pd;
    ConnectionDetector cd ;
    Boolean isInternetPresent;
    /**
     * Always points to the most recently shown progress dialog, and onPostExecute dismisses
     * whichever dialog this field holds when it runs.
     */
    ProgressDialog progressDialog ;
    /**
     * Static, so the "Value" array from the latest reply is shared by every instance of this
     * activity.
     */
    static JSONArray contacts = null;
    ListView lv ;
    /**
     * Rebuilt from scratch on each reply in onPostExecute, then handed to the SimpleAdapter of the
     * result dialog.
     */
    ArrayList<HashMap<String, String>> DataLList1;
    ArrayList<HashMap<String, String>> DataLList ;
    Object argument;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_send_messag);
        tabListMessage = (TextView) findViewById(R.id.tab1);

        // Must run before any tap can start a request, because it opens the database that POST
        // queries.
        displayListView();
        tabListMessage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starts the list tab without finishing this activity, with a custom enter/exit
                // animation pair.
                startActivity(new Intent(TabSendMessageActivity.this, TabListMessageActivity.class));
                overridePendingTransition(R.anim.slide_no_move, R.anim.fade);
            }
        });
    }

    private void displayListView() {

        ListView listView = (ListView) findViewById(R.id.list_send_message);

        database = openOrCreateDatabase("dataBase", MODE_PRIVATE, null);
        // CREATE IF NOT EXISTS means the first launch gets an empty table, so the query below
        // returns no rows and the list shows empty instead of failing.
        database.execSQL("CREATE TABLE IF NOT EXISTS messageTable2(Key VARCHAR ,SubjectGroupId VARCHAR, SubjectId VARCHAR ,CookieText VARCHAR,InformAddress VARCHAR,RegionId VARCHAR ,AreaId VARCHAR, DistrictId VARCHAR,Title VARCHAR,Date VARCHAR,Time VARCHAR, CookieTrackingNo VARCHAR, SendFlage VARCHAR )");

        ArrayList<States> stateList = new ArrayList<States>();

        // SendFlage is declared VARCHAR and so has text affinity, which makes SQLite compare the
        // literal 1 as the text '1'; only rows storing that value are listed.
        Cursor cursor1 = database.rawQuery("SELECT * FROM messageTable2  WHERE SendFlage=1 ;", null);
        while (cursor1.moveToNext()) {
            title = cursor1.getString(cursor1.getColumnIndex("CookieText"));
            date = cursor1.getString(cursor1.getColumnIndex("Date"));
            time = cursor1.getString(cursor1.getColumnIndex("Time"));
            code = cursor1.getString(cursor1.getColumnIndex("CookieTrackingNo"));
            // Titles of 42 or more characters are cut to their first 40 characters, so a
            // 50-character text shows 40; a 41-character title is kept whole.
            if (title.length() > 41){
                title = title.substring(0 , 40);
            }

            States _states = new States(title, date, time, code, false);
            stateList.add(_states);
        }

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dataAdapter = new MyCustomAdapter(this,
                R.layout.item_cookie_pursuit, stateList);
        listView.setAdapter(dataAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes this local list, which holds the same States in the same
                // order as the adapter's copy.
                States state = stateList.get(position);
                cookieTrackingNo  = state.getCode();

                // Connectivity is checked anew on every tap, so a connection lost since the last
                // tap leads to the offline dialog.
                cd = new ConnectionDetector(getApplicationContext());
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {

                    TextView content1 = new TextView(TabSendMessageActivity.this);
                    content1.setText(" " + getString(R.string.progressDialog) + "    ");
                    content1.setTypeface(face);
                    content1.setTextSize(20);

                    progressDialog = new ProgressDialog(TabSendMessageActivity.this);
                    progressDialog.setCustomTitle(content1);
                    // Shown before the task starts so it is visible for the whole request;
                    // onPostExecute dismisses it.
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
                    // The OK button has an empty handler; pressing it only closes the dialog.
                    dialog.show();
                }

            }
        });
    }
    /**
     * Runs on the background thread from doInBackground. It returns the response body, "Did not
     * work!" when the entity has no content stream, or an empty string when any exception is
     * thrown.
     */
    public String POST() {

        CommonUtilities commonUtilities = new CommonUtilities() ;

        // The loop keeps overwriting deviceId, so the last row read wins; with no rows, deviceId
        // keeps whatever value it already had.
        Cursor cursor4 = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);

        while (cursor4.moveToNext()) {
            deviceId  = cursor4.getString(cursor4.getColumnIndex("deviceId"));
        }

        InputStream inputStream = null;
        String result = "";
        try {

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(CommonUtilities.CookiePursuit);
            String json = "";
            JSONObject jsonObject = new JSONObject();
            // Builds a body of the form {"Key": deviceId, "CookieTrackingNo": cookieTrackingNo}.
            jsonObject.accumulate("Key", deviceId);
            jsonObject.accumulate("CookieTrackingNo", cookieTrackingNo);

            // convert JSONObject to JSON to String
            json = jsonObject.toString();
            Log.i("json" , json);

            StringEntity se = new StringEntity(json);

            // Set some headers to inform server about the type of the content
            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // convert inputstream to string
            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
                Log.d("result" , result.toString());

            }

            else
                result = "Did not work!";

        } catch (Exception e) {
            // The exception is only logged; result stays "", which onPostExecute cannot parse as
            // JSON, so the user sees the connection-error dialog.
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        return result;
    }
    /**
     * Reads line by line and joins the lines with their breaks dropped, e.g. "{\"a\":" and "1}"
     * become "{\"a\":1}", which leaves JSON parsing unaffected.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        // Closes the underlying stream once every line has been read.
        inputStream.close();
        Log.d("result" , result);


        return result;
    }

    /**
     * The String parameters are never read; both tap handlers call execute() with no arguments and
     * the request data comes from fields.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {

            // Only network and database work happens here, since this runs off the UI thread; all
            // dialog handling waits for onPostExecute.
            return POST();
        }

        @Override
        protected void onPostExecute (String result) {

            Log.d("result", result);
            // Dismissed before parsing, so the progress dialog closes whether the reply succeeds,
            // is empty or fails to parse.
            progressDialog.dismiss();
            JSONObject jsonObj = null ;
            try {

                // The response must be an object with a "Value" array and a "Result" string. Each
                // element needs "Value", "key" and "caption". A missing key throws, and the catch
                // below shows the failure.
                jsonObj = new JSONObject(result);
                contacts = jsonObj.getJSONArray("Value");

                // Result is used only for logging, but getString still throws when the key is
                // absent, which sends control to the catch.
                String Result = jsonObj.getString("Result");
                Log.d("Result: " , Result);

                DataLList1 = new ArrayList<HashMap<String, String>>();

                // Each element becomes a map with lowercase keys "value", "key" and "caption"; the
                // SimpleAdapter below looks these up by the same lowercase names.
                for(int i = 0; i < contacts.length(); i++){
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject c = contacts.getJSONObject(i);
                    String value_KEY = c.getString("Value");
                    String key_KEY = c.getString("key");
                    String caption_KEY = c.getString("caption");

                    map.put("value", value_KEY);
                    map.put("key", key_KEY);
                    map.put("caption", caption_KEY);

                    DataLList1.add(map);

                }
                Log.d("DataLList1: " , DataLList1.toString());


                // An empty list shows d16, the message for a tracking number that has no details.
                if (DataLList1.size()>0){
                    Log.d("DataLList1: " , "not null");

                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(TabSendMessageActivity.this);
                    builderSingle.setTitle(R.string.text);

                    // Binds caption to Item_caption and value to Item_Value in each row of
                    // item_dialog; "key" is stored in the map but never displayed.
                    String[] from = new String[] { "caption", "value" };

                    SimpleAdapter adapter = new SimpleAdapter(TabSendMessageActivity.this , DataLList1,
                            R.layout.item_dialog,


                            from ,
                            new int[] { R.id.Item_caption, R.id.Item_Value});

                    // The click handler is empty, so tapping an item only dismisses the list
                    // dialog.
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
                // Catching Throwable covers an empty or non-JSON body, missing keys and wrong
                // types, and all of them lead to the same connection-error dialog.
                Log.d("Response: ", "> catch");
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

    private class MyCustomAdapter extends ArrayAdapter<States> {

        private ArrayList<States> stateList;

        public MyCustomAdapter(Context context, int textViewResourceId,
                               ArrayList<States> stateList) {
            super(context, textViewResourceId, stateList);
            // Copies the rows, so later changes to the caller's list do not reach the adapter.
            this.stateList = new ArrayList<States>();
            this.stateList.addAll(stateList);

        }

        /**
         * Caches the row's child views in the row's tag so recycled rows skip findViewById.
         */
        private class ViewHolder {

            TextView title_text, time_text, date_text, code_text;
            ImageView sercheImage;


        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            Log.v("ConvertView", String.valueOf(position));

            // A fresh row is inflated only when there is no recycled view, so the icon's click
            // listener below is attached once per inflated row, not once per bind.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.item_cookie_pursuit, null);

                holder = new ViewHolder();
                holder.title_text = (TextView) convertView.findViewById(R.id.txtItem_Title);
                holder.time_text = (TextView) convertView.findViewById(R.id.txtItem_time);
                holder.date_text = (TextView) convertView.findViewById(R.id.txtItem_date_pursuite);
                holder.sercheImage = (ImageView) convertView.findViewById(R.id.imageView8);
                holder.code_text = (TextView) convertView.findViewById(R.id.txtItem_code);
                convertView.setTag(holder);


                holder.sercheImage.setOnClickListener(new View.OnClickListener() {

                    // Runs the same connectivity check, progress dialog and request as a row tap,
                    // for the row whose position is held in the icon's tag.
                    public void onClick(View v) {
                        Log.d("imageView: " , "> imageView");
                        // the row view may be recycled, so read the current position from the tag
                        States state = stateList.get((Integer) v.getTag());
                        cookieTrackingNo  = state.getCode();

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
            // Updated on every bind, so a recycled row's icon always holds the position it
            // currently shows.
            holder.sercheImage.setTag(position);

            States state = stateList.get(position);
            holder.date_text.setText(state.getDate());
            holder.time_text.setText(state.getTime());
            // " ..." is appended to every title, including ones short enough not to have been cut.
            holder.title_text.setText(state.getTitle()+" ...");
            holder.code_text.setText(state.getCode());

            return convertView;

        }


    }
    /**
     * Finishes this screen and starts MyActivity as a new activity, instead of leaving the back
     * stack to choose the previous screen.
     */
    public void onBackPressed() {
        finish();
        Intent i = new Intent(this, MyActivity.class);
        startActivity(i);
    }

}
