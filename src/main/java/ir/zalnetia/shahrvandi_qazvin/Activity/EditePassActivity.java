/*
 * Lets a signed-in user change their password on the server. onCreate reads the agent id from the
 * last row of the local user table into static fields. The OK handler checks connectivity and that
 * the two new entries match, copies the three inputs into static fields, shows a spinner and
 * starts HttpAsyncTask. On a background thread, the static POST() sends those fields as JSON and
 * returns the server's ErrorCode string. onPostExecute turns that code into a success, failure or
 * connection dialog, and on success resets the local login flag and opens LoginActivity. The
 * static fields must be filled before the task starts, because POST() takes no arguments and reads
 * only them.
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
import android.view.View;
import android.widget.EditText;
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
import org.json.JSONException;
import org.json.JSONObject;

public class EditePassActivity extends Activity {
    Typeface face;
    EditText newPass1Text, newPass2Text, passText;
    TextView ok;
    private static SQLiteDatabase db;
    Context context;
    SQLiteDatabase database;
    ProgressDialog progress;
    static Boolean register;
    /**
     * agentId, deviceId, pass, newPass1 and newPass2 are static because POST() is static and can
     * only read static state, so they carry data from the UI thread to the background request.
     */
    static String agentId;
    static Boolean isInternetPresent;
    ConnectionDetector cd;
    static String pass;
    static String newPass1, newPass2;
    static int gender;
    static String deviceId;
    ProgressDialog progressDialog;
    static Boolean agent = false;
    /**
     * Static and set to null once per process, so if the pass table is empty it keeps whatever an
     * earlier instance of this screen loaded.
     */
    static String passUser = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edite_pass);
        deviceId = new SplashActivity().deviceId;
        cd = new ConnectionDetector(getApplicationContext());
        // Connectivity is sampled when the screen is created, and again by the click handler
        // before it sends.
        isInternetPresent = cd.isConnectingToInternet();
        face = Typeface.createFromAsset(getAssets(), "fonts/b yekan.ttf");
        passText = (EditText) findViewById(R.id.pass);
        newPass1Text = (EditText) findViewById(R.id.newPass1);
        newPass2Text = (EditText) findViewById(R.id.newPass2);
        ok = (TextView) findViewById(R.id.ok);
        // FeedbackActivity opens the same database name, so both screens share one file in this
        // app's private storage.
        database = openOrCreateDatabase("dataBase", Context.MODE_PRIVATE, null);
        // IF NOT EXISTS lets the SELECTs below run on a first launch, when they simply return no
        // rows instead of failing on a missing table.
        database.execSQL("CREATE TABLE IF NOT EXISTS user("
                + "NationalCode VARCHAR,"
                + "FirstName VARCHAR ,"
                + "GenderName VARCHAR, "
                + "LastName VARCHAR ,"
                + "CellPhone VARCHAR,"
                + "Email VARCHAR,"
                + "AgentId VARCHAR,"
                + "AgentGroupName VARCHAR)");
        database.execSQL("CREATE TABLE IF NOT EXISTS pass("
                + "pass VARCHAR)");


        // Each row overwrites passUser, so it ends up holding the last row's value.
        Cursor resultSet6 = database.rawQuery("SELECT * FROM pass ;", null);
        while (resultSet6.moveToNext()) {
            passUser = resultSet6.getString(resultSet6.getColumnIndex("pass"));

        }
        // Same last-row-wins pattern: with no user row, AgentId stays null and agentId becomes
        // null for the request.
        Cursor cursor = database.rawQuery("SELECT * FROM user ;", null);
        String AgentId = null;
        String GenderName = null;
        while (cursor.moveToNext()) {
            AgentId = cursor.getString(cursor.getColumnIndex("AgentId"));
            GenderName = cursor.getString(cursor.getColumnIndex("GenderName"));
        }
        agentId = AgentId;


        if (GenderName == "???")
            gender = 1;
        if (GenderName == "??")
            gender = 0;
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked again here, so a connection lost or regained since
                // onCreate is taken into account.
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    pass = passText.getText().toString();
                    newPass1 = newPass1Text.getText().toString();
                    newPass2 = newPass2Text.getText().toString();
                    // Only the two new entries are compared. The old password is sent exactly as
                    // typed, and nothing here compares it with passUser. Two empty new passwords
                    // are equal and pass this check.
                    if (newPass1.equals(newPass2)) {
                        TextView content1 = new TextView(EditePassActivity.this);
                        content1.setText(" " + getString(R.string.progressDialog) + "    ");
                        content1.setTypeface(face);
                        content1.setTextSize(20);
                        // Kept in a field so onPostExecute can dismiss it. It must be assigned
                        // before execute() below.
                        progressDialog = new ProgressDialog(EditePassActivity.this);
                        progressDialog.setCustomTitle(content1);
                        progressDialog.show();
                        // pass, newPass1 and newPass2 were assigned just above, so the background
                        // POST() sees this click's values.
                        new HttpAsyncTask().execute();
                    } else {
                        TextView content1 = new TextView(EditePassActivity.this);
                        content1.setText(" " + getString(R.string.t1));
                        content1.setTypeface(face);
                        content1.setTextSize(20);
                        TextView content2 = new TextView(EditePassActivity.this);
                        content2.setText(" " + getString(R.string.t10));
                        content2.setTypeface(face);
                        content2.setTextSize(20);
                        AlertDialog alertDialog = new AlertDialog.Builder(EditePassActivity.this).create();
                        alertDialog.setCustomTitle(content1);
                        alertDialog.setView(content2);
                        // The button only closes the dialog and leaves the entered text in place.
                        alertDialog.setButton(EditePassActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {


                            }
                        });
                        alertDialog.show();
                    }
                } else {

                    TextView content1 = new TextView(EditePassActivity.this);
                    content1.setText(" " + getString(R.string.t1));
                    content1.setTypeface(face);
                    content1.setTextSize(20);
                    TextView content2 = new TextView(EditePassActivity.this);
                    content2.setText(" " + getString(R.string.dialog_connection));
                    content2.setTypeface(face);
                    content2.setTextSize(20);
                    AlertDialog alertDialog = new AlertDialog.Builder(EditePassActivity.this).create();

                    alertDialog.setCustomTitle(content1);
                    alertDialog.setView(content2);
                    alertDialog.setButton(EditePassActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {


                        }
                    });
                    alertDialog.show();
                }
            }
        });
    }

    /**
     * Posts the four fields as JSON and returns the response's ErrorCode as a string. For example,
     * a body of {"ErrorCode":0} yields "0". Any failure (network error, missing entity, body that
     * is not JSON or lacks ErrorCode) is caught and leaves the result as "", which onPostExecute
     * treats as a connection problem.
     */
    public static String POST() {
        CommonUtilities commonUtilities = new CommonUtilities();
        InputStream inputStream = null;
        String result = "";
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(commonUtilities.ChangePassword);
            String json = "";
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("Key", deviceId);
            jsonObject.accumulate("OldPassword", pass);
            // newPass2 is sent, which the click handler has confirmed equals newPass1.
            jsonObject.accumulate("NewPassword", newPass2);
            jsonObject.accumulate("AgentId", agentId);

            json = jsonObject.toString();
            // Encodes the JSON as UTF-8 so non-ASCII characters in passwords reach the server as
            // UTF-8 bytes.
            StringEntity se = new StringEntity(json, "UTF-8");
            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            HttpResponse httpResponse = httpclient.execute(httpPost);
            // If the response has no entity, getEntity() returns null and the call throws. The
            // outer catch absorbs this, so the result stays "".
            inputStream = httpResponse.getEntity().getContent();


            if (inputStream != null) {
                String resultRgister = convertInputStreamToString(inputStream);
                Log.i("resultRgister", resultRgister.toString());

                try {
                    JSONObject json_data = new JSONObject(resultRgister);
                    // getString also accepts a numeric value and returns its text, so both 0 and
                    // "0" become "0".
                    result = json_data.getString("ErrorCode");
                    Log.d("result: ", "" + result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Joins the lines without separators, so line breaks are dropped. This is harmless for JSON,
     * where newlines are only whitespace. The reader decodes with the platform default charset.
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
     * doInBackground runs off the UI thread so the network call does not block the screen.
     * onPostExecute runs back on the UI thread, where dialogs can be shown.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {

            // No URL is passed to execute(), so urls is empty and unused. POST() takes everything
            // from the static fields.
            return POST();
        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            Log.d("result2: ", "" + result);
            // The spinner is dismissed before parsing, so every branch below, including the catch,
            // leaves no spinner on screen.
            progressDialog.dismiss();
            try {
                // An empty result makes parseInt throw, and the catch below shows the connection
                // message. A nonzero code shows t6, leaving the user on this screen.
                int code = Integer.parseInt(result);
                // Only code 0 counts as success. Any other number, such as 3, goes to the t6
                // dialog.
                if (code == 0) {
                    TextView content2 = new TextView(EditePassActivity.this);
                    content2.setText(" " + getString(R.string.t18));
                    content2.setTypeface(face);
                    content2.setTextSize(20);
                    AlertDialog alertDialog = new AlertDialog.Builder(EditePassActivity.this).create();

                    alertDialog.setView(content2);
                    alertDialog.setButton(EditePassActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Reset the login flag so the user has to sign in again
                            database.execSQL("DROP TABLE IF EXISTS login");
                            database.execSQL("CREATE TABLE IF NOT EXISTS login(" +
                                    "flag VARCHAR)");
                            database.execSQL("INSERT INTO login VALUES(" +
                                    "0);");

                            // This screen is not finished, so it stays on the back stack beneath
                            // LoginActivity.
                            startActivity(new Intent(EditePassActivity.this, LoginActivity.class));

                        }
                    });
                    alertDialog.show();


                } else {
                    TextView content1 = new TextView(EditePassActivity.this);
                    content1.setText(" " + getString(R.string.t1));
                    content1.setTypeface(face);
                    content1.setTextSize(20);
                    TextView content2 = new TextView(EditePassActivity.this);
                    content2.setText(" " + getString(R.string.t6));
                    content2.setTypeface(face);
                    content2.setTextSize(20);
                    AlertDialog alertDialog = new AlertDialog.Builder(EditePassActivity.this).create();
                    alertDialog.setCustomTitle(content1);
                    alertDialog.setView(content2);
                    alertDialog.setButton(EditePassActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();
                }
            }
            catch (Exception ex)
            {
                TextView content1 = new TextView(EditePassActivity.this);
                content1.setText(" " + getString(R.string.t1));
                content1.setTypeface(face);
                content1.setTextSize(20);
                TextView content2 = new TextView(EditePassActivity.this);
                content2.setText(" " + getString(R.string.dialog_connection));
                content2.setTypeface(face);
                content2.setTextSize(20);
                AlertDialog alertDialog = new AlertDialog.Builder(EditePassActivity.this).create();
                alertDialog.setCustomTitle(content1);
                alertDialog.setView(content2);
                alertDialog.setButton(EditePassActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }

        }
    }


}
