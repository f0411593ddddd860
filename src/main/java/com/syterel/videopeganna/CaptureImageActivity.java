/*
 * Shows a video on a trimmer timeline and saves the frame at the current playback position as a
 * snapshot. onCreate reads the video path from the intent and calls setupTrimmer, which first runs
 * videogetDuration; that creates the MediaMetadataRetriever through setMediaRetriver and stores
 * the length in the static origionalduration. The format button calls snapShot, which takes a
 * frame from that retriever, plays a sound, shows the frame in a dialog for one second and saves
 * it through Utils. The retriever lives until onDestroy releases it, and back navigation returns
 * to EditorActivity with the same file.
 */
package com.syterel.videopeganna;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.syterel.videopeganna.trimvideo.K4LVideoTrimmer;

import java.io.IOException;

public class CaptureImageActivity extends AppCompatActivity {

    MediaMetadataRetriever retriever;
    /**
     * Written by videogetDuration in seconds from the file's metadata; the trimmer here is sized
     * from the duration field below, read from EditorActivity, not from this value.
     */
    public static float origionalduration;
    float duration = EditorActivity.origionalduration;
    K4LVideoTrimmer trimmer;
    int position;
    String premiumFlag;
    SharedPreferences prefs;
    Button formatButton;
    Uri videoUri;
    String videoFileName;
    int currentTime;


    /**
     * set up @VideoTrimmer
     */
    void setupTrimmer() {
        ///// video trimmer
        // sets the trimming time duration and video
        videogetDuration();
        trimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);

        if (trimmer != null) {

            trimmer.setMaxDuration((int) duration);

            trimmer.setVideoURI(videoUri);

            trimmer.setVideoInformationVisibility(true);

        }
    }

    public void onBackAeroPressed() {
        // open prvious activity on clicking back button
        ImageView imgBackAero = (ImageView) findViewById(R.id.imgicon);
        imgBackAero.setOnClickListener(new backAero());
    }

    @Override
    public void onBackPressed() {

        EditorActivity.value = true;
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("videofilename", videoFileName);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_image);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        premiumFlag = prefs.getString("AppPremiumAddremove", "");
        Intent intent = getIntent();
        videoFileName = intent.getStringExtra("videofilename");
        position = intent.getIntExtra("position", 0);

        videoUri = Uri.parse(videoFileName);

        // video trimer at top panel sets duration
        setupTrimmer();

        formatButton = (Button) findViewById(R.id.format);

        formatButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                snapShot();
            }
        });
        onBackAeroPressed();

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        try {
            // retriever is created in onCreate by way of setupTrimmer; release frees the resources
            // it holds.
            retriever.release();
        } catch (IOException e) {
        }
        super.onDestroy();
    }


    public void setMediaRetriver() {

        try {
            retriever = new MediaMetadataRetriever();

            // A failing data source is swallowed; the retriever still exists but may return no
            // metadata or frames, which then ends in the null-bitmap toast in snapShot or the
            // NumberFormatException catch in videogetDuration.
            retriever.setDataSource(getApplicationContext(), Uri.parse(videoFileName));

        } catch (RuntimeException e) {

        }
    }

    /*============================================================
        This method will give a snapshot of the current image of video
   ============================================================
*/
    @SuppressLint("WrongConstant")
    public void snapShot() {

        // getFrameAtTime takes microseconds, so milliseconds are multiplied by 1000, as a long:
        // past 35:47 the product no longer fits an int.
        currentTime = K4LVideoTrimmer.mVideoView.getCurrentPosition();
        Bitmap bitmap = retriever.getFrameAtTime(currentTime * 1000L);
        if (bitmap == null) {
            Toast.makeText(this, R.string.error_something_goes_wrong, Toast.LENGTH_LONG).show();
        } else {
            // Plays the sound from raw resources; the completion listener releases the player once
            // playback ends.
            MediaPlayer mp = MediaPlayer.create(this, R.raw.screen);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CaptureImageActivity.this, R.style.CustomDialog);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_snapshot, null);
            dialogBuilder.setView(dialogView);

            final AlertDialog alertDialog = dialogBuilder.create();

            ImageView imgSnapshot = (ImageView) dialogView.findViewById(R.id.imgSnapshot);
            imgSnapshot.setImageBitmap(bitmap);
            alertDialog.show();
            // The frame is saved right after its preview dialog is shown.
            Utils.SaveScreenShot(bitmap);
            Toast.makeText(this, R.string.toast_capture_snapshot, Toast.LENGTH_SHORT).show();
            // The Handler is built on the UI thread, so the dismiss runs there 1000 ms later.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    alertDialog.dismiss();

                }
            }, 1000);

        }
    }

    public void videogetDuration() {
        try {
            setMediaRetriver();
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Example: a metadata value of "12345" ms gives 12.345 seconds. A null or non-numeric
            // value makes parseLong throw NumberFormatException, caught below, leaving
            // origionalduration unchanged.
            long timeInmillisec = Long.parseLong(time);
            origionalduration = timeInmillisec / 1000.0f;

        } catch (NumberFormatException e) {

        } catch (Resources.NotFoundException e) {

        }
    }

    class backAero implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

}
