/*
 * Lets a signed-in user edit their stored profile and send the changes to a web service. onCreate
 * reads the single cached row of the local SQLite "user" table into the form. The save handler
 * copies the form into static fields, checks the required ones and, when online, starts
 * HttpAsyncTask. Its background step, POST, reads those same statics to build a JSON body and
 * returns the server's "Result" string, which onPostExecute turns into a dialog or toast. Because
 * POST is static, the statics must be filled before the task starts; on result 1 the local login
 * table is reset and LoginActivity is opened.
 */
package ir.zalnetia.shahrvandi_qazvin.Activity;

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

import ir.zalnetia.shahrvandi_qazvin.CommonUtilities;
import ir.zalnetia.shahrvandi_qazvin.ConnectionDetector;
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

public class EditRegisterActivity extends Activity
{
    ProgressDialog progress;
    EditText firstNameText,lastNameText,nationalCodeText,emailText,mobileText,genderText,username,pass1,pass2;
    /**
     * Static so the static POST method can read them; they persist across instances of this
     * activity, so a later screen sees values left by an earlier one.
     */
    static String firstName,lastName,nationalCode,email,mobile,userName,userPass1,userPass2,agentId,deviceId;
    /**
     * Sent as GenderId: 1 when the sir box (or the matching stored gender name) is chosen, 0 for
     * the lady box.
     */
    static int gender;
    CheckBox sirCheckBox,ladyCheckBox;
    Context context;
    Typeface face;
    static Boolean agent=false,register;
    Button save;
    ConnectionDetector cd;
    ProgressDialog progressDialog;
    /**
     * Refreshed on each save click before the upload is attempted.
     */
    static Boolean isInternetPresent;
    private static SQLiteDatabase db;
    /**
     * Handle on the private "dataBase" file, used here for the user and login tables, including
     * inside the result dialog's OK listener.
     */
    SQLiteDatabase database;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_register);

        // deviceId is read from a field of a freshly constructed SplashActivity and later sent to
        // the server as "Key".
        final SplashActivity splash=new SplashActivity();
        deviceId = splash.deviceId;

        // The connectivity result taken here is overwritten by the check on each save click.
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();

        face=Typeface.createFromAsset(getAssets(), "fonts/b yekan.ttf");
        firstNameText=(EditText)findViewById(R.id.textFirstName);
        lastNameText=(EditText)findViewById(R.id.textLastName);
        nationalCodeText=(EditText)findViewById(R.id.textNationalCode);
        sirCheckBox=(CheckBox)findViewById(R.id.checkSir);
        ladyCheckBox=(CheckBox)findViewById(R.id.checkLady);
        mobileText=(EditText)findViewById(R.id.textMobile);
        emailText=(EditText)findViewById(R.id.textEmail);
        save=(Button)findViewById(R.id.buttonSave);

        // Both tables are created if absent, so the SELECT below works even on a fresh install and
        // then just returns no rows.
        database = openOrCreateDatabase("dataBase", Context.MODE_PRIVATE , null);
        database.execSQL("CREATE TABLE IF NOT EXISTS login(flag VARCHAR)");
        database.execSQL("CREATE TABLE IF NOT EXISTS user(NationalCode VARCHAR,FirstName VARCHAR ,GenderName VARCHAR, LastName VARCHAR ,CellPhone VARCHAR,Email VARCHAR,AgentId VARCHAR,AgentGroupName VARCHAR,Pass VARCHAR)");
        // The query has no WHERE or ORDER BY; the loop overwrites the locals on every row, so only
        // the last row returned ends up in the form.
        Cursor res = database.rawQuery("SELECT * FROM user ;", null);
        String FirstName = null, LastName = null, GenderName = null, CellPhone = null,NationalCode=null, Email = null, AgentId = null, AgentGroupName = null;
        // With an empty table every local stays null, and setText(null) leaves the fields blank.
        while (res.moveToNext())
        {
            FirstName=res.getString(res.getColumnIndex("FirstName")); LastName=res.getString(res.getColumnIndex("LastName")); GenderName=res.getString(res.getColumnIndex("GenderName")); CellPhone=res.getString(res.getColumnIndex("CellPhone"));NationalCode=res.getString(res.getColumnIndex("NationalCode")); Email=res.getString(res.getColumnIndex("Email")); AgentId=res.getString(res.getColumnIndex("AgentId")); AgentGroupName=res.getString(res.getColumnIndex("AgentGroupName"));
        }
        // Stored in a static so POST can send it back unchanged; the form has no field for it.
        agentId=AgentId;

        // Maps the stored gender name to the numeric id; if it matches neither string, gender
        // keeps whatever value the static already held.
        if ("???".equals(GenderName))
        {
            gender=1;
        }
        if ("??".equals(GenderName))
        {
            gender=0;
        }


        // Only these five fields are prefilled; the checkboxes are not set from the stored gender.
        firstNameText.setText(FirstName);
        lastNameText.setText(LastName);
        mobileText.setText(CellPhone);
        nationalCodeText.setText(NationalCode);
        emailText.setText(Email);

        // Validates the form, then either lists the missing fields in a dialog, reports no
        // connection, or starts the upload.
        save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            public void onClick(View v)
            {
                // Copying into the statics must happen before HttpAsyncTask runs, since POST reads
                // them rather than the views.
                firstName = firstNameText.getText().toString();
                lastName=lastNameText.getText().toString();
                nationalCode=nationalCodeText.getText().toString();
                mobile=mobileText.getText().toString();
                email= emailText.getText().toString();;

                // The lady check runs second, so with both boxes ticked gender ends up 0; with
                // neither ticked it keeps its earlier value.
                if (sirCheckBox.isChecked())
                {
                    gender=1;
                }
                if (ladyCheckBox.isChecked())
                {
                    gender=0;
                }

                // Seed for the message; it is replaced by the first missing-field name whenever
                // the list is non-empty.
                String text=" ";
                // Collects one string per empty required field; email is not checked, so at most
                // four entries are added.
                ArrayList<String> list = new ArrayList<>();

                if(firstName.isEmpty())
                {
                    list.add(getString(R.string.d1));
                    Log.d("firstName: ", "> " + firstName);
                }
                if(lastName.isEmpty())
                {
                    list.add(getString(R.string.d2));
                    Log.d("lastName: ", "> " + lastName);
                }
                if (nationalCode.isEmpty())
                {
                    list.add(getString(R.string.d5));
                }

                if (mobile.isEmpty())
                {
                    list.add(getString(R.string.d4));
                }

                // A non-zero count means at least one required field is empty and nothing is sent.
                int i=list.size();Log.d("i: ", "> " + i);
                if (i> 0)
                {
                    // Builds text by joining the list entries with the R.string.t separator in
                    // order; for example, with first and last name empty, j=0 sets text to d1 and
                    // j=1 appends t then d2, giving "d1 t d2".
                    for (int j=0; j<=i; j++)
                    {
                        if (j==0)
                        {
                            try
                            {
                                text=list.get(0);
                            }
                            catch (Exception e){}

                        }
                        if (j==1)
                        {
                            try
                            {
                                String text1=list.get(1);
                                text=text+getString(R.string.t)+text1;
                            }
                            catch (Exception e){}


                        }
                        if (j==2)
                        {
                            try
                            {
                                String text1=list.get(2);
                                text=text+getString(R.string.t)+text1;
                            }
                            catch (Exception e){}
                        }
                        if (j==3)
                        {
                            try
                            {
                                String text1=list.get(3);
                                text=text+getString(R.string.t)+text1;
                            }
                            catch (Exception e){}
                        }
                        if (j==4)
                        {
                            try
                            {
                                String text1=list.get(4);
                                text=text+getString(R.string.t)+text1;
                            }
                            catch (Exception e){}
                        }
                        if (j==5)
                        {
                            try
                            {
                                String text1=list.get(5);
                                text=text+getString(R.string.t)+text1;
                            }
                            catch (Exception e){}
                        }
                        if (j==6)
                        {
                            try
                            {
                                String text1=list.get(6);
                                text=text+getString(R.string.t)+text1;
                                Log.d("text: ", "> " + text);
                            }
                            catch (Exception e){}
                        }

                    }
                    // The joined names are shown in parentheses between the td1 and td2 strings,
                    // using the custom font at size 20.
                    TextView title=new TextView(EditRegisterActivity.this);
                    title.setText(" "+getString(R.string.t1));
                    title.setTypeface(face);
                    title.setTextSize(20);
                    TextView msg=new TextView(EditRegisterActivity.this);
                    msg.setText(" "+getString(R.string.td1)+" ("+text+" )"+getString(R.string.td2));
                    msg.setTypeface(face);
                    msg.setTextSize(20);

                    AlertDialog alertDialog = new AlertDialog.Builder(EditRegisterActivity.this).create();
                    alertDialog.setCustomTitle(title);
                    alertDialog.setView(msg);

                    // The OK listener does nothing extra; the button just closes the dialog so the
                    // user can fill the fields.
                    alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            return;
                        }
                    });
                    alertDialog.show();
                }
                else
                {
                    // Connectivity is checked again on each click, not only in onCreate.
                    isInternetPresent = cd.isConnectingToInternet();
                    // Only with a connection is the progress dialog shown and the request made;
                    // otherwise a connection message dialog is shown instead.
                    if(isInternetPresent)
                    {
                        TextView title=new TextView(EditRegisterActivity.this);
                        title.setText(" "+getString(R.string.progressDialog)+"    ");
                        title.setTypeface(face);
                        title.setTextSize(20);
                        // Kept in a field so onPostExecute can dismiss it when the request
                        // finishes.
                        progressDialog= new ProgressDialog(EditRegisterActivity.this);
                        progressDialog.setCustomTitle(title);
                        progressDialog.show();
                        // Runs POST off the main thread; no URL arguments are passed because POST
                        // takes its data from the static fields.
                        new HttpAsyncTask().execute();
                    }
                    else
                    {
                        TextView title=new TextView(EditRegisterActivity.this);
                        title.setText(" "+getString(R.string.t1));
                        title.setTypeface(face);
                        title.setTextSize(20);
                        TextView msg=new TextView(EditRegisterActivity.this);
                        msg.setText(" "+getString(R.string.dialog_connection));
                        msg.setTypeface(face);
                        msg.setTextSize(20);

                        AlertDialog alertDialog = new AlertDialog.Builder(EditRegisterActivity.this).create();
                        alertDialog.setCustomTitle(title);
                        alertDialog.setView(msg);

                        alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                return;
                            }
                        });
                        alertDialog.show();
                    }
                }
            }
        });

        // Both values are logged from the static fields after the listener is set, before any
        // click has run.
        Log.i("agent", String.valueOf(this.agent));

        Log.i("gender", String.valueOf(this.gender));

    }

    /**
     * Builds a readable device label from Build.MANUFACTURER and Build.MODEL, avoiding a repeated
     * manufacturer name.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // For example, manufacturer "acme" and model "acme X1" gives "Acme X1", while "acme" and
        // "X1" gives "Acme X1" by joining with a space.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character and leaves the rest as is; null or empty input yields
     * "", and an already upper-case first letter returns the string unchanged.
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
     * Sends the edited profile as a JSON POST to CommonUtilities.SetProfileCitizen and returns the
     * "Result" field of the JSON reply as a string; any failure leaves the result as "".
     */
    public static String POST()
    {
        CommonUtilities commonUtilities=new CommonUtilities();
        InputStream inputStream = null;
        String result = "";
        try
        {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(CommonUtilities.SetProfileCitizen);

            // Only the first name, last name and email are URL-encoded as UTF-8 before going into
            // the JSON; the other fields are sent as typed.
            String FirstName=URLEncoder.encode(firstName, "utf-8");
            String LastName=URLEncoder.encode(lastName, "utf-8");
            String Email =URLEncoder.encode(email, "utf-8");

            // build jsonObject
            JSONObject jsonObject = new JSONObject();
            // accumulate on a fresh object behaves like put for each distinct key; nationalCode is
            // sent twice, as AgentUsername and as NationalCode.
            jsonObject.accumulate("Key", deviceId);
            jsonObject.accumulate("AgentUsername", nationalCode);
            jsonObject.accumulate("FirstName", FirstName);
            jsonObject.accumulate("LastName", LastName);
            // GenderId is sent as a JSON number, not a string.
            jsonObject.accumulate("GenderId", gender);
            jsonObject.accumulate("CellPhone", mobile);
            jsonObject.accumulate("Email", Email);
            jsonObject.accumulate("NationalCode", nationalCode);
            jsonObject.accumulate("AgentId", agentId);
            // The JSON text is sent as a UTF-8 StringEntity with JSON Accept and Content-type
            // headers.
            String json = jsonObject.toString();
            // set json to StringEntity
            StringEntity se = new StringEntity(json, "UTF-8");
            // set httpPost Entity
            httpPost.setEntity(se);

            // Set some headers to inform server about the type of the content
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // convert inputstream to string
            if (inputStream != null)
            {
                // The whole reply body is read into one string before parsing.
                String resultRgister= convertInputStreamToString(inputStream);
                Log.i ("resultRgister", resultRgister.toString());
                try
                {
                    // A reply that is not a JSON object, or lacks "Result", throws JSONException
                    // here; it is printed and result stays "".
                    JSONObject jsonObj2 = new JSONObject(resultRgister);
                    result= jsonObj2.getString("Result");
                    Log.d("result: ", result);

                }
                catch (JSONException e)
                {
                    e.printStackTrace();

                }
            }
        }
        catch (Exception e){}

        // Network or encoding exceptions are swallowed by the outer catch, so the caller sees ""
        // in those cases too.
        return  result;
    }



    /**
     * Reads the stream line by line and closes it before returning the joined text.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException
    {
        // InputStreamReader is built without a charset, so the platform default charset decodes
        // the bytes.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        // readLine strips line terminators and the lines are joined with nothing between them, so
        // multi-line replies become a single line.
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        // The stream is closed only after a full read; if readLine throws, the exception skips the
        // close and propagates to POST's catch.
        inputStream.close();
        return result;
    }

    /**
     * Runs POST on a background thread and handles its result on the main thread.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... urls)
        {
            // The varargs parameter is ignored; all input comes from the activity's static fields.
            return POST();
        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result)
        {
            // The progress dialog is dismissed before the result is examined, so it closes on
            // every outcome.
            Log.d("result2: ", result);
            progressDialog.dismiss();
            try
            {
                // An empty or non-numeric result makes parseInt throw, and the catch below shows
                // the error toast. Codes 1, 2 and 3 each get their own dialog, and any other
                // integer gets the error toast.
                int checkResult=Integer.parseInt(result);

                // Result 1 shows a message without a title whose OK button resets the login state
                // and opens the login screen.
                if (checkResult==1)
                {
                    TextView msg=new TextView(EditRegisterActivity.this);
                    msg.setText(" "+getString(R.string.t16)+"\n\n "+getString(R.string.t11));
                    msg.setTypeface(face);
                    msg.setTextSize(20);

                    AlertDialog alertDialog = new AlertDialog.Builder(EditRegisterActivity.this).create();
                    alertDialog.setView(msg);

                    alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Dropping and recreating the login table before the insert leaves it
                            // with exactly one row, flag 0.
                            database.execSQL("DROP TABLE IF EXISTS login");
                            database.execSQL("CREATE TABLE IF NOT EXISTS login(flag VARCHAR)");
                            database.execSQL("INSERT INTO login VALUES(0);");
                            // LoginActivity is started from the dialog's OK button; this activity
                            // is not finished here.
                            startActivity(new Intent(EditRegisterActivity.this,LoginActivity.class));
                        }
                    });
                    alertDialog.show();

                }
                else if (checkResult==2)
                {
                    // Result 2 shows a titled message built from t12 and t13; OK only closes it.
                    TextView title=new TextView(EditRegisterActivity.this);
                    title.setText(" "+getString(R.string.t1));
                    title.setTypeface(face);
                    title.setTextSize(20);
                    TextView msg=new TextView(EditRegisterActivity.this);
                    msg.setText(" "+getString(R.string.t12)+"\n\n "+getString(R.string.t13));
                    msg.setTypeface(face);
                    msg.setTextSize(20);

                    AlertDialog alertDialog = new AlertDialog.Builder(EditRegisterActivity.this).create();
                    alertDialog.setCustomTitle(title);
                    alertDialog.setView(msg);

                    alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            return;
                        }
                    });
                    alertDialog.show();


                }
                else if (checkResult==3)
                {
                    // Result 3 shows a titled message from t14; OK only closes it.
                    TextView title=new TextView(EditRegisterActivity.this);
                    title.setText(" "+getString(R.string.t1));
                    title.setTypeface(face);
                    title.setTextSize(20);
                    TextView msg=new TextView(EditRegisterActivity.this);
                    msg.setText(" "+getString(R.string.t14));
                    msg.setTypeface(face);
                    msg.setTextSize(20);

                    AlertDialog alertDialog = new AlertDialog.Builder(EditRegisterActivity.this).create();
                    alertDialog.setCustomTitle(title);
                    alertDialog.setView(msg);

                    alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            return;
                        }
                    });
                    alertDialog.show();
                }
                else
                {
                    // Any other integer code lands here and gets the same toast as a parse
                    // failure.
                    Toast.makeText(getBaseContext()," error!", Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception e)
            {
                Toast.makeText(getBaseContext()," error!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
