/*
 * Robolectric tests of taking a snapshot of the frame where the video stands. Each test registers
 * a frame with ShadowMediaMetadataRetriever at a time in microseconds, seeks the trimmer's video
 * view to that time in milliseconds and taps capture. It then checks that the dialog shows that
 * exact bitmap. The first test also checks the saved jpg, the toast, the shutter-sound player and
 * the dialog closing after a second. The second test runs the same path at a time that does not
 * fit in an int of microseconds.
 */
package com.syterel.videopeganna;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.syterel.videopeganna.trimvideo.K4LVideoTrimmer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureImageActivityTest {

    /** Capture takes the frame where the video stands, saves it, shows it for a second, and clicks. */
    @Test
    public void captureSavesAndShowsTheCurrentFrameWithTheShutterSound() {
        TestMedia.setUpDevice();
        String clip = TestMedia.makeClip("snap.mp4", "160x120", 25, 3, true);
        Bitmap atTwo = TestMedia.frame(clip, 2);
        // The retriever shadow keys frames in microseconds: 2 s is 2000000, the same moment as
        // seekTo(2000) in milliseconds.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(clip), 2000000, atTwo);
        // Gives the shutter sound resource a 300 ms length with no preparation delay, so the
        // shadow player can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.syterel.videopeganna/"
                + R.raw.screen), new ShadowMediaPlayer.MediaInfo(300, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records the shadow of every MediaPlayer created from here on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        CaptureImageActivity screen = TestMedia.openTool(clip, 7, CaptureImageActivity.class);
        K4LVideoTrimmer.mVideoView.seekTo(2000);
        // Drops the players made while the tool opened, so the count below holds only the players
        // the capture makes.
        players.clear();
        screen.findViewById(R.id.format).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView shown = dialog.findViewById(R.id.imgSnapshot);
        assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(atTwo));
        File[] images = new File(Utils.rootpath, "VEditor/Images").listFiles();
        assertEquals(1, images.length);
        assertEquals("mjpeg\n160\n120", TestMedia.probe(images[0].getPath(), "stream=codec_name,width,height", null));
        assertEquals(screen.getString(R.string.toast_capture_snapshot), ShadowToast.getTextOfLatestToast());
        // Exactly one player is made by the capture: it plays R.raw.screen and has been started.
        assertEquals(1, players.size());
        assertEquals(R.raw.screen, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // After one second of main-looper time the snapshot dialog has closed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(dialog.isShowing());
    }

    /** In a 36-minute video, past 2^31 microseconds, the snapshot is still the frame where it stands. */
    @Test
    public void captureTakesTheCurrentFrameOfALongVideo() {
        TestMedia.setUpDevice();
        // 2160 frames at 1 fps is a 36-minute clip; the 32x24 size keeps the file small.
        String clip = TestMedia.makeClip("long.mp4", "32x24", 1, 2160, false);
        Bitmap frame = TestMedia.frame(clip, 2150);
        // 2150 s is 2150000000 µs, above 2^31 = 2147483648, so the key has to be a long.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(clip), 2150000000L, frame);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.syterel.videopeganna/"
                + R.raw.screen), new ShadowMediaPlayer.MediaInfo(300, 0));
        CaptureImageActivity screen = TestMedia.openTool(clip, 7, CaptureImageActivity.class);
        // 2150000 ms still fits in an int. The frame only matches if the time reaches the
        // retriever as 2150000000 µs without wrapping.
        K4LVideoTrimmer.mVideoView.seekTo(2150000);
        screen.findViewById(R.id.format).performClick();
        ImageView shown = ShadowDialog.getLatestDialog().findViewById(R.id.imgSnapshot);
        assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(frame));
    }
}
