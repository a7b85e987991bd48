/*
 * Three buttons drive one recorder and one player held in fields. Start builds, prepares and
 * starts a new MediaRecorder writing to the fixed file. Stop halts and releases it, then clears
 * the field. Play opens a new MediaPlayer on the same file. The status label shows the last action
 * that succeeded.
 */
package ir.zalnetia.shahrvandi.Activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ir.zalnetia.shahrvandi.R;

import java.io.File;

/**
 * Records the voice attachment to Shahrvandi_137/voice/voice.mp3 under external storage, where the
 * report forms upload it from after a successful send, and plays it back. Back returns to the form.
 */
public class RecordVoiceActivity extends Activity {

    private MediaRecorder myRecorder;
    private MediaPlayer myPlayer;
    String outputFile;
    Button start, stop, play;
    TextView recording;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_voice);

        // The folder is created before any recording so that the output path's directory exists.
        File dir = new File(Environment.getExternalStorageDirectory() + "/Shahrvandi_137/voice");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        outputFile = dir.getAbsolutePath() + "/voice.mp3";

        start = (Button) findViewById(R.id.button);
        stop = (Button) findViewById(R.id.button2);
        play = (Button) findViewById(R.id.button3);
        recording = (TextView) findViewById(R.id.recording);

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A new recorder is made on each tap. MediaRecorder requires the order used
                    // here: source, format, encoder and file, then prepare and start.
                    myRecorder = new MediaRecorder();
                    myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    myRecorder.setOutputFile(outputFile);
                    myRecorder.prepare();
                    myRecorder.start();
                    recording.setText("Recording...");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check covers stop before start and a second stop, since the field is
                // cleared after release.
                if (myRecorder != null) {
                    try {
                        // MediaRecorder.stop throws when no valid data was recorded, for example
                        // right after start; release still runs after the catch.
                        myRecorder.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    myRecorder.release();
                    myRecorder = null;
                    recording.setText("Recorded");
                }
            }
        });

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each tap makes a new player on the recorded file, and prepare blocks until
                    // it is ready.
                    myPlayer = new MediaPlayer();
                    myPlayer.setDataSource(outputFile);
                    myPlayer.prepare();
                    myPlayer.start();
                    recording.setText("Playing...");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
