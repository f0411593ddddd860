/*
 * Lets the user collect up to five video clips, set a trim range on each, and join them into one
 * MP4. Each clip's path, trim start and end in seconds, and frame size sit in parallel lists in
 * videoInfo, indexed by the clip's position. selectedIndex marks which entry the single trimmer
 * view is editing, and updatepathInarray must write the trimmer's range back before another clip
 * is loaded. On Done, a common output size is worked out and a chain of AsyncTasks runs
 * cmdClass.setframerateFIX on each clip into the temp folder, one at a time, then merges the
 * results into the Videos folder. The temp folder is emptied and recreated at start and after each
 * merge.
 */
package com.syterel.videopeganna;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.syterel.videopeganna.ffmpeg.cmdClass;
import com.syterel.videopeganna.trimvideo.K4LVideoTrimmer;
import com.syterel.videopeganna.trimvideo.VideoInfo;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The activity is itself the click listener for the add and Done buttons and the five thumbnail
 * slots; onClick tells them apart by view id.
 */
public class MergeVideoActivity extends AppCompatActivity implements View.OnClickListener {

    /*Multiple Video Loading*/
    private K4LVideoTrimmer mVideoTrimmer;
    /**
     * Output file of the task now running: a temp Vid_N.mp4 during the per-clip steps, then the
     * final merged file. Each task sets it in onPreExecute and reads it in doInBackground, which
     * holds only because the tasks run one after another.
     */
    String outputPath;
    ImageButton addVideoButton;
    TextView doneButton;
    View pathLayout1, pathLayout2, pathLayout3, pathLayout4, pathLayout5;
    ImageView thumb1, thumb2, thumb3, thumb4, thumb5;
    RelativeLayout rootLayout;
    Uri videoUri;
    /**
     * Set true when the add button opens the gallery and back to false when a usable path returns;
     * being static, it is shared beyond this instance.
     */
    static boolean fromGallery = false;

    /**
     * Index of the clip being handled by the VIDEOFIXMUX chain; reset to 0 in VIDEOFIXMUX1 and
     * advanced in each task's completion step.
     */
    int currentIndex;
    ArrayList<String> inputPaths = new ArrayList<String>();
    final Handler handler = new Handler();
    /**
     * Start offset stored for newly added clips; nothing in this class changes it from 0, so each
     * new clip starts untrimmed.
     */
    float trimStart = 0;
    /**
     * Length in seconds of the clip probed last by videogetDuration; addpathInarray stores it as
     * the new clip's end and loadVideoAt passes it to the trimmer.
     */
    float maxDuration;
    String videoFileName;
    String premiumStatus;
    /**
     * Holds the per-clip parallel lists (path, trim start, trim end, width, height) plus the list
     * of temp files to merge; entry i of each clip list belongs to the same clip.
     */
    VideoInfo videoInfo = new VideoInfo();
    /**
     * Position of the clip now loaded in the trimmer; updatepathInarray overwrites this entry's
     * trim range.
     */
    int selectedIndex;
    ArrayList<Integer> frameWidths = new ArrayList<>();
    ArrayList<Integer> frameHeights = new ArrayList<>();
    ArrayList<String> pendingPaths = new ArrayList<>();

    /**
     * Frame size of the clip probed last; addpathInarray copies these into videoInfo.
     */
    int videoWidth, videoHeight;
    /**
     * Common output size as "WIDTHxHEIGHT", built on Done and passed unchanged to every per-clip
     * step.
     */
    String outputResolution;
    double aspectRatio;

    ArrayList<Integer> minValues = new ArrayList<>();
    ArrayList<Integer> maxValues = new ArrayList<>();

    String selectedVideoPath;
    SharedPreferences preferences;

    /**
     * Points the trimmer at the clip at index and records index in selectedIndex, so the next
     * updatepathInarray saves the trimmer's range to this clip. The duration is cast to int for
     * the trimmer, so 12.7 seconds becomes 12.
     */
    void loadVideoAt(String path, int index) {

        selectedIndex = index;
        videoUri = Uri.parse(path);
        // The trimmer spans this clip's own length, not that of the clip probed last.
        videogetDuration(path);
        mVideoTrimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        if (mVideoTrimmer != null) {
            mVideoTrimmer.setMaxDuration((int)maxDuration);
            mVideoTrimmer.setVideoURI(videoUri);
            mVideoTrimmer.setVideoInformationVisibility(true);
        }


    }


    /**
     * Records a new clip from the last probe: its path, a start of trimStart, an end of the full
     * duration in seconds, and its frame size. The code after each call reads the new clip as the
     * last element of the path list, so the five lists must stay the same length.
     */
    public void addpathInarray(String Filepath) {
        videoInfo.setVideoinputpath(Filepath);
        videoInfo.setVideominvalue((int) trimStart);
        videoInfo.setVideomaxvalue((int) maxDuration);
        videoInfo.setVideoWidth(videoWidth);
        videoInfo.setVideoHeight(videoHeight);

    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 is the one the add button uses to open GallaryActivity; the chosen path
        // comes back in the "videofilemerge" extra.
        if (requestCode == 2) {

            selectedVideoPath = data.getStringExtra("videofilemerge");

            // Paths of six characters or fewer are ignored, so no clip is added and the thumbnails
            // stay as they were.
            if (selectedVideoPath.length() > 6) {
                fromGallery = false;
                // The probe must run before addpathInarray, which copies the width, height and
                // duration it sets. If probing fails, the new clip gets the values of the clip
                // shown before, which was probed last.
                videogetDuration(selectedVideoPath);
                addpathInarray(selectedVideoPath);

                String inputvideo = videoInfo.getVideoinputpath().get(videoInfo.getVideoinputpath().size() - 1);

                // The new clip becomes the one being trimmed; the range of the clip shown before
                // was already saved by updatepathInarray in onClick before the gallery opened.
                loadVideoAt(inputvideo, videoInfo.getVideoinputpath().size() - 1);

                // Each branch reloads every filled thumbnail and makes the newest clip's slot
                // visible; slot layouts two to five are made visible only here. With three clips,
                // thumbs one to three are loaded and pathLayout3 is shown.
                if (videoInfo.getVideoinputpath().size() == 1) {

                    Glide.with(getApplicationContext())
                            .load(videoInfo.getVideoinputpath().get(0))
                            .placeholder(R.drawable.overlay)
                            .centerCrop()
                            .into(thumb1);


                } else if (videoInfo.getVideoinputpath().size() == 2) {

                    Glide.with(getApplicationContext())
                            .load(videoInfo.getVideoinputpath().get(0))
                            .placeholder(R.drawable.overlay)
                            .centerCrop()
                            .into(thumb1);

                    Glide.with(getApplicationContext())
                            .load(videoInfo.getVideoinputpath().get(1))
                            .placeholder(R.drawable.overlay)
                            .centerCrop()
                            .into(thumb2);

                    pathLayout2.setVisibility(View.VISIBLE);


                } else if (videoInfo.getVideoinputpath().size() == 3) {

                    Glide.with(getApplicationContext())
                            .load(videoInfo.getVideoinputpath().get(0))
                            .placeholder(R.drawable.overlay)
                            .centerCrop()
                            .into(thumb1);

                    Glide.with(getApplicationContext())
                            .load(videoInfo.getVideoinputpath().get(1))
                            .placeholder(R.drawable.overlay)
                            .centerCrop()
                            .into(thumb2);

                    Glide.with(getApplicationContext())
                            .load(videoInfo.getVideoinputpath().get(2))
                            .placeholder(R.drawable.overlay)
                            .centerCrop()
                            .into(thumb3);

                    pathLayout3.setVisibility(View.VISIBLE);


                } else if (videoInfo.getVideoinputpath().size() == 4) {

                    Glide.with(getApplicationContext())
                            .load(videoInfo.getVideoinputpath().get(0))
                            .placeholder(R.drawable.overlay)
                            .centerCrop()
                            .into(thumb1);

                    Glide.with(getApplicationContext())
                            .load(videoInfo.getVideoinputpath().get(1))
                            .placeholder(R.drawable.overlay)
                            .centerCrop()
                            .into(thumb2);

                    Glide.with(getApplicationContext())
                            .load(videoInfo.getVideoinputpath().get(2))
                            .placeholder(R.drawable.overlay)
                            .centerCrop()
                            .into(thumb3);

                    Glide.with(getApplicationContext())
                            .load(videoInfo.getVideoinputpath().get(3))
                            .placeholder(R.drawable.overlay)
                            .centerCrop()
                            .into(thumb4);

                    pathLayout4.setVisibility(View.VISIBLE);


                } else if (videoInfo.getVideoinputpath().size() == 5) {

                    Glide.with(getApplicationContext())
                            .load(videoInfo.getVideoinputpath().get(0))
                            .placeholder(R.drawable.overlay)
                            .centerCrop()
                            .into(thumb1);

                    Glide.with(getApplicationContext())
                            .load(videoInfo.getVideoinputpath().get(1))
                            .placeholder(R.drawable.overlay)
                            .centerCrop()
                            .into(thumb2);

                    Glide.with(getApplicationContext())
                            .load(videoInfo.getVideoinputpath().get(2))
                            .placeholder(R.drawable.overlay)
                            .centerCrop()
                            .into(thumb3);

                    Glide.with(getApplicationContext())
                            .load(videoInfo.getVideoinputpath().get(3))
                            .placeholder(R.drawable.overlay)
                            .centerCrop()
                            .into(thumb4);

                    Glide.with(getApplicationContext())
                            .load(videoInfo.getVideoinputpath().get(4))
                            .placeholder(R.drawable.overlay)
                            .centerCrop()
                            .into(thumb5);

                    pathLayout5.setVisibility(View.VISIBLE);


                }

            }

        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge_video);



        preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // The premium flag is read with an empty string as its default when the key is absent.
        premiumStatus=preferences.getString("AppPremiumAddremove", "");



        // The starting clip comes from the "videofilename" extra and is also what onBackPressed
        // hands back to EditorActivity.
        videoFileName = getIntent().getStringExtra("videofilename");
        videoUri = Uri.parse(videoFileName);
        // Every list in videoInfo is emptied before the first clip is added, so the starting clip
        // becomes entry 0.
        videoInfo.clearVideoinputpath();
        videoInfo.clearVideominvalue();
        videoInfo.clearVideomaxvalue();
        videoInfo.clearCmdinputpath();
        videoInfo.clearVideoWidth();
        videoInfo.clearVideoHeight();
        // The probe must come before addpathInarray, which copies the duration and size this sets.
        videogetDuration(videoFileName);
        addpathInarray(videoFileName);

        pathLayout1 = findViewById(R.id.mvideopath1);
        pathLayout2 = findViewById(R.id.mvideopath2);
        pathLayout3 = findViewById(R.id.mvideopath3);
        pathLayout4 = findViewById(R.id.mvideopath4);
        pathLayout5 = findViewById(R.id.mvideopath5);
        rootLayout = (RelativeLayout) findViewById(R.id.layout);

        // Each slot layout holds its own ImageView with the same id, so the lookup is done inside
        // each slot rather than on the whole screen.
        thumb1 = (ImageView) pathLayout1.findViewById(R.id.videopath);
        thumb2 = (ImageView) pathLayout2.findViewById(R.id.videopath);
        thumb3 = (ImageView) pathLayout3.findViewById(R.id.videopath);
        thumb4 = (ImageView) pathLayout4.findViewById(R.id.videopath);
        thumb5 = (ImageView) pathLayout5.findViewById(R.id.videopath);

        addVideoButton = (ImageButton) findViewById(R.id.btnaddvideo);
        doneButton = (TextView) findViewById(R.id.btnDone);
        addVideoButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        pathLayout1.setOnClickListener(this);
        pathLayout2.setOnClickListener(this);
        pathLayout3.setOnClickListener(this);
        pathLayout4.setOnClickListener(this);
        pathLayout5.setOnClickListener(this);


        // Only the first slot needs a thumbnail at start, as a single clip has been added.
        if (videoInfo.getVideoinputpath().size() == 1) {
            Glide.with(getApplicationContext())
                    .load(videoInfo.getVideoinputpath().get(0))
                    .placeholder(R.drawable.overlay)
                    .centerCrop()
                    .into(thumb1);
        }

        String inputvideo = videoInfo.getVideoinputpath().get(videoInfo.getVideoinputpath().size() - 1);
        // Loads the last clip, which here is the starting one at index 0, and so sets
        // selectedIndex to 0.
        loadVideoAt(inputvideo, videoInfo.getVideoinputpath().size() - 1);
        onBackAeroPressed();
        // Clears any leftover temp files in the background and then recreates the temp folder.
        new delete().execute();

    }


    /**
     * Removes the VEditor/temp folder and its contents on a background thread, then recreates the
     * empty folder on the UI thread. It runs at start and again after a merge, so temp clips do
     * not pile up.
     */
    class delete extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return deleteTempFiles(params);
        }

        @Override
        protected void onPostExecute(String result) {
            createTempDirectory(result);
        }

        protected String deleteTempFiles(String... params) {
            Utils.DeleteRecursive(new File(Utils.rootpath + "/VEditor/temp/"));
            return null;
        }

        protected void createTempDirectory(String result) {
            super.onPostExecute(result);
            File tempDir = new File(Utils.rootpath + "/VEditor/temp/");
            // mkdir makes only the temp folder itself, not any missing parent folder.
            if (!tempDir.exists())
                tempDir.mkdir();
        }
    }


    /**
     * First step of the chain: handles clip 0 and starts the list of temp files, then hands off to
     * VIDEOFIXMUX2 for the remaining clips.
     */
    class VIDEOFIXMUX1 extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return fixFrameRateFirst(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onFirstFixFinished(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resetting here makes each run of the chain start from the first clip.
            currentIndex = 0;

            // The progress shown here stays up across the whole chain and is closed by VIDEOMerge
            // when the merge ends.
            Utils.DisplayProgress(MergeVideoActivity.this, getResources().getString(R.string.pd_merge_video_title));

            outputPath = Utils.rootpath + "/VEditor/temp/Vid_" + currentIndex + ".mp4";
            // Clip 0's output is Vid_0.mp4, and this path heads the list that VIDEOMerge joins.
            videoInfo.setCmdinputpath(outputPath);
        }

        protected String fixFrameRateFirst(String... params) {
            // Trim start and end go in as text in whole seconds, together with outputResolution,
            // which is the same for every clip.
            cmdClass.setframerateFIX(videoInfo.getVideoinputpath().get(currentIndex), videoInfo.getVideominvalue().get(currentIndex) + "",
                    videoInfo.getVideomaxvalue().get(currentIndex) + "", outputResolution, outputPath);
            return null;
        }

        protected void onFirstFixFinished(String result) {
            super.onPostExecute(result);

            // Advancing before VIDEOFIXMUX2 starts makes it handle clip 1; Done starts the chain
            // only with two or more clips, so index 1 exists.
            currentIndex++;
            new VIDEOFIXMUX2().execute();

        }
    }

    /**
     * Handles the clip at currentIndex, then starts itself again for the next clip or, after the
     * last, starts the merge. With three clips it runs for indexes 1 and 2, adding Vid_1.mp4 and
     * Vid_2.mp4 after Vid_0.mp4.
     */
    class VIDEOFIXMUX2 extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return fixFrameRateNext(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onNextFixFinished(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            outputPath = Utils.rootpath + "/VEditor/temp/Vid_" + currentIndex + ".mp4";
            // Appending in processing order keeps the temp files in the same order as the clips.
            videoInfo.getCmdinputpath().add(outputPath);
        }

        protected String fixFrameRateNext(String... params) {
            cmdClass.setframerateFIX(videoInfo.getVideoinputpath().get(currentIndex), videoInfo.getVideominvalue().get(currentIndex) + "",
                    videoInfo.getVideomaxvalue().get(currentIndex) + "", outputResolution, outputPath);
            return null;
        }

        protected void onNextFixFinished(String result) {
            super.onPostExecute(result);
            currentIndex++;
            // Each next task starts from onPostExecute on the UI thread, so no two steps run at
            // once and the shared currentIndex and outputPath never change under a running step.
            if (videoInfo.getVideoinputpath().size() > currentIndex)
                new VIDEOFIXMUX2().execute();
            else
                new VIDEOMerge().execute();
        }
    }

    /**
     * Joins the temp files in list order into one MP4 under VEditor/Videos, then cleans up and
     * shows a success dialog.
     */
    class VIDEOMerge extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return mergeVideos(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onMergeFinished(result);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The name carries the time as hour-minute-second followed by day-month-year, so
            // merges made in different seconds get different file names.
            SimpleDateFormat s = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy");
            String format = s.format(new Date());
            outputPath = Utils.rootpath + "/VEditor/Videos/VidMerge_" + format + ".mp4";

        }

        protected String mergeVideos(String... paths) {
            cmdClass.mergeVideo(videoInfo.getCmdinputpath(), outputPath);
            return null;
        }

        protected void onMergeFinished(String result) {
            super.onPostExecute(result);
            Utils.CloseProgress();
            // Temp clips are deleted only after the merge has finished, because the merge reads
            // them.
            new delete().execute();

            // The dialog is created as a progress type and switched to the success type after its
            // texts and listener are set; it cannot be cancelled, so leaving goes through its OK
            // button.
            SweetAlertDialog pDialog = new SweetAlertDialog(MergeVideoActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.show();
            pDialog.setCancelable(false);

            pDialog.setTitleText(getResources().getString(R.string.lbl_successfully))
                    .setConfirmText(getResources().getString(R.string.ok))
                    .setConfirmClickListener(new ConfirmClickListener())
                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);


        }
        /**
         * On OK, closes the dialog, opens MainActivity and ends this activity.
         */
        class ConfirmClickListener implements SweetAlertDialog.OnSweetClickListener {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismiss();

                Intent i=new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);

            }
        }

    }


    /**
     * Wires the on-screen back arrow so it takes the same path as the system back key.
     */
    public void onBackAeroPressed() {
        ((ImageView) findViewById(R.id.imgicon)).setOnClickListener(new BackIconClickListener());
    }


    /*Back button click*/
    class BackIconClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            onBackPressed();
        }
    }

    /*Back pressed*/
    @Override
    public void onBackPressed() {
        // The flag is set before EditorActivity is started, so it is in place when that screen
        // opens.
        EditorActivity.value=true;

        Intent intent = new Intent(MergeVideoActivity.this, EditorActivity.class);
        // Only the starting clip goes back to the editor; clips added on this screen are not
        // passed on.
        intent.putExtra("videofilename", videoFileName);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
        super.onBackPressed();
    }


    @Override
    @SuppressLint("WrongConstant")
    public void onClick(View view) {


        if (view.getId() == R.id.btnDone) {
            // The trim of the clip on screen is saved first, because the trimmer holds it only
            // until another clip is loaded.
            updatepathInarray(selectedIndex);

            Log.e("video min value", "" + videoInfo.getVideominvalue());
            Log.e("video max value", "" + videoInfo.getVideomaxvalue());


            try {

                // One pass finds the smallest and largest width across all clips, starting from
                // clip 0's value.
                int finalWidth = videoInfo.getVideoWidth().get(0);
                int maxwidth = videoInfo.getVideoWidth().get(0);
                for (Integer i : videoInfo.getVideoWidth()) {
                    if (i < finalWidth){
                        finalWidth = i;
                    }
                    if(i>maxwidth){
                        maxwidth=i;
                    }
                }

                int finalheight = videoInfo.getVideoHeight().get(0);
                int maxheight = videoInfo.getVideoHeight().get(0);
                for (Integer i : videoInfo.getVideoHeight()) {
                    if (i < finalheight) {
                        finalheight = i;
                    }
                    if (i > maxheight) {
                        maxheight = i;
                    }
                }

                // Landscape keeps the min height and takes the width from the aspect of the
                // largest frame. For clips of 1920x1080 and 1280x720 this gives aspect 1.777…,
                // then (int)(720*1.777…) = 1280, so "1280x720". An aspect of exactly 1
                // keeps the smallest width and height.
                aspectRatio = (double) maxwidth / (double) maxheight;
                // Portrait case: widths 720 and 1080 with heights 1280 and 1920 give aspect
                // 0.5625, finalWidth stays 720, and (int)(720/0.5625) = 1280, so "720x1280".
                if (aspectRatio > 1) {
                    //Landscape
                    finalWidth = (int) (finalheight * aspectRatio);
                } else if (aspectRatio < 1) {

                    //Portrait
                    finalheight = (int) (finalWidth / aspectRatio);
                }

                outputResolution = finalWidth + "x" + finalheight;


            } catch (ArithmeticException e) {

            }



            // A merge needs at least two clips; with one clip only a toast is shown.
            if (videoInfo.getVideoinputpath().size() > 1) {
                new VIDEOFIXMUX1().execute();
            } else {

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_at_least_two_videoselect), Toast.LENGTH_SHORT).show();

            }


        } else if (view.getId() == R.id.btnaddvideo) {


            // Saves the current trim first, since the new clip takes over the trimmer when it
            // returns.
            updatepathInarray(selectedIndex);

            K4LVideoTrimmer.mVideoView.isPlaying();

            // The five slots cap the list at five clips, so the gallery opens only below that.
            if (videoInfo.getVideoinputpath().size() < 5) {
                Intent intent = new Intent(this, GallaryActivity.class);

                fromGallery = true;


                // Request code 2 ties the gallery result to its branch in onActivityResult.
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

            }
            //max five video selection allowed
            else {

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_max_5_video_merge), Toast.LENGTH_SHORT).show();

            }

        } else if (view.getId() == R.id.mvideopath1) {

            // A slot reacts only if it holds a clip, so taps on empty slots are ignored. The
            // current trim is saved before the tapped clip is loaded, because loading moves
            // selectedIndex.
            if (videoInfo.getVideoinputpath().size() >= 1) {
                updatepathInarray(selectedIndex);
                loadVideoAt(videoInfo.getVideoinputpath().get(0), 0);
            }

        } else if (view.getId() == R.id.mvideopath2) {

            if (videoInfo.getVideoinputpath().size() >= 2) {
                updatepathInarray(selectedIndex);
                loadVideoAt(videoInfo.getVideoinputpath().get(1), 1);
            }

        } else if (view.getId() == R.id.mvideopath3) {

            if (videoInfo.getVideoinputpath().size() >= 3) {
                updatepathInarray(selectedIndex);
                loadVideoAt(videoInfo.getVideoinputpath().get(2), 2);
            }

        } else if (view.getId() == R.id.mvideopath4) {

            if (videoInfo.getVideoinputpath().size() >= 4) {
                updatepathInarray(selectedIndex);
                loadVideoAt(videoInfo.getVideoinputpath().get(3), 3);
            }

        } else if (view.getId() == R.id.mvideopath5) {

            // With at most five clips, equal to five is the same test as at least five.
            if (videoInfo.getVideoinputpath().size() == 5) {
                updatepathInarray(selectedIndex);
                loadVideoAt(videoInfo.getVideoinputpath().get(4), 4);
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();


    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Copies the trimmer's current range, read from Utils.MinTime and Utils.TotalTime and cast to
     * int, into the start and end lists at position. Removing and then inserting at the same index
     * replaces the entry without shifting the others. It must run while the clip at position is
     * still the one in the trimmer.
     */
    public void updatepathInarray(int position) {
        videoInfo.removeVideominvalue(position);
        videoInfo.addVideominvalue(position, (int) Utils.MinTime);

        videoInfo.removeVideomaxvalue(position);
        videoInfo.addVideomaxvalue(position, (int) Utils.TotalTime);

    }

    /**
     * Reads the clip's length and frame size into maxDuration, videoWidth and videoHeight; a null
     * path leaves all three unchanged.
     */
    public void videogetDuration(String inputpath) {

        try {
            if (inputpath != null) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();

                retriever.setDataSource(getApplicationContext(), Uri.parse(inputpath));

                // The metadata gives milliseconds as text, so "12500" becomes 12.5 seconds after
                // the division below.
                float duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                // Width and height are taken from a frame decoded by getFrameAtTime rather than
                // from metadata, and each of the two calls decodes a frame.
                videoWidth = retriever.getFrameAtTime().getWidth();
                videoHeight = retriever.getFrameAtTime().getHeight();

                duration = duration / 1000;

                maxDuration = duration;
                retriever.release();
            }

        } catch (IllegalArgumentException | NullPointerException | IOException e) {
            // unreadable or frameless video: keep the previous values (a failed release comes
            // after the new ones are set)
        }

    }

}
