/*
 * Tests MergeVideoActivity, which is opened through editor tile 10 on one clip. Further clips come
 * from GallaryActivity, and the test hands each gallery result back by hand. pick() repeats that
 * add, pick and return round trip. Slot views mvideopath1 to mvideopath5 choose which clip the two
 * trim bars edit, and each slot keeps its own range. The checks cover the single-clip toast, slots
 * appearing only after a real pick, the per-slot ranges, the five-clip limit, the output's size
 * and length, and an empty temp folder afterwards.
 */
package com.syterel.videopeganna;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static com.syterel.videopeganna.TestMedia.makeClip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The editor's merge tool: clips picked in the gallery, each with its own range, joined. */
@RunWith(RobolectricTestRunner.class)
public class MergeVideoTest {

    @Before
    public void setUp() {
        // Each test needs storage granted, Utils.rootpath set and AsyncTasks run inline, as
        // setUpDevice provides.
        TestMedia.setUpDevice();
    }

    @Test
    public void mergeJoinsEachClipsOwnRangeKeepingLandscape() {
        // Only the second clip is in the media store, so gallery position 0 is that clip; the
        // first has sound and the second has none.
        String first = makeClip("first.mp4", "160x90", 10, 4, true);
        TestMedia.mediaStore(makeClip("second.mp4", "160x90", 10, 4, false));
        MergeVideoActivity merge = open(first);
        merge.findViewById(R.id.btnDone).performClick();
        // With one clip loaded, Done only shows this toast.
        assertEquals(merge.getString(R.string.toast_at_least_two_videoselect), ShadowToast.getTextOfLatestToast());

        // 1014 to 3014 ms reads as 2 s and merges as 2 s from second 1.
        Mp3ActivityTest.drag(merge.findViewById(R.id.trimSeekStart), 1014);
        Mp3ActivityTest.drag(merge.findViewById(R.id.trimSeekEnd), 3014);
        // Leaving the gallery with Back must add no slot.
        pick(merge, -1);
        assertEquals(View.GONE, merge.findViewById(R.id.mvideopath2).getVisibility());
        pick(merge, 0);
        assertEquals(View.VISIBLE, merge.findViewById(R.id.mvideopath2).getVisibility());
        // The bars now edit the newly added second slot: 1000 to 2000 ms gives it 1 s starting at
        // second 1.
        seek(merge, R.id.trimSeekStart, 1000);
        seek(merge, R.id.trimSeekEnd, 2000);
        merge.findViewById(R.id.mvideopath1).performClick();
        merge.findViewById(R.id.mvideopath2).performClick();
        // Moving to slot 1 and back restores slot 2's start of 1000, so the ranges are stored per
        // slot.
        assertEquals(1000, ((SeekBar) merge.findViewById(R.id.trimSeekStart)).getProgress());
        merge.findViewById(R.id.btnDone).performClick();
        TestMedia.idle();

        // The VidMerge_ prefix filter keeps any other output in Videos out of the count.
        File[] out = new File(Utils.rootpath + "/VEditor/Videos").listFiles((dir, name) -> name.startsWith("VidMerge_"));
        assertEquals(1, out.length);
        assertEquals("160\n90", TestMedia.probe(out[0].getPath(), "stream=width,height", "v:0"));
        // 2 s from the first clip's range plus 1 s from the second's.
        assertEquals(2 + 1, TestMedia.duration(out[0].getPath()), 0.15);
        // The temp folder must still exist, since list() on a missing folder gives null, and it
        // must be empty after the merge.
        assertEquals(0, new File(Utils.rootpath + "/VEditor/temp").list().length);
    }

    @Test
    public void slotsTakeFiveClipsAndStoreEachRangeAtItsIndex() {
        String[] clips = new String[5];
        for (int i = 0; i < 5; i++) {
            // Five 4 s clips: clip 0 is opened, and clips 1 to 4 are gallery positions 0 to 3.
            clips[i] = makeClip("clip" + i + ".mp4", "160x120", 10, 4, false);
        }
        TestMedia.mediaStore(Arrays.copyOfRange(clips, 1, 5));
        MergeVideoActivity merge = open(clips[0]);
        merge.findViewById(R.id.mvideopath3).performClick();
        for (int i = 0; i < 4; i++) {
            pick(merge, i);
        }
        // With five slots filled, add starts no gallery and shows the limit toast.
        merge.findViewById(R.id.btnaddvideo).performClick();
        assertNull(shadowOf(merge).getNextStartedActivity());
        assertEquals(merge.getString(R.string.toast_max_5_video_merge), ShadowToast.getTextOfLatestToast());

        // These bars edit slot 5, the last one picked.
        seek(merge, R.id.trimSeekStart, 1000);
        merge.findViewById(R.id.mvideopath3).performClick();
        seek(merge, R.id.trimSeekEnd, 2000);
        merge.findViewById(R.id.mvideopath1).performClick();
        // The lists hold whole seconds at each slot's index: slot 5's start of 1000 ms is 1 at
        // index 4, and slot 3's end of 2000 ms is 2 at index 2.
        assertEquals(Arrays.asList(0, 0, 0, 0, 1), merge.videoInfo.getVideominvalue());
        assertEquals(Arrays.asList(0, 0, 2, 0, 3), merge.videoInfo.getVideomaxvalue());
    }

    /** A tapped slot's clip spans its own length; portrait clips merge at their size. */
    @Test
    public void slotsKeepTheirLengthAndPortraitItsSize() {
        TestMedia.mediaStore(makeClip("short.mp4", "90x160", 10, 2, false));
        MergeVideoActivity merge = open(makeClip("long.mp4", "90x160", 10, 4, false));
        pick(merge, 0);
        merge.findViewById(R.id.mvideopath1).performClick();
        // Slot 1 holds the 4 s clip, so its end bar reaches 4000 ms, not the 2 s of the clip added
        // last.
        assertEquals(4000, ((SeekBar) merge.findViewById(R.id.trimSeekEnd)).getMax());
        merge.findViewById(R.id.btnDone).performClick();
        TestMedia.idle();
        File[] out = new File(Utils.rootpath + "/VEditor/Videos").listFiles((dir, name) -> name.startsWith("VidMerge_"));
        // A 90 by 160 portrait input comes out at the same size, unrotated.
        assertEquals("90\n160", TestMedia.probe(out[0].getPath(), "stream=width,height", "v:0"));
    }

    private static MergeVideoActivity open(String video) {
        Intent intent = TestMedia.editorTool(video, 10);
        MergeVideoActivity merge = Robolectric.buildActivity(MergeVideoActivity.class, intent).setup().get();
        // Runs the work that opening the tool posted to the main looper before the test taps
        // anything.
        TestMedia.idle();
        return merge;
    }

    /** Taps add, then picks the gallery's item at position, or leaves it with Back when -1. */
    private static void pick(MergeVideoActivity merge, int position) {
        merge.findViewById(R.id.btnaddvideo).performClick();
        // The same intent is given back to receiveResult, so the result matches the request the
        // add button made.
        Intent intent = shadowOf(merge).getNextStartedActivity();
        GallaryActivity gallery = Robolectric.buildActivity(GallaryActivity.class, intent).setup().get();
        if (position < 0) {
            gallery.findViewById(R.id.imgicon).performClick();
        } else {
            ((GridView) gallery.findViewById(R.id.gridGallary)).performItemClick(null, position, position);
        }
        // Delivers the gallery's result code and data to the merge screen, as the system would
        // once the gallery finishes.
        shadowOf(merge).receiveResult(intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        TestMedia.idle();
    }

    private static void seek(MergeVideoActivity merge, int id, int progress) {
        // Taps the bar at the x where its progress equals the value, so it moves as a touch would.
        TestMedia.seek((SeekBar) merge.findViewById(id), progress);
    }
}
