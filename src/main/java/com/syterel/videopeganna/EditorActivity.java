/*
 * Shows a chosen video with a thumbnail, play/pause control and seek bar, and offers a grid of
 * editing tools that each open another activity with the video's path. The path comes either from
 * the stream of an ACTION_SEND intent, resolved through the media store, or from a "videofilename"
 * extra; with no path the user is sent back to the gallery. Once a path is read, the views are
 * wired up, the duration is read, and a background task copies the ffmpeg binary from assets and
 * marks it executable. On Android M and later, missing storage permissions are requested and the
 * intent is read again once write access is granted. While playing, a handler task repeats every
 * 100 ms to keep the seek bar and time labels in step, and an interstitial ad is loaded at start
 * and shown when a tool is opened.
 */
package com.syterel.videopeganna;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.syterel.videopeganna.ffmpeg.FileMover;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class EditorActivity extends AppCompatActivity implements
        AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "EditorActivity";
    /**
     * Counts taps shared by the play button and the video touch listener; an odd count after a tap
     * means play, an even one means pause.
     */
    int clickCount = 0;
    /**
     * Length of the current video in seconds, set by videogetDuration; 0 when the metadata cannot
     * be read.
     */
    public static float origionalduration;
    /**
     * Asset names copied into the app data folder by libraryAdd; only the first entry is used.
     */
    public String[] libraryAssets = {"ffmpeg"};
    private LinearLayout bannerLayout;
    private GridView gvDrawable;
    Uri videoUri;
    ImageButton playButton;
    ImageView tempImageView;

    private ImageAdapter imageAdapter;
    private LinearLayout frameLayout;
    private Utils utils;
    private SeekBar sbVideo;
    private VideoView vvVideo;
    private String ADMOB_AD_UNIT_ID;

    private TextView txtTime, txtDuration;

    private String VideoPath;
    /**
     * True from reading a new video until the first tap, which hides the thumbnail and hands the
     * URI to the VideoView only once.
     */
    public static boolean value;

    private Handler mHandler = new Handler();
    private MediaMetadataRetriever retriever;
    private InterstitialAd mInterstitialAdMob;
    private SharedPreferences prefs;
    private String premium;

    private View mLayout;
    /**
     * Request code matched in onRequestPermissionsResult to tell this storage request apart from
     * others.
     */
    private int REQ_EXTERNAL = 201;

    /**
     * Starts loading the interstitial with a default request; it can be shown only after loading
     * finishes.
     */
    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    /**
     * Builds the interstitial with the unit id from resources; the listener reloads after each
     * close so a later tool launch has an ad ready, and failed loads are only logged.
     */
    private InterstitialAd showAdmobFullAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("", "onAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onAdLoaded() {
                showAdmobFullAd();
            }

            @Override
            public void onAdOpened() {
            }
        });
        return interstitialAd;
    }

    /**
     * Shows the ad only when one has finished loading; otherwise nothing happens and navigation
     * goes on without it.
     */
    private void showAdmobInterstitial() {
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_editor);
        // The ad is created and its load started before any permission or intent handling, so it
        // can be ready by the time a tool is picked.
        mInterstitialAdMob = showAdmobFullAd();
        loadAdmobAd();

        findViewById(R.id.fl_adplaceholder);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Reads the saved premium flag, defaulting to an empty string when it has never been
        // stored.
        premium = prefs.getString("AppPremiumAddremove", "");
        mLayout = findViewById(R.id.editor_activity);
        // The permission request is asynchronous, so the intent is still read right away below and
        // is read again from onRequestPermissionsResult after a grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED)) {
            requestexternalPermission();
            bannerLayout = (LinearLayout) findViewById(R.id.banner_layout);
        }
        readVideoFromIntent();
        bannerLayout = (LinearLayout) findViewById(R.id.banner_layout);
    }

    @SuppressLint("WrongConstant")
    void readVideoFromIntent() {
        // Set to the external storage root each time a video is read, with the folders the tools
        // write to, as MainActivity makes them.
        Utils.rootpath = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath()).toString();
        Utils.createDirIfNotExists("/VEditor/Audios");
        Utils.createDirIfNotExists("/VEditor/Images");
        Utils.createDirIfNotExists("/VEditor/Videos");

        Intent mintent = getIntent();
        String videoFileName = null;
        Bundle extras = mintent.getExtras();
        String action = mintent.getAction();

        // A shared video arrives as a content URI, so the media store's DATA column is queried to
        // turn it into a file path.
        if (Intent.ACTION_SEND.equals(action)) {
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                Uri uri = (Uri) mintent
                        .getParcelableExtra(Intent.EXTRA_STREAM);

                if (uri != null) {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = this.getContentResolver().query(uri, filePathColumn, null, null, null);

                    if (cursor != null) {

                        // If the cursor has no rows, VideoPath keeps its earlier value, which is
                        // null on the first read and leads to the error branch below.
                        if (cursor.moveToFirst()) {

                            try {
                                // getColumnIndex gives -1 when the provider lacks the column; if
                                // reading it throws IllegalStateException, the URI's own path is
                                // used instead.
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                VideoPath = cursor.getString(columnIndex);

                            } catch (IllegalStateException e) {
                                VideoPath = uri.getPath();
                            }
                        }
                        cursor.close();
                    } else
                        VideoPath = uri.getPath();
                }
            }
        } else {

            // Tool activities and the gallery pass the path under this key; a missing extra gives
            // null and the error branch.
            videoFileName = mintent.getStringExtra("videofilename");
            VideoPath = videoFileName;

        }

        // The back arrow is wired before the path check, so it works even when the activity is
        // about to close.
        onBackAeroPressed();
        if (VideoPath != null) {
            initOnjects();
            // The first frame is loaded into the overlay image as a centre-cropped thumbnail,
            // shown until the first tap starts playback.
            Glide.with(getApplicationContext()).load(VideoPath).centerCrop().into(tempImageView);
            value = true;

            gvDrawable.setAdapter(imageAdapter);
            Utils.newRotate = "";
            return;
        }
        Toast.makeText(this, R.string.error_something_goes_wrong, Toast.LENGTH_LONG).show();
        // Without a readable path the user returns to the gallery and this activity finishes.
        Intent intent = new Intent(getApplicationContext(), GallaryActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Returns true when an active network is connected or connecting, and false when there is no
     * active network at all.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Must run only after VideoPath is set, since the URI, duration and label all come from it.
     */
    private void initOnjects() {

        vvVideo = (VideoView) findViewById(R.id.ivPreview);
        playButton = (ImageButton) findViewById(R.id.btnPlay);
        sbVideo = (SeekBar) findViewById(R.id.seekBarVideo);
        txtTime = (TextView) findViewById(R.id.txtTime);
        txtDuration = (TextView) findViewById(R.id.txtDuration);
        gvDrawable = (GridView) findViewById(R.id.gvDrawable);
        tempImageView = (ImageView) findViewById(R.id.tempImage);
        videoUri = Uri.parse(VideoPath);
        imageAdapter = new ImageAdapter(getApplicationContext());
        videogetDuration();
        // The duration in seconds is turned back into milliseconds for the label; for example
        // 12.345 gives 12345 ms, shown by Utils.milliSecondsToTimer.
        txtDuration.setText(Utils.milliSecondsToTimer((long) (origionalduration*1000)));
        sbVideo.setOnSeekBarChangeListener(this);
        vvVideo.setOnTouchListener(new VideoTouchListener());
        playButton.setOnClickListener(new PlayButtonListener());
        gvDrawable.setOnItemClickListener(this);
        utils = new Utils();
        // These shared Utils timing values are reset to 0 for each newly read video.
        Utils.MinTime = 0;
        Utils.MaxTime = 0;
        Utils.TotalTime = 0;
        // The ffmpeg copy runs off the UI thread because it does file copying and waits for a
        // child process.
        new libraryback().execute();
    }

    /**
     * A failed setDataSource is swallowed, leaving retriever without a source; videogetDuration
     * then keeps the duration at 0.
     */
    public void setMediaRetriver() {
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(getApplicationContext(), Uri.parse(VideoPath));
        } catch (RuntimeException e) {


        }
    }

    public void videogetDuration() {

        try {
            origionalduration = 0;
            setMediaRetriver();

            // The duration metadata is a millisecond string, stored here as seconds; for example
            // "12345" gives 12.345. If the key is missing, parseLong throws NumberFormatException
            // and the duration stays 0, not an earlier video's value.
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            origionalduration = Long.parseLong(duration);
            origionalduration = origionalduration / 1000;
        } catch (Resources.NotFoundException e) {
        } catch (NumberFormatException ee) {
        } catch (IOException e) {
        }
    }

    /**
     * Starting playback also starts the 100 ms polling loop that moves the seek bar and time
     * labels.
     */
    private void playVideo() {
        vvVideo.start();
        updateProgressBar();
    }

    private void updateProgressBar() {
        mHandler.postDelayed(updateTimeTask, 100);
    }

    // Copies the bundled ffmpeg binary into the app's data folder and makes it executable
    public void libraryAdd() {
        // The copy happens only when the file is missing, so later launches reuse the binary
        // already in place.
        if (!(new File("/data/data/com.syterel.videopeganna/ffmpeg")).exists()) {
            try {
                InputStream stream = getAssets().open(libraryAssets[0]);
                new FileMover(stream,
                        "/data/data/com.syterel.videopeganna/"
                                + libraryAssets[0]).moveIt();

            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        try {

            // chmod 755 runs on every call, even when the file already existed, so the binary
            // stays executable.
            ProcessBuilder pb = new ProcessBuilder("/system/bin/chmod", "755",
                    "/data/data/com.syterel.videopeganna/ffmpeg");
            Process shell = pb.start();
            try {
                // Blocks the background thread until chmod exits before the process is destroyed.
                shell.waitFor();
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
            shell.destroy();

        } catch (IOException e) {

            e.printStackTrace();
        }

    }

    class PlayButtonListener implements View.OnClickListener {

        @Override
        @SuppressLint("WrongConstant")
        public void onClick(View v) {
            clickCount++;

            // The URI is set lazily on the first tap, so nothing is loaded into the VideoView
            // while only the thumbnail shows.
            if (value) {
                tempImageView.setVisibility(View.INVISIBLE);
                vvVideo.setVideoURI(videoUri);
                value = false;
            }

            // Parity of the shared counter decides the action: tap 1 plays, tap 2 pauses and shows
            // the play icon again, tap 3 plays, and so on.
            if (clickCount % 2 == 0) {
                vvVideo.pause();
                playButton.setVisibility(View.VISIBLE);
                playButton.setBackgroundResource(R.drawable.playbtn);
            } else {

                playVideo();

                playButton.setVisibility(View.GONE);
            }
        }
    }


    public void onBackAeroPressed() {

        ImageView aeroBackButton = (ImageView) findViewById(R.id.imgicon);

        aeroBackButton.setOnClickListener(new BackClickListener());
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();

        }
    }

    /**
     * Back always opens the gallery and closes the editor, rather than going to whatever screen
     * came before.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), GallaryActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Maps each grid position to a tool activity; positions that share an activity pass "position"
     * so the tool can tell them apart, and crop at position 2 passes only the path.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        {
            Intent intent = null;
            if (position == 0) {

                intent = new Intent(EditorActivity.this, Mp3Activity.class);
                intent.putExtra("videofilename", VideoPath);
                intent.putExtra("position", position);
            } else if (position == 1) {
                intent = new Intent(EditorActivity.this, Mp3Activity.class);
                intent.putExtra("videofilename", VideoPath);
                intent.putExtra("position", position);
            } else if (position == 2) {

                intent = new Intent(EditorActivity.this, CropActivity.class);
                intent.putExtra("videofilename", VideoPath);
            } else if (position == 3) {
                // Same steps as the other tools, plus a slide transition after finishing.
                Intent intentfastvideo = new Intent(EditorActivity.this, FastMotionActivity.class);
                intentfastvideo.putExtra("videofilename", VideoPath);
                intentfastvideo.putExtra("position", position);
                startActivity(intentfastvideo);
                finish();
                showAdmobInterstitial();
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                return;
            } else if (position == 4) {
                intent = new Intent(EditorActivity.this, FastMotionActivity.class);
                intent.putExtra("videofilename", VideoPath);
                intent.putExtra("position", position);
            } else if (position == 5) {
                intent = new Intent(EditorActivity.this, Mp3Activity.class);
                intent.putExtra("videofilename", VideoPath);
                intent.putExtra("position", position);
            } else if (position == 6) {
                intent = new Intent(EditorActivity.this, VideoFormateActivity.class);
                intent.putExtra("videofilename", VideoPath);
                intent.putExtra("position", position);
            } else if (position == 7) {
                intent = new Intent(EditorActivity.this, CaptureImageActivity.class);
                intent.putExtra("videofilename", VideoPath);
                intent.putExtra("position", position);
            }else if (position == 8) {
                intent = new Intent(EditorActivity.this, SplitVideoActivity.class);
                intent.putExtra("videofilename", VideoPath);
                intent.putExtra("position", position);
            } else if (position == 9 || position == 17) {
               intent = new Intent(EditorActivity.this, Mp3Activity.class);
                intent.putExtra("videofilename", VideoPath);
                intent.putExtra("position", position);
            } else if (position == 10) {
                intent = new Intent(EditorActivity.this, MergeVideoActivity.class);
                intent.putExtra("videofilename", VideoPath);
                intent.putExtra("position", position);
            } else if (position == 11 || position == 12 || position == 18) {
                intent = new Intent(EditorActivity.this, TouchDragActivity.class);
                intent.putExtra("videofilename", VideoPath);
                intent.putExtra("position", position);
            } else if (position == 13) {

                intent = new Intent(EditorActivity.this, Mp3AddActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("videofilename", VideoPath);
            } else if (position == 14 || position == 15) {
                intent = new Intent(EditorActivity.this, FastMotionActivity.class);
                intent.putExtra("videofilename", VideoPath);
                intent.putExtra("position", position);
            } else if (position == 16) {
                intent = new Intent(EditorActivity.this, CaptureAutomatic.class);
                intent.putExtra("videofilename", VideoPath);
                intent.putExtra("position", position);
            } else {
                // Positions beyond 18 start nothing and leave this activity open.
                return;
            }

            // Each tool replaces this activity, which finishes, and the interstitial is shown if
            // one has loaded.
            startActivity(intent);
            finish();
            showAdmobInterstitial();
        }
    }

    class VideoTouchListener implements View.OnTouchListener {
        @Override
        @SuppressLint("WrongConstant")
        public boolean onTouch(View v, MotionEvent event) {
            // Shares clickCount and value with PlayButtonListener, so taps on the video and on the
            // button alternate the same play/pause state.
            clickCount++;

            if (value) {
                tempImageView.setVisibility(View.INVISIBLE);
                vvVideo.setVideoURI(videoUri);
                value = false;
            }

            if (clickCount % 2 == 0) {
                vvVideo.pause();
                playButton.setVisibility(View.VISIBLE);
                playButton.setBackgroundResource(R.drawable.playbtn);

            } else {

                playVideo();

                playButton.setVisibility(View.GONE);


            }

            // Returning false leaves the touch event unconsumed for the view's own handling.
            return false;
        }

    }

    /**
     * Runs libraryAdd on a background thread; the result is always null and nothing runs after it
     * completes.
     */
    class libraryback extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            libraryAdd();
            return null;
        }

    }

    @Override
    protected void onDestroy() {
        // Removing the pending update stops the polling loop from touching views after the
        // activity is destroyed.
        Utils.CloseProgress();
        mHandler.removeCallbacks(updateTimeTask);
        super.onDestroy();
    }


    @Override
   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Polling is paused while dragging so the timer does not pull the thumb back to the
        // playback position.
        mHandler.removeCallbacks(updateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(updateTimeTask);
        // The seek bar's max is the video duration in milliseconds, so its progress can be passed
        // straight to seekTo.
        vvVideo.seekTo(sbVideo.getProgress());

        updateProgressBar();
    }

    /**
     * Every 100 ms sets the seek bar's range and position from the VideoView in milliseconds and
     * refreshes both labels; it reposts itself until a callback removes it.
     */
    private Runnable updateTimeTask = new Runnable() {
        @Override
        public void run() {
            sbVideo.setProgress(vvVideo.getCurrentPosition());
            sbVideo.setMax(vvVideo.getDuration());
            mHandler.postDelayed(this, 100);
            txtDuration.setText(Utils.milliSecondsToTimer(vvVideo.getDuration()));
            txtTime.setText(Utils.milliSecondsToTimer(vvVideo.getCurrentPosition()));

        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // The video is read again only when both results came back and write access, the first
        // requested, was granted; otherwise a snackbar reports the refusal.
        if (requestCode == REQ_EXTERNAL) {
            if (grantResults.length == 2 && (grantResults[0]
                    == PackageManager.PERMISSION_GRANTED)) {
                readVideoFromIntent();
            } else {
                Snackbar.make(mLayout, R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestexternalPermission() {
        // Write and read storage are asked for together under REQ_EXTERNAL, in that order, which
        // the result handler's index 0 check depends on.
        ActivityCompat.requestPermissions(EditorActivity.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,

                        Manifest.permission.READ_EXTERNAL_STORAGE},
                REQ_EXTERNAL);
    }

    /**
     * Reloads the interstitial on close through the held activity reference; its other callbacks
     * do nothing.
     */
    class EditorAdListener extends AdListener {
        EditorActivity activity;

        @Override
        public void onAdLoaded() {

        }

        @Override
        public void onAdClosed() {
            activity.loadAdmobAd();
        }

        @Override
        public void onAdOpened() {

        }

    }

}
