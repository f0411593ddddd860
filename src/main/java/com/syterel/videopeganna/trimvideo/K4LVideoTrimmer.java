package com.syterel.videopeganna.trimvideo;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.syterel.videopeganna.R;
import com.syterel.videopeganna.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The trim bar of the tool screens: the video above two bars in milliseconds, one for the start
 * and one for the end of the range. Moving a bar stores the range in Utils in seconds; until then
 * MinTime, MaxTime and TotalTime stay 0, which the tools read as the whole clip. A video shown
 * again in the same trimmer (MergeVideoActivity's slots) gets back the range last set on it.
 */
public class K4LVideoTrimmer extends LinearLayout implements SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnPreparedListener {

    /** The video of the trimmer on screen; the tools check isPlaying() on it. */
    public static VideoView mVideoView;
    private SeekBar seekStart, seekEnd;
    private View infoLayout;
    private TextView textStart, textEnd, textLength;
    /** The range set on each video shown here, in ms: the bars' max, start and end. */
    private final Map<Uri, int[]> ranges = new HashMap<>();
    private Uri videoUri;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_time_line, this);
        mVideoView = (VideoView) findViewById(R.id.trimVideoView);
        seekStart = (SeekBar) findViewById(R.id.trimSeekStart);
        seekEnd = (SeekBar) findViewById(R.id.trimSeekEnd);
        infoLayout = findViewById(R.id.trimInfo);
        textStart = (TextView) findViewById(R.id.trimTextStart);
        textEnd = (TextView) findViewById(R.id.trimTextEnd);
        textLength = (TextView) findViewById(R.id.trimTextLength);
        seekStart.setOnSeekBarChangeListener(this);
        seekEnd.setOnSeekBarChangeListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickVideoPlayPause();
            }
        });
    }

    /** Whole seconds, as the tools pass them; the player's own length replaces it once known. */
    public void setMaxDuration(int seconds) {
        setRange(seconds * 1000);
    }

    private void setRange(int durationMs) {
        seekStart.setMax(durationMs);
        seekEnd.setMax(durationMs);
        seekStart.setProgress(0);
        seekEnd.setProgress(durationMs);
        showTimes();
    }

    public void setVideoURI(Uri uri) {
        videoUri = uri;
        int[] range = ranges.get(uri);
        if (range != null) {
            // Shown and stored in Utils again, where the caller reads it back (updatepathInarray).
            setRange(range[0]);
            seekStart.setProgress(range[1]);
            seekEnd.setProgress(range[2]);
            storeRange();
        } else {
            // A newly loaded video starts untrimmed, so the range of a previous one is not applied to it.
            Utils.MinTime = 0;
            Utils.MaxTime = 0;
            Utils.TotalTime = 0;
        }
        mVideoView.setVideoURI(uri);
    }

    public void setVideoInformationVisibility(boolean visible) {
        infoLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Pauses a playing video, otherwise plays it, from the range's start when outside the range. */
    public void onClickVideoPlayPause() {
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            return;
        }
        int position = mVideoView.getCurrentPosition();
        if (position < seekStart.getProgress() || position >= seekEnd.getProgress()) {
            mVideoView.seekTo(seekStart.getProgress());
        }
        mVideoView.start();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Runs again when the view's surface comes back; the range is reset only for a new length.
        if (mp.getDuration() != seekEnd.getMax()) {
            setRange(mp.getDuration());
        }
        mVideoView.seekTo(seekStart.getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        // The start never passes the end, nor the end the start.
        if (seekBar == seekStart && progress > seekEnd.getProgress()) {
            seekStart.setProgress(seekEnd.getProgress());
        } else if (seekBar == seekEnd && progress < seekStart.getProgress()) {
            seekEnd.setProgress(seekStart.getProgress());
        }
        storeRange();
        mVideoView.seekTo(seekBar.getProgress());
    }

    private void storeRange() {
        Utils.MinTime = seekStart.getProgress() / 1000f;
        Utils.MaxTime = seekEnd.getProgress() / 1000f;
        // From the milliseconds, as the length label: 3014 - 1014 gives 2, not 1.9999999.
        Utils.TotalTime = (seekEnd.getProgress() - seekStart.getProgress()) / 1000f;
        ranges.put(videoUri, new int[]{seekEnd.getMax(), seekStart.getProgress(), seekEnd.getProgress()});
        showTimes();
    }

    private void showTimes() {
        Context context = getContext();
        textStart.setText(context.getString(R.string.trim_start, Utils.milliSecondsToTimer(seekStart.getProgress())));
        textEnd.setText(context.getString(R.string.trim_end, Utils.milliSecondsToTimer(seekEnd.getProgress())));
        textLength.setText(context.getString(R.string.trim_length,
                Utils.milliSecondsToTimer(seekEnd.getProgress() - seekStart.getProgress())));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
