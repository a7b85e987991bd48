/*
 * Lets the user take a photo with the camera or pick one from the gallery, previews it, and on
 * save sets MessageActivity's image-attached flag. selectImage launches either source and records
 * which one in start_intent. onActivityResult handles the camera result by copying the captured
 * file and, for the gallery, writes the picked image to the fixed path from getFilename. For any
 * successful result it previews that fixed file after half a second. The save button appears with
 * the preview; pressing it keeps a progress dialog up for three seconds, then sets the flag and
 * finishes the activity.
 */
package ir.zalnetia.shahrvandi_qazvin.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import ir.zalnetia.shahrvandi_qazvin.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImageAttachmentActivity extends Activity {

    private int PICK_IMAGE_REQUEST = 1;

    Button save, btnSelectPhoto;

    SQLiteDatabase database;
    SQLiteDatabase db;
    ProgressDialog progressDialog;
    private MediaRecorder myRecorder;
    Button LoadImage;
    public static Bitmap bitmap = null;
    public static Bitmap bp = null;
    public static Bitmap b1 = null;
    ImageView imageViewLoad, btnvideo, btnAudio;
    String ImageDecode;
    Typeface face;
    /**
     * Set to 1 before launching the camera and 2 before launching the gallery; onActivityResult
     * uses the value 2 to choose the gallery branch.
     */
    int start_intent;
    Boolean isInternetPresent;
    Intent intent;
    String ba1;
    private static final String TAG_Value = "Value";

    private static final int SELECT_AUDIO = 2;
    private static final int CAMERA_REQUEST = 5136;
    private Uri mImageCaptureUri;
    private ByteArrayOutputStream bao;


    private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;

    private Uri fileUri;
    public static final int MEDIA_TYPE_VIDEO = 2;

    //Set for Map page
    static String subjectName;
    static String subjectId;
    static String address;
    static String date;
    static String time;
    static String areaId;
    static String title;
    static String subject;
    static String message;
    static String regionId;
    static String districtId;
    static String mobilNum;
    static String telNum;
    static String grupeId = "0";
    static String cookieTrackingNo;
    static String deviceId;
    private static int IMG_RESULT = 1;
    public static MessageActivity ActivityContext = null;
    String lat1 = "0", lat2 = "0", long1 = "0", long2 = "0";
    String sendFlage = "0";
    String picturePath;

    int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    ArrayList<String> arraySubject = new ArrayList<String>();
    ArrayList<String> arraySubjectId = new ArrayList<String>();
    String selectedPath = "";
    String selectedPathVideo = "";
    String[] FILE;
    ImageView viewImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main2);

        btnSelectPhoto = (Button) findViewById(R.id.btnSelectPhoto);
        save = (Button) findViewById(R.id.btnSave);
        // Save stays hidden until a successful result posts the preview, which makes it visible.
        save.setVisibility(View.GONE);
        viewImage = (ImageView) findViewById(R.id.viewImage);

        btnSelectPhoto.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                selectImage();

            }
        });

        save.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                final ProgressDialog progress = new ProgressDialog(
                        ImageAttachmentActivity.this);
                progress.setTitle(getString(R.string.d10));
                progress.setMessage(getString(R.string.d11));
                progress.show();

//runs after a 3 second delay
                final Runnable progressRunnable = new Runnable() {

                    @Override
                    public void run() {
                        progress.cancel();
                        MessageActivity ma1 = new MessageActivity();
                        // true : image attached ; false : no image attached
                        ma1.flage_image = true;
                        ImageAttachmentActivity.this.finish();

                    }
                };
                Handler pdCanceller = new Handler();
                // Delay in milliseconds: 3000 gives the three-second wait before the runnable
                // runs.
                int progressDelay = 3000;
                pdCanceller.postDelayed(progressRunnable, progressDelay);

            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;

    }

    private void selectImage() {
        // Choices are matched by their localized text, so if two of these strings were equal, the
        // first matching branch would win.
        final CharSequence[] options = {getString(R.string.dialog22), getString(R.string.dialog33), getString(R.string.dialog0)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog44));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals(getString(R.string.dialog22))) {
                    Intent intent1 = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes to Shahrvandi_qazvin_137/image/image.jpg, whose folder
                    // getFilename creates. saveImageFile
                    // writes to the same file, and the delayed preview reads it.
                    intent1.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(getFilename())));
                    start_intent = 1;
                    // Request code 1 is the value the camera branch in onActivityResult checks
                    // for.
                    startActivityForResult(intent1, 1);
                } else if (options[item].equals(getString(R.string.dialog33))) {
                    Intent intent2 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    start_intent = 2;

                    // The gallery result is recognised by start_intent being 2 and data being
                    // non-null, not by this request code.
                    startActivityForResult(intent2, 2);

                } else if (options[item].equals(getString(R.string.dialog0))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);



        // Only a RESULT_OK result runs the camera copy and the delayed preview; a cancelled camera
        // or gallery result shows nothing and keeps Save hidden.
        if (resultCode == RESULT_OK){

            // camera result: find the captured image, re-save a copy and delete the original
            if (requestCode == 1) {

                File f = new File(Environment.getExternalStorageDirectory().toString());

                // Only the top level of external storage is searched; if no entry is named
                // image.jpg, f keeps pointing at the storage directory itself.
                for (File temp : f.listFiles()) {

                    if (temp.getName().equals("image.jpg")) {

                        f = temp;
                        break;
                    }
                }
                try {

                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    Bitmap bitmap;
                    bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(),
                            bitmapOptions);

                    // The copy goes to the Phoenix/default folder, which this code does not
                    // create; if it is missing, FileOutputStream throws FileNotFoundException, the
                    // trace is printed, and no copy is written.
                    String PROJECT_NAME = Environment.getExternalStorageDirectory()
                            + File.separator + "Phoenix"
                            + File.separator + "default";

                    // The file is deleted after decoding and before the copy is written, so until
                    // compress finishes the only copy is the bitmap in memory.
                    f.delete();

                    File file = new File(PROJECT_NAME,
                            String.valueOf(System.currentTimeMillis()) + ".jpg");

                    OutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(file);
                        // Re-encoded as JPEG at quality 85, under a name built from
                        // System.currentTimeMillis() plus ".jpg".
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                        fOut.flush();
                        fOut.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }



            }
            final Handler handler = new Handler();

            // The preview runs after 500 ms on the main thread. For a gallery pick, the branch
            // below runs first in this same call and writes the image to getFilename's path, so
            // the preview reads that freshly written file.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This fixed path has the same folder and file name that getFilename builds
                    // when external storage is /sdcard. If the file is absent, decodeFile returns
                    // null and the image view is cleared.
                    Bitmap bmp = BitmapFactory.decodeFile("/sdcard/Shahrvandi_qazvin_137/image/image.jpg");
                    viewImage.setImageBitmap(bmp);

                    save.setVisibility(View.VISIBLE);

                }
            }, 500);

        }




        // This branch checks start_intent and data, not resultCode, so any gallery return that
        // carries data is shown and saved.
        if (start_intent == 2 && data != null) {




            viewImage.setImageURI(data.getData());

            // setImageURI has just loaded the picked image, so the drawable is cast to
            // BitmapDrawable to get its bitmap.
            Bitmap yourSelectedImage = ((BitmapDrawable) viewImage.getDrawable()).getBitmap();
            saveImageFile(yourSelectedImage);
            Log.i("path of image from gallery......********1111**********.........", "" + picturePath);
        }





    }

    /**
     * Writes the bitmap as PNG into the ".jpg"-named path from getFilename; the quality value 100
     * has no effect for PNG. The path is returned even when opening the file failed.
     */
    public String saveImageFile(Bitmap yourSelectedImage) {
        FileOutputStream out = null;
        String filename = getFilename();
        try {
            out = new FileOutputStream(filename);
            yourSelectedImage.compress(Bitmap.CompressFormat.PNG,100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return filename;
    }
    /**
     * Creates Shahrvandi_qazvin_137/image under external storage if it is absent. The method
     * returns the same image.jpg path on every call, so each new image overwrites the previous
     * one.
     */
    private String getFilename() {
        File f = new File(Environment.getExternalStorageDirectory().getPath(),"Shahrvandi_qazvin_137/image");
        if(!f.exists()) {
            f.mkdirs();
        }
        String uriSting = (f.getAbsolutePath() + "/" + "image.jpg");
        return uriSting;
    }
}
