/*
 * Shows a video on a trimming timeline and, when the done button is pressed, runs one
 * ffmpeg-backed job picked by the "position" extra: audio extraction, trim, reverse, mute or GIF.
 * onCreate reads the file name and mode, and setupViews sets the title and timeline from them.
 * onClick stamps the time and fills the Utils time range if it is still unset, then starts the
 * matching AsyncTask. Output paths live in shared fields that onPreExecute sets before
 * doInBackground reads them. Each job ends in intentData's success dialog, and the GIF job chains
 * a palette task, a GIF task and a temp-folder cleanup.
 */
package com.syterel.videopeganna;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.syterel.videopeganna.ffmpeg.cmdClass;
import com.syterel.videopeganna.trimvideo.K4LVideoTrimmer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Mp3Activity extends AppCompatActivity implements View.OnClickListener {

    TextView titleView, doneButton;
    String outputFilePath, paletteFilePath, gifFilePath, videoFileName, timeStamp;
    /**
     * Copied from the editor's static duration when the activity object is built. It caps the
     * timeline and serves as the default range end.
     */
    float videoDuration = EditorActivity.origionalduration;
    Uri videoUri;
    /**
     * 0 extracts audio, 1 trims, 5 reverses, 9 mutes and 17 makes a GIF. Any other value leaves
     * the done button inert.
     */
    int mode;

    private K4LVideoTrimmer mVideoTrimmer;
    SharedPreferences preferences;
    String premiumStatus;

    /**
     * Needs mode, videoDuration and videoUri to be set first, which is why onCreate calls it after
     * reading the intent. Modes without a match keep the layout's own title.
     */
    void setupViews() {
        titleView = (TextView) findViewById(R.id.textView1);
        if (mode == 0) {
            titleView.setText(R.string.title_extract_mp3);
        }
        if (mode == 1) {
            titleView.setText(R.string.title_trim_video);
        }
        if (mode == 5) {
            titleView.setText(R.string.title_reverse_video);
        }
        if (mode == 9) {
            titleView.setText(R.string.title_mute_video);
        }
        if (mode == 17) {
            titleView.setText(R.string.title_gif);
        }
        doneButton = (TextView) findViewById(R.id.btnDone);
        doneButton.setOnClickListener(this);
        mVideoTrimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        if (mVideoTrimmer != null) {
            // The cast drops the fraction, so a duration of 12.9 becomes a maximum of 12.
            mVideoTrimmer.setMaxDuration((int) videoDuration);
            mVideoTrimmer.setVideoURI(videoUri);
            mVideoTrimmer.setVideoInformationVisibility(true);
        }
    }

    /**
     * The dialog opens as a progress dialog and is switched straight to the success type, titled
     * with the "successfully" label followed by proc. It can't be cancelled, so its OK button and
     * ReturnToMainListener are the only way out.
     */
    public void intentData(String proc) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        sweetAlertDialog.show();

        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog
                .setTitleText(getResources().getString(R.string.lbl_successfully) + " " + proc)
                .setConfirmText(getResources().getString(R.string.ok))
                .setConfirmClickListener(new ReturnToMainListener())
                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
    }

    /**
     * Sends taps on the header icon down the same path as the hardware back key.
     */
    public void onBackAeroPressed() {
        ImageView prevIcon = (ImageView) findViewById(R.id.imgicon);
        prevIcon.setOnClickListener(new BackPressListener());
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


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnDone){
            // The stamp goes into every output file name. Its fields run hours-minutes-seconds
            // then day-month-year, joined by hyphens and an underscore.
            this.timeStamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
            // Both ends at zero means no range was chosen, so the whole clip is used. With a
            // duration of 30 this sets MinTime 0, MaxTime 30 and TotalTime 30.
            if (Utils.MinTime == 0 && Utils.MaxTime == 0) {
                Utils.MinTime = 0;
                Utils.MaxTime = this.videoDuration;
                Utils.TotalTime = Utils.MaxTime;
            }
            if (mode == 0) {
                new VIDEOtoMP3().execute();
            } else if (mode == 1) {
                new VIDEOtoTRIM().execute();
            } else if (mode == 5) {
                new VIDEOtoREVERSE().execute();
            } else if (mode == 9) {
                new VIDEOtoMUTE().execute();
            } else if (mode == 17) {
                new VIDEOtoGIFI().execute();
            }
        }
    }

    //---------------------------------Listener---------------------------------------------//
    class BackPressListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onBackPressed();

        }
    }

    /**
     * Closes the dialog and goes to MainActivity instead of back to the editor, then finishes this
     * screen.
     */
    class ReturnToMainListener implements SweetAlertDialog.OnSweetClickListener {

        @Override
        public void onClick(SweetAlertDialog sweetAlertDialog) {
            sweetAlertDialog.dismiss();
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
            overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
        }
    }

    //-------------------------------------------Method--------------------------------------//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Reads the premium flag, which is an empty string when the key has never been stored.
        premiumStatus = preferences.getString("AppPremiumAddremove", "");
        Intent intent = getIntent();
        this.videoFileName = intent.getStringExtra("videofilename");
        // A missing extra defaults to 0, which is audio extraction.
        this.mode = intent.getIntExtra("position", 0);
        // The URI only feeds the preview. The cmdClass jobs get the raw file name string.
        videoUri = Uri.parse(this.videoFileName);
        setupViews();
        onBackAeroPressed();
    }

    class VIDEOtoMP3 extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.DisplayProgress(Mp3Activity.this, getResources().getString(R.string.pd_extracting_mp3));
            // The job first writes an .aac file, and onPostExecute renames it.
            outputFilePath = Utils.rootpath + "/VEditor/Audios/" + "Audio_" + timeStamp + ".aac";
        }

        protected String doInBackground(String... urls) {
            cmdClass.videoTOmp3(videoFileName, outputFilePath);
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.CloseProgress();
            File from = new File(outputFilePath);
            // The stamp is taken again at completion, so the .mp3 name can differ from the .aac
            // name that was written. Only the name and extension change, not the bytes.
            String newTimeStamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
            File to = new File(Utils.rootpath + "/VEditor/Audios/" + "Audio_" + newTimeStamp + ".mp3");
            from.renameTo(to);
            String message=getResources().getString(R.string.pd_extracting_mp3);
            intentData(message);
        }
    }

    class VIDEOtoTRIM extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.DisplayProgress(Mp3Activity.this, getResources().getString(R.string.pd_trimming_video));
            outputFilePath = Utils.rootpath + "/VEditor/Videos/" + "VidTrim_" + timeStamp + ".mp4";
        }

        protected String doInBackground(String... urls) {
            cmdClass.videoTOtrim(videoFileName, outputFilePath);
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.CloseProgress();
            String message=getResources().getString(R.string.pd_trimming_video);
            intentData(message);
        }
    }

    class VIDEOtoREVERSE extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.DisplayProgress(Mp3Activity.this, getResources().getString(R.string.pd_reversing_title));
            // mkdir makes only one level, so the folders are created parent first: temp, then
            // Reverse, then its temp and temp2 children.
            if (!new File(Utils.rootpath + "/VEditor/temp/").exists()) {
                new File(Utils.rootpath + "/VEditor/temp/").mkdir();
            }
            if (!new File(Utils.rootpath + "/VEditor/temp/" + "Reverse" + "/").exists()) {
                new File(Utils.rootpath + "/VEditor/temp/" + "Reverse" + "/").mkdir();
            }
            if (!new File(Utils.rootpath + "/VEditor/temp/" + "Reverse" + "/" + "temp" + "/").exists()) {
                new File(Utils.rootpath + "/VEditor/temp/" + "Reverse" + "/" + "temp" + "/").mkdir();
            }
            if (!new File(Utils.rootpath + "/VEditor/temp/" + "Reverse"  + "/" + "temp2" + "/").exists()) {
                new File(Utils.rootpath + "/VEditor/temp/" + "Reverse" + "/" + "temp2" + "/").mkdir();
            }
            outputFilePath = Utils.rootpath + "/VEditor/Videos/" + "VidReverse_" + timeStamp + ".mp4";
        }

        protected String doInBackground(String... urls) {
            // Decoded frames use the absolute pattern. The rename step gets patterns relative to
            // Utils.rootpath, and the encoder gets temp2 with the root prepended.
            String framePattern = Utils.rootpath + "/VEditor/temp/Reverse/temp/" + "image_%d.jpg";
            String relativeFramePattern = "/VEditor/temp/Reverse/temp/" + "image_%d.jpg";
            String relativeReversedPattern = "/VEditor/temp/Reverse/temp2/" + "image_%d.jpg";
            // This must run first, because it sets cmdClass.fpsfromvideo, which the encode call
            // reads to keep the source frame rate.
            cmdClass.fpsfrominputvideo(videoFileName);
            cmdClass.decodeimageFROMvideo(videoFileName, framePattern);
            // Moves frames from temp to temp2 under the same image_%d naming before encoding.
            cmdClass.renameIMAGES(relativeFramePattern, relativeReversedPattern);
            // Concatenating with an empty string turns the numeric frame rate into the text
            // argument.
            cmdClass.encodeMuteREVERSEvideoSam("" + cmdClass.fpsfromvideo, Utils.rootpath + relativeReversedPattern, outputFilePath);
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.CloseProgress();
            String message = getResources().getString(R.string.pd_reversing_title);
            intentData(message);
        }
    }

    class VIDEOtoGIFI extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.DisplayProgress(Mp3Activity.this, getResources().getString(R.string.pd_converting_gif));
            if (!new File(Utils.rootpath + "/VEditor/temp/").exists()) {
                new File(Utils.rootpath + "/VEditor/temp/").mkdir();
            }
            // The palette has a fixed name in temp, so each run overwrites the previous one.
            paletteFilePath = Utils.rootpath + "/VEditor/temp/" + "palette.png";
        }

        protected String doInBackground(String... urls) {
            cmdClass.videoTOgifI(videoFileName, paletteFilePath);
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Starting the second pass here ensures the palette file exists before it is read. The
            // progress dialog from the first task stays open until VIDEOtoGIF closes it.
            VIDEOtoGIF videoToGIF = new VIDEOtoGIF();
            videoToGIF.execute();
        }
    }

    /**
     * Uses the same timeStamp as the other jobs and reads paletteFilePath set by VIDEOtoGIFI, so
     * it is only valid when started from that task.
     */
    class VIDEOtoGIF extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            gifFilePath = Utils.rootpath + "/VEditor/Images/" + "GIF_" + timeStamp + ".gif";
        }

        protected String doInBackground(String... urls) {
            cmdClass.videoTOgif(videoFileName, paletteFilePath, gifFilePath);
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Cleanup runs asynchronously after the GIF is written and may still be running when
            // the success dialog appears.
            delete del = new delete();
            del.execute();
            Utils.CloseProgress();

            String message=getResources().getString(R.string.pd_converting_gif);
            intentData(message);
        }
    }


    class VIDEOtoMUTE extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.DisplayProgress(Mp3Activity.this, getResources().getString(R.string.pd_mute_video));
            // Mute writes a new file in Videos and leaves the source untouched.
            outputFilePath = Utils.rootpath + "/VEditor/Videos/" + "VidMute_" + timeStamp + ".mp4";

        }

        protected String doInBackground(String... urls) {
            cmdClass.videoTOmute(videoFileName, outputFilePath);
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.CloseProgress();
            String message=getResources().getString(R.string.pd_mute_video);
            intentData(message);
        }
    }


    /**
     * Deletes the whole temp folder, which includes the palette and any frames left in the Reverse
     * folders.
     */
    class delete extends AsyncTask<String, String, String> {

        protected String doInBackground(String... urls) {
            File folder = new File(Utils.rootpath + "/VEditor/temp/");
            Utils.DeleteRecursive(folder);
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
