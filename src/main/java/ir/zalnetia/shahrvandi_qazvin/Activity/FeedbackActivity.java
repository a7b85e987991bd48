/*
 * Sends a status change for one tracked item. onCreate reads the tracking number and cartable id
 * from static fields of TabSendMessageActivity2, reads the device id from uniqceIdTable, and lists
 * the stored next-status options for that tracking number. Tapping an option records its id. Send
 * requires a chosen option and then runs HttpAsyncTask, whose POST() sends the choice and the
 * typed text to CommonUtilities.CartableChangeStatus. onPostExecute reads "Result" from the reply:
 * 0 shows a success dialog that returns to TabSendMessageActivity2, and any other number shows an
 * error dialog.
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

import ir.zalnetia.shahrvandi_qazvin.CommonUtilities;
import ir.zalnetia.shahrvandi_qazvin.R;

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
    /**
     * listName and listId are parallel: index i of each comes from the same table row. listName
     * feeds the list view, and listId maps a tapped position back to its status id.
     */
    ArrayList<String> listName = new ArrayList<>();
    ArrayList<String> listId = new ArrayList<>();
    String CookieTrackingNo, CartableId;
    SQLiteDatabase database;
    String deviceId;
    String text;
    ProgressDialog pd;
    RadioGroup radioGroup;
    /**
     * 0 means no option has been tapped yet, and Send refuses in that case. A row whose
     * CookieStatusId is 0 therefore cannot be sent.
     */
    int id=0;
ProgressDialog progress;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);

        database = openOrCreateDatabase("dataBase", Context.MODE_PRIVATE, null);

        // Creating the table only if absent lets the query below return an empty list instead of
        // failing. Nothing in this class inserts rows.
        database.execSQL("CREATE TABLE IF NOT EXISTS messageTableFeedback("
                + "CookieStatusName VARCHAR ,"
                + "CookieStatusId VARCHAR,"
                + "CookieTrackingNo VARCHAR )");



        new TabSendMessageActivity2();
        // These are read from static fields, so they hold whatever TabSendMessageActivity2 last
        // stored there.
        CookieTrackingNo = TabSendMessageActivity2.CookieTrackingNo;
        CartableId = TabSendMessageActivity2.CartableId;

        // uniqceIdTable is not created in this class, so this query relies on it already existing.
        // The last row wins, and deviceId stays null if the table is empty.
        Cursor resultSet8 = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);
        while (resultSet8.moveToNext()) {
            deviceId = resultSet8.getString(resultSet8.getColumnIndex("deviceId"));
        }

        // String.valueOf turns a null tracking number into the text "null", so binding the
        // argument never receives null.
        Cursor resultSet9 = database.rawQuery("SELECT * FROM messageTableFeedback WHERE CookieTrackingNo=? ;", new String[]{String.valueOf(CookieTrackingNo)});
        while (resultSet9.moveToNext()) {

            String name = resultSet9.getString(resultSet9.getColumnIndex("CookieStatusName"));
            String id = resultSet9.getString(resultSet9.getColumnIndex("CookieStatusId"));
            listName.add(name);

            listId.add(id);
        }
        Log.i("listId************", String.valueOf(listId));

        arrayAdapterListView();
        text_feedback = (EditText) findViewById(R.id.text_feedback);

        btnSend = (Button) findViewById(R.id.btn_send);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                text = text_feedback.getText().toString();
                // id is still 0 until an item is tapped, so this shows the t23 prompt instead of
                // sending.
                if (id==0) {
                    TextView content1 = new TextView(FeedbackActivity.this);
                    content1.setText( getString(R.string.t1));

                    content1.setTextSize(20);
                    TextView content2 = new TextView(FeedbackActivity.this);
                    content2.setText(" " + getString(R.string.t23));

                    content2.setTextSize(20);
                    AlertDialog alertDialog = new AlertDialog.Builder(FeedbackActivity.this).create();
                    alertDialog.setCustomTitle(content1);
                    alertDialog.setView(content2);
                    alertDialog.setButton(FeedbackActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {


                        }
                    });
                    alertDialog.show();


                }
                else {

                    // Kept in a field so onPostExecute can dismiss it. It is assigned before
                    // execute() so the task always finds it set.
                    progress = new ProgressDialog(FeedbackActivity.this);
                    progress.setMessage(getString(R.string.sending));
                    progress.show();
                    new HttpAsyncTask().execute();
                }
            }
        });


    }

    /**
     * Returns the raw response body, not parsed. Parsing happens in onPostExecute. Returns "" if
     * any step throws, because the catch only logs.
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
            // URL-encodes the feedback inside the JSON, so spaces become "+" and non-ASCII
            // characters become %XX sequences. For example, "hi there" is sent as "hi+there".
            jsonObject.accumulate("CookieFlowDesc", URLEncoder.encode(text, "utf-8"));
            // id is the status chosen in the list, and the Send check guarantees it is nonzero
            // here.
            jsonObject.accumulate("NextCookieStatusId", id);
            jsonObject.accumulate("CartableId", CartableId);

            json = jsonObject.toString();
            Log.i("json************", json);

            StringEntity se = new StringEntity(json);
            httpPost.setEntity(se);

            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            HttpResponse httpResponse = httpclient.execute(httpPost);
            inputStream = httpResponse.getEntity().getContent();
            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
                Log.d("result***********", result.toString());
            } else Log.d("result***********", result.toString());

        } catch (Exception e) {
            Log.d("InputStream", "catch2");
        }
        return result;
    }

    /**
     * Joins the lines without separators, so any line breaks in the body are lost before parsing.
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


    private void arrayAdapterListView() {
        ListView listView = (ListView) findViewById(R.id.listViewExample);
        final ArrayAdapter<String> arrayAdapter;
        // listName is passed to the adapter directly, so the rows shown are the entries collected
        // in onCreate.
        arrayAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_list_item_multiple_choice, listName);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                parent.getAdapter().getItem(position);
                // position indexes listId in step with the displayed names. Only the most recent
                // tap is kept. A non-numeric stored id makes parseInt throw here.
                FeedbackActivity.this.id = Integer.parseInt(listId.get(position));

            }
        });

    }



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
                // An empty result from a failed request, or a body without "Result", throws
                // JSONException. The catch then only dismisses the spinner and shows no dialog.
                JSONObject jsonObject = new JSONObject(result);
                String ErrorCode = jsonObject.getString("Result");
                // Only 0 counts as success. Any other number, for example 2, leads to the t25
                // dialog and keeps the user on this screen.
                if (Integer.parseInt(ErrorCode) == 0) {
                    progress.dismiss();

                    TextView content2 = new TextView(FeedbackActivity.this);
                    content2.setText(" " + getString(R.string.t22));
                    content2.setTextSize(20);
                    AlertDialog alertDialog = new AlertDialog.Builder(FeedbackActivity.this).create();

                    alertDialog.setView(content2);
                    alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Goes back by starting TabSendMessageActivity2 and finishing this
                            // screen, so this screen does not remain on the back stack.
                            Intent intent = new Intent(FeedbackActivity.this, TabSendMessageActivity2.class);
                            startActivity(intent);
                            FeedbackActivity.this.finish();
                        }
                    });

                    alertDialog.show();

                } else {
                    progress.dismiss();

                    TextView content2 = new TextView(FeedbackActivity.this);
                    content2.setText(" " + getString(R.string.t25));
                    content2.setTextSize(20);
                    AlertDialog alertDialog = new AlertDialog.Builder(FeedbackActivity.this).create();

                    alertDialog.setView(content2);
                    // The button only closes the dialog, leaving the choice and text in place for
                    // another attempt.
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


}
