/*
 * Opens the Trim tool from the editor's tile 1 on a 2.5-second clip, prepares its VideoView by
 * hand, and checks that taps on the start and end bars update the labels and the shared
 * Utils.MinTime, MaxTime and TotalTime, and that play and pause follow the range.
 */
package com.syterel.videopeganna;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.syterel.videopeganna.trimvideo.K4LVideoTrimmer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trimmer on a tool screen (Trim, opened from the editor's grid). */
@RunWith(RobolectricTestRunner.class)
public class K4LVideoTrimmerTest {

    @Test
    public void showsVideoAndRangeAndDraggingSetsTheRange() throws Exception {
        TestMedia.setUpDevice();
        String clip = TestMedia.makeClip("clip.mp4", "160x120", 10, 2.5, false);
        EditorActivity editor = EditorActivityTest.openGallery(clip);
        ((GridView) editor.findViewById(R.id.gvDrawable)).performItemClick(null, 1, 1);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        Activity tool = Robolectric.buildActivity(Mp3Activity.class, intent).setup().get();
        K4LVideoTrimmer trimmer = tool.findViewById(R.id.timeLine);
        // Static, so it holds the view of the tool just built.
        VideoView video = K4LVideoTrimmer.mVideoView;
        SeekBar start = trimmer.findViewById(R.id.trimSeekStart);
        SeekBar end = trimmer.findViewById(R.id.trimSeekEnd);
        assertEquals(clip, shadowOf(video).getVideoURIString());

        MediaPlayer player = new MediaPlayer();
        player.setDataSource(clip);
        player.prepare();
        // The shadow VideoView never prepares, so a real MediaPlayer is prepared on the clip and
        // the stored listener called with it, giving the 2500 ms duration.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertEquals(2500, end.getMax());
        assertEquals(2500, end.getProgress());
        assertEquals(0, start.getProgress());
        assertEquals("Start 0:00", EditorActivityTest.text(tool, R.id.trimTextStart));
        assertEquals("End 0:02", EditorActivityTest.text(tool, R.id.trimTextEnd));

        // 0.4 and 0.8 of 2500 ms give 1000 and 2000 ms, so MinTime 1.0, MaxTime 2.0 and length 1
        // second, all as progress divided by 1000.
        EditorActivityTest.tap(start, 0.4f);
        EditorActivityTest.tap(end, 0.8f);
        assertEquals(1.0f, Utils.MinTime, 0.1f);
        assertEquals(2.0f, Utils.MaxTime, 0.1f);
        assertEquals(start.getProgress() / 1000f, Utils.MinTime, 0);
        assertEquals(end.getProgress() / 1000f, Utils.MaxTime, 0);
        assertEquals((end.getProgress() - start.getProgress()) / 1000f, Utils.TotalTime, 0);
        assertEquals("Length 0:01", EditorActivityTest.text(tool, R.id.trimTextLength));

        trimmer.onClickVideoPlayPause();
        assertTrue(video.isPlaying());
        // Playing starts at the start bar's position.
        assertEquals(start.getProgress(), video.getCurrentPosition());
        trimmer.onClickVideoPlayPause();
        assertFalse(video.isPlaying());

        // Pulling the start past the end stops it on the end's progress, leaving TotalTime 0.
        EditorActivityTest.tap(start, 1f);
        assertEquals(end.getProgress(), start.getProgress());
        assertEquals(0, Utils.TotalTime, 0);
    }
}
