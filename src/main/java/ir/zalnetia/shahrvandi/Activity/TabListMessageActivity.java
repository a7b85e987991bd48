/*
 * Shows the locally stored messages that have not been sent (SendFlage 0) from an SQLite table.
 * The user can tick rows to delete them or post them to a server, or tap a row to open an edit
 * screen. Rows are identified by their Time column: ticked rows give time strings, and delete and
 * send find table rows by those times. Sending runs in HttpAsyncTask. For each selected time it
 * reads the row, posts it as JSON, and on Result 1 replaces the row with a copy marked sent, then
 * rebuilds the list from the table. The database, the adapter, the selection list and the string
 * fields are shared between the click handlers and the task.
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
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ir.zalnetia.shahrvandi.CommonUtilities;
import ir.zalnetia.shahrvandi.ConnectionDetector;
import ir.zalnetia.shahrvandi.R;
import ir.zalnetia.shahrvandi.States;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class TabListMessageActivity extends Activity {

    /**
     * Action bars holding the send and delete buttons; hidden in onCreate and shown by the first
     * checkbox click in getView.
     */
    LinearLayout send;
    LinearLayout delete;
    TextView tabSendMessage;
    ListView listView;
    /**
     * Time strings of the rows ticked for sending; filled on the UI thread by the send handler,
     * then read by POST on the background thread.
     */
    ArrayList<String> array = new ArrayList<String>();
    /**
     * Replaced with a new adapter each time the list is rebuilt; its own stateList copy carries
     * the checkbox selection flags.
     */
    MyCustomAdapter dataAdapter = null;
    ConnectionDetector cd ;
    SQLiteDatabase database;
    ProgressDialog progressDialog;
    Boolean isInternetPresent ;
    /**
     * Scratch fields overwritten by every cursor loop and by POST, so after a loop they hold the
     * last row read.
     */
    String deviceId, grupeId, subjectId, message, address, regionId,
            areaId, districtId, telNum, mobilNum, sendFlage,
            date, time, code,time_array_item, title, subjectNameSelect;
    Typeface face;
    /**
     * Set from the tapped row's date and time views just before the edit screen starts; being
     * static, they keep the last tapped values until the next tap.
     */
    public static String dateItemSelect;
    public static String timeItemSelect;
    /**
     * Holds the last "Value" array parsed from a server response.
     */
    static JSONArray contacts = null;
    /**
     * Tracking number from the last entry of the last parsed response; it is written into the
     * re-inserted sent row.
     */
    String cookieTrackingNo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_list_message);

        send = (LinearLayout) findViewById(R.id.relative11);
        send.setVisibility(View.GONE);
        delete = (LinearLayout) findViewById(R.id.relative22);
        delete.setVisibility(View.GONE);
        tabSendMessage = (TextView) findViewById(R.id.tab2);
        checkButtonClick();
        displayListView();
        tabSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the send screen with a custom transition; this activity stays on the back
                // stack.
                startActivity(new Intent(TabListMessageActivity.this, TabSendMessageActivity2.class));
                overridePendingTransition(R.anim.slide_no_move, R.anim.fade);
            }
        });
    }

    /**
     * Opens (or creates) the private database, makes sure the message table exists so the first
     * query cannot fail on a fresh install, then loads the unsent rows into the list.
     */
    private void displayListView() {
        listView = (ListView) findViewById(R.id.listView11);
        database = openOrCreateDatabase("dataBase", Context.MODE_PRIVATE, null);
        // Fifteen columns in this order; the positional INSERT in POST depends on it.
        database.execSQL("CREATE TABLE IF NOT EXISTS messageTable2(" +
                "Key VARCHAR ," +
                "SubjectGroupId VARCHAR, " +
                "SubjectId VARCHAR ," +
                "CookieText VARCHAR," +
                "InformAddress VARCHAR," +
                "RegionId VARCHAR ," +
                "AreaId VARCHAR, " +
                "DistrictId VARCHAR," +
                "Title VARCHAR," +
                "Date VARCHAR," +
                "Time VARCHAR, " +
                "CookieTrackingNo VARCHAR, " +
                "SendFlage VARCHAR," +
                "TelNumber VARCHAR, " +
                "MobilNumber VARCHAR)");

        ArrayList<States> stateList = new ArrayList<States>();

        // Rows re-inserted by POST with SendFlage "1" do not match, so only unsent messages are
        // listed.
        Cursor cursor = database.rawQuery("SELECT * FROM messageTable2  WHERE SendFlage=0 ;", null);

        while (cursor.moveToNext()) {
            title = cursor.getString(cursor.getColumnIndex("CookieText"));
            date = cursor.getString(cursor.getColumnIndex("Date"));
            time = cursor.getString(cursor.getColumnIndex("Time"));
            code = cursor.getString(cursor.getColumnIndex("CookieTrackingNo"));
            // A title longer than 41 characters is cut to its first 40, so a 50-character text
            // shows as 40 characters plus the " ..." added in getView.
            if (title.length() > 41) {
                title = title.substring(0, 40);
            }
            // Every row starts unticked; selection lives in the States object, not in the
            // ListView.
            States _states = new States(title, date, time, code, false);
            stateList.add(_states);
        }
        // The ListView's single-choice mode is separate from the checkbox selection that delete
        // and send read.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dataAdapter = new MyCustomAdapter(TabListMessageActivity.this, R.layout.item_listmessage, stateList);
        listView.setAdapter(dataAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Date and time are read back from the row's views as getView wrote them, and they
                // are what identify the row for the edit screen.
                dateItemSelect = ((TextView) view.findViewById(R.id.txtItem_date)).getText().toString();
                timeItemSelect = ((TextView) view.findViewById(R.id.txtItem_time)).getText().toString();
                Log.d("dateItemSelect: ", "> " + dateItemSelect);
                Log.d("timeItemSelect: ", "> " + timeItemSelect);
                startActivity(new Intent(TabListMessageActivity.this, EditeMessageActivity2.class));

            }
        });
    }

    /**
     * Wires the delete and send buttons; both read the selection from dataAdapter.stateList, the
     * adapter's own list whose States objects the checkboxes update.
     */
    private void checkButtonClick() {
        TextView deletMessage = (TextView) findViewById(R.id.txt_delete);
        deletMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Boolean flage = false;
                StringBuffer responseText = new StringBuffer();
                // Final so the dialog's OK listener can clear and refill this same list.
                final ArrayList<States> stateList = dataAdapter.stateList;

                for (int i = 0; i < stateList.size(); i++) {
                    States state = stateList.get(i);
                    if (state.isSelected()) {
                        flage = true;
                        String time_delet = state.getTime();
                        Log.v("time_delet", time_delet);
                        // The row is deleted here at once, before the dialog appears; the dialog's
                        // OK only reloads the list, and Cancel does not bring rows back.
                        database.execSQL("DELETE FROM messageTable2 WHERE Time==?", new Object[]{time_delet});
                        responseText.append("\n" + state.getTime());

                    }
                }

                // With no row ticked, nothing is deleted and no dialog is shown.
                if (flage) {
                    TextView content1 = new TextView(TabListMessageActivity.this);
                    content1.setText(" " + getString(R.string.t1));
                    content1.setTypeface(face);
                    content1.setTextSize(20);
                    TextView content2 = new TextView(TabListMessageActivity.this);
                    content2.setText(" " + getString(R.string.T9));
                    content2.setTypeface(face);
                    content2.setTextSize(20);
                    AlertDialog dialog = new AlertDialog.Builder(TabListMessageActivity.this).create();
                    dialog.setCustomTitle(content1);
                    dialog.setView(content2);
                    dialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Refills the list from the table and installs a new adapter, so the
                            // deleted rows vanish and every checkbox is reset.
                            stateList.clear();
                            Cursor cursor = database.rawQuery("SELECT * FROM messageTable2  WHERE SendFlage=0 ;", null);
                            while (cursor.moveToNext()) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                title = cursor.getString(cursor.getColumnIndex("CookieText"));
                                date = cursor.getString(cursor.getColumnIndex("Date"));
                                time = cursor.getString(cursor.getColumnIndex("Time"));
                                code = cursor.getString(cursor.getColumnIndex("CookieTrackingNo"));
                                States _states = new States(title, date, time, code, false);
                                stateList.add(_states);
                            }
                            ListView listView = (ListView) findViewById(R.id.listView11);
                            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                            dataAdapter = new MyCustomAdapter(TabListMessageActivity.this, R.layout.item_listmessage, stateList);
                            listView.setAdapter(dataAdapter);
                        }
                    });
                    // Only closes the dialog; the ticked rows were already removed.
                    dialog.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    dialog.show();
                }

            }
        });
        TextView sendMessage = (TextView) findViewById(R.id.txt_send);
        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked again on every click.
                cd = new ConnectionDetector(getApplicationContext());
                isInternetPresent = cd.isConnectingToInternet();
                StringBuffer responseText = new StringBuffer();
                final ArrayList<States> stateList = dataAdapter.stateList;
                // Cleared first so times from an earlier send are not posted again.
                array.clear();
                for (int i = 0; i < stateList.size(); i++) {
                    States state = stateList.get(i);
                    if (state.isSelected()) {

                        String time_send = state.getTime();
                        Log.v("time_send", time_send);
                        array.add(time_send);
                    }
                }
                // When nothing is ticked, the click does nothing.
                if (array.size() > 0) {
                    //--------------Internet Connection
                    Log.v("time111111111", String.valueOf(array.size()));
                    if (isInternetPresent) {
                        TextView content1 = new TextView(TabListMessageActivity.this);
                        content1.setText(" "+getString(R.string.progressDialog)+"    ");
                        content1.setTypeface(face);
                        content1.setTextSize(20);
                        // Dismissed in onPostExecute once the list has been rebuilt.
                        progressDialog = new ProgressDialog(TabListMessageActivity.this);
                        progressDialog.setCustomTitle(content1);
                        progressDialog.show();
                        // No arguments are passed; POST takes the selection from the array field.
                        new HttpAsyncTask().execute();

                    } else {
                        // Offline: only a notice is shown; the ticks stay so the user can retry.
                        TextView content1 = new TextView(TabListMessageActivity.this);
                        content1.setText(" "+getString(R.string.t1));
                        content1.setTypeface(face);
                        content1.setTextSize(20);
                        TextView content2 = new TextView(TabListMessageActivity.this);
                        content2.setText(" "+getString(R.string.dialog_connection));
                        content2.setTypeface(face);
                        content2.setTextSize(20);
                        AlertDialog dialog = new AlertDialog.Builder(TabListMessageActivity.this).create();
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
        });
    }

    /**
     * Runs on the background thread from doInBackground. The device id comes from the last row of
     * uniqceIdTable. Then for each selected time, the matching message row (the last match if
     * several share a time) is read, posted as JSON, and on Result 1 replaced by a sent copy.
     * Always returns null.
     */
    public String POST() {
        Cursor cursor = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);
        while (cursor.moveToNext()) {
            deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        }
        // Each selected time is a separate request; an exception is caught per iteration, so one
        // failing message does not stop the later ones.
        for (int i = 0; i < array.size(); i++) {
            time_array_item = array.get(i);
            cursor = database.rawQuery("SELECT * FROM messageTable2  WHERE Time==? ;", new String[]{time_array_item});
            while (cursor.moveToNext()) {
                HashMap<String, String> map = new HashMap<String, String>();
                grupeId = cursor.getString(cursor.getColumnIndex("SubjectGroupId"));
                subjectId = cursor.getString(cursor.getColumnIndex("SubjectId"));
                message = cursor.getString(cursor.getColumnIndex("CookieText"));
                address = cursor.getString(cursor.getColumnIndex("InformAddress"));
                regionId = cursor.getString(cursor.getColumnIndex("RegionId"));
                areaId = cursor.getString(cursor.getColumnIndex("AreaId"));
                districtId = cursor.getString(cursor.getColumnIndex("DistrictId"));
                telNum = cursor.getString(cursor.getColumnIndex("TelNumber"));
                mobilNum = cursor.getString(cursor.getColumnIndex("MobilNumber"));
                title = cursor.getString(cursor.getColumnIndex("Title"));
            }
            CommonUtilities util = new CommonUtilities();
            try {
                //----------------query subject name-------
                cursor = database.rawQuery("SELECT * FROM subjectTable WHERE id='" + subjectId + "' ;", null);

                while (cursor.moveToNext()) {
                    subjectNameSelect = cursor.getString(cursor.getColumnIndex("name"));
                }
                // The HTTP call blocks, which is why POST must run in doInBackground and never on
                // the UI thread.
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(util.urlCookieInsert);
                String json = "";
                JSONObject jsonObject = new JSONObject();

                // accumulate on a key that is not yet present just stores the value, so each key
                // holds a single value here.
                jsonObject.accumulate("Key", deviceId);
                jsonObject.accumulate("SubjectGroupId", grupeId);
                jsonObject.accumulate("SubjectId", subjectId);
                // Only the message text and address are URL-encoded before going into the JSON; a
                // null value here makes URLEncoder throw, and the catch below skips that message.
                jsonObject.accumulate("CookieText", URLEncoder.encode(message, "utf-8"));
                jsonObject.accumulate("InformAddress", URLEncoder.encode(address, "utf-8"));
                jsonObject.accumulate("RegionId", regionId);
                jsonObject.accumulate("AreaId", areaId);
                jsonObject.accumulate("DistrictId", districtId);
                jsonObject.accumulate("InformerPhone", telNum);
                jsonObject.accumulate("InformerCellPhone", mobilNum);
                jsonObject.accumulate("CookieUserIP","192.168.1.1");

                json = jsonObject.toString();
                Log.i("json", json);
                StringEntity se = new StringEntity(json, "UTF-8");
                httpPost.setEntity(se);
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                HttpResponse httpResponse = httpclient.execute(httpPost);
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {
                    String result = convertInputStreamToString(inputStream);
                    Log.i("result", result.toString());
                    // Starts at 0, so a response that fails to parse leaves the row unsent.
                    int Result = 0;
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        // Value is read before Result, so if Value is missing the exception leaves
                        // Result at 0 even when the server returned 1.
                        contacts = jsonObj.getJSONArray("Value");
                        Result = Integer.parseInt(jsonObj.getString("Result"));
                        Log.d("Result: ", String.valueOf(Result));
                        // With several entries, the last entry's tracking number is kept.
                        for (int j = 0; j < contacts.length(); j++) {
                            JSONObject c = contacts.getJSONObject(j);

                            cookieTrackingNo = c.getString("CookieTrackingNo");
                            Log.d("cookieTrackingNo: ", "> " + cookieTrackingNo);
                        }
                    } catch (Throwable e) {
                        Log.d("Response: ", "> catch");
                    }

                    // on success, store the message again as sent with its tracking number
                    if (Result == 1) {
                        // A delete followed by an insert stands in for an update: the new row has
                        // SendFlage "1", today's date and the current time, so it leaves the
                        // unsent list and its Time key changes.
                        database.execSQL("DELETE FROM messageTable2 WHERE Time==?", new Object[]{time_array_item});
                        Log.d("Response: ", "> if");
                        Time today = new Time(Time.getCurrentTimezone());
                        today.setToNow();
                        // Time.month counts from 0, so 1 is added and the ninth month is written
                        // as 9, with no zero padding. A day of 5 in that month gives ".../9/5".
                        date = today.year + "/" + (today.month + 1) + "/" + today.monthDay;
                        // %k is the hour without zero padding, padded with a space instead, so
                        // 9:05:07 gives " 9:05:07".
                        time = today.format("%k:%M:%S");
                        Log.d("date: ", "> " + date);
                        Log.d("tim: ", "> " + time);
                        sendFlage = "1";
                        // Values follow the table's column order: the message goes into CookieText
                        // and the stored title into Title.
                        database.execSQL("INSERT INTO messageTable2 VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);", new Object[]{deviceId, grupeId, subjectId, message, address, regionId, areaId, districtId, title, date, time, cookieTrackingNo, sendFlage, telNum, mobilNum});
                        Log.d("Response: ", "> send");
                    }
                }

            } catch (Exception e) {
                Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
            }
        }
        return null;
    }
    /**
     * Joins all lines with no separator, so a body of "a" and "b" on two lines becomes "ab"; it
     * closes the stream after the last line.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;
        inputStream.close();
        return result;
    }
    /**
     * doInBackground runs POST off the UI thread; onPostExecute runs back on the UI thread to
     * refresh the screen.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            return POST();
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            ArrayList<States> stateList = new ArrayList<States>();
            stateList.clear();
            // Reloads from the table after all sends; successfully sent rows are gone, and failed
            // ones reappear unticked.
            Cursor cursor = database.rawQuery("SELECT * FROM messageTable2  WHERE SendFlage=0 ;", null);
            while (cursor.moveToNext()) {
                HashMap<String, String> map = new HashMap<String, String>();
                title = cursor.getString(cursor.getColumnIndex("CookieText"));
                date = cursor.getString(cursor.getColumnIndex("Date"));
                time = cursor.getString(cursor.getColumnIndex("Time"));
                code = cursor.getString(cursor.getColumnIndex("CookieTrackingNo"));
                States _states = new States(title, date, time, code, false);
                stateList.add(_states);
            }
            ListView listView = (ListView) findViewById(R.id.listView11);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            dataAdapter = new MyCustomAdapter(TabListMessageActivity.this, R.layout.item_listmessage, stateList);
            listView.setAdapter(dataAdapter);
            // Dismissed only after the new adapter is set.
            progressDialog.dismiss();
        }
    }
    /**
     * Keeps its own list holding the same States objects, so checkbox clicks update the objects
     * the delete and send handlers read.
     */
    private class MyCustomAdapter extends ArrayAdapter<States> {

        private ArrayList<States> stateList;

        public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<States> stateList) {
            super(context, textViewResourceId, stateList);
            // The list is copied, so later changes to the caller's list do not change what getView
            // shows.
            this.stateList = new ArrayList<States>();
            this.stateList.addAll(stateList);
        }

        /**
         * Caches the row's child views so findViewById runs once per inflated row.
         */
        private class ViewHolder {
            TextView date_text, time_text;
            CheckBox name;
            TextView title_text;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.v("ConvertView", String.valueOf(position));
            ViewHolder holder;
            // A listener is added only when a row view is first inflated; because it reads the
            // States from the checkbox tag, a recycled view acts on whichever row it currently
            // shows.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.item_listmessage, null);
                holder = new ViewHolder();
                holder.title_text = (TextView) convertView.findViewById(R.id.txtItem_Title);
                holder.time_text = (TextView) convertView.findViewById(R.id.txtItem_time);
                holder.date_text = (TextView) convertView.findViewById(R.id.txtItem_date);
                holder.name = (CheckBox) convertView.findViewById(R.id.checkBox1);
                convertView.setTag(holder);

                holder.name.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Any checkbox click shows both bars, including one that unticks; nothing
                        // here hides them again.
                        send.setVisibility(View.VISIBLE);
                        delete.setVisibility(View.VISIBLE);
                        CheckBox cb = (CheckBox) v;
                        States _state = (States) cb.getTag();
                        _state.setSelected(cb.isChecked());
                    }
                });

            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Position indexes the adapter's copied list.
            States state = stateList.get(position);
            holder.date_text.setText(state.getDate() );
            holder.time_text.setText(state.getTime());
            holder.title_text.setText(state.getTitle() + " ...");
            holder.name.setChecked(state.isSelected());
            // Re-tagged on every bind so the shared listener updates the right row.
            holder.name.setTag(state);

            return convertView;

        }

    }
    @Override
    public void onBackPressed() {
        // Finishes this screen and opens MyActivity, so Back goes to that screen rather than to
        // whatever came before.
        finish();
        Intent intent = new Intent(this, MyActivity.class);
        startActivity(intent);
    }
}
