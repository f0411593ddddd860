/*
 * Runs one of four video edits (speed up, slow down, resize or rotate), chosen by the integer
 * "position" extra. onCreate reads that mode and the file name, and setupViews fills the spinner
 * with options for that mode. The spinner listener records the chosen index into selectedIndex.
 * The Done click stamps a timestamp and starts the matching AsyncTask, whose onPreExecute turns
 * selectedIndex into a filter string and an output path. doInBackground then hands the input,
 * filter and output path to cmdClass. onPostExecute closes the progress indicator and shows a
 * success dialog whose confirm button decides where to go next.
 */
package com.syterel.videopeganna;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.syterel.videopeganna.ffmpeg.cmdClass;
import com.syterel.videopeganna.trimvideo.K4LVideoTrimmer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class FastMotionActivity extends AppCompatActivity implements View.OnClickListener {

    SharedPreferences preferences;
    String premiumStatus;
    Spinner spinner;
    TextView doneButton;
    TextView title, label;
    private K4LVideoTrimmer mVideoTrimmer;
    /*Other veriables*/
    Uri videoUri;
    String videoFileName;
    /**
     * Spinner position shared by all four tasks; the same number means a different option in each
     * mode, and it stays 0 until the user picks something.
     */
    int selectedIndex;
    /**
     * Only 3 (fast), 4 (slow), 14 (resize) and 15 (rotate) are handled by setupViews and onClick.
     */
    int mode;
    /**
     * Copied from the static EditorActivity field when the activity is constructed; it serves as
     * the trimmer's maximum and as the default TotalTime in onClick.
     */
    float videoDuration = EditorActivity.origionalduration;
    /**
     * Set in onClick before a task starts, because each onPreExecute builds outputPath from it.
     */
    String timestamp;
    /**
     * Written in onPreExecute, read by cmdClass in doInBackground and later by
     * EditorConfirmListener to open the result.
     */
    String outputPath;
    private String[] spinnerarray;
    String speedFilter;

    /**
     * Display pixel size captured in setupViews and used only by the last resize option (index 8).
     */
    int displayWidth;
    int displayHeight;
    String resizeFilter;

    String rotateFilter;

    @SuppressLint("ResourceType")
    void setupViews() {
        spinner = (Spinner) findViewById(R.id.spinnerfast);
        title = (TextView) findViewById(R.id.textView1);
        label = (TextView) findViewById(R.id.txtlable);


        // The order of each array must match the selectedIndex branches in the corresponding task;
        // in mode 3, for example, position 1 "2x" maps to "setpts=0.5*PTS".
        if (mode == 3) {
            title.setText(R.string.title_fastmotion);
            label.setText(R.string.lable_fastmotion);
            spinnerarray = new String[]{"1.5x", "2x", "3x", "4x", "5x", "6x"};
        } else if (mode == 4) {
            title.setText(R.string.title_slowmotion);
            label.setText(R.string.lable_slowmotion);
            spinnerarray = new String[]{"1/1.5x", "1/2x", "1/2.5x", "1/3x", "1/3.5x", "1/4x"};
        } else if (mode == 14) {
            title.setText(R.string.title_resize_video);
            label.setText(R.string.lable_resize);
            // Nine entries, so positions 0 to 8; the last label is a localized string and produces
            // a scale sized to the screen.
            spinnerarray = new String[]{"240x120", "480x320", "840x420", "1080x720", "120x240", "320x480", "420x840",
                    "720x1080", getResources().getString(R.string.lbl_displayfit)};
        } else if (mode == 15) {
            title.setText(R.string.title_rotate_video);
            label.setText(R.string.lable_rotate);
            spinnerarray = new String[]{"90", "180", "270", "MiR\u042foR"};
        }

        doneButton = (TextView) findViewById(R.id.btnDone);

        mVideoTrimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);

        if (mVideoTrimmer != null) {
            // The cast drops the fraction, so a duration of 12.8 becomes a maximum of 12.
            mVideoTrimmer.setMaxDuration((int) videoDuration);
            mVideoTrimmer.setVideoURI(videoUri);
            mVideoTrimmer.setVideoInformationVisibility(true);
        }


        doneButton.setOnClickListener(this);
        // Size is read once here, so a later rotation of the screen does not change what the
        // display-fit resize uses.
        Display display = getWindowManager().getDefaultDisplay();
        displayWidth = display.getWidth();
        displayHeight = display.getHeight();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(FastMotionActivity.this,
                android.R.layout.simple_spinner_item, spinnerarray);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new SpinnerItemSelectedListener());
    }

    /**
     * Without internet it opens MainActivity and finishes this activity. With internet, a
     * premiumStatus containing "free" returns without navigating; any other value opens
     * MainActivity and finishes.
     */
    public void displayInterstitialbeformainactivity() {

        Intent intent;
        if (!Utils.isInternetAvailable(FastMotionActivity.this)) {
            intent = new Intent(getApplicationContext(), MainActivity.class);
        } else {
            if (premiumStatus.contains("free")) {
                return;
            } else {
                intent = new Intent(getApplicationContext(), MainActivity.class);
            }
        }
        startActivity(intent);
        finish();
    }

    public void intentData(String proc) {

        // The dialog is created in progress style and immediately switched to success style,
        // titled with the success label plus proc. It is not cancelable, so its confirm button is
        // the way out, and that button opens EditorActivity on outputPath.
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.setTitleText(getResources().getString(R.string.lbl_successfully) + " " + proc)
                .setConfirmText(getResources().getString(R.string.ok))
                .setConfirmClickListener(new EditorConfirmListener())
                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
    }

    /**
     * Same dialog as intentData, but confirming goes through displayInterstitialbeformainactivity
     * instead of back to the editor; the fast, slow and resize tasks use it.
     */
    public void intentDataI(String proc) {

        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.setTitleText(getResources().getString(R.string.lbl_successfully) + " " + proc)
                .setConfirmText(getResources().getString(R.string.ok))
                .setConfirmClickListener(new MainInterstitialConfirmListener())
                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
    }

    public void onBackAeroPressed() {

        // Routes the header icon to the same path as the hardware back key.
        ImageView backaero = (ImageView) findViewById(R.id.imgicon);
        backaero.setOnClickListener(new BackButtonClickListener());
    }

    @Override
    public void onBackPressed() {
        // Raises the static flag on EditorActivity and reopens it on the original input file
        // rather than on any output, with a reverse slide transition.
        EditorActivity.value = true;
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("videofilename", videoFileName);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btnDone) {
            // Both bounds at zero is treated as no trim selection, so the whole clip is used; with
            // videoDuration 20, MinTime becomes 0 and MaxTime and TotalTime become 20. TotalTime
            // is only assigned here, and the speed tasks scale it.
            if (Utils.MinTime == 0 && Utils.MaxTime == 0) {
                Utils.MinTime = 0;
                Utils.TotalTime = Utils.MaxTime = videoDuration;

            }

            // Hours-minutes-seconds then day-month-year, so the output name changes once per
            // second.
            timestamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());

            if (mode == 3) {
                new VIDEOtoFAST().execute();
            } else if (mode == 4) {
                new VIDEOtoSLOW().execute();
            } else if (mode == 14) {
                new VIDEOtoRESIZE().execute();
            } else if (mode == 15) {
                new VIDEOtoROTATE().execute();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_motion);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to an empty string when the key is absent, and an empty string does not contain
        // "free".
        premiumStatus = preferences.getString("AppPremiumAddremove", "");

        Intent intent = getIntent();
        videoFileName = intent.getStringExtra("videofilename");
        // Defaults to 0 when the extra is missing, a value that matches none of the mode branches.
        mode = intent.getIntExtra("position", 0);

        // The Uri form feeds the trimmer, while cmdClass and MediaMetadataRetriever take the raw
        // string.
        videoUri = Uri.parse(videoFileName);

        setupViews();
        onBackAeroPressed();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Reads the duration metadata in milliseconds and divides by 1000 into seconds, so 12500
     * becomes 12.5. A null or non-numeric value makes parseLong throw NumberFormatException, an
     * IllegalArgumentException, which the first catch absorbs and leaves videoDuration unchanged.
     * Other runtime failures retry once through the setDataSource overload that takes a header
     * map.
     */
    public void videogetDuration() {
        /*Video Runtime*/
        try {
            if (videoFileName != null) {
                MediaMetadataRetriever timeRetriever = new MediaMetadataRetriever();
                timeRetriever.setDataSource(videoFileName);
                videoDuration = ((float) Long.parseLong(timeRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000);
            }
        } catch (IllegalArgumentException e) {
        } catch (NullPointerException e) {
        } catch (RuntimeException e) {
            MediaMetadataRetriever timeRetriever = new MediaMetadataRetriever();
            timeRetriever.setDataSource(videoFileName, new HashMap<String, String>());
            videoDuration = ((float) Long.parseLong(timeRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000);
        }
    }

    /**
     * onPreExecute runs on the UI thread before doInBackground, so speedFilter and outputPath are
     * set before cmdClass reads them.
     */
    class VIDEOtoFAST extends AsyncTask<String, String, String> {
        protected String doInBackground(String... aurl) {
            cmdClass.videoTOfast(videoFileName, speedFilter, outputPath);
            return null;
        }

        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);
            Utils.CloseProgress();
            intentDataI(getResources().getString(R.string.pd_fastforwading));
        }

        protected void onPreExecute() {
            super.onPreExecute();
            Utils.DisplayProgress(FastMotionActivity.this, getResources().getString(R.string.pd_fastforwading));

            // The timestamp factor is the reciprocal of the label, so "3x" gives 0.333, and
            // TotalFastTime uses the same factor; a 30 second TotalTime becomes about 10 seconds.
            if (selectedIndex == 0) {
                speedFilter = "setpts=0.667*PTS";
                Utils.TotalFastTime = (float) (0.667 * Utils.TotalTime);
            } else if (selectedIndex == 1) {
                speedFilter = "setpts=0.5*PTS";
                Utils.TotalFastTime = (float) (0.5 * Utils.TotalTime);
            } else if (selectedIndex == 2) {
                speedFilter = "setpts=0.333*PTS";
                Utils.TotalFastTime = (float) (0.333 * Utils.TotalTime);
            } else if (selectedIndex == 3) {
                speedFilter = "setpts=0.25*PTS";
                Utils.TotalFastTime = (float) (0.25 * Utils.TotalTime);
            } else if (selectedIndex == 4) {
                speedFilter = "setpts=0.2*PTS";
                Utils.TotalFastTime = (float) (0.2 * Utils.TotalTime);
            } else if (selectedIndex == 5) {
                speedFilter = "setpts=0.1667*PTS";
                Utils.TotalFastTime = (float) (0.1667 * Utils.TotalTime);
            }
            outputPath = Utils.rootpath + "/VEditor/Videos/VidFast_" + timestamp + ".mp4";
        }
    }

    /**
     * Slow motion multiplies timestamps by the label's denominator instead of shrinking them.
     */
    class VIDEOtoSLOW extends AsyncTask<String, String, String> {
        protected String doInBackground(String... aurl) {
            cmdClass.videoTOslow(videoFileName, speedFilter, outputPath);
            return null;
        }

        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);
            Utils.CloseProgress();
            intentDataI(getResources().getString(R.string.pd_slowing_video));
        }

        protected void onPreExecute() {
            super.onPreExecute();
            Utils.DisplayProgress(FastMotionActivity.this, getResources().getString(R.string.pd_slowing_video));

            // For example, "1/2.5x" is index 2, giving setpts=2.5*PTS and turning a 10 second
            // TotalTime into a TotalSlowTime of 25.
            if (selectedIndex == 0) {
                speedFilter = "setpts=1.5*PTS";
                Utils.TotalSlowTime = (float) (1.5 * Utils.TotalTime);
            } else if (selectedIndex == 1) {
                speedFilter = "setpts=2.0*PTS";
                Utils.TotalSlowTime = (float) (2.0 * Utils.TotalTime);
            } else if (selectedIndex == 2) {
                speedFilter = "setpts=2.5*PTS";
                Utils.TotalSlowTime = (float) (2.5 * Utils.TotalTime);
            } else if (selectedIndex == 3) {
                speedFilter = "setpts=3.0*PTS";
                Utils.TotalSlowTime = (float) (3.0 * Utils.TotalTime);
            } else if (selectedIndex == 4) {
                speedFilter = "setpts=3.5*PTS";
                Utils.TotalSlowTime = (float) (3.5 * Utils.TotalTime);
            } else if (selectedIndex == 5) {
                speedFilter = "setpts=4.0*PTS";
                Utils.TotalSlowTime = (float) (4.0 * Utils.TotalTime);
            }
            outputPath = Utils.rootpath + "/VEditor/Videos/VidSlow_" + timestamp + ".mp4";
        }
    }

    /**
     * Each option is a fixed width:height scale, except index 8, which for a 1080 by 1920 screen
     * yields "scale=1080:1920".
     */
    class VIDEOtoRESIZE extends AsyncTask<String, String, String> {
        protected String doInBackground(String... aurl) {
            cmdClass.videoTOresize(videoFileName, resizeFilter, outputPath);
            return null;
        }

        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);
            Utils.CloseProgress();
            intentDataI(getResources().getString(R.string.pd_resizing_video));
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // This is the only task whose progress message adds a second, longer line.
            Utils.DisplayProgress(FastMotionActivity.this,
                    getResources().getString(R.string.pd_resizing_video) + "\n\n" +
                            getResources().getString(R.string.pd_sitback_and_relax_msg));

            if (selectedIndex == 0) {
                resizeFilter = "scale=240:120";
            } else if (selectedIndex == 1) {
                resizeFilter = "scale=480:320";
            } else if (selectedIndex == 2) {
                resizeFilter = "scale=840:420";
            } else if (selectedIndex == 3) {
                resizeFilter = "scale=1080:720";
            } else if (selectedIndex == 4) {
                resizeFilter = "scale=120:240";
            } else if (selectedIndex == 5) {
                resizeFilter = "scale=320:480";
            } else if (selectedIndex == 6) {
                resizeFilter = "scale=420:840";
            } else if (selectedIndex == 7) {
                resizeFilter = "scale=720:1080";
            } else if (selectedIndex == 8) {
                resizeFilter = "scale=" + displayWidth + ":" + displayHeight;
            }
            outputPath = Utils.rootpath + "/VEditor/Videos/VidResize_" + timestamp + ".mp4";
        }
    }

    class VIDEOtoROTATE extends AsyncTask<String, String, String> {
        protected String doInBackground(String... aurl) {
            cmdClass.videoTOrotate(videoFileName, rotateFilter, outputPath);
            return null;
        }

        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);
            Utils.CloseProgress();
            // Unlike the other three tasks, rotation confirms back into the editor on the new
            // file.
            intentData(getResources().getString(R.string.pd_rotating_video));
        }

        protected void onPreExecute() {
            super.onPreExecute();
            Utils.DisplayProgress(FastMotionActivity.this, getResources().getString(R.string.pd_rotating_video));

        /*transpose=1 rotates 90 degrees clockwise, transpose=2 rotates 90 degrees counter clockwise,
        transpose=0 rotates 90 degrees counter clockwise with a vertical flip.*/

            if (selectedIndex == 0) {
                // Index 1 applies two clockwise quarter turns for 180, and index 2 uses one
                // counterclockwise turn, which equals 270 clockwise. Index 3 applies a transpose
                // (counterclockwise turn with vertical flip) and then a clockwise turn, which
                // together mirror the picture left to right.
                rotateFilter = "transpose=1";
            } else if (selectedIndex == 1) {
                rotateFilter = "transpose=1,transpose=1";
            } else if (selectedIndex == 2) {
                rotateFilter = "transpose=2";
            } else if (selectedIndex == 3) {
                rotateFilter = "transpose=0,transpose=1";
            }
            outputPath = Utils.rootpath + "/VEditor/Videos/VidRotate_" + timestamp + ".mp4";

        }
    }

    /**
     * Confirm handler for intentData: it closes the dialog, then opens the editor on the file just
     * written and ends this screen.
     */
    class EditorConfirmListener implements SweetAlertDialog.OnSweetClickListener {

        @Override
        public void onClick(SweetAlertDialog sDialog) {
            sDialog.dismiss();
            Intent intent = new Intent(getApplicationContext(), EditorActivity.class);
            intent.putExtra("videofilename", outputPath);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Confirm handler for intentDataI: it closes the dialog and leaves the next step to
     * displayInterstitialbeformainactivity.
     */
    class MainInterstitialConfirmListener implements SweetAlertDialog.OnSweetClickListener {

        @Override
        public void onClick(SweetAlertDialog sDialog) {
            sDialog.dismiss();
            displayInterstitialbeformainactivity();
        }
    }

    class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {

        /**
         * Copies the position straight into selectedIndex; the arrays have at most nine entries,
         * so positions 0 to 8 cover every option, and any larger value would leave the previous
         * index in place.
         */
        public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
            if (position == 0) {
                selectedIndex = 0;
            } else if (position == 1) {
                selectedIndex = 1;
            } else if (position == 2) {
                selectedIndex = 2;
            } else if (position == 3) {
                selectedIndex = 3;
            } else if (position == 4) {
                selectedIndex = 4;
            } else if (position == 5) {
                selectedIndex = 5;
            } else if (position == 6) {
                selectedIndex = 6;
            } else if (position == 7) {
                selectedIndex = 7;
            } else if (position == 8) {
                selectedIndex = 8;
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Falls back to the first option, matching the field's initial value.
            selectedIndex = 0;
        }
    }

    class BackButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Delegates so that both back routes share the same editor relaunch.
            onBackPressed();
        }
    }
}
