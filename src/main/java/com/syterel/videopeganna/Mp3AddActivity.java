/*
 * Lets the user pick an audio track, preview it, choose a start and end on a range bar, and then
 * merge it into the video named by the "videofilename" extra. onCreate reads that extra and wires
 * the picker and Done button. onActivityResult resolves the chosen track to a file path and hands
 * it to setupAudio, which builds the player, the range bar and the playback listeners. The chosen
 * range, or full-length defaults, goes into static fields on Utils. Done starts VIDEOtoMP3, which
 * runs the merge off the UI thread and then returns to MainActivity; one MediaPlayer field is
 * shared by every listener and replaced on each new pick.
 */
package com.syterel.videopeganna;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.syterel.videopeganna.ffmpeg.RangeSeekBarAudio;
import com.syterel.videopeganna.ffmpeg.cmdClass;
import com.syterel.videopeganna.trimvideo.K4LVideoTrimmer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Mp3AddActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Length of the picked track in whole seconds, set by setupAudio; it is the upper bound of the
     * range bar and the default audio length on Done.
     */
    float audioDuration;
    String videoFileName;
    /**
     * Parsed from videoFileName and passed only to the timeline trimmer.
     */
    Uri videoUri;
    Button addAudioButton;
    ImageButton audioPlayButton;
    private TextView txtAudioPath;
    private SeekBar seekAudioBar;
    private TextView txtRangeStart;
    private TextView txtRangeEnd;
    String outputPath;
    TextView doneButton;
    private K4LVideoTrimmer mVideoTrimmer;
    private TextView txtTimeSet;
    String premiumStatus;
    SharedPreferences prefs;
    LinearLayout audioPlayPart, rangeSeekbarLayout, rangeSeekbarContainer;
    /**
     * Request code that ties the audio picker's result back to onActivityResult.
     */
    public final int LOAD_AUDIO_GALLARY = 1;
    ImageButton removeAudioButton;
    /**
     * Lower bound of the range bar in seconds; nothing in this class changes it from 0.
     */
    float rangeStart = 0;
    int playClickCount = 0;
    int toggleCount = 0;
    private long finalTime = 0;
    private long startTime;
    private final Handler handlerAudio = new Handler(); // posts progress updates while audio plays
    boolean showRemainingTime;
    private String remainTime;
    /**
     * Read from EditorActivity's static field when the activity object is constructed, before
     * onCreate; videogetDuration can overwrite it with seconds parsed from the file's metadata.
     */
    float videoDuration = EditorActivity.origionalduration;
    /**
     * Released and replaced for every pick; MediaPlayer.create can return null, which is why
     * several callers catch NullPointerException.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Filesystem path of the picked track, or null when none is picked or it could not be
     * resolved; Done will not start the merge while it is null.
     */
    private String musicuri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3_add);
        prefs = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());
        premiumStatus = prefs.getString("AppPremiumAddremove", "");
        Intent intent = getIntent();
        videoFileName = intent.getStringExtra("videofilename");
        // The same string is later passed as a file path to the merge and as a URI to the trimmer.
        videoUri = Uri.parse(videoFileName);

        initViews();
        onBackAeroPressed();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public void onBackAeroPressed() {

        ImageView back = (ImageView) findViewById(R.id.imgicon);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();

            }
        });
    }

    @Override
    public void onBackPressed() {
        // The player can be null after a failed MediaPlayer.create, so the pause is guarded by the
        // catch.
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (NullPointerException e) {
        }
        // The editor is started again on the same file after EditorActivity's static flag is set;
        // finish() comes before the transition override so the slide animation applies to this
        // exit.
        EditorActivity.value = true;
        Intent in = new Intent(this, EditorActivity.class);
        in.putExtra("videofilename", videoFileName);
        startActivity(in);
        finish();
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);

        super.onBackPressed();
    }

    void initViews() {
        audioPlayPart = (LinearLayout) findViewById(R.id.llAudioPlayPart);
        rangeSeekbarContainer = (LinearLayout) findViewById(R.id.llrangeSeekbar);
        addAudioButton = (Button) findViewById(R.id.btnAddAudioPlayer);
        txtTimeSet = (TextView) findViewById(R.id.txtTimeSet);
        audioPlayButton = (ImageButton) findViewById(R.id.btnAudioPlay);
        txtAudioPath = (TextView) findViewById(R.id.txtAudioPath);
        removeAudioButton = (ImageButton) findViewById(R.id.btnRemoveAudio);
        seekAudioBar = (SeekBar) findViewById(R.id.seekAudioBar);
        txtRangeStart = (TextView) findViewById(R.id.txtRangeStart);
        txtRangeEnd = (TextView) findViewById(R.id.txtRangeEnd);
        doneButton = (TextView) findViewById(R.id.btnDone);
        mVideoTrimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        // Here the trimmer only shows the video timeline, capped at videoDuration truncated to an
        // int.
        if (mVideoTrimmer != null) {
            mVideoTrimmer.setMaxDuration((int) videoDuration);
            mVideoTrimmer.setVideoURI(videoUri);
            mVideoTrimmer.setVideoInformationVisibility(true);
        }
        doneButton.setOnClickListener(this);
        addAudioButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDone: {
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                } catch (NullPointerException e) {
                }
                // The output name embeds time then date in the pattern shown, so runs made a
                // second apart get distinct file names.
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "HH-mm-ss_dd-MM-yyyy");
                Date date = new Date();
                String timeStamp = dateFormat.format(date);
                outputPath = Utils.rootpath + "/VEditor/Videos/VidAddMp3_"
                        + timeStamp + ".mp4";
                // Both ends still zero means no video range was chosen, so the whole video from 0
                // to videoDuration is used.
                if (Utils.MinTime == 0 && Utils.MaxTime == 0) {
                    Utils.MinTime = 0;
                    Utils.MaxTime = videoDuration;
                    Utils.TotalTime = Utils.MaxTime;
                }
                // Same default for the audio: an untouched range bar leaves both at 0, because
                // setupAudio clears them, so the full track of audioDuration seconds from 0 is
                // taken.
                if (Utils.AudioStartTime == 0 && Utils.AudioTotalTime == 0) {
                    Utils.AudioStartTime = 0;
                    Utils.AudioTotalTime = audioDuration;
                }
                if (musicuri != null) {
                    // Runs only with a resolved audio path; otherwise a toast asks for a track and
                    // nothing is written.
                    new VIDEOtoMP3().execute();
                } else
                    Toast.makeText(getApplicationContext(),
                            R.string.toast_first_select_audio, Toast.LENGTH_SHORT)
                            .show();

                return;
            }
            case R.id.btnAddAudioPlayer: {

                try {

                    // Opens the system picker over external audio in the media store; the choice
                    // comes back through onActivityResult with LOAD_AUDIO_GALLARY.
                    Intent getAudio = new Intent(Intent.ACTION_PICK,
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(getAudio, LOAD_AUDIO_GALLARY);
                } catch (Exception e) {
                    Toast.makeText(
                            getApplicationContext(), R.string.error_something_goes_wrong,
                            Toast.LENGTH_SHORT).show();
                }

            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes leave the current audio untouched.
        if (requestCode == LOAD_AUDIO_GALLARY && resultCode == RESULT_OK) {
            Uri selectedAudio = data.getData();
            // This can be null, in which case setupAudio still shows the audio panels but skips
            // creating a player.
            musicuri = getRealPathFromURI(getApplicationContext(), selectedAudio);
            setupAudio();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("WrongConstant")
    void setupAudio() {
        addAudioButton.setVisibility(View.GONE);
        rangeSeekbarContainer.setVisibility(View.VISIBLE);
        audioPlayPart.setVisibility(View.VISIBLE);
        try {
            if (musicuri != null) {
                // The previous player is released first so its resources are freed before the new
                // one is made.
                mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(getApplicationContext(),
                        Uri.parse(musicuri));
                // The display name is the text after the last slash; names over 20 characters are
                // cut to 20 and given a "...mp3" tail, so a 26-character name shows its first 20
                // characters then "...mp3". Names of 1 to 20 characters show whole, and an empty
                // name shows nothing.
                String afterlast = musicuri.substring(musicuri.lastIndexOf("/") + 1);
                if (afterlast.length() > 20) {
                    txtAudioPath.setText(afterlast.substring(0, 20) + "..."
                            + "mp3");
                } else if (afterlast.length() > 0 && afterlast.length() <= 30) {
                    txtAudioPath.setText(afterlast);
                } else {
                    txtAudioPath.setText("");
                }
                // getDuration is in milliseconds and the division is on ints, so the fraction is
                // dropped before widening: 185400 ms gives 185.0 seconds, and the end label shows
                // 185000 ms.
                audioDuration = (mediaPlayer.getDuration()) / 1000;
                txtRangeEnd.setText(Utils
                        .milliSecondsToTimer((long) (audioDuration * 1000)));
            }
        } catch (StringIndexOutOfBoundsException e) {
            Toast.makeText(
                    getApplicationContext(), R.string.error_something_goes_wrong,
                    Toast.LENGTH_SHORT).show();
        } catch (NumberFormatException e) {
        } catch (NullPointerException e1) {
            Toast.makeText(
                    getApplicationContext(), R.string.error_something_goes_wrong,
                    Toast.LENGTH_SHORT).show();
        }
        // The range bar spans rangeStart to audioDuration in seconds. It is built even when the
        // player setup above failed, and then audioDuration keeps its previous value. A new bar
        // starts untouched, so Done takes the whole track, not the range of a removed one.
        Utils.AudioStartTime = Utils.AudioTotalTime = 0;
        RangeSeekBarAudio rangeSeekBarAudio = new RangeSeekBarAudio(
                rangeStart, audioDuration, Mp3AddActivity.this);
        rangeSeekBarAudio.setOnRangeSeekBarChangeListener(new RangeChangeListener());
        // The bar is added to this layout and RemoveAudioListener empties it; since the add button
        // stays hidden until Remove is pressed, a later pick starts from an empty layout.
        rangeSeekbarLayout = (LinearLayout) findViewById(R.id.layoutRangeSeekbar);
        rangeSeekbarLayout.addView(rangeSeekBarAudio);
        try {
            // The seek bar works in milliseconds, matching getCurrentPosition and seekTo.
            seekAudioBar.setMax(mediaPlayer.getDuration());
            finalTime = mediaPlayer.getDuration();
            startTime = mediaPlayer.getCurrentPosition();
            // Playback starts right away, which is why the button shows pause and a playClickCount
            // of 0 means playing.
            mediaPlayer.start();
            audioPlayButton.setBackgroundResource(R.drawable.pause);
            startPlayProgressUpdater();
            // setOnClickListener and setOnTouchListener replace any earlier listener, so repeated
            // setups do not stack handlers.
            seekAudioBar.setOnTouchListener(new SeekTouchListener());
            audioPlayButton.setOnClickListener(new PlayPauseListener());
            removeAudioButton.setOnClickListener(new RemoveAudioListener());
            txtTimeSet.setOnClickListener(new TimeDisplayToggleListener());
        } catch (NumberFormatException e) {
        } catch (NullPointerException e) {
            Toast.makeText(
                    getApplicationContext(), R.string.error_something_goes_wrong,
                    Toast.LENGTH_SHORT).show();
        }
    }

    class PlayPauseListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            playClickCount++;
            // Playback is already running when this listener is set, so odd counts pause and even
            // counts resume; RemoveAudioListener resets the count to 0 so a new track follows the
            // same cycle.
            if (playClickCount % 2 != 0) {
                mediaPlayer.pause();
                seekAudioBar.setProgress(mediaPlayer.getCurrentPosition());
                audioPlayButton.setBackgroundResource(R.drawable.playbtn);
            } else {
                mediaPlayer.start();
                startPlayProgressUpdater();
                audioPlayButton.setBackgroundResource(R.drawable.pause);
            }
        }
    }

    @SuppressLint("WrongConstant")
    public void startPlayProgressUpdater() {
        try {
            // Together with ProgressUpdater this forms a once-a-second loop: while the player
            // plays, the next tick is posted on handlerAudio and the tick calls back here. Once
            // playback has stopped, no tick is posted and the bar is reset to 0.
            seekAudioBar.setProgress(mediaPlayer.getCurrentPosition());
            if (mediaPlayer.isPlaying()) {
                handlerAudio.postDelayed(new ProgressUpdater(), 1000);
            } else {
                mediaPlayer.pause();
                seekAudioBar.setProgress(0);
            }
        } catch (NumberFormatException e) {
        } catch (NullPointerException e) {
            Toast.makeText(
                    getApplicationContext(), R.string.error_something_goes_wrong,
                    Toast.LENGTH_SHORT).show();
        }
    }

    class TimeDisplayToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Odd counts select the remaining-time display; the change shows at the next progress
            // tick, so only while audio plays and up to a second later.
            toggleCount++;
            if (toggleCount % 2 != 0) {
                showRemainingTime = true;
            } else {
                showRemainingTime = false;
            }
        }
    }

    class RemoveAudioListener implements View.OnClickListener {
        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View v) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            // Clearing the path makes Done refuse to merge until another track is picked; the
            // player is only paused here and is released by the next setupAudio.
            musicuri = null;
            playClickCount = 0;
            rangeSeekbarLayout.removeAllViews();
            audioPlayPart.setVisibility(View.GONE);
            rangeSeekbarContainer.setVisibility(View.GONE);
            addAudioButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resolves a picked content URI to a filesystem path by querying the media store's DATA
     * column; loadInBackground is called directly, so the query runs on the calling thread.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String uriString = contentUri.toString();
            CursorLoader loader = new CursorLoader(getApplicationContext(),
                    contentUri, new String[]{MediaStore.Audio.Media.DATA},
                    null, null, null);
            cursor = loader.loadInBackground();
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } else {
                // No row was found: if the URI's path is an existing file, a MediaStore row is
                // inserted for it, and the file's path is returned.
                File check = new File(contentUri.getPath());
                if (check.exists()) {
                    ContentValues values = new ContentValues();
                    // The new row records the URI string, while the method returns the file's own
                    // path; the context parameter is used only for this insert.
                    values.put(MediaStore.Audio.Media.DATA, uriString);
                    context
                            .getContentResolver()
                            .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                    values);
                    return check.getPath();
                } else {
                    return null;
                }
            }
        } catch (NullPointerException e) {
            return null;
        } catch (Throwable e) {
            return null;
        } finally {
            // The cursor is closed on every path, including the early returns.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    class RangeChangeListener implements RangeSeekBarAudio.OnRangeSeekBarChangeListener2<Float> {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBarAudio<?> bar,
                                                Float minValue, Float maxValue) {
            // Values are seconds, and the shared fields hold the start and the length, not the
            // end: a range of 10.5 to 40 gives start 10.5 and length 29.5, and the labels show
            // 10500 and 40000 ms.
            Utils.AudioStartTime = minValue;
            Utils.AudioTotalTime = maxValue - minValue;
            txtRangeStart.setText(Utils
                    .milliSecondsToTimer((long) (minValue * 1000)));
            txtRangeEnd.setText(Utils
                    .milliSecondsToTimer((long) (maxValue * 1000)));
        }
    } // end RangeChangeListener

    class ProgressUpdater implements Runnable {
        @Override
        public void run() {
            // Called first, so the next tick is already posted, or the loop has ended, before the
            // labels change.
            startPlayProgressUpdater();
            startTime = mediaPlayer.getCurrentPosition();
            // Position minus duration is zero or negative, e.g. 30000 - 185000 = -155000; any
            // minus signs in the formatted text are stripped and a single one is put in front for
            // the remaining-time view.
            remainTime = Utils.milliSecondsToTimerReverse(mediaPlayer
                    .getCurrentPosition() - mediaPlayer.getDuration());
            String remaining = remainTime.replaceAll("-", "");
            if (showRemainingTime) {
                txtTimeSet.setText("-" + remaining);
            } else {
                txtTimeSet.setText(Utils.milliSecondsToTimer(startTime));
            }
            // When the track reaches its end, the tick that finds it stopped switches the button
            // back to play.
            if (!mediaPlayer.isPlaying()) {
                audioPlayButton.setBackgroundResource(R.drawable.playbtn);
            }
        }
    }

    class SeekTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            seekChange(v);
            // Returning false lets the SeekBar still handle the touch and move its thumb.
            return false;
        }
    }

    private void seekChange(View v) {
        // The player only seeks while it is playing; dragging on a paused track moves the bar but
        // not the playback position.
        if (mediaPlayer.isPlaying()) {
            SeekBar sb = (SeekBar) v;
            mediaPlayer.seekTo(sb.getProgress());
        }

    }

    class VIDEOtoMP3 extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog stays up until showSuccessDialog closes it.
            Utils.DisplayProgress(
                    Mp3AddActivity.this,
                    getResources().getString(R.string.pd_adding_mp3));
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on the worker thread with the source video path, the audio path and the
            // timestamped output path; the result passed on is always null.
            cmdClass.videoTOaddaudio(videoFileName,
                    musicuri, outputPath);
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            showSuccessDialog(result);

        }

        /**
         * Closes the progress dialog, then shows a non-cancelable dialog that starts as a spinner
         * and is switched to the success look.
         */
        protected void showSuccessDialog(String result) {
            super.onPostExecute(result);
            Utils.CloseProgress();
            SweetAlertDialog pDialog = new SweetAlertDialog(
                    Mp3AddActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.show();
            pDialog.setCancelable(false);
            pDialog.setTitleText(
                    getResources().getString(R.string.lbl_successfully))
                    .setConfirmText(getResources().getString(R.string.ok))
                    .setConfirmClickListener(new ReturnToMainListener())
                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
        }

        class ReturnToMainListener implements SweetAlertDialog.OnSweetClickListener {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                // OK opens MainActivity and finishes this activity, so Back from there does not
                // come here.
                sDialog.dismiss();
                startActivity(new Intent(getApplicationContext(),
                        MainActivity.class));
                finish();
            }
        }
    }

    public void videogetDuration() {
        try {
            MediaMetadataRetriever m = new MediaMetadataRetriever();
            m.setDataSource(getApplicationContext(), Uri.parse(videoFileName));
            // The metadata duration is a string of milliseconds divided as a float, so fractions
            // stay: "12500" becomes 12.5 seconds. A rejected source or a missing or non-numeric
            // value throws a subclass of IllegalArgumentException and leaves videoDuration
            // unchanged.
            videoDuration = Long.parseLong(m
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000F;
        } catch (IllegalArgumentException e) {
        }
    }
}
