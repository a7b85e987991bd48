/*
 * Lists the messages stored on the device whose SendFlage is 0, each with a checkbox, and lets the
 * user delete the checked ones, send them to the server, or tap a row to open the editor. The
 * SQLite handle opened in displayListView is shared by the click handlers, POST and the task's
 * completion step, so the list must be built before either button is used. On send, the Time
 * strings of the checked rows are gathered into array. HttpAsyncTask then runs POST off the UI
 * thread, posting each message as JSON and rewriting accepted rows as sent. Afterwards
 * onPostExecute reloads the unsent rows and closes the progress dialog.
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

import ir.zalnetia.shahrvandi_qazvin.CommonUtilities;
import ir.zalnetia.shahrvandi_qazvin.ConnectionDetector;
import ir.zalnetia.shahrvandi_qazvin.R;
import ir.zalnetia.shahrvandi_qazvin.States;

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

/**
 * The String fields below are scratch values that displayListView, the dialog reload, POST and
 * onPostExecute all overwrite as they read rows; they do not describe any one message.
 */
public class TabListMessageActivity extends Activity {
    /**
     * Filled from the server reply's Value array inside POST; being static, it is shared by every
     * instance of the activity.
     */
    static JSONArray contacts = null;
    /**
     * POST fills these from the row it last read for one selected message, and writes the same
     * values back if the server accepts that message.
     */
    String grupeId, subjectId, message, address, regionId, areaId, districtId, deviceId, telNum, mobilNum, title, subjectClassId, firstName, lastName;
    String date, time, code, cookieTrackingNo;
    String time_array_item;
    /**
     * Public and static so another class can read them once the edit screen opens; they hold the
     * date and time text of the row last tapped.
     */
    public static String dateItemSelect, timeItemSelect;
    Typeface face;
    SQLiteDatabase database;
    String sendFlage, subjectNameSelect;
    TextView tabSendMessage;
    LinearLayout send, delete;
    ProgressDialog progressDialog;
    ListView listView;
    /**
     * Time strings of the checked rows, rebuilt on each send tap and read by POST on the
     * background thread; Time serves as the key for finding a stored message.
     */
    ArrayList<String> array = new ArrayList<String>();
    /**
     * Replaced by a new adapter each time the list is reloaded; the delete and send handlers read
     * its stateList, so they see the adapter currently shown.
     */
    MyCustomAdapter dataAdapter = null;
    ConnectionDetector cd;
    Boolean isInternetPresent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_list_message);
//=========================================hide_button_send&delete=============================================
        send = (LinearLayout) findViewById(R.id.relative11);
        // Both action bars stay hidden until a row checkbox is clicked in the adapter.
        send.setVisibility(View.GONE);
        delete = (LinearLayout) findViewById(R.id.relative22);
        delete.setVisibility(View.GONE);
//===============================================tab=========================================================
        tabSendMessage = (TextView) findViewById(R.id.tab2);
//===============================================method_class===============================================
        checkButtonClick();
        // Opens the database and creates dataAdapter, both of which the click handlers
        // dereference, so it must run before either button is tapped.
        displayListView();
//===============================================click_tab==================================================
        tabSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TabListMessageActivity.this, TabSendMessageActivity2.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_no_move, R.anim.fade);
            }
        });
    }

    /**
     * Opens the private database named dataBase, creates messageTable2 if needed, and fills the
     * list with every unsent row, each shown unchecked.
     */
    private void displayListView() {
//==============================================show_messageOfTable=========================================
        listView = (ListView) findViewById(R.id.listView11);
        database = openOrCreateDatabase("dataBase", MODE_PRIVATE, null);
        // The column order here fixes the order of the eighteen placeholders in the INSERT inside
        // POST, so adding or moving a column needs the same change there.
        database.execSQL("CREATE TABLE IF NOT EXISTS messageTable2(Key VARCHAR ," + "SubjectClassId VARCHAR," + "SubjectGroupId VARCHAR," + " SubjectId VARCHAR ," + "CookieText VARCHAR," +
                "InformAddress VARCHAR," + "RegionId VARCHAR ," + "AreaId VARCHAR," + " DistrictId VARCHAR," + "Title VARCHAR," + "Date VARCHAR," + "Time VARCHAR, " +
                "CookieTrackingNo VARCHAR, " + "SendFlage VARCHAR," + "TelNumber VARCHAR, MobilNumber VARCHAR," + "FirstName VARCHAR,lastName VARCHAR)");
        final ArrayList<States> stateList = new ArrayList<States>();
        // Only unsent messages are listed; rows the server accepted are rewritten with SendFlage 1
        // and no longer match this query.
        Cursor cursor = database.rawQuery("SELECT * FROM messageTable2  WHERE SendFlage=0 ;", null);
        while (cursor.moveToNext()) {
            title = cursor.getString(cursor.getColumnIndex("CookieText"));
            date = cursor.getString(cursor.getColumnIndex("Date"));
            time = cursor.getString(cursor.getColumnIndex("Time"));
            code = cursor.getString(cursor.getColumnIndex("CookieTrackingNo"));
            // Shortens only the displayed text: for a 50-character CookieText the first 40
            // characters are kept, and the adapter then appends " ...". The stored row is
            // unchanged.
            if (title.length() > 41) {
                title = title.substring(0, 40);
            }
            // Every item starts unselected; the row checkbox records the selection on this object.
            States stateItem = new States(title, date, time, code, false);
            stateList.add(stateItem);
        }
//===============================================custom_listView========================================
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dataAdapter = new MyCustomAdapter(TabListMessageActivity.this, R.layout.item_listmessage, stateList);
        listView.setAdapter(dataAdapter);
        // Tapping the row itself, rather than its checkbox, opens EditeMessageActivity.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the text the adapter put into this row's views, not a fresh value from the
                // table.
                dateItemSelect = ((TextView) view.findViewById(R.id.txtItem_date)).getText().toString();
                timeItemSelect = ((TextView) view.findViewById(R.id.txtItem_time)).getText().toString();
                Log.d("dateItemSelect: ", "> " + dateItemSelect);
                Log.d("timeItemSelect: ", "> " + timeItemSelect);
//=====================================================go to activity_EditeMessage==============================
                Intent intent = new Intent(TabListMessageActivity.this, EditeMessageActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Only registers the two click listeners; the work happens when a button is tapped, by which
     * time displayListView has set database and dataAdapter.
     */
    private void checkButtonClick() {
//=============================================== delete_button==================================================
        TextView deletMessage = (TextView) findViewById(R.id.txt_delete);
        deletMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean flage = false;
                StringBuffer responseText = new StringBuffer();
                // The adapter's own copy of the list, whose States objects carry the checkbox
                // state.
                final ArrayList<States> stateList = dataAdapter.stateList;
                for (int i = 0; i < stateList.size(); i++) {
                    States state = stateList.get(i);
                    if (state.isSelected()) {
                        flage = true;
                        String time_delet = state.getTime();
                        Log.v("time_delet", time_delet);
//=========================================delet_messege_listView&table============================================
                        database.execSQL("DELETE FROM messageTable2 WHERE Time==?", new Object[]{time_delet});
                        responseText.append("\n" + state.getTime());
                    }
                }
                // The dialog appears only if at least one row was checked; with nothing checked
                // the tap has no effect.
                if (flage) {
//===========================================dialog=================================================================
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
                    // OK rebuilds the list from the table, so the deleted rows disappear from the
                    // screen.
                    dialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Clears the current adapter's own copy, refills it from the table,
                            // then builds a new adapter from it, which copies the items again.
                            stateList.clear();
                            Cursor cursor = database.rawQuery("SELECT * FROM messageTable2  WHERE SendFlage=0 ;", null);
                            while (cursor.moveToNext()) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                title = cursor.getString(cursor.getColumnIndex("CookieText"));
                                date = cursor.getString(cursor.getColumnIndex("Date"));
                                time = cursor.getString(cursor.getColumnIndex("Time"));
                                code = cursor.getString(cursor.getColumnIndex("CookieTrackingNo"));
                                States stateItem = new States(title, date, time, code, false);
                                stateList.add(stateItem);
                            }
                            ListView listView = (ListView) findViewById(R.id.listView11);
                            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                            dataAdapter = new MyCustomAdapter(TabListMessageActivity.this, R.layout.item_listmessage, stateList);
                            listView.setAdapter(dataAdapter);
                        }
                    });
                    // Cancel only closes the dialog; the table rows were already deleted before it
                    // appeared.
                    dialog.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    dialog.show();
                }
            }

        });
//=============================================== Send_button======================================================
        TextView sendMessage = (TextView) findViewById(R.id.txt_send);
        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//=========================================get_list_message_select_of_listView====================================
            cd = new ConnectionDetector(getApplicationContext());
            isInternetPresent = cd.isConnectingToInternet();
            StringBuffer responseText = new StringBuffer();
            final ArrayList<States> stateList = dataAdapter.stateList;
                // Cleared first, so a second send carries only the rows checked now and none from
                // an earlier tap.
                array.clear();
                for (int i = 0; i < stateList.size(); i++) {
                    States state = stateList.get(i);
                    if (state.isSelected()) {
                        String time_send = state.getTime();
                        Log.v("time_send", time_send);
                        array.add(time_send);
                    }
                }
                // With no row checked nothing happens, and the offline dialog is not shown either.
                if (array.size() > 0) {
                    Log.v("time111111111", String.valueOf(array.size()));
//==========================================if_connection_true===================================================
                    if (isInternetPresent) {
                        TextView content1 = new TextView(TabListMessageActivity.this);
                        content1.setText(" " + getString(R.string.progressDialog) + "    ");
                        content1.setTypeface(face);
                        content1.setTextSize(20);
                        progressDialog = new ProgressDialog(TabListMessageActivity.this);
                        progressDialog.setCustomTitle(content1);
                        progressDialog.show();
                        // POST runs on a background thread; the progress dialog stays up until
                        // onPostExecute dismisses it after each selected message has been tried.
                        new HttpAsyncTask().execute();
                    } else {
//==========================================if_connection_falls================================================
                        TextView content1 = new TextView(TabListMessageActivity.this);
                        // Without a connection nothing is sent, and the checked rows keep their
                        // state.
                        content1.setText(" " + getString(R.string.t1));
                        content1.setTypeface(face);
                        content1.setTextSize(20);

                        TextView content2 = new TextView(TabListMessageActivity.this);
                        content2.setText(" " + getString(R.string.dialog_connection));
                        content2.setTypeface(face);
                        content2.setTextSize(20);

                        AlertDialog dialog = new AlertDialog.Builder(TabListMessageActivity.this).create();
                        dialog.setCustomTitle(content1);
                        dialog.setView(content2);
                        dialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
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
     * Sends each message whose Time is in array to the server, one request per message, and marks
     * accepted ones as sent. HttpAsyncTask calls it off the UI thread, and when it returns the
     * value is null.
     */
    public String POST() {
//===========================read from table===========================================================
        Cursor cursor = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);
        // If uniqceIdTable has several rows, the last one read supplies deviceId; if it has none,
        // deviceId keeps its earlier value, which is null on a new activity.
        while (cursor.moveToNext()) {
            deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        }
        // Each selected message gets its own pass and its own try block, so a failure on one does
        // not stop the rest.
        for (int i = 0; i < array.size(); i++) {
            time_array_item = array.get(i);
            // Time selects the row. If several rows share it, the fields hold the last one read;
            // if none match, they keep the values of the previous pass.
            cursor = database.rawQuery("SELECT * FROM messageTable2  WHERE Time==? ;", new String[]{String.valueOf(time_array_item)});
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
                subjectClassId = cursor.getString(cursor.getColumnIndex("SubjectClassId"));
                firstName = cursor.getString(cursor.getColumnIndex("FirstName"));
                lastName = cursor.getString(cursor.getColumnIndex("lastName"));
                title = cursor.getString(cursor.getColumnIndex("Title"));
            }
//==========================send_data_to_server==========================================================
            InputStream inputStream = null;
            CommonUtilities commonUtilities = new CommonUtilities();
            try {
                //====================== get_name_of_subject==============================================
                cursor = database.rawQuery("SELECT * FROM subjectTable WHERE id=? ;", new String[]{String.valueOf(subjectId)});
                while (cursor.moveToNext()) {
                    subjectNameSelect = cursor.getString(cursor.getColumnIndex("name"));
                }
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(CommonUtilities.urlCookieInsert);
                JSONObject jsonObject = new JSONObject();
                // These keys are the server's field names, and some differ from the column names:
                // TelNumber is sent as InformerPhone and MobilNumber as InformerCellPhone.
                jsonObject.accumulate("Key", deviceId);
                jsonObject.accumulate("SubjectGroupId", grupeId);
                jsonObject.accumulate("SubjectId", subjectId);
                // Only the two free-text fields are URL-encoded before going into the JSON: with
                // UTF-8 a space becomes "+" and each non-ASCII letter becomes %XX bytes. A null
                // message or address throws here, and that message is skipped.
                jsonObject.accumulate("CookieText", URLEncoder.encode(message, "utf-8"));
                jsonObject.accumulate("InformAddress", URLEncoder.encode(address, "utf-8"));
                jsonObject.accumulate("RegionId", regionId);
                jsonObject.accumulate("AreaId", areaId);
                jsonObject.accumulate("DistrictId", districtId);
                jsonObject.accumulate("InformerPhone", telNum);
                jsonObject.accumulate("InformerCellPhone", mobilNum);
                jsonObject.accumulate("CookieUserIP", "192.168.1.1");
//======================get_response_from_server==========================================================
                String json = jsonObject.toString();
                Log.i("json", json);
                // The JSON body is encoded as UTF-8 before it is attached to the request.
                StringEntity se = new StringEntity(json, "UTF-8");
                httpPost.setEntity(se);
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                // A blocking network call, which is why POST must not run on the UI thread.
                HttpResponse httpResponse = httpclient.execute(httpPost);
                inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {
                    String result = convertInputStreamToString(inputStream);
                    Log.i("result", result.toString());
//=============================parse_response_from_server===============================================
                    int Result = 0;
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        // Read before Result, so a reply without a Value array never has its
                        // Result parsed and counts as a failure.
                        contacts = jsonObj.getJSONArray("Value");
                        Result = Integer.parseInt(jsonObj.getString("Result"));
                        Log.d("Result: ", String.valueOf(Result));
                        // Only the tracking number of the last element in Value is kept; with an
                        // empty array, cookieTrackingNo keeps whatever it held before.
                        for (int i2 = 0; i2 < contacts.length(); i2++) {
                            JSONObject c = contacts.getJSONObject(i2);
                            cookieTrackingNo = c.getString("CookieTrackingNo");
                            Log.d("cookieTrackingNo: ", "> " + cookieTrackingNo);
                        }
                    } catch (Throwable t) {
                        Log.d("Response: ", "> catch");
                    }
                    //=========================== add_InfoSendMessage_to_table==============================================
                    if (Result == 1) {
                        // A successful send replaces the unsent row: it is deleted by Time and
                        // inserted again below with SendFlage 1, a new date and time, and the
                        // tracking number from the reply.
                        database.execSQL("DELETE FROM messageTable2 WHERE Time==?", new Object[]{time_array_item});
                        Log.d("Response: ", "> " + "if");
                        // The stored date and time become the moment of sending, so the row's Time
                        // no longer equals the value that was selected.
                        Time today = new Time(Time.getCurrentTimezone());
                        today.setToNow();
                        // Time.month is zero-based, so 1 is added, and no field is zero-padded: the
                        // first month is written as 1, not 01.
                        date = today.year + "/" + (today.month + 1) + "/" + today.monthDay;
                        // %k writes the hour from 0 to 23 padded with a space, not a zero, while
                        // minutes and seconds are zero-padded; 9:05:07 is stored as " 9:05:07".
                        time = today.format("%k:%M:%S");
                        Log.d("date: ", "> " + date);
                        Log.d("tim: ", "> " + time);
                        sendFlage = "1";
                        // Values follow the column order of messageTable2 exactly, and the Key
                        // column receives deviceId.
                        database.execSQL("INSERT INTO messageTable2 VALUES" +
                                "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                                new Object[]{deviceId, subjectClassId, grupeId, subjectId, message, address, regionId, areaId, districtId,
                                        title, date, time, cookieTrackingNo, sendFlage, telNum, mobilNum, firstName, lastName});
                        Log.d("Response: ", "> " + "send");
                    }
                }
            } catch (Exception e) {
                // Network, encoding and database errors for this message end here, and the loop
                // moves on to the next selected time.
                Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
            }
        }
        return null;
    }

    //==================convert_server_response_to_string=================================
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        // No charset is given, so the reply is decoded with the platform default.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        // readLine drops line terminators, so a reply of "a" and "b" on two lines comes back as
        // "ab".
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }
        // Runs only after reading finishes; an IOException skips it and propagates to the catch in
        // POST.
        inputStream.close();
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back finishes this screen and starts MyActivity afresh, rather than returning through
        // the back stack.
        this.finish();
        Intent intent = new Intent(this, MyActivity.class);
        startActivity(intent);
    }

    // ...........................................networkClass.........................................
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            // The urls argument is ignored, since execute() is called with no arguments.
            return POST();
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread once POST returns, so the list and dialog can be touched here.
            final ArrayList<States> stateList = new ArrayList<States>();
            stateList.clear();
            // Only rows still unsent are shown, so accepted messages drop out and failed ones
            // remain with their checkboxes cleared.
            Cursor cursor = database.rawQuery("SELECT * FROM messageTable2  WHERE SendFlage=0 ;", null);
            while (cursor.moveToNext()) {
                HashMap<String, String> map = new HashMap<String, String>();
                title = cursor.getString(cursor.getColumnIndex("CookieText"));
                date = cursor.getString(cursor.getColumnIndex("Date"));
                time = cursor.getString(cursor.getColumnIndex("Time"));
                code = cursor.getString(cursor.getColumnIndex("CookieTrackingNo"));
                States stateItem = new States(title, date, time, code, false);
                stateList.add(stateItem);
            }
            ListView listView = (ListView) findViewById(R.id.listView11);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // A new adapter means a new copy of the list with nothing selected.
            dataAdapter = new MyCustomAdapter(TabListMessageActivity.this, R.layout.item_listmessage, stateList);
            listView.setAdapter(dataAdapter);
//===========================hide_progress_when_send===================================
            progressDialog.dismiss();
        }
    }

    private class MyCustomAdapter extends ArrayAdapter<States> {

        /**
         * The handlers read this field; it holds the same States objects as the list passed in, so
         * checkbox changes stored on them are visible there.
         */
        private ArrayList<States> stateList = new ArrayList<States>();

        public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<States> stateList) {
            super(context, textViewResourceId, stateList);
            // Only the references are copied, so clearing or refilling the caller's list later
            // does not change what getView reads.
            this.stateList.addAll(stateList);
        }

        /**
         * Kept in the row view's tag so that recycled rows skip the findViewById lookups.
         */
        private class ViewHolder {
            TextView title_text, time_text, date_text;
            CheckBox name;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            Log.v("ConvertView", String.valueOf(position));
            // The checkbox listener is attached only when a row view is first inflated; recycled
            // views keep it and find their current item through the checkbox tag set below.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.item_listmessage, null);
                holder = new ViewHolder();
                holder.title_text = (TextView) convertView.findViewById(R.id.txtItem_Title);
                holder.time_text = (TextView) convertView.findViewById(R.id.txtItem_time);
                holder.date_text = (TextView) convertView.findViewById(R.id.txtItem_date);
                holder.name = (CheckBox) convertView.findViewById(R.id.checkBox1);
                convertView.setTag(holder);

//==========================.......................show_button_when_selection_check_box........=======
                holder.name.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Any checkbox click, checking or unchecking, shows both action bars;
                        // nothing hides them again when no row is checked.
                        send.setVisibility(View.VISIBLE);
                        delete.setVisibility(View.VISIBLE);
                        CheckBox cb = (CheckBox) v;
                        // The tag is the States object of the row this view currently shows, so
                        // the selection is stored on the item rather than on the view.
                        States clickedState = (States) cb.getTag();
                        clickedState.setSelected(cb.isChecked());
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            States state = stateList.get(position);
            holder.date_text.setText(state.getDate());
            holder.time_text.setText(state.getTime());
            holder.title_text.setText(state.getTitle() + " ...");
            // Restores the checkbox from the item on each bind, since a recycled view may still
            // show another row's state.
            holder.name.setChecked(state.isSelected());
            // Reset on each bind so that a recycled checkbox updates the item it now shows and not
            // the one it showed before.
            holder.name.setTag(state);

            return convertView;

        }

    }
}
