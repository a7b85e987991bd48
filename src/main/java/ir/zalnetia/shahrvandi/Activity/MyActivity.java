/*
 * Main menu screen backed by a private SQLite database named dataBase. onCreate prepares local
 * tables and reads the stored login flag and device id. It then starts HttpAsyncTask2, which posts
 * that id to the general-config endpoint through POST2 off the UI thread and, on success, rewrites
 * the map table with the returned ShowMap value. The login flag held in checkLog2 decides the
 * header label and where the user and menu taps lead, and the cookie-tracking entry asks an
 * anonymous user to log in or register first. Pressing back asks for confirmation before the task
 * is sent to the background.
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

public class MyActivity extends Activity {

    /**
     * deviceId is filled from uniqceIdTable in onCreate and must be set before HttpAsyncTask2
     * runs, because POST2 sends it as the request key.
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
     * Last login flag read from the login table, where 1 means logged in and the default 0 also
     * covers an empty table. onCreate and the relative1 handler refresh it, and the other click
     * handlers act on whatever value it last held.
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

        // MODE_PRIVATE keeps the file to this app. The same handle serves every query below and
        // onPostExecute on the UI thread.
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
        database.execSQL("CREATE TABLE IF NOT EXISTS mapLocation(AreaId VARCHAR ,DistrictId VARCHAR, RegionId VARCHAR )");
        database.execSQL("CREATE TABLE IF NOT EXISTS messageSelect(SubjectGroupId VARCHAR, SubjectId VARCHAR ,CookieText VARCHAR,InformAddress VARCHAR,RegionId VARCHAR ,AreaId VARCHAR, DistrictId VARCHAR,TelNumber VARCHAR, MobilNumber VARCHAR)");
        // These drops run right after the CREATE statements above, so once onCreate returns
        // neither mapLocation nor messageSelect exists.
        database.execSQL("DROP TABLE IF EXISTS mapLocation");
        database.execSQL("DROP TABLE IF EXISTS messageSelect");
        database.execSQL("CREATE TABLE IF NOT EXISTS location(lat VARCHAR, Lng VARCHAR )");
        int d=0;
        // Appends a ('0','0') row on every onCreate without clearing the table, so after three
        // launches location holds three such rows.
        database.execSQL("INSERT INTO location VALUES('" + d + "', '" + d + "');");
        // The login table is not created in this file, and rawQuery throws SQLiteException if it
        // is missing. The loop keeps the flag of the last row, so with rows 0 then 1 checkLog2
        // ends as 1.
        Cursor cursor2 = database.rawQuery("SELECT flag FROM login ;", null);
        while (cursor2.moveToNext()) {
            checkLog2=cursor2.getInt(cursor2.getColumnIndex("flag"));
        }

        // As with the login loop, the last row wins, and an empty table leaves deviceId null.
        Cursor cursor21 = database.rawQuery("SELECT deviceId FROM uniqceIdTable ;", null);
        while (cursor21.moveToNext()) {
            deviceId=cursor21.getString(cursor21.getColumnIndex("deviceId"));
        }

        // Started only after deviceId is read, because POST2 reads that field from the background
        // thread. The reply arrives later through onPostExecute, so the code below does not wait
        // for it.
        new HttpAsyncTask2().execute();

        // When logged in, the header shows the last user row's first and last name joined by a
        // space; otherwise it shows the generic user string.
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

            // Uses checkLog2 as last refreshed rather than a fresh query, so a login made
            // elsewhere shows up here only after onCreate or a relative1 tap updates it.
            user.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.GINGERBREAD)
                public void onClick(View v) {
                    if (checkLog2==1){
                    startActivity(new Intent(MyActivity.this, UserActivity.class));
                    overridePendingTransition(R.anim.slide_no_move, R.anim.fade);
                    }
                    else {
                        startActivity(new Intent(MyActivity.this, StartActivity.class));
                    }

                }
            });

            relative1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Re-reads the flag at tap time, so this entry follows the current login state
                    // and also updates checkLog2 for the other handlers.
                    Cursor cursor = database.rawQuery("SELECT flag FROM login ;", null);
                    while (cursor.moveToNext()) {
                        checkLog2=cursor.getInt(cursor.getColumnIndex("flag"));
                    }
                    if (checkLog2==1){

                        startActivity(new Intent(MyActivity.this, MessageUserActivity.class));
                    }
                    else {
                        startActivity(new Intent(MyActivity.this, MessageActivity.class));
                    }

                }

            });

            // Opens the send screen whatever the login state.
            relative2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {


                    startActivity(new Intent(MyActivity.this, TabSendMessageActivity2.class));

                }

            });

            relative3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Anonymous users get a three-button dialog instead of the tracking screen:
                    // the neutral button opens LoginActivity, the negative button opens
                    // RegisterActivity and the positive button only dismisses the dialog.
                    if (checkLog2==1){

                        startActivity(new Intent(MyActivity.this, CookiePursuitActivity.class));
                    }
                    else {
                            AlertDialog.Builder builderSingle = new AlertDialog.Builder(MyActivity.this);
                            builderSingle.setTitle(R.string.d14);
                            builderSingle.setNeutralButton(MyActivity.this.getString(R.string.d12), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    startActivity(new Intent(MyActivity.this, LoginActivity.class));

                                }
                            });


                        builderSingle.setPositiveButton(MyActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                        builderSingle.setNegativeButton(MyActivity.this.getString(R.string.d13), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                startActivity(new Intent(MyActivity.this, RegisterActivity.class));

                            }
                        });



                    builderSingle.show();
                    }

                }

            });

       // update
            relative5.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(MyActivity.this, UpdateActivity.class));
                }


            });

// info
            relative6.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(MyActivity.this, InfoActivity.class));
                }

            });

// guide
            relative4.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {

                        startActivity(new Intent(MyActivity.this, Information.class));

                    }

                });

    }

    @Override
    protected void onDestroy() {

        // The task is cancelled with interruption allowed, so a background step that is already
        // running may be stopped.
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch swallows that and any GCMRegistrar failure, so super.onDestroy
        // still runs.
        try {
            unregisterReceiver(mHandleMessageReceiver);
            GCMRegistrar.onDestroy(this);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The font is loaded from assets on every back press and applied to both the title and
        // message views at size 20.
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

        // setButton sets the positive button: moveTaskToBack(true) sends the whole task behind
        // other apps, and finish then removes this screen.
        alertDialog.setButton(getString(R.string.t20), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                moveTaskToBack(true);
                finish();
            }
        });
        // setButton2 sets the negative button, which lets the dialog close on its own while the
        // screen stays.
        alertDialog.setButton2(getString(R.string.t21), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        alertDialog.show();

    }

    /**
     * Runs POST2 on a background thread and handles its reply on the UI thread, where the shared
     * database handle is used.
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
                // POST2 returns an empty string on any failure, and this constructor then throws
                // JSONException. A failed request therefore only prints a stack trace and leaves
                // map as it was.
                JSONObject obj = new JSONObject(result);
                int errorCode = obj.getInt("ErrorCode");

                if ((errorCode) == 0) {

                        // resultvalue holds JSON as a string, so it is parsed a second time. For a
                        // reply whose resultvalue is the text {"ShowMap":"1"}, flag_view becomes
                        // "1".
                        String ResultValue = obj.getString("resultvalue");
                        JSONObject resultObj = new JSONObject(ResultValue);
                        String flag_view=resultObj.getString("ShowMap");

                    // Dropping and recreating the table before the insert leaves map with exactly
                    // one row, holding the latest value. A nonzero ErrorCode skips all three
                    // steps.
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
     * Blocking network call meant for doInBackground. It sends {"Key": deviceId} as JSON to
     * CommonUtilities.GetGeneralConfig and returns the whole response body. Any exception is
     * logged and the empty string is returned instead, never null.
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
        // Lines are concatenated without their line breaks, so a two-line body { and "a":1} comes
        // back as {"a":1}, which JSON parsing accepts the same. The reader uses the platform
        // default charset, and the stream is closed once the end is reached.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }


}
