/*
 * Main menu screen backed by a private SQLite database named dataBase. onCreate creates the user
 * and location tables and reads the stored login flag and device id. It then starts
 * HttpAsyncTask2, which posts the id to the general-config endpoint via POST2 off the UI thread
 * and, on success, rewrites the map table with the returned ShowMap value. checkLog2 decides the
 * header label and where the user and message taps lead. Unlike MyActivity, the cookie-tracking
 * entry opens without any login check, and back press asks for confirmation before the task is
 * sent to the background.
 */
package ir.zalnetia.shahrvandi.Activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import ir.zalnetia.shahrvandi.CommonUtilities;
import ir.zalnetia.shahrvandi.R;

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

public class MyActivity2 extends Activity {

    /**
     * deviceId comes from uniqceIdTable in onCreate and is read by POST2 on the background thread
     * as the request key.
     */
    String deviceId,firstName,lastName;
    TextView messageTxt, sendMessageTxt, CookiePursuit, updateTxt, guideTxt, informationTxt, userName;
    RelativeLayout relative1, relative2, relative3, relative4, relative5, relative6, user;
    View line1, line2, line3, line4, line5, line6;
    TextView feedbackTxt, newsLettersTxt;
    /**
     * Cancelled in onDestroy only when it is non-null.
     */
    AsyncTask<Void, Void, Void> mRegisterTask;
    public static String projectid;
    SQLiteDatabase database;
    String checkLog;
    /**
     * Last login flag from the login table, with 1 meaning logged in; the default 0 also covers an
     * empty table. onCreate and the relative1 handler refresh it.
     */
    int checkLog2=0;
    public static String firstname = "sara";
    public static String lastname = "ahmadi";
    Typeface face;
    Boolean flagLogin;


    /**
     * Reads the message extra into a local variable and changes no state or UI.
     */
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String newMessage = intent.getExtras().getString("message");
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // MODE_PRIVATE limits the file to this app. This one handle is shared by onCreate, the
        // click handlers and onPostExecute.
        database = openOrCreateDatabase("dataBase", MODE_PRIVATE, null);
        messageTxt = (TextView) findViewById(R.id.txtMessage);
        sendMessageTxt = (TextView) findViewById(R.id.txtSend);
        CookiePursuit = (TextView) findViewById(R.id.txtCookiePursuit);
        updateTxt = (TextView) findViewById(R.id.txtUpdate);
        guideTxt = (TextView) findViewById(R.id.txtGuide);
        informationTxt = (TextView) findViewById(R.id.txtInformation);
        user = (RelativeLayout) findViewById(R.id.image_user);
        userName = (TextView) findViewById(R.id.user_name);
        relative1 = (RelativeLayout) findViewById(R.id.Relative1);
        relative2 = (RelativeLayout) findViewById(R.id.Relative2);
        relative3 = (RelativeLayout) findViewById(R.id.Relative3);
        relative4 = (RelativeLayout) findViewById(R.id.Relative4);
        relative5 = (RelativeLayout) findViewById(R.id.Relative5);
        relative6 = (RelativeLayout) findViewById(R.id.Relative6);

        database.execSQL("CREATE TABLE IF NOT EXISTS user(NationalCode VARCHAR,FirstName VARCHAR ,GenderId VARCHAR, LastName VARCHAR ,CellPhone VARCHAR,Email VARCHAR,AgentId VARCHAR,AgentGroupName VARCHAR)");

        database.execSQL("CREATE TABLE IF NOT EXISTS location(lat VARCHAR, Lng VARCHAR )");
        int d=0;
        // Adds another ('0','0') row on each onCreate without clearing, so rows accumulate across
        // launches.
        database.execSQL("INSERT INTO location VALUES('" + d + "', '" + d + "');");
        // The login table must already exist, or rawQuery throws SQLiteException. Only the last
        // row's flag survives the loop.
        Cursor cursor2 = database.rawQuery("SELECT flag FROM login ;", null);
        while (cursor2.moveToNext()) {
            checkLog2=cursor2.getInt(cursor2.getColumnIndex("flag"));
        }

        // The last row wins, and an empty table leaves deviceId null.
        Cursor cursor21 = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);
        while (cursor21.moveToNext()) {
            deviceId=cursor21.getString(cursor21.getColumnIndex("deviceId"));
        }

        // Must follow the deviceId read above. The reply is handled later in onPostExecute, so
        // onCreate continues without waiting.
        new HttpAsyncTask2().execute();

        // Logged in shows the last user row's first and last name separated by a space; otherwise
        // it shows the generic user string.
        if (checkLog2==1){
            Cursor cursor = database.rawQuery("SELECT FirstName,LastName  FROM user ;", null);
            while (cursor.moveToNext()) {
                firstName=cursor.getString(cursor.getColumnIndex("FirstName"));

                lastName=cursor.getString(cursor.getColumnIndex("LastName"));
            }
            Log.d("firstName: ", "> " + firstName);
            Log.d("lastName: ", "> " + lastName);
            userName.setText(firstName+" "+lastName);
        }
        else {
            userName.setText(getString(R.string.user));

        }

            // Relies on checkLog2 as last refreshed, not a new query, to choose between
            // UserActivity with a custom transition and StartActivity.
            user.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.GINGERBREAD)
                public void onClick(View v) {
                    if (checkLog2==1){
                    startActivity(new Intent(MyActivity2.this, UserActivity.class));
                    overridePendingTransition(R.anim.slide_no_move, R.anim.fade);
                    }
                    else {
                        startActivity(new Intent(MyActivity2.this, StartActivity.class));
                    }

                }
            });

            relative1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Queries the flag again at tap time, so this choice tracks the current login
                    // state and updates checkLog2 for the user handler.
                    Cursor cursor = database.rawQuery("SELECT flag FROM login ;", null);
                    while (cursor.moveToNext()) {
                        checkLog2=cursor.getInt(cursor.getColumnIndex("flag"));
                    }
                    if (checkLog2==1){

                        startActivity(new Intent(MyActivity2.this, MessageUserActivity.class));
                    }
                    else {
                        startActivity(new Intent(MyActivity2.this, MessageActivity.class));
                    }

                }

            });

            // Opens the send screen whatever the login state.
            relative2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {


                    startActivity(new Intent(MyActivity2.this, TabSendMessageActivity2.class));

                }

            });

            // Opens the tracking screen directly, even when the user is not logged in.
            relative3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(MyActivity2.this, CookiePursuitActivity.class));


                }

            });

       // update
            relative5.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(MyActivity2.this, UpdateActivity.class));
                }


            });

// info
            relative6.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(MyActivity2.this, InfoActivity.class));
                }

            });

// guide
            relative4.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {

                        startActivity(new Intent(MyActivity2.this, Information.class));

                    }

                });

    }

    @Override
    protected void onDestroy() {

        // Cancelling with interruption allowed may stop a background step that is already running.
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Swallowing it, along with any GCMRegistrar error, lets super.onDestroy still
        // run.
        try {
            unregisterReceiver(mHandleMessageReceiver);
            GCMRegistrar.onDestroy(this);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Loaded from assets on every back press and applied to both dialog texts at size 20.
        face = Typeface.createFromAsset(getAssets(), "fonts/b yekan.ttf");
        TextView myMsg = new TextView(this);
        myMsg.setText(" "+getString(R.string.t1));
        myMsg.setTypeface(face);
        myMsg.setTextSize(20);
        TextView myMsg2 = new TextView(this);
        myMsg2.setText(" "+getString(R.string.t19));
        myMsg2.setTypeface(face);
        myMsg2.setTextSize(20);

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCustomTitle(myMsg);
        alertDialog.setView(myMsg2);

        // Positive button: moveTaskToBack(true) moves the whole task behind other apps, then
        // finish closes this screen.
        alertDialog.setButton(getString(R.string.t20), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                moveTaskToBack(true);
                finish();
            }
        });
        // Negative button: the dialog closes by default and the screen stays open.
        alertDialog.setButton2(getString(R.string.t21), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        alertDialog.show();

    }

    /**
     * doInBackground runs POST2 off the UI thread, and onPostExecute writes to the database on the
     * UI thread.
     */
    private class HttpAsyncTask2 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            return POST2();
        }

        // Stores the server's ShowMap setting in the map table.
        @Override
        protected void onPostExecute(String result) {
            Log.i("resultConfig#########################", result);

            try {
                // An empty reply, which POST2 returns on failure, makes this throw JSONException,
                // so map keeps its previous content.
                JSONObject obj = new JSONObject(result);
                int errorCode = obj.getInt("ErrorCode");

                if ((errorCode) == 0) {

                        // The nested resultvalue string is parsed again. If it holds
                        // {"ShowMap":"0"}, flag_view is "0".
                        String ResultValue = obj.getString("resultvalue");
                        JSONObject resultObj = new JSONObject(ResultValue);
                        String flag_view=resultObj.getString("ShowMap");

                    // Drop, create and insert together leave exactly one row in map. A nonzero
                    // ErrorCode skips them all.
                    database.execSQL("DROP TABLE IF EXISTS map");
                    database.execSQL("CREATE TABLE IF NOT EXISTS map(flage_view VARCHAR)");
                    database.execSQL("INSERT INTO map VALUES(?);", new Object[]{flag_view});

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Blocking call for a background thread. It posts {"Key": deviceId} with JSON headers and
     * returns the body, or the empty string after logging any exception.
     */
    public String POST2() {
        InputStream inputStream = null;
        String result = "";

        try {

            // 1. create HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(CommonUtilities.GetGeneralConfig);

            String json = "";
            // 3. build jsonObject
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("Key", (deviceId));

            // 4. convert JSONObject to JSON to String
            json = jsonObject.toString();
            Log.i("jsonConfig############################", json);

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
            result = convertInputStreamToString(inputStream);
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null" before logging.
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        // 11. return result
        return result;

    }

    // Method to convert inputStream to String
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        // Joins lines without their separators using the default charset, which keeps JSON intact,
        // and closes the stream after the last line.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }


}
