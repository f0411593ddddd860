/*
 * Converts the video named by the "videofilename" extra to the container chosen in the spinner,
 * over the range set on the trim bar. Done fills in a whole-clip range when none was set and
 * builds a timestamped output path under Utils.rootpath. It then runs cmdClass.videoTOformat on an
 * AsyncTask behind a progress dialog, and ends with a success dialog that opens MainActivity. Back
 * reopens EditorActivity with the same file.
 */
package com.syterel.videopeganna;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.syterel.videopeganna.ffmpeg.cmdClass;
import com.syterel.videopeganna.trimvideo.K4LVideoTrimmer;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts the video to another container; ffmpeg picks the container and its default encoders
 * from the output's extension.
 */
public class VideoFormateActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The spinner's selected position indexes this array, and that entry becomes the output's
     * extension, from which ffmpeg picks the container.
     */
    static final String[] FORMATS = {"mp4", "mkv", "avi", "mov", "flv", "webm", "wmv"};
    String videoFileName, outputPath;
    /**
     * Read from EditorActivity when the activity object is built, before onCreate. It is the
     * clip's length in seconds, used as the fallback range.
     */
    float videoDuration = EditorActivity.origionalduration;
    Spinner spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_format);
        videoFileName = getIntent().getStringExtra("videofilename");
        ((TextView) findViewById(R.id.textView1)).setText(R.string.title_format);
        findViewById(R.id.btnDone).setOnClickListener(this);
        findViewById(R.id.imgicon).setOnClickListener(this);
        spinner = (Spinner) findViewById(R.id.spinnerformat);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, FORMATS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        K4LVideoTrimmer trimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        // The cast drops the fraction, so 12.7 seconds gives a 12-second bar. The trimmer replaces
        // this with the player's own length once the video is prepared.
        trimmer.setMaxDuration((int) videoDuration);
        // This trimmer is new, so the video has no stored range, and setVideoURI zeroes MinTime,
        // MaxTime and TotalTime.
        trimmer.setVideoURI(Uri.parse(videoFileName));
        trimmer.setVideoInformationVisibility(true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgicon) {
            onBackPressed();
        } else if (view.getId() == R.id.btnDone) {
            // Both zero means no bar was moved. A clip of 12.5 seconds then gets MinTime 0, and
            // MaxTime and TotalTime 12.5.
            if (Utils.MinTime == 0 && Utils.MaxTime == 0) {
                Utils.MinTime = 0;
                Utils.TotalTime = Utils.MaxTime = videoDuration;
            }
            // The name carries the time and the date, so runs in different seconds do not share an
            // output file.
            outputPath = Utils.rootpath + "/VEditor/Videos/VidFormat_"
                    + new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date())
                    + "." + FORMATS[spinner.getSelectedItemPosition()];
            // The conversion blocks until ffmpeg finishes, so it runs off the main thread.
            new VIDEOtoFORMAT().execute();
        }
    }

    @Override
    public void onBackPressed() {
        EditorActivity.value = true;
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("videofilename", videoFileName);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
        super.onBackPressed();
    }

    class VIDEOtoFORMAT extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.DisplayProgress(VideoFormateActivity.this, getResources().getString(R.string.pd_converting_format));
        }

        protected String doInBackground(String... urls) {
            cmdClass.videoTOformat(videoFileName, outputPath);
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.CloseProgress();
            // Opens as a progress dialog. The changeAlertType call at the end of the chain
            // switches it to the success look.
            SweetAlertDialog dialog = new SweetAlertDialog(VideoFormateActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.show();
            dialog.setCancelable(false);
            dialog.setTitleText(getResources().getString(R.string.lbl_successfully) + " "
                    + getResources().getString(R.string.pd_converting_format))
                    .setConfirmText(getResources().getString(R.string.ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            startActivity(new Intent(getApplicationContext(), MainActivity.class));
                            finish();
                            overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
                        }
                    })
                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
        }
    }
}
