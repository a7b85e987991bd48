/*
 * Lets the user choose the next status for the current CookieTrackingNo and send it with a text
 * note. onCreate loads the device key and the status choices for that tracking number from the
 * local SQLite database, and arrayAdapterListView shows them and records the tapped choice in id.
 * The send button refuses to post while id is 0; otherwise it shows a progress dialog and starts
 * HttpAsyncTask, whose background POST sends key, note, chosen status and CartableId.
 * onPostExecute reads Result from the JSON reply, where 0 means success and returns to
 * TabSendMessageActivity2.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import ir.zalnetia.shahrvandi.CommonUtilities;
import ir.zalnetia.shahrvandi.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity {
    EditText text_feedback;
    Button btnSend;
    SQLiteDatabase database;
    /**
     * deviceId, CookieTrackingNo and CartableId are fixed in onCreate; text is refreshed from the
     * edit box on every send click.
     */
    String deviceId, text, CookieTrackingNo, CartableId;
    /**
     * Parallel lists filled from the same query rows, so index i of listName is the label shown
     * for the status id at index i of listId.
     */
    ArrayList<String> listName = new ArrayList<String>();
    ArrayList<String> listId = new ArrayList<String>();
    /**
     * Status id chosen in the list, 0 until a row is tapped; while it is 0 the send button posts
     * nothing.
     */
    int id = 0;
    ProgressDialog progress, pd;
    RadioGroup radioGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        database = openOrCreateDatabase("dataBase", Context.MODE_PRIVATE, null);
        // Created if absent so the filtered SELECT below returns no rows rather than failing.
        database.execSQL("CREATE TABLE IF NOT EXISTS messageTableFeedback(" +
                "CookieStatusName VARCHAR ,CookieStatusId VARCHAR,CookieTrackingNo VARCHAR )");


        // CookieTrackingNo and CartableId come from the fields of a new TabSendMessageActivity2
        // instance; CartableId is later sent with the request.
        TabSendMessageActivity2 tabSendMessageActivity2 = new TabSendMessageActivity2();
        CookieTrackingNo = tabSendMessageActivity2.CookieTrackingNo;
        CartableId = tabSendMessageActivity2.CartableId;


        // The last row of uniqceIdTable wins; its deviceId becomes Key in POST.
        Cursor c = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);
        while (c.moveToNext()) {
            deviceId = c.getString(c.getColumnIndex("deviceId"));
        }


        // String.valueOf turns a null CookieTrackingNo into the text null, so the query then
        // matches only rows holding that text.
        c = database.rawQuery("SELECT * FROM messageTableFeedback WHERE CookieTrackingNo=? ;", new String[]{String.valueOf(CookieTrackingNo)});
        // Rows (A, 3) and (B, 7) give listName [A, B] and listId [3, 7].
        while (c.moveToNext()) {
            String CookieStatusName;
            String CookieStatusId;
            CookieStatusName = c.getString(c.getColumnIndex("CookieStatusName"));
            CookieStatusId = c.getString(c.getColumnIndex("CookieStatusId"));
            listName.add(CookieStatusName);
            listId.add(CookieStatusId);
        }

        Log.i("listId************", String.valueOf(listId));


        // Must run after the lists are filled, since the adapter wraps listName as it stands.
        arrayAdapterListView();
        text_feedback = (EditText) findViewById(R.id.text_feedback);
        btnSend = (Button) findViewById(R.id.btn_send);


        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text = text_feedback.getText().toString();
                // No status tapped yet: t23 is shown under the t1 title and nothing is sent.
                if (id == 0) {
                    TextView title1 = new TextView(FeedbackActivity.this);
                    title1.setText(getString(R.string.t1));
                    title1.setTextSize(20);
                    TextView title2 = new TextView(FeedbackActivity.this);
                    title2.setText(" " + getString(R.string.t23));
                    title2.setTextSize(20);
                    AlertDialog alertDialog = new AlertDialog.Builder(FeedbackActivity.this).create();
                    alertDialog.setCustomTitle(title1);
                    alertDialog.setView(title2);
                    alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();
                } else {
                    progress = new ProgressDialog(FeedbackActivity.this);
                    progress.setMessage(getString(R.string.sending));
                    progress.show();
                    new HttpAsyncTask().execute();
                }
            }
        });

    }

    /**
     * Builds the JSON body, posts it to CartableChangeStatus and returns the raw reply body. Any
     * exception leaves the empty string, which onPostExecute then cannot parse as JSON.
     */
    public String POST() {
        InputStream inputStream = null;
        String result = "";
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(CommonUtilities.CartableChangeStatus);
            String json = "";
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("Key", deviceId);
            jsonObject.accumulate("CartableUserIP", "http://192.168.1.1");
            // The note is URL-encoded as UTF-8, so the body stays ASCII even though the
            // StringEntity below gets no charset.
            jsonObject.accumulate("CookieFlowDesc", URLEncoder.encode(text, "utf-8"));
            // Never 0 here, because the click handler only starts the task once a row has been
            // tapped.
            jsonObject.accumulate("NextCookieStatusId", id);
            jsonObject.accumulate("CartableId", CartableId);
            json = jsonObject.toString();
            Log.i("json************", json);
            StringEntity se = new StringEntity(json);
            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            HttpResponse response = httpclient.execute(httpPost);
            inputStream = response.getEntity().getContent();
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
     * Concatenates the reply lines without line breaks, closes the stream and logs the whole body.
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

    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            return POST();
        }

        @Override
        protected void onPostExecute(String result) {
            ListView lvItems = (ListView) findViewById(R.id.list_send_message);
            try {
                // Unlike the password screen, success here is Result 0; any other number shows t25
                // and keeps this screen open.
                int ErrorCode = Integer.parseInt(new JSONObject(result).getString("Result"));
                if (ErrorCode == 0) {
                    progress.dismiss();
                    TextView title2 = new TextView(FeedbackActivity.this);
                    title2.setText(" " + getString(R.string.t22));
                    title2.setTextSize(20);
                    AlertDialog alertDialog = new AlertDialog.Builder(FeedbackActivity.this).create();
                    alertDialog.setView(title2);
                    alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // On OK the list screen is opened and this one finished, so back does
                            // not return here.
                            startActivity(new Intent(FeedbackActivity.this, TabSendMessageActivity2.class));
                            finish();
                        }
                    });
                    alertDialog.show();
                } else {
                    progress.dismiss();
                    TextView title2 = new TextView(FeedbackActivity.this);
                    title2.setText(" " + getString(R.string.t25));
                    title2.setTextSize(20);
                    AlertDialog alertDialog = new AlertDialog.Builder(FeedbackActivity.this).create();
                    alertDialog.setView(title2);
                    alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progress.dismiss();
            }
        }
    }

    /**
     * Shows listName in a multiple-choice list and maps each tap back to listId by position.
     */
    private void arrayAdapterListView() {

        ListView lv = (ListView) findViewById(R.id.listViewExample);
        ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, listName);
        lv.setAdapter(itemsAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Object o = parent.getAdapter().getItem(position);
                // Only the last tapped row counts: its listId entry, parsed as an int, replaces
                // id. With the example above, tapping the second row sets id to 7.
                FeedbackActivity.this.id = Integer.parseInt(listId.get(position));
            }
        });
    }
}
