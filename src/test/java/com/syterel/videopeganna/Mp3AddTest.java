/*
 * One test drives Mp3AddActivity, opened through editor tile 13 on a 2 s clip without sound. The
 * audio is a 4 s WAV, silent for its first 2 s and then a tone. It is registered with
 * ShadowMediaPlayer and is the only row the media store returns. pickAudio answers the audio
 * picker with a content uri, and play() advances the main looper a second at a time. The test
 * checks Done without audio, the time label, pausing and removing the track, and ranging the track
 * to its audible half. It also checks that a new track, with its range untouched, is laid from its
 * silent start.
 */
package com.syterel.videopeganna;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's add-music tool: an audio file from the picker, played, ranged and laid under the video. */
@RunWith(RobolectricTestRunner.class)
public class Mp3AddTest {

    @Test
    public void addMusicLaysTheChosenPartOfTheAudioUnderTheVideo() {
        TestMedia.setUpDevice();
        String video = TestMedia.makeClip("clip.mp4", "160x120", 10, 2, false);
        // 2 s of silence, then 2 s of a tone.
        File audio = new File(Environment.getExternalStorageDirectory(), "Music/tone.wav");
        audio.getParentFile().mkdirs();
        // volume=0 applies only while t < 2, which gives the silent first half.
        TestMedia.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=duration=4",
                "-af", "volume=0:enable='lt(t,2)'", audio.getPath());
        // The player needs this info to open the file: 4000 ms long, prepared with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        // The media store now lists only the WAV.
        TestMedia.mediaStore(audio.getPath());
        Mp3AddActivity add = Robolectric.buildActivity(Mp3AddActivity.class, TestMedia.editorTool(video, 13)).setup().get();
        add.findViewById(R.id.btnDone).performClick();
        assertEquals(add.getString(R.string.toast_first_select_audio), ShadowToast.getTextOfLatestToast());

        pickAudio(add);
        TextView time = add.findViewById(R.id.txtTimeSet);
        // The label shows elapsed time after the second of playing in pickAudio.
        assertEquals("0:01", time.getText().toString());
        time.performClick();
        // Tapping the time changes how it is shown; after the seek to 1500 ms it reads with a
        // minus sign.
        TestMedia.seek((SeekBar) add.findViewById(R.id.seekAudioBar), 1500);
        play();
        assertEquals("-0:01", time.getText().toString()); // 1.5 s of 4 left
        add.findViewById(R.id.btnAudioPlay).performClick();
        // The player is read from the activity's private field to check that the play button
        // paused it.
        MediaPlayer player = ReflectionHelpers.getField(add, "mediaPlayer");
        assertFalse(player.isPlaying());
        add.findViewById(R.id.btnRemoveAudio).performClick();
        add.findViewById(R.id.btnDone).performClick();
        // Both Done presses without audio showed the toast, so removing the track brings back the
        // no-audio state.
        assertEquals(2, ShadowToast.shownToastCount());

        pickAudio(add);
        assertTrue(add.findViewById(R.id.btnRemoveAudio).isShown());
        ViewGroup bars = add.findViewById(R.id.layoutRangeSeekbar);
        // One range bar for the one picked track.
        assertEquals(1, bars.getChildCount());
        float thumb = 12 * add.getResources().getDisplayMetrics().density;
        // Pressing 12 dp in, at the left thumb, and lifting at the middle moves the start to about
        // 2 s of 4, past the silence.
        TestMedia.drag(bars.getChildAt(0), thumb, bars.getChildAt(0).getWidth() / 2f);
        add.findViewById(R.id.btnDone).performClick();
        TestMedia.idle();

        File[] out = new File(Utils.rootpath + "/VEditor/Videos").listFiles((dir, name) -> name.startsWith("VidAddMp3_"));
        assertEquals(1, out.length);
        assertEquals("audio", TestMedia.probe(out[0].getPath(), "stream=codec_type", "a"));
        // The output keeps the video's 2 s, not the track's 4 s.
        assertEquals(2, TestMedia.duration(out[0].getPath()), 0.1);
        // Above -30 dB means the tone was laid, not the silence.
        assertTrue(meanVolume(out[0]) > -30);

        // The next track, its range untouched, is laid from its start: the silent part.
        out[0].delete();
        add.findViewById(R.id.btnRemoveAudio).performClick();
        pickAudio(add);
        add.findViewById(R.id.btnDone).performClick();
        TestMedia.idle();
        out = new File(Utils.rootpath + "/VEditor/Videos").listFiles((dir, name) -> name.startsWith("VidAddMp3_"));
        assertTrue(meanVolume(out[0]) < -60);
    }

    private static double meanVolume(File file) {
        Matcher mean = Pattern.compile("mean_volume: (\\S+) dB")
                .matcher(TestMedia.run("ffmpeg", "-i", file.getPath(), "-af", "volumedetect", "-f", "null", "-"));
        assertTrue(mean.find());
        return Double.parseDouble(mean.group(1));
    }

    /** Taps add, and answers the picker as the media store would: a content uri of the audio. */
    private static void pickAudio(Mp3AddActivity add) {
        add.findViewById(R.id.btnAddAudioPlayer).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 7)));
        play();
    }

    /** Lets a second of playing pass. */
    private static void play() {
        // Moving the main looper's clock by a second lets the player's progress and the screen's
        // posted timer updates run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
