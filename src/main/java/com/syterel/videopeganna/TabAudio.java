/*
 * Lists saved audio files from the shared Utils.AUDIOGALLARY list and plays a tapped one in a
 * modal dialog backed by a single MediaPlayer. A tap creates the player, opens the dialog and
 * starts playback. startPlayProgressUpdater and ProgressUpdater then refresh the seek bar and time
 * text once a second through the shared Handler. The play button, time text, seek bar, delete
 * button and key listener all act on the fragment's mediaPlayer field, so each new tap replaces
 * the player they use. Closing by back or delete clears the handler's queue before the player is
 * released.
 */
package com.syterel.videopeganna;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syterel.videopeganna.ffmpeg.SubStringBetween;

import java.io.File;

public class TabAudio extends Fragment {
AudioGallaryAdapter adapter;
 ListView audioList;
    CardView screenCard;
    /**
     * Row size in pixels, worked out from the screen in onCreateView.
     */
    int itemSize;
    AudioManager audioManager;
    TextView timeText;
    ImageButton playButton;
    /**
     * The play button counts its taps in clickCount, whose parity decides pause/play; the time
     * text counts its own in toggleCount, whose parity decides elapsed/remaining.
     */
    int clickCount = 0, toggleCount = 0;
    boolean showRemaining;
    private MediaPlayer mediaPlayer;
    private SeekBar seekAudioBar;
    /**
     * Track length in milliseconds, read once when playback starts.
     */
    private long finalTime = 0;
    private final Handler handler = new Handler();
    /**
     * Playback position in milliseconds, refreshed on every progress tick and shown as elapsed
     * time.
     */
    private long startTime = 0;
    /**
     * Formatted time left, built from a negative difference; its minus signs are stripped before
     * display.
     */
    private String remainTime;

    /**
     * Seeks to the bar's progress, which is in milliseconds because the bar's max is the track
     * duration. It runs on every touch event the bar gets, and only while playing, so touching the
     * bar during a pause leaves the position unchanged.
     */
    private void seekChange(View view) {
        if (mediaPlayer.isPlaying()) {
            SeekBar sb = (SeekBar) view;
            mediaPlayer.seekTo(sb.getProgress());
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_audio, container, false);
        audioList=(ListView)v.findViewById(R.id.audio_list);

        screenCard = (CardView) v.findViewById(R.id.cv_wc_screen);
        adapter = new AudioGallaryAdapter(getActivity());
        audioList.setAdapter(adapter);

        // On a 1080x1920 portrait screen the taller side is divided by five, giving 384; in
        // landscape at 1920x1080 the width is divided by three, giving 640.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        if (screenWidth > screenHeight) {
            itemSize = screenWidth / 3;
        } else {
            itemSize = screenHeight / 5;
        }

        // The card appears only when the list is empty, and tapping it leads back to the gallery
        // screen.
        screenCard.setVisibility(Utils.AUDIOGALLARY.size() > 0 ? View.GONE : View.VISIBLE);
        screenCard.setOnClickListener(new AudioBackClickListener());
        audioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                // Volume keys in this activity then adjust the music stream, the same stream the
                // player is set to below.
                getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
                // From API 24 on, the file is wrapped in a content URI whose FileProvider
                // authority is the package name plus ".provider". Lower levels pass a plain file
                // URI.
                if (Build.VERSION.SDK_INT > 23) {
                    Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", new File(Utils.AUDIOGALLARY.get(position)));
                    mediaPlayer = MediaPlayer.create(getActivity(), uri);
                } else {
                    mediaPlayer = MediaPlayer.create(getActivity(), Uri.fromFile(new File(Utils.AUDIOGALLARY.get(position))));
                }
                // Each player starts with an even count, so its first tap pauses.
                clickCount = 0;

                final Dialog playDialog = new Dialog(getActivity());
                playDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                playDialog.setContentView(R.layout.dialog_audioplay);
                playDialog.setCancelable(false);
                playDialog.show();

                String audioName = Utils.AUDIOGALLARY.get(position);
                String audioPathLastPart = SubStringBetween.subStringBetween(audioName, "/", ".");
                TextView audioTitle = (TextView) playDialog.findViewById(R.id.txtAudioTitle);
                ImageButton deleteButton = (ImageButton) playDialog.findViewById(R.id.btndeleteaudio);
                timeText = (TextView) playDialog.findViewById(R.id.txttime);
                playButton = (ImageButton) playDialog.findViewById(R.id.btnplay);

                // A title longer than 20 characters keeps its first 20, followed by "...mp3"; a
                // 25-character name therefore shows 20 characters and the suffix.
                if (audioName != null) {
                    if (audioPathLastPart.length() > 20) {
                        audioTitle.setText(audioPathLastPart.substring(0, 20) + "...mp3");
                    } else {
                        audioTitle.setText(audioPathLastPart);
                    }
                    seekAudioBar = (SeekBar) playDialog.findViewById(R.id.seekBarAudio);
                    // MediaPlayer.create returns null when it cannot set up the file, so the first
                    // call on the player throws here and the catch closes the dialog with a toast.
                    try {
                        mediaPlayer.setWakeMode(getActivity(), PowerManager.PARTIAL_WAKE_LOCK);
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        finalTime = mediaPlayer.getDuration();
                        startTime = mediaPlayer.getCurrentPosition();
                        // Bar units are milliseconds, matching getCurrentPosition and seekTo.
                        seekAudioBar.setMax(mediaPlayer.getDuration());
                        mediaPlayer.start();
                        startPlayProgressUpdater();
                        playButton.setBackgroundResource(R.drawable.pause);
                        seekAudioBar.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                seekChange(view);
                                // Returning false leaves the touch to the SeekBar itself, so its
                                // thumb still follows the finger.
                                return false;
                            }
                        });
                        playButton.setOnClickListener(new PlayPauseListener());
                        deleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                }

                                // Deletes the file, then rebuilds the shared list by rescanning
                                // the Audios folder. A fresh adapter is set so the list shows the
                                // new contents, and the empty-state card is updated.
                                if (Utils.AUDIOGALLARY.contains(Utils.AUDIOGALLARY.get(position))) {
                                    Utils.DeleteRecursive(new File(Utils.AUDIOGALLARY.get(position)));
                                    Utils.AUDIOGALLARY.clear();
                                    Utils.listAllAudios(new File(Utils.rootpath + "/VEditor/Audios/"));
                                    adapter = new AudioGallaryAdapter(getActivity());
                                    audioList.setAdapter(adapter);
                                    screenCard.setVisibility(Utils.AUDIOGALLARY.size() > 0 ? View.GONE : View.VISIBLE);
                                    playDialog.dismiss();
                                    // Pending ticks are dropped before release; a tick left queued
                                    // would call the released player.
                                    handler.removeCallbacksAndMessages(null);
                                    mediaPlayer.release();
                                }
                            }
                        });
                        timeText.setOnClickListener(new TimeToggleListener());
                        playDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Back stops the ticks and releases the player in the same order
                                // as delete, since the dialog cannot be cancelled any other way.
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    if (mediaPlayer.isPlaying()) {
                                        mediaPlayer.pause();
                                    }
                                    playDialog.dismiss();
                                    handler.removeCallbacksAndMessages(null);
                                    mediaPlayer.release();
                                }
                                // Volume keys are applied by hand because this listener consumes
                                // every key; once a press, on its down event.
                                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                                }
                                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                                }
                                // Every key is consumed, so the dialog gets no default handling
                                // for any key.
                                return true;
                            }
                        });
                    } catch (NullPointerException e) {
                        playDialog.dismiss();
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_audio_load_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // An odd count pauses the player, shows its position and swaps in the play icon. An
            // even count resumes it and restarts the tick loop.
            class PlayPauseListener implements View.OnClickListener {
                @Override
                public void onClick(View view) {
                    clickCount++;
                    if (clickCount % 2 != 0) {
                        mediaPlayer.pause();
                        seekAudioBar.setProgress(mediaPlayer.getCurrentPosition());
                        playButton.setBackgroundResource(R.drawable.playbtn);
                    } else {
                        mediaPlayer.start();
                        startPlayProgressUpdater();
                        playButton.setBackgroundResource(R.drawable.pause);
                    }
                }
            }

            // toggleCount and showRemaining are fields that no tap resets, so the chosen time mode
            // carries over to the next dialog. The next tick shows the change.
            class TimeToggleListener implements View.OnClickListener {
                @Override
                public void onClick(View view) {
                    toggleCount++;
                    if (toggleCount % 2 != 0) {
                        showRemaining = true;
                    } else {
                        showRemaining = false;
                    }
                }
            }
        });
        return v;
    }

    /**
     * While playing, this posts a ProgressUpdater after 1000 ms, which calls back here, giving a
     * once-a-second loop; one still pending is dropped first, so a resume keeps a single loop.
     * Once playback stops, the loop ends and the bar resets to 0, so a pause also clears the bar
     * on the next tick.
     */
    public void startPlayProgressUpdater() {
        seekAudioBar.setProgress(mediaPlayer.getCurrentPosition());
        if (mediaPlayer.isPlaying()) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new ProgressUpdater(), 1000);
        } else {
            mediaPlayer.pause();
            seekAudioBar.setProgress(0);
        }
    }

    /**
     * Runs on the Handler's thread. It first calls startPlayProgressUpdater, which schedules the
     * next tick, and then writes the time text.
     */
    class ProgressUpdater implements Runnable {
        @Override
        public void run() {
            startPlayProgressUpdater();
            startTime = mediaPlayer.getCurrentPosition();
            // At 30000 ms of a 90000 ms track, the difference is -60000. Its text loses every '-',
            // and a single '-' is put back in front when the remaining time is shown.
            remainTime = Utils.milliSecondsToTimerReverse(mediaPlayer.getCurrentPosition() - mediaPlayer.getDuration());

            String runningTime = remainTime.replaceAll("-", "");
            if (showRemaining) {
                timeText.setText("-" + runningTime);
            } else {
                timeText.setText(Utils.milliSecondsToTimer(startTime));
            }
            // When a track ends, the loop stops and the icon switches back to play.
            if (!mediaPlayer.isPlaying()) {
                playButton.setBackgroundResource(R.drawable.playbtn);
            }
        }
    }

    class AudioBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(getActivity(), GallaryActivity.class));
            getActivity().finish();
        }
    }
}
