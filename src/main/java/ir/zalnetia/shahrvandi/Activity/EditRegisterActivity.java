/*
 * Lets a user edit their stored profile and send it to the server. onCreate fills the form from
 * the last row of the local user table and sets the shared static gender and agentId. The Save
 * click copies the form into static fields and checks four required fields. When a connection is
 * present it shows a progress dialog and starts HttpAsyncTask, whose worker thread calls the
 * static POST to build a JSON body from those statics and return the reply's Result field.
 * onPostExecute turns that code into a dialog or a toast, and on code 1 it resets the login table
 * and opens LoginActivity.
 */
package ir.zalnetia.shahrvandi.Activity;

import android.annotation.TargetApi;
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
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.zalnetia.shahrvandi.CommonUtilities;
import ir.zalnetia.shahrvandi.ConnectionDetector;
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

public class EditRegisterActivity extends Activity {
    static Boolean register;
    /**
     * Server agent id read from the last user row in onCreate and sent as AgentId by POST; static
     * so the static POST can read it.
     */
    static String agentId;
    /**
     * Holds 1 or 0, taken from the stored gender label or the check boxes, and sent as GenderId;
     * being static, until one of those sets it, it keeps its default of 0 or a value left from an
     * earlier use of the class.
     */
    static int gender;
    ConnectionDetector cd;
    SQLiteDatabase database;
    EditText pass1, pass2, firstNameText, lastNameText, mobileText, emailText, nationalCodeText, genderText, username;
    CheckBox sirCheckBox, ladyCheckBox;
    Button save;
    Typeface face;
    /**
     * Form values copied on each Save click; static because POST is static and reads them on the
     * background thread.
     */
    static String userPass1, userPass2, firstName, lastName, email, nationalCode, mobile, userName;
    Context context;
    /**
     * Sent as the Key field of every profile request.
     */
    static String deviceId;
    static Boolean isInternetPresent;
    /**
     * Only read by the log call at the end of onCreate.
     */
    static Boolean agent = false;
    private static SQLiteDatabase db;
    ProgressDialog progressDialog;
    ProgressDialog progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_register);
        // Reads the deviceId field from a freshly constructed SplashActivity object rather than
        // from a running activity; whatever that field holds at this moment becomes the request
        // Key.
        deviceId = new SplashActivity().deviceId;
        cd = new ConnectionDetector(getApplicationContext());
        // Check if Internet present
        isInternetPresent = cd.isConnectingToInternet();
        // Loaded once and applied to every dialog TextView this activity builds.
        face = Typeface.createFromAsset(getAssets(), "fonts/b yekan.ttf");
        firstNameText = (EditText) findViewById(R.id.textFirstName);
        lastNameText = (EditText) findViewById(R.id.textLastName);
        nationalCodeText = (EditText) findViewById(R.id.textNationalCode);
        sirCheckBox = (CheckBox) findViewById(R.id.checkSir);
        ladyCheckBox = (CheckBox) findViewById(R.id.checkLady);
        mobileText = (EditText) findViewById(R.id.textMobile);
        emailText = (EditText) findViewById(R.id.textEmail);
        save = (Button) findViewById(R.id.buttonSave);
        // This private file, dataBase, is separate from the database.db that DbHelper opens; both
        // tables are created here if missing so the SELECT below finds the user table on a first
        // run.
        database = openOrCreateDatabase("dataBase", Context.MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS login(flag VARCHAR)");
        database.execSQL("CREATE TABLE IF NOT EXISTS user(NationalCode VARCHAR,FirstName VARCHAR ,GenderName VARCHAR, LastName VARCHAR ,CellPhone VARCHAR,Email VARCHAR,AgentId VARCHAR,AgentGroupName VARCHAR,Pass VARCHAR)");
        // Reads every row. The loop overwrites the locals on each pass, so with several rows the
        // last one fills the form, and with no rows every field stays null.
        Cursor cursor = database.rawQuery("SELECT * FROM user ;", null);
        String FirstName = null;
        String LastName = null;
        String GenderName = null;
        String CellPhone = null;
        String NationalCode = null;
        String Email = null;
        String AgentId = null;
        String AgentGroupName = null;

        while (cursor.moveToNext()) {
            FirstName = cursor.getString(cursor.getColumnIndex("FirstName"));
            LastName = cursor.getString(cursor.getColumnIndex("LastName"));
            GenderName = cursor.getString(cursor.getColumnIndex("GenderName"));
            CellPhone = cursor.getString(cursor.getColumnIndex("CellPhone"));
            NationalCode = cursor.getString(cursor.getColumnIndex("NationalCode"));
            Email = cursor.getString(cursor.getColumnIndex("Email"));
            AgentId = cursor.getString(cursor.getColumnIndex("AgentId"));
            AgentGroupName = cursor.getString(cursor.getColumnIndex("AgentGroupName"));
        }
        agentId = AgentId;
        // Maps the stored gender label to 1 or 0 by exact match with two fixed strings; any other
        // label, including null, leaves gender unchanged.
        if ("???".equals(GenderName)) {
            gender = 1;
        }
        if ("??".equals(GenderName)) {
            gender = 0;
        }
        firstNameText.setText(FirstName);
        lastNameText.setText(LastName);
        mobileText.setText(CellPhone);
        nationalCodeText.setText(NationalCode);
        emailText.setText(Email);


        /**
         * validates the form and sends the data to the server
         */

        save.setOnClickListener(new View.OnClickListener() {
            public
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            void onClick(View v) {
                // Copied into the static fields on each click so the later POST on the worker
                // thread sees this click's input.
                firstName = firstNameText.getText().toString();
                lastName = lastNameText.getText().toString();
                nationalCode = nationalCodeText.getText().toString();
                mobile = mobileText.getText().toString();
                email = emailText.getText().toString();
                // The two boxes are tested independently. If both are ticked the second test wins
                // and gender is 0; if neither is ticked, gender keeps the value from onCreate or
                // from an earlier click.
                if (sirCheckBox.isChecked()) {
                    gender = 1;
                }
                if (ladyCheckBox.isChecked()) {
                    gender = 0;
                }


                // Collects one message per empty required field. Only first name, last name,
                // national code and mobile are checked, so email may be blank and the list holds
                // at most four entries.
                ArrayList<String> errorArray = new ArrayList<>();
                if (firstName.isEmpty()) {
                    errorArray.add(getString(R.string.d1));
                    Log.d("firstName: ", "> " + firstName);

                }
                if (lastName.isEmpty()) {
                    errorArray.add(getString(R.string.d2));
                    Log.d("lastName: ", "> " + lastName);

                }
                if (nationalCode.isEmpty()) {
                    errorArray.add(getString(R.string.d5));
                }
                if (mobile.isEmpty()) {
                    errorArray.add(getString(R.string.d4));
                }
                /**
                 * show warning
                 */
                String text = null;
                // Joins the messages with the R.string.t separator, so two errors give e0 + t +
                // e1. Indexes beyond the list throw inside the try blocks and are caught, so only
                // existing entries are added.
                int i = errorArray.size();
                Log.d("i: ", "> " + i);
                if (i > 0) {
                    for (int j = 0; j <= i; j++) {
                        if (j == 0) {
                            try {
                                text = errorArray.get(0);
                            } catch (Exception e) {
                            }
                        }
                        if (j == 1) {
                            try {

                                text += (getString(R.string.t) + errorArray.get(1));
                            } catch (Exception e) {
                            }
                        }
                        if (j == 2) {
                            try {

                                text += (getString(R.string.t) + errorArray.get(2));
                            } catch (Exception e) {
                            }
                        }
                        if (j == 3) {
                            try {

                                text += (getString(R.string.t) + errorArray.get(3));
                            } catch (Exception e) {
                            }
                        }
                        if (j == 4) {
                            try {

                                text += (getString(R.string.t) + errorArray.get(4));
                            } catch (Exception e) {
                            }
                        }
                        if (j == 5) {
                            try {


                                text += (getString(R.string.t) + errorArray.get(5));
                            } catch (Exception e) {
                            }
                        }
                        if (j == 6) {
                            try {


                                text += (getString(R.string.t) + errorArray.get(6));
                                Log.d("text: ", "> " + text);
                            } catch (Exception e) {
                            }
                        }
                    }


                    TextView titleTv = new TextView(EditRegisterActivity.this);
                    titleTv.setText(" " + getString(R.string.t1));
                    titleTv.setTypeface(face);
                    titleTv.setTextSize(20);
                    TextView NetworkTV = new TextView(EditRegisterActivity.this);
                    // The joined list sits in parentheses between the td1 and td2 strings.
                    NetworkTV.setText(" " + getString(R.string.td1) + " (" + text + " )" + getString(R.string.td2));
                    NetworkTV.setTypeface(face);
                    NetworkTV.setTextSize(20);
                    AlertDialog alertDialog2 = new AlertDialog.Builder(EditRegisterActivity.this).create();
                    alertDialog2.setCustomTitle(titleTv);
                    alertDialog2.setView(NetworkTV);
                    // The button has no action of its own; pressing it only closes the dialog.
                    alertDialog2.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    // Showing Alert Message
                    alertDialog2.show();
                } else {
                    // Connectivity is checked again on each click, not only in onCreate.
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        TextView networkTv = new TextView(EditRegisterActivity.this);
                        networkTv.setText(" " + getString(R.string.progressDialog) + "    ");
                        networkTv.setTypeface(face);
                        networkTv.setTextSize(20);
                        // Assigned before the task starts because HttpAsyncTask.onPostExecute
                        // dismisses this same field.
                        progressDialog = new ProgressDialog(EditRegisterActivity.this);
                        progressDialog.setCustomTitle(networkTv);
                        progressDialog.show();
                        // No arguments are passed; doInBackground ignores them, and POST reads the
                        // static fields set above.
                        new HttpAsyncTask().execute();
                    } else {
                        // With no connection, only a message is shown and nothing is sent.
                        TextView titleTv = new TextView(EditRegisterActivity.this);
                        titleTv.setText(" " + getString(R.string.t1));
                        titleTv.setTypeface(face);
                        titleTv.setTextSize(20);
                        TextView NetworkTV = new TextView(EditRegisterActivity.this);
                        NetworkTV.setText(" " + getString(R.string.dialog_connection));
                        NetworkTV.setTypeface(face);
                        NetworkTV.setTextSize(20);
                        AlertDialog alertDialog2 = new AlertDialog.Builder(EditRegisterActivity.this).create();
                        alertDialog2.setCustomTitle(titleTv);
                        alertDialog2.setView(NetworkTV);
                        alertDialog2.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        // Showing Alert Message
                        alertDialog2.show();
                    }
                }
            }
        });
        Log.i("agent", String.valueOf(agent));
        Log.i("gender", String.valueOf(gender));
    }

    /**
     * get device name
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character and returns null or empty input as an empty string, so
     * lge becomes Lge while LGE comes back unchanged.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * sends the edited profile to the server
     *
     * @return the server's Result value, or an empty string on failure
     */
    public static String POST() {
        CommonUtilities commonUtilities = new CommonUtilities();
        InputStream inputStream = null;
        // Stays "" if any step throws or the reply has no Result field. Integer.parseInt then
        // fails in onPostExecute, which shows the error toast.
        String result = "";
        try {
            HttpClient httpclient = new DefaultHttpClient();
            String url = commonUtilities.SetProfileCitizen;
            HttpPost httpPost = new HttpPost(url);
            // Names and email are form-URL-encoded before they go into the JSON, so a space
            // becomes + and non-ASCII letters become %XX sequences; mobile and national code are
            // sent as typed. For example, Ali Reza is sent as Ali+Reza.
            String encodingFirstName = URLEncoder.encode(firstName, "utf-8");
            String encodingLastName = URLEncoder.encode(lastName, "utf-8");
            String encodingEmail = URLEncoder.encode(email, "utf-8");

            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("Key", deviceId);
            // The national code is sent twice, as AgentUsername and as NationalCode.
            jsonObject.accumulate("AgentUsername", nationalCode);
            jsonObject.accumulate("FirstName", encodingFirstName);
            jsonObject.accumulate("LastName", encodingLastName);
            jsonObject.accumulate("GenderId", gender);
            jsonObject.accumulate("CellPhone", mobile);
            jsonObject.accumulate("Email", encodingEmail);
            jsonObject.accumulate("NationalCode", nationalCode);
            jsonObject.accumulate("AgentId", agentId);
            String json = jsonObject.toString();
            Log.i("json", json);
            // The body is encoded as UTF-8 and labelled as JSON, and a JSON reply is requested.
            StringEntity se = new StringEntity(json, "UTF-8");
            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            HttpResponse httpResponse = httpclient.execute(httpPost);
            inputStream = httpResponse.getEntity().getContent();

            // The whole body is read as text, parsed as a JSON object, and its Result field taken;
            // a parse error is printed and result stays empty.
            if (inputStream != null) {
                String resultRgister = convertInputStreamToString(inputStream);
                Log.i("resultRgister", resultRgister.toString());
                try {
                    JSONObject jsonObj2 = new JSONObject(resultRgister);
                    result = jsonObj2.getString("Result");
                    Log.d("result: ", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {


        }
        return result;
    }

    /**
     * readLine drops line breaks, so a multi-line reply is joined into one line; characters are
     * decoded with the platform default charset.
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
     * sends the profile in the background and shows the outcome
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            String result = POST();
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("result2: ", result);
            // Closes the dialog opened by the Save click before any outcome is shown.
            progressDialog.dismiss();
            try {
                // Result codes: 1 means saved and leads to login, 2 and 3 show error dialogs, and
                // any other number shows a toast. A non-numeric result throws, and the catch shows
                // the same toast.
                int num = Integer.parseInt(result);
                if (num == 1) {

                    TextView NetworkTV7 = new TextView(EditRegisterActivity.this);
                    // The success text combines t16 and t11.
                    NetworkTV7.setText(" " + getString(R.string.t16) + "\n\n " + getString(R.string.t11));
                    NetworkTV7.setTypeface(face);
                    NetworkTV7.setTextSize(20);
                    AlertDialog alertDialog6 = new AlertDialog.Builder(EditRegisterActivity.this).create();
                    alertDialog6.setView(NetworkTV7);
                    alertDialog6.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Dropping and recreating login leaves exactly one row, with flag 0,
                            // before LoginActivity opens; this activity stays on the back stack
                            // because it is not finished.
                            database.execSQL("DROP TABLE IF EXISTS login");
                            database.execSQL("CREATE TABLE IF NOT EXISTS login(flag VARCHAR)");
                            database.execSQL("INSERT INTO login VALUES(0);");
                            startActivity(new Intent(EditRegisterActivity.this, LoginActivity.class));
                        }
                    });
                    alertDialog6.show();
                } else if (num == 2) {
                    // Code 2 shows t12 and t13 under the t1 title; code 3 below shows t14 under
                    // the same title.
                    TextView titleTv = new TextView(EditRegisterActivity.this);
                    titleTv.setText(" " + getString(R.string.t1));
                    titleTv.setTypeface(face);
                    titleTv.setTextSize(20);
                    TextView NetworkTV = new TextView(EditRegisterActivity.this);
                    NetworkTV.setText(" " + getString(R.string.t12) + "\n\n " + getString(R.string.t13));
                    NetworkTV.setTypeface(face);
                    NetworkTV.setTextSize(20);
                    AlertDialog alertDialog2 = new AlertDialog.Builder(EditRegisterActivity.this).create();
                    alertDialog2.setCustomTitle(titleTv);
                    alertDialog2.setView(NetworkTV);
                    alertDialog2.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    // Showing Alert Message
                    alertDialog2.show();
                } else if (num == 3) {
                    TextView titleTv = new TextView(EditRegisterActivity.this);
                    titleTv.setText(" " + getString(R.string.t1));
                    titleTv.setTypeface(face);
                    titleTv.setTextSize(20);
                    TextView NetworkTV = new TextView(EditRegisterActivity.this);
                    NetworkTV.setText(" " + getString(R.string.t14));
                    NetworkTV.setTypeface(face);
                    NetworkTV.setTextSize(20);
                    AlertDialog alertDialog3 = new AlertDialog.Builder(EditRegisterActivity.this).create();
                    alertDialog3.setCustomTitle(titleTv);
                    alertDialog3.setView(NetworkTV);
                    alertDialog3.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    // Showing Alert Message
                    alertDialog3.show();
                } else {
                    Toast.makeText(getBaseContext(), " error!", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Reached for an empty or non-numeric result and for any exception thrown while
                // building the dialogs.
                Toast.makeText(getBaseContext(), " error!", Toast.LENGTH_LONG).show();
            }

        }
    }


}
