/*
 * Lets the user choose the next status for a tracked request from statuses stored locally, type a
 * description, and send both to a server endpoint as JSON. onCreate opens the local SQLite
 * database and reads the device key. It also reads the status rows whose tracking number matches
 * the one taken from CookiePursuitActivity, and arrayAdapterListView shows them. A list tap stores
 * the chosen status id in the field id. The send button then starts HttpAsyncTask, whose
 * background step calls POST and whose onPostExecute reads the reply's "Result" field and shows a
 * success or failure dialog. The progress field is shared: the click handler creates it and
 * onPostExecute dismisses it.
 */
package ir.zalnetia.shahrvandi_qazvin.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.Toast;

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

public class FeedbackActivity2 extends Activity {

    EditText text_feedback;//متن نظر کاربر
    ProgressDialog progress;
    ProgressDialog pd;
    SQLiteDatabase database;
    Button btnSend;//ارسال
    String text; //ذخیره کردن متن ارسالی کاربر
    int id = 0; //آی دی گروه انتخاب شده
    ArrayList<String> listName = new ArrayList<>();//ذخیره کردن نام گروه ها
    ArrayList<String> listId = new ArrayList<>();//ذخیره کردن آی دی گروه ها
    String deviceId;
    RadioGroup radioGroup;
    String CookieTrackingNo;
    String CartableId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);

        // The table is created if missing so the status query below still runs on a fresh install;
        // it then returns no rows and the list stays empty.
        database = openOrCreateDatabase("dataBase", MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS messageTableFeedback(CookieStatusName VARCHAR ,CookieStatusId VARCHAR,CookieTrackingNo VARCHAR )");

        // Both values are read from the statics that CookiePursuitActivity set from the tapped
        // row, not from this activity's Intent.
        CookieTrackingNo = CookiePursuitActivity.CookieTrackingNo;
        CartableId = CookiePursuitActivity.CartableId;
        Cursor c0 = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);
        // The loop keeps the deviceId of the last row read; if the query returns no rows, deviceId
        // stays null and is sent that way in POST.
        while (c0.moveToNext()) {
            deviceId = c0.getString(c0.getColumnIndex("deviceId"));
        }

        //خواندن نام و آی دی گروه ها از جدول
        Cursor cursor = database.rawQuery("SELECT * FROM messageTableFeedback WHERE CookieTrackingNo=? ;", new String[]{String.valueOf(CookieTrackingNo)});
        // listName and listId are filled together, so a list position indexes the same status in
        // both lists.
        while (cursor.moveToNext()) {
            String CookieStatusName = cursor.getString(cursor.getColumnIndex("CookieStatusName"));
            String CookieStatusId = cursor.getString(cursor.getColumnIndex("CookieStatusId"));
            listName.add(CookieStatusName);
            listId.add(CookieStatusId);
        }
        Log.i("listId************", String.valueOf(listId)); //لیست آی دی گروه ها

        // This must run after both lists are filled, because the adapter is built directly on
        // listName.
        arrayAdapterListView();

        text_feedback = (EditText) findViewById(R.id.text_feedback);

        btnSend = (Button) findViewById(R.id.btn_send);

        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                text = text_feedback.getText().toString();
                // The field id starts at 0 and only a list tap changes it, so 0 means no status
                // has been chosen yet. A stored status whose id is "0" is also treated as none
                // chosen. The dialog's OK button only closes it.
                if (id == 0) {

                    TextView title = new TextView(FeedbackActivity2.this);
                    title.setText(getString(R.string.t1));
                    title.setTextSize(20);

                    TextView msg = new TextView(FeedbackActivity2.this);
                    msg.setText(" " + getString(R.string.t23));
                    msg.setTextSize(20);

                    AlertDialog alertDialog = new AlertDialog.Builder(FeedbackActivity2.this).create();
                    alertDialog.setCustomTitle(title);
                    alertDialog.setView(msg);
                    alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();

                } else {
                    // The dialog is kept in a field so that onPostExecute can dismiss it when the
                    // reply arrives.
                    progress = new ProgressDialog(FeedbackActivity2.this);
                    progress.setMessage(getString(R.string.sending));//ارسال
                    progress.show();

                    new HttpAsyncTask().execute();
                }
            }
        });

    }

    /**
     * Sends the chosen status as a JSON POST to CommonUtilities.CartableChangeStatus and returns
     * the whole response body as one string. Any exception is logged and "" is returned; parsing
     * "" in onPostExecute then throws JSONException, so the user only sees the progress dialog
     * close.
     */
    public String POST() {
        InputStream inputStream = null;
        String result = "";

        try {
            // create HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            // make POST request to the given URL
            HttpPost httpPost = new HttpPost(CommonUtilities.CartableChangeStatus);

            String json = "";

            // build jsonObject
            JSONObject jsonObject = new JSONObject();
            // Each key is added once to a fresh object, so accumulate acts like put here. The IP
            // value is a fixed literal, not read from the device.
            jsonObject.accumulate("Key", deviceId);
            jsonObject.accumulate("CartableUserIP", "192.168.1.1");
            // The description is URL-encoded as UTF-8 before it goes into the JSON, so the server
            // receives the encoded text; for example "a b" is sent as "a+b", and each non-ASCII
            // letter becomes %XX sequences.
            jsonObject.accumulate("CookieFlowDesc", URLEncoder.encode(text, "utf-8"));
            jsonObject.accumulate("NextCookieStatusId", id);
            jsonObject.accumulate("CartableId", CartableId);
            // 4. convert JSONObject to JSON to String
            json = jsonObject.toString();
            Log.i("json************", json);
            // 5. set json to StringEntity
            StringEntity se = new StringEntity(json);

            // 6. set httpPost Entity
            httpPost.setEntity(se);

            // 7. Set some headers to inform server about the type of the content
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // 8. Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // 9. receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // 10. convert inputstream to string
            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
                Log.d("result***********", result.toString());
            }
            else {
                Log.d("result***********", result.toString());
            }
        } catch (Exception e) {
            Log.d("InputStream", "catch2");
        }
        return result;
    }

    /**
     * Joins the lines read from the stream without separators, so line breaks in the reply are
     * dropped: "a\nb" becomes "ab". The reader uses the platform default charset, and the stream
     * is closed before returning.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }

        inputStream.close();
        Log.d("result", result);
        return result;
    }

    private void arrayAdapterListView() {
        ListView lv1 = (ListView) findViewById(R.id.listViewExample);

        // Rows use the platform multiple-choice row layout, but only the most recently tapped
        // row's status id is kept in the field id.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, listName);

        lv1.setAdapter(arrayAdapter);

        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                parent.getAdapter().getItem(position);

                // The tapped position picks the matching entry of listId. parseInt throws
                // NumberFormatException if a stored status id is not an integer.
                FeedbackActivity2.this.id = Integer.parseInt(listId.get(position));
                Toast.makeText(FeedbackActivity2.this, "You clicked " + FeedbackActivity2.this.id, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * doInBackground ignores its arguments; the task is started with none, and POST reads
     * everything it needs from the activity's fields.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {

            return POST();
        }

        @Override
        protected void onPostExecute(String result) {
            ListView lst1 = (ListView) findViewById(R.id.list_send_message);
            try {
                JSONObject jsonObject = new JSONObject(result);
                String ErrorCode = jsonObject.getString("Result");
                int v = Integer.parseInt(ErrorCode);
                // A Result of 0 counts as success; any other number shows the failure text t6 in a
                // dialog whose OK button only closes it.
                if (v == 0) {
                    progress.dismiss();

                    TextView msg = new TextView(FeedbackActivity2.this);
                    msg.setText(" " + getString(R.string.t22));
                    msg.setTextSize(20);

                    AlertDialog alertDialog = new AlertDialog.Builder(FeedbackActivity2.this).create();
                    alertDialog.setView(msg);
                    alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which) {
                            // On success, OK opens CookiePursuitActivity and finishes this
                            // activity, so pressing back does not return to the sent form.
                            startActivity(new Intent(FeedbackActivity2.this, CookiePursuitActivity.class));
                            finish();
                        }
                    });
                    alertDialog.show();

                } else {
                    progress.dismiss();

                    TextView msg = new TextView(FeedbackActivity2.this);
                    msg.setText(" " + getString(R.string.t6));
                    msg.setTextSize(20);

                    AlertDialog alertDialog = new AlertDialog.Builder(FeedbackActivity2.this).create();
                    alertDialog.setView(msg);
                    alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
                // On a reply that is not valid JSON or has no "Result" field, only the progress
                // dialog is closed and no message is shown.
                progress.dismiss();

            }
        }
    }

}
