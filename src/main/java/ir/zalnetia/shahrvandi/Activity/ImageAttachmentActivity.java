/*
 * Attaches one picture to a report. A chooser offers camera capture, a gallery pick or cancel. The
 * camera writes straight to a fixed file, while a gallery pick is decoded by the ImageView and
 * re-encoded as JPEG into that same file. onActivityResult reloads the file into the preview after
 * a short delay and shows Save. Save shows a progress dialog for three seconds, then sets
 * MessageActivity.flage_image and finishes.
 */
package ir.zalnetia.shahrvandi.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import ir.zalnetia.shahrvandi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo with the camera or picks one from the gallery into Shahrvandi_137/image/image.jpg
 * under external storage, the file the report forms upload after a successful send, and previews
 * it. Save sets the image flag and closes the screen.
 */
public class ImageAttachmentActivity extends Activity {

    Button save, btnSelectPhoto;
    ImageView viewImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main2);

        btnSelectPhoto = (Button) findViewById(R.id.btnSelectPhoto);
        save = (Button) findViewById(R.id.btnSave);
        // Save stays hidden until a preview has been shown.
        save.setVisibility(View.GONE);
        viewImage = (ImageView) findViewById(R.id.viewImage);

        btnSelectPhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectImage();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Save only sets the flag; the file was already written when the picture was taken
                // or picked.
                final ProgressDialog progress = new ProgressDialog(ImageAttachmentActivity.this);
                progress.setTitle(getString(R.string.d10));
                progress.setMessage(getString(R.string.d11));
                progress.show();

                // The progress dialog stays for a fixed 3000 ms whatever else happens. The flag is
                // set only when the delay ends, right before finish.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progress.cancel();
                        // true : image attached ; false : no image attached
                        MessageActivity.flage_image = true;
                        ImageAttachmentActivity.this.finish();
                    }
                }, 3000);
            }
        });
    }

    private void selectImage() {
        // The choices are matched back by their text. If two of these strings were equal, the
        // first matching branch would always win. The array order is the order shown.
        final CharSequence[] options = {getString(R.string.dialog22), getString(R.string.dialog33), getString(R.string.dialog0)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog44));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals(getString(R.string.dialog22))) {
                    // The camera writes straight into the attachment file.
                    Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getFilename())));
                    // Request code 1 is a camera capture. onActivityResult needs only its shared
                    // preview step for it, because the camera app has already written the file.
                    startActivityForResult(intent1, 1);
                } else if (options[item].equals(getString(R.string.dialog33))) {
                    Intent intent2 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request code 2 is a gallery pick. It returns a content URI in the result
                    // intent, not a file path.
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

        // A cancelled capture or pick returns another result code and leaves the preview and Save
        // as they were.
        if (resultCode == RESULT_OK) {
            // gallery: copy the picked image into the attachment file
            if (requestCode == 2 && data != null) {
                // The ImageView decodes the picked URI itself; its drawable is then cast to
                // BitmapDrawable to get the pixels for saving.
                viewImage.setImageURI(data.getData());
                Bitmap yourSelectedImage = ((BitmapDrawable) viewImage.getDrawable()).getBitmap();
                saveImageFile(yourSelectedImage);
            }
            // After 500 ms the attachment file is previewed and Save is shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewImage.setImageBitmap(BitmapFactory.decodeFile(getFilename()));
                    save.setVisibility(View.VISIBLE);
                }
            }, 500);
        }
    }

    /**
     * Re-encodes at JPEG quality 85 into the fixed path, overwriting any earlier attachment. On an
     * IOException the trace is printed, and the path is returned in either case.
     */
    public String saveImageFile(Bitmap yourSelectedImage) {
        String filename = getFilename();
        try {
            FileOutputStream out = new FileOutputStream(filename);
            yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filename;
    }

    /**
     * Creates the folder if missing and returns the fixed attachment path.
     */
    private String getFilename() {
        // The folder is checked on every call, so both the camera intent and saveImageFile find it
        // in place.
        File f = new File(Environment.getExternalStorageDirectory().getPath(), "Shahrvandi_137/image");
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.getAbsolutePath() + "/" + "image.jpg";
    }
}
