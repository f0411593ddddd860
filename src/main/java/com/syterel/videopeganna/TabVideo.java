/*
 * Shows the videos held in the shared VIDEOGALLARY list and offers play, edit, rename, share and
 * delete for each through a menu dialog opened by tapping a row. Play first asks another app to
 * open the video. Only when no app can, it builds an in-app player dialog whose VideoView, seek
 * bar and time labels are stored in fields. A Handler-posted ProgressUpdater then refreshes those
 * fields every 100 ms, so it may run only after that dialog has set them. Rename and delete change
 * files on storage, clear and rescan the shared list, and notify the adapter. Edit and the gallery
 * card start another activity and finish the host one.
 */
package com.syterel.videopeganna;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.syterel.videopeganna.ffmpeg.SubStringBetween;

import java.io.File;

import static com.syterel.videopeganna.Utils.DeleteRecursive;
import static com.syterel.videopeganna.Utils.VIDEOGALLARY;
import static com.syterel.videopeganna.Utils.forAct;
import static com.syterel.videopeganna.Utils.listAllVideos;
import static com.syterel.videopeganna.Utils.milliSecondsToTimer;
import static com.syterel.videopeganna.Utils.rootpath;

public class TabVideo extends Fragment {
    /**
     * Static, so one reference is shared by every instance and replaced each time onCreateView
     * inflates a new layout.
     */
    public static ListView listView;
    VideoGallaryAdapter videoAdapter;
    CardView cardScreen;
    /**
     * Filled in onCreateView from the default display; dialogHeight later sets the height of the
     * in-app player dialog.
     */
    int screenWidth,screenHeight,dialogHeight;
    ImageButton playButton, editButton;
    VideoView videoView;
    /**
     * Kept as a field so the anonymous button listeners can dismiss the same dialog they belong
     * to.
     */
    MaterialDialog confirmDialog;
    Uri videoUri;
    AudioManager audioManager;
    /**
     * Its parity decides pause or resume in PlayPauseClickListener; playeractive resets it for
     * each new player dialog.
     */
    int clickCount = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, and the
     * progress task runs on that looper.
     */
    private Handler mHandler = new Handler();
    private Utils utils = new Utils();


    /**
     * A single instance, so every removeCallbacks call finds and removes the same posted task that
     * postDelayed queued.
     */
    private Runnable updateTimeTask = new ProgressUpdater();
    /**
     * These views stay null until the fallback player dialog in playeractive assigns them; the
     * updater and listeners dereference them.
     */
    private SeekBar sbVideo;
    private TextView txtTime;
    private TextView txtDuration;


    /**
     * Serves both the first start and each resume, so both paths restart the progress loop.
     */
    private void playVideo() {

        videoView.start();

        updateProgressBar();
    }

    private void updateProgressBar() {


        // The first progress update runs 100 ms after playback starts. From then on the updater
        // reschedules itself; one still queued is dropped first, so a resume keeps a single loop.
        mHandler.removeCallbacks(updateTimeTask);
        mHandler.postDelayed(updateTimeTask, 100);
    }


    /**
     * position is the row index in VIDEOGALLARY at the moment of the tap; the file is looked up
     * again by that index only when Yes is pressed.
     */
    public void MaterialDialogOpen(final int position) {
        confirmDialog = new MaterialDialog(getActivity());
        confirmDialog.setTitle(R.string.dia_alert_title)
                .setMessage(R.string.picker_confirm_to_delete)
                .setPositiveButton(R.string.yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();
                        if (VIDEOGALLARY.contains(VIDEOGALLARY.get(position))) {
                            DeleteRecursive(new File(VIDEOGALLARY.get(position)));
                            // Clearing first means that what the list holds afterwards comes only
                            // from the rescan of the videos folder under rootpath.
                            VIDEOGALLARY.clear();
                            listAllVideos( new File(rootpath + "/VEditor/Videos/"));
                            videoAdapter.notifyDataSetChanged();
                            // The card is the empty-state view. For example, deleting the last
                            // video leaves size 0, so the card becomes visible and the list shows
                            // nothing.
                            cardScreen.setVisibility(VIDEOGALLARY.size() > 0 ? View.GONE : View.VISIBLE);
                        }

                    }
                })
                .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();

                    }
                })
                .setCanceledOnTouchOutside(false)
                .setOnDismissListener(new DismissListener())
                .show();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_video, container, false);
        listView = (ListView) view.findViewById(R.id.video_list);
        cardScreen = (CardView) view.findViewById(R.id.cv_wc_screen);
        videoAdapter = new VideoGallaryAdapter(getActivity());
        listView.setAdapter(videoAdapter);
        // getWidth and getHeight give the display size in pixels in its current orientation.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // The player dialog gets half the width in landscape and two thirds of the height in
        // portrait. For example, 1920x1080 gives 960, and 1080x1920 gives 1280.
        if (screenWidth > screenHeight) {
            dialogHeight = screenWidth / 2;
        } else {
            dialogHeight = (int) (screenHeight / 1.5);
        }
        // Same empty-state rule as after a delete: the card is hidden when at least one video is
        // listed.
        if (VIDEOGALLARY.size() > 0) {
            cardScreen.setVisibility(View.GONE);
        } else {
            cardScreen.setVisibility(View.VISIBLE);
        }

        // Tapping the card opens GallaryActivity and finishes the host activity, so Back does not
        // return here.
        cardScreen.setOnClickListener(new GalleryCardClickListener());
        listView.setOnItemClickListener(new VideoItemClickListener());


        return view;

    }

    class GalleryCardClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            startActivity(new Intent(getActivity(), GallaryActivity.class));
            getActivity().finish();

        }
    }


    class VideoItemClickListener implements AdapterView.OnItemClickListener {


        /**
         * A fresh menu dialog is built on every tap. Buttons b1 to b6 map to play, edit, rename,
         * share, delete and close, and each listener captures position.
         */
        @Override
        public void onItemClick(final AdapterView<?> adapterView, View view, final int position, long id) {

            final AlertDialog.Builder dialog_menu = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_video_menuoption, null);
            dialog_menu.setView(dialogView);
            final AlertDialog dialog = dialog_menu.create();
            // Back cannot dismiss the menu; a button must be chosen, and each one dismisses it.
            dialog.setCancelable(false);
            dialog.show();

            Button videoedit, videorename, videoshare, videodelete, videoclose;
            Button videoplay = (Button) dialog.findViewById(R.id.b1);
            videoedit = (Button) dialog.findViewById(R.id.b2);
            videorename = (Button) dialog.findViewById(R.id.b3);
            videoshare = (Button) dialog.findViewById(R.id.b4);
            videodelete = (Button) dialog.findViewById(R.id.b5);
            videoclose = (Button) dialog.findViewById(R.id.b6);
            videoplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                    playeractive(position);
                }
            });


            videoedit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // The shared flag forAct is set before EditorActivity starts with the file
                    // path, and the host activity is then finished.
                    forAct = true;
                    Intent intent = new Intent(getActivity(), EditorActivity.class);
                    intent.putExtra("videofilename", VIDEOGALLARY.get(position));
                    startActivity(intent);
                    getActivity().finish();
                }
            });

            videorename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VEditor/Videos/";

                    // ext runs from the last dot to the end, with the dot included. For example, a
                    // path ending in "clip.mp4" gives ".mp4".
                    String ext = VIDEOGALLARY.get(position).substring(VIDEOGALLARY.get(position).lastIndexOf("."));
                    // The name fills the edit box. With ext, it also rebuilds the old path under
                    // folderPath, so the rename only finds a file that sits directly in that
                    // folder.
                    final String filename = SubStringBetween.subStringBetween(VIDEOGALLARY.get(position),"/",ext);


                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
                    builderSingle.setTitle(R.string.dia_renametxt);
                    builderSingle.setMessage(R.string.enter_name);
                    final EditText text = new EditText(getActivity());
                    text.setText(filename);
                    text.setInputType(InputType.TYPE_CLASS_TEXT);
                    builderSingle.setView(text);


                    builderSingle.setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Empty input skips the rename. The AlertDialog button still
                                    // closes the dialog by default.
                                    if (!text.getText().toString().matches("")) {
                                        File file = new File(folderPath, filename + ext);
                                        // renameTo reports success as a boolean, which picks the
                                        // toast. The list is rescanned and the adapter notified
                                        // either way.
                                        boolean renamed = file.renameTo(new File(folderPath, text.getText().toString() + ext));
                                        Toast.makeText(getActivity(), renamed ? R.string.rename_suc : R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();

                                        VIDEOGALLARY.clear();
                                        listAllVideos( new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VEditor/Videos/"));
                                        videoAdapter.notifyDataSetChanged();
                                        dialog.cancel();
                                    }

                                }
                            });
                    builderSingle.setNegativeButton(R.string.rta_dialog_no, new CancelClickListener()
                    );


                    builderSingle.show();
                }

                // The negative button only cancels the rename dialog; nothing on storage changes.
                class CancelClickListener implements DialogInterface.OnClickListener {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                }
            });


            videoshare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    Uri shareUri;
                    if (Build.VERSION.SDK_INT > 23) {
                        shareUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", new File(VIDEOGALLARY.get(position)));
                    } else {
                        // Older versions share a plain file URI built from the stored path.
                        shareUri = Uri.fromFile(new File(Uri.parse(VIDEOGALLARY.get(position)).getPath()));
                    }
                    sharingIntent.setType("video/*");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getResources().getString(R.string.app_name));
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    // The chooser lets the user pick a target each time instead of a remembered
                    // default.
                    startActivity(Intent.createChooser(sharingIntent, "Share Video using"));
                    dialog.dismiss();

                }
            });


            videodelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menu closes first; the actual deletion waits for the confirmation
                    // dialog.
                    dialog.dismiss();
                    MaterialDialogOpen(position);
                }
            });


            videoclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

        }
    }


    class DismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {

        }
    }

    public void playeractive(final int position) {
        try {
            Intent intentone = new Intent();
            intentone.setAction(Intent.ACTION_VIEW);
            videoUri = Uri.parse(VIDEOGALLARY.get(position));
            intentone.setDataAndType(videoUri, "video/*");
            startActivity(intentone);
        } catch (ActivityNotFoundException e) {
            // No external player available: play the video in an in-app dialog
            audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            // While the host activity is in front, hardware volume keys adjust the media stream
            // that the VideoView plays on.
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_videoplay);
            dialog.setCancelable(false);
            dialog.show();
            // The window size is applied after show. The width is the screen width less 10 pixels,
            // and the height is the one chosen in onCreateView.
            dialog.getWindow().setLayout(screenWidth - 10, dialogHeight);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Only this dialog's window brightness is set, at half; it does not change the system
            // setting.
            lp.screenBrightness = 0.5f;
            dialog.getWindow().setAttributes(lp);
            videoView = (VideoView) dialog.findViewById(R.id.vvVideo);
            playButton = (ImageButton) dialog.findViewById(R.id.btnPlay);
            editButton = (ImageButton) dialog.findViewById(R.id.imgEdit);
            sbVideo = (SeekBar) dialog.findViewById(R.id.seekBarVideo);
            txtTime=(TextView)dialog.findViewById(R.id.txtTime);
            txtDuration=(TextView) dialog.findViewById(R.id.txtDuration);
            // The title is cut to 20 characters plus "...". For example, a 25-character name shows
            // its first 20 characters followed by the dots.
            String filename=SubStringBetween.subStringBetween(VIDEOGALLARY.get(position),"/", ".");

            TextView title = (TextView) dialog.findViewById(R.id.txtAudioTitle);
            ImageButton deleteaction=(ImageButton) dialog.findViewById(R.id.btndeleteaudio);


            videoUri = Uri.parse(VIDEOGALLARY.get(position));
            videoView.setVideoURI(videoUri);
            playVideo();
            // Reset after playback starts, so the first press of the play button in this dialog
            // pauses.
            clickCount = 0;
            if(filename.length() > 20){
                title.setText(filename.substring(0,20)+"...");}
            else title.setText(filename);

            sbVideo.setOnSeekBarChangeListener(new SeekBarChangeListener());
            playButton.setOnClickListener(new PlayPauseClickListener());
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    // The updater is removed before leaving, so it stops reposting itself and
                    // stops touching this dialog's views.
                    mHandler.removeCallbacks(updateTimeTask);
                    forAct = true;
                    Intent intent = new Intent(getActivity(), EditorActivity.class);
                    intent.putExtra("videofilename", VIDEOGALLARY.get(position));
                    startActivity(intent);
                    getActivity().finish();
                }
            });

            deleteaction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // The updater stops before the delete confirmation opens, because the player
                    // dialog is already gone.
                    mHandler.removeCallbacks(updateTimeTask);
                    MaterialDialogOpen(position);
                }
            });



            // Returning true consumes every key, so the dialog reacts only as handled here. Back
            // pauses playback and closes the dialog, and the volume keys change the media stream
            // once a press, on its down event, with the system volume UI shown.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {


                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        videoView.pause();
                        dialog.dismiss();
                        mHandler.removeCallbacks(updateTimeTask);
                        playButton.setBackgroundResource(R.drawable.pause);
                    } else {

                        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                        }
                        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);

                        }
                    }
                    return true;

                }
            });

        }

    }

    class PlayPauseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The counter's parity picks the action: the first click makes it 1 (odd) and pauses,
            // the second makes it 2 (even) and resumes. Each new player dialog resets it to 0.
            clickCount++;
            if ((clickCount % 2) == 0) {
                playVideo();
                playButton.setBackgroundResource(R.drawable.pause);
            } else {

                videoView.pause();
                playButton.setBackgroundResource(R.drawable.playbtn);
            }
        }
    }

    /**
     * The updater is paused while the thumb is dragged, so it does not move the thumb under the
     * finger. It restarts on release.
     */
    class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mHandler.removeCallbacks(updateTimeTask);

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            mHandler.removeCallbacks(updateTimeTask);
            // Progress is in milliseconds because the updater sets max to the duration and
            // progress to the current position. Seeking to it is therefore a direct time jump.
            videoView.seekTo(sbVideo.getProgress());

            updateProgressBar();
        }
    }

    /**
     * Once posted, this task reposts itself every 100 ms and keeps running until removeCallbacks
     * is called: the seek bar's touch handlers remove it, and so does closing the player dialog.
     */
    class ProgressUpdater implements Runnable {
        @Override
        public void run() {


            sbVideo.setProgress(videoView.getCurrentPosition());
            sbVideo.setMax(videoView.getDuration());
            // Reposting happens every run, about ten updates a second, until removeCallbacks with
            // this same instance stops it.
            mHandler.postDelayed(this, 100);
            txtDuration.setText(Utils.milliSecondsToTimer(videoView.getDuration()));
            txtTime.setText(milliSecondsToTimer(videoView.getCurrentPosition()));
            // The icon follows the real player state. For example, when the video ends, isPlaying
            // turns false and the play icon appears without any click.
            if (videoView.isPlaying()) {

                playButton.setBackgroundResource(R.drawable.pause);
            }
            if (!videoView.isPlaying()) {
                playButton.setBackgroundResource(R.drawable.playbtn);

            }
        }
    }


}
