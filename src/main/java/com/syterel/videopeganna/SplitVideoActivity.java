/*
 * Lets the user split the video whose path arrives in the "videofilename" extra into 2 to 10 equal
 * pieces, and shows interstitial ads along the way. The "format" button opens a dialog whose
 * spinner sets splitCount; its OK button turns that into splitLength. The done button then starts
 * VIDEOtoVIDEOS, which reads splitLength, sourceVideoPath and outputVideoPath from the activity's
 * fields and runs the split off the UI thread. The ad object is rebuilt and reloaded on every
 * onResume, and back navigation reopens EditorActivity on the same source path.
 */
package com.syterel.videopeganna;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.syterel.videopeganna.ffmpeg.cmdClass;
import com.syterel.videopeganna.trimvideo.K4LVideoTrimmer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SplitVideoActivity extends AppCompatActivity implements View.OnClickListener {

    String sourceVideoPath, outputVideoPath;
    /**
     * Read from EditorActivity.origionalduration when the activity object is built and truncated,
     * so 25.0 gives 12; splitCount stays 0 until the spinner reports a selection.
     */
    int splitLength = (int) (EditorActivity.origionalduration / 2), splitCount;
    private K4LVideoTrimmer mVideoTrimmer;
    private TextView doneVideo;
    private Button format;
    private Spinner spinner;
    private Uri uri;
    private InterstitialAd mInterstitialAdMob;
    /**
     * Copied once at construction, so later changes to EditorActivity.origionalduration are not
     * seen here; it feeds the trimmer's max duration and the default trim range.
     */
    private float videoDuration = EditorActivity.origionalduration;
    private SharedPreferences prefs;
    private String premium, timeStamp;
    private int position;

    /**
     * Repeats the trimmer and done-button setup that onCreate performs inline.
     */
    private void initobject() {
        doneVideo = findViewById(R.id.btnDone);
        doneVideo.setOnClickListener(this);
        mVideoTrimmer = findViewById(R.id.timeLine);
        if (mVideoTrimmer != null) {

            mVideoTrimmer.setMaxDuration((int) videoDuration);
            mVideoTrimmer.setVideoURI(uri);
            mVideoTrimmer.setVideoInformationVisibility(true);
        }
    }

    /**
     * Loads into mInterstitialAdMob, so that field must already hold the ad from showAdmobFullAd,
     * as onResume arranges.
     */
    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    /**
     * Builds a new interstitial with the resource ad unit id and returns it unloaded; its listener
     * reloads the shared ad after it is closed.
     */
    private InterstitialAd showAdmobFullAd() {

        InterstitialAd mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showAdmobFullAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("", "onAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }

            @Override
            public void onAdOpened() {
            }
        });
        return mInterstitialAd;
    }

    /**
     * Shows the ad only once it has finished loading; in onCreate the field is still unset on
     * first creation, so nothing is shown there.
     */
    private void showAdmobInterstitial() {
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    /**
     * Routes taps on the toolbar icon through onBackPressed, so both back paths behave alike.
     */
    public void onBackAeroPressed() {
        ImageView back = findViewById(R.id.imgicon);
        back.setOnClickListener(new BackIconClickListener());
    }

    @Override
    public void onBackPressed() {

        // Raises the shared EditorActivity flag and passes the same source path, so the editor
        // reopens on this video.
        EditorActivity.value = true;
        Intent intent = new Intent(SplitVideoActivity.this, EditorActivity.class);
        intent.putExtra("videofilename", sourceVideoPath);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDone:
                SimpleDateFormat sdf = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy");
                sdf.format(new Date());

                // Zero for both bounds means no trim range was chosen, so the shared Utils range
                // is widened to the whole video before splitting.
                if (Utils.MinTime == 0 && Utils.MaxTime == 0) {
                    Utils.MinTime = 0;
                    Utils.TotalTime = videoDuration;
                    Utils.MaxTime = videoDuration;
                }
                // The task reads splitLength as last set by the split dialog's OK button; until
                // then it is the length of two pieces, the dialog's default count.
                new VIDEOtoVIDEOS().execute();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split_video);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs.getString("AppPremiumAddremove", "");

        Intent intent = getIntent();
        // Both the trimmer URI and the split task work from this path.
        sourceVideoPath = intent.getStringExtra("videofilename");

        intent.getIntExtra("position", 0);
        uri = Uri.parse(sourceVideoPath);

        doneVideo = findViewById(R.id.btnDone);
        doneVideo.setOnClickListener(this);
        mVideoTrimmer = findViewById(R.id.timeLine);
        if (mVideoTrimmer != null) {
            // The cast drops any fractional part of the duration.
            mVideoTrimmer.setMaxDuration((int) videoDuration);
            mVideoTrimmer.setVideoURI(uri);
            mVideoTrimmer.setVideoInformationVisibility(true);
        }

        format = findViewById(R.id.format);
        format.setOnClickListener(new SplitButtonClickListener());

        onBackAeroPressed();

        // Runs before onResume has created the ad object.
        showAdmobInterstitial();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Assignment must come before loadAdmobAd, which loads into this field.
        mInterstitialAdMob = showAdmobFullAd();
        loadAdmobAd();
    }

    @SuppressLint("ResourceType")
    public void splitVideo() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SplitVideoActivity.this, R.style.CustomDialog);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_split, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog dialog = dialogBuilder.create();

        spinner = dialogView.findViewById(R.id.spinnersplit);
        // Index i of this array is shown as i + 2, the mapping SplitCountSelectedListener relies
        // on.
        String arrCount[] = {"2", "3", "4", "5", "6", "7", "8", "9", "10"};

        Button ok = dialogView.findViewById(R.id.btnokk2);
        TextView txtmaxduration = dialogView.findViewById(R.id.txtTimetotal);
        // Shows the total duration truncated to whole seconds.
        txtmaxduration.setText(getResources().getString(R.string.dia_totle_time_insec) +
                (int) EditorActivity.origionalduration);

        ArrayAdapter<String> spinner_adapter = new ArrayAdapter<>(SplitVideoActivity.this,
                android.R.layout.simple_spinner_item, arrCount);
        spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinner_adapter);
        spinner.setOnItemSelectedListener(new SplitCountSelectedListener());
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Truncated equal share, e.g. 25.0 with splitCount 3 gives 8; if no selection has
                // arrived, splitCount is 0, float division yields Infinity and the cast gives
                // Integer.MAX_VALUE.
                splitLength = (int) (EditorActivity.origionalduration / splitCount);
                // With 25.0 and 8, 25 is greater than 8, so the dialog is dismissed; it stays open
                // and Utils.SplitVideo is set only when one share covers the whole duration.
                if ((int) EditorActivity.origionalduration <= splitLength) {
                    Utils.SplitVideo = (int) (EditorActivity.origionalduration / splitLength);

                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Reloads through its activity field when an ad closes and only logs load failures.
     */
    class SplitAdCloseListener extends AdListener {
        SplitVideoActivity activity;

        @Override
        public void onAdClosed() {
            activity.loadAdmobAd();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.e("", "onAdFailedToLoad2: " + errorCode);
        }

        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdOpened() {
        }
    }

    class BackIconClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    }

    class SplitCountSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // Position maps to arrCount[position], so splitCount is always position + 2; keep this
            // chain in step with that array.
            if (position == 0) {
                splitCount = 2;
            }
            if (position == 1) {
                splitCount = 3;
            }
            if (position == 2) {
                splitCount = 4;
            }
            if (position == 3) {
                splitCount = 5;
            }
            if (position == 4) {
                splitCount = 6;
            }
            if (position == 5) {
                splitCount = 7;
            }
            if (position == 6) {
                splitCount = 8;
            }
            if (position == 7) {
                splitCount = 9;
            }
            if (position == 8) {
                splitCount = 10;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            // Falls back to the first choice, two pieces.
            splitCount = 2;
        }
    }

    class SplitButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            splitVideo();
        }
    }

    /**
     * Shows a progress dialog and builds the output path on the UI thread, runs the split on a
     * worker thread, then swaps the progress for a success dialog.
     */
    class VIDEOtoVIDEOS extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.DisplayProgress(SplitVideoActivity.this, getResources().getString(R.string.pd_create_video));

            SimpleDateFormat sdf = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy");
            String stamp = sdf.format(new Date());
            // The "_%d_" stays literal in the string handed to cmdClass.videoTOsplit; the stamp
            // runs hours-minutes-seconds then day-month-year, so runs in different seconds get
            // different names.
            outputVideoPath = Utils.rootpath + "/VEditor/Videos/VidSeries" + "_%d_" + stamp + ".mp4";
        }

        @Override
        protected String doInBackground(String... files) {

            // Reads the activity fields at run time, so a dialog change made after execute still
            // affects this call; the null result is never used.
            cmdClass.videoTOsplit(sourceVideoPath, splitLength, outputVideoPath);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Utils.CloseProgress();
            // Opens as a progress dialog, then switches to the success type once the title and
            // confirm button are set.
            SweetAlertDialog pDialog = new SweetAlertDialog(SplitVideoActivity.this,
                    SweetAlertDialog.PROGRESS_TYPE);
            pDialog.show();
            pDialog.setCancelable(false);
            pDialog.setTitleText(getResources().getString(R.string.lbl_successfully))
                    .setConfirmText(getResources().getString(R.string.ok))
                    .setConfirmClickListener(new SuccessDialogClickListener())
                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
        }

        /**
         * Confirming closes the dialog, opens MainActivity and finishes this activity, so back
         * does not return here.
         */
        class SuccessDialogClickListener implements SweetAlertDialog.OnSweetClickListener {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
        }
    }
}
