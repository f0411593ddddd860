/*
 * Lets the user view a video on a trimmer timeline and turn it into a series of images. onCreate
 * reads the video path from the intent, sets up the trimmer and wires the format button to a
 * dialog that sets seriesCount. The Done button fills the shared Utils time range with the whole
 * video when none was chosen, then runs VIDEOtoIMAGES, which shows progress, hands the video path,
 * a rate string and a .jpg output path to cmdClass.videoTOimageseries off the UI thread, and
 * reports success in a dialog. Back navigation reopens EditorActivity with the same file.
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
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.syterel.videopeganna.ffmpeg.cmdClass;
import com.syterel.videopeganna.trimvideo.K4LVideoTrimmer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CaptureAutomatic extends AppCompatActivity implements View.OnClickListener {

    String snapPath;

    /**
     * Copied once when the activity object is created, so it holds
     * EditorActivity.origionalduration as it was at that moment.
     */
    float duration = EditorActivity.origionalduration;
    int position;
    String premiumFlag;
    SharedPreferences prefs;
    /**
     * Starts at 1 and changes only when the series dialog accepts a value; it feeds the rate
     * string built in VIDEOtoIMAGES.
     */
    int seriesCount = 1;
    String dateStamp;
    Button formatButton;
    Uri videoUri;
    TextView doneView;
    String videoFileName;

    private K4LVideoTrimmer mVideoTrimmer;


    /**
     * set up @VideoTrimmer
     */
    void setupTrimmer() {
        ///// video trimmer
        // sets the trimming time duration and video

        doneView = (TextView) findViewById(R.id.btnDone);

        doneView.setOnClickListener(this);

        mVideoTrimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);

        if (mVideoTrimmer != null) {

            // The float duration is cut to an int here, so 12.9 becomes 12.
            mVideoTrimmer.setMaxDuration((int) duration);

            mVideoTrimmer.setVideoURI(videoUri);

            mVideoTrimmer.setVideoInformationVisibility(true);

        }
    }

    public void onBackAeroPressed() {
        // open prvious activity on clicking back button
        ImageView imgBackAero = (ImageView) findViewById(R.id.imgicon);
        imgBackAero.setOnClickListener(new backAero());
    }

    @Override
    public void onBackPressed() {

        // Raises the static EditorActivity.value flag before starting EditorActivity again with
        // the same video file name.
        EditorActivity.value = true;
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("videofilename", videoFileName);
        startActivity(intent);
        finish();
        // The transition override follows finish() so the closing uses the back slide animation
        // pair.
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.btnDone:
                // convert videos into images
                dateStamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
                // Both bounds still at 0 is taken as no range chosen, so the whole video is used;
                // e.g. a duration of 12.5 gives MinTime 0 and MaxTime and TotalTime 12.5. These
                // are static Utils fields shared beyond this activity.
                if (Utils.MinTime == 0.0f && Utils.MaxTime == 0.0f) {
                    Utils.MinTime = 0.0f;
                    Utils.MaxTime = duration;
                    Utils.TotalTime = Utils.MaxTime;
                }

                // A new task object is made on each click, since an AsyncTask instance can be
                // executed only once.
                new VIDEOtoIMAGES().execute();

                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_automatic);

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

                snapSeries();
            }
        });


        onBackAeroPressed();

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Asks for the series value; the length filter allows at most two digits, and 0 is refused,
     * so 1 to 99.
     */
    public void snapSeries() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CaptureAutomatic.this, R.style.CustomDialog);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_imageseries, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();


        final EditText input = (EditText) dialogView.findViewById(R.id.editText1);
        // The field starts as "1" with the cursor after it; with the two-character filter the user
        // can add at most one more digit unless the 1 is deleted.
        input.setText("1");
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        input.setSelection(1);

        Button okButton = (Button) dialogView.findViewById(R.id.button1);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("WrongConstant")
            public void onClick(View v) {

                // An empty field only shows a toast and keeps the dialog open, so parseInt is
                // reached only when text is present.
                if (input.getText().toString().matches("")) {
                    Toast.makeText(getApplicationContext(), R.string.toast_enter_value, Toast.LENGTH_SHORT).show();
                } else {
                    int value = Integer.parseInt(input.getText().toString());
                    // Zero and a value larger than the video length in seconds are refused, e.g. a
                    // 10 s video accepts 1 to 10; a refused value leaves seriesCount as it was.
                    if (value < 1 || EditorActivity.origionalduration < value || input.getText().toString().matches("")) {
                        Toast.makeText(getApplicationContext(), R.string.toast_invalid, Toast.LENGTH_SHORT).show();
                    } else {
                        seriesCount = value;
                        alertDialog.dismiss();
                    }
                }


            }
        });


        alertDialog.show();
    }

    class backAero implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    class VIDEOtoIMAGES extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.DisplayProgress(CaptureAutomatic.this, getResources().getString(R.string.pd_create_snap));
            String timeStamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
            // The "%d" stays in the path as literal text, since nothing here formats the string;
            // the name also carries the time at which the task started.
            snapPath = Utils.rootpath + "/VEditor/Images/SnapSeries_%d_" + timeStamp + ".jpg";
        }

        @Override
        protected String doInBackground(String... params) {

            // The rate argument is "1/" plus seriesCount, e.g. 5 gives "1/5"; before any value is
            // confirmed, seriesCount is 1.
            cmdClass.videoTOimageseries(videoFileName, "1/" + seriesCount, snapPath);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.CloseProgress();
            // Created as a progress dialog and switched to the success type once title and button
            // are set; it cannot be cancelled, only closed with its OK button.
            SweetAlertDialog sd = new SweetAlertDialog(CaptureAutomatic.this, SweetAlertDialog.PROGRESS_TYPE);
            sd.show();
            sd.setCancelable(false);
            sd.setTitleText(getResources().getString(R.string.lbl_successfully))
                    .setConfirmText(getResources().getString(R.string.ok))
                    .setConfirmClickListener(new SweetDismissListener())
                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);


        }

        class SweetDismissListener implements SweetAlertDialog.OnSweetClickListener {

            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {

                // Only closes the dialog; the activity stays open for another export.
                sweetAlertDialog.dismiss();
            }
        }
    }
}
