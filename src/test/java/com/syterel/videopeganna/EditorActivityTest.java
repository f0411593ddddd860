/*
 * Checks the editor screen under Robolectric: it takes its clip from a gallery extra or a share
 * intent and falls back to the gallery otherwise, its preview thumbnail, VideoView and seek bar
 * respond to taps, each grid tile opens its tool on the same clip with its title, and opening it
 * copies out the bundled ffmpeg. A fresh clip is made before each test. The static helpers open,
 * openGallery, tap and text are also used by the trimmer test. Started activities are read through
 * the shadow, which pops one intent per call.
 */
package com.syterel.videopeganna;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.syterel.videopeganna.trimvideo.K4LVideoTrimmer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor: how it opens, its preview, its tool grid and its copy of ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    /**
     * Rebuilt before every test by setUp.
     */
    private String clip;

    @Before
    public void setUp() {
        TestMedia.setUpDevice();
        // The tests expect this clip to show as 0:03 long.
        clip = TestMedia.makeClip("clip.mp4", "160x120", 10, 3, false);
    }

    /**
     * setup() drives the activity to resumed, so its views and its ffmpeg copy exist once this
     * returns.
     */
    static EditorActivity open(Intent intent) {
        return Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
    }

    static EditorActivity openGallery(String path) {
        // The gallery route passes a file path in "videofilename", the same extra the editor hands
        // on to its tools.
        return open(new Intent().putExtra("videofilename", path));
    }

    /**
     * Pops the next started intent, fails if it targets another class, and returns it so callers
     * can check its extras.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A finger put down and lifted at a fraction of the view's width, through the window. */
    static void tap(View view, float fraction) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window position plus left padding plus a fraction of the padded width, so 0 and 1 hit a
        // SeekBar's track ends; e.g. at[0]=0, padding 16 each side, width 232 gives 116 at 0.5.
        float x = at[0] + view.getPaddingLeft()
                + fraction * (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight());
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            // Going through the root view routes the touch by window hit testing, as a real finger
            // would, which is why the coordinates are window-relative.
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        // Runs posted work so listener effects are visible to the caller.
        TestMedia.idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensFromGalleryOrShareElseGallery() {
        EditorActivity editor = openGallery(clip);
        assertFalse(editor.isFinishing());
        assertEquals("0:03", text(editor, R.id.txtDuration));
        editor.findViewById(R.id.imgicon).performClick();
        next(editor, GallaryActivity.class);
        // The back icon opens the gallery and finishes the editor.
        assertTrue(editor.isFinishing());

        // The share URI resolves through the stubbed media rows to the clip's path, which the
        // editor must pass on to the tool.
        TestMedia.mediaStore(clip);
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/video/media/7"));
        editor = open(send);
        assertFalse(editor.isFinishing());
        ((GridView) editor.findViewById(R.id.gvDrawable)).performItemClick(null, 1, 1);
        assertEquals(clip, next(editor, Mp3Activity.class).getStringExtra("videofilename"));

        // With no rows the share URI cannot be resolved, and a bare intent has no clip at all;
        // each must toast the error, open the gallery and finish.
        TestMedia.MediaRows.paths = new String[0];
        for (Intent unreadable : new Intent[]{send, new Intent()}) {
            // Reset so the latest toast can only come from this open.
            ShadowToast.reset();
            editor = open(unreadable);
            assertEquals(editor.getString(R.string.error_something_goes_wrong), ShadowToast.getTextOfLatestToast());
            next(editor, GallaryActivity.class);
            assertTrue(editor.isFinishing());
        }
    }

    @Test
    public void previewShowsThumbnailPlaysPausesAndFollows() {
        EditorActivity editor = openGallery(clip);
        View thumbnail = editor.findViewById(R.id.tempImage);
        View play = editor.findViewById(R.id.btnPlay);
        VideoView video = editor.findViewById(R.id.ivPreview);
        SeekBar bar = editor.findViewById(R.id.seekBarVideo);
        // The shadow has no decoder, so the 3000 ms duration is set by hand.
        shadowOf(video).setDuration(3000);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());

        // Play must hide the thumbnail and play button, set the clip's URI and start playback.
        play.performClick();
        assertEquals(View.INVISIBLE, thumbnail.getVisibility());
        assertEquals(clip, shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, play.getVisibility());
        // Advancing the main looper by 100 ms lets the editor's posted updates set the bar's max
        // and the time label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(3000, bar.getMax());
        assertEquals("0:00", text(editor, R.id.txtTime));

        // 70% of 3000 ms seeks to about 2100 ms, which the label shows in whole seconds as 0:02.
        tap(bar, 0.7f);
        assertEquals(bar.getProgress(), video.getCurrentPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("0:02", text(editor, R.id.txtTime));
        assertEquals("0:03", text(editor, R.id.txtDuration));

        // Each tap on the video toggles playback; the play button shows again while paused.
        tap(video, 0.1f);
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());
        tap(video, 0.1f);
        assertTrue(video.isPlaying());
    }

    @Test
    public void everyTileOpensItsToolOnTheVideoWithItsTitle() throws Exception {
        // Indexed by tile position; several tiles share a class and are told apart only by title.
        Class<?>[] tools = {Mp3Activity.class, Mp3Activity.class, CropActivity.class,
                FastMotionActivity.class, FastMotionActivity.class, Mp3Activity.class,
                VideoFormateActivity.class, CaptureImageActivity.class, SplitVideoActivity.class,
                Mp3Activity.class, MergeVideoActivity.class, TouchDragActivity.class,
                TouchDragActivity.class, Mp3AddActivity.class, FastMotionActivity.class,
                FastMotionActivity.class, CaptureAutomatic.class, Mp3Activity.class, TouchDragActivity.class};
        EditorActivity editor = openGallery(clip);
        GridView grid = editor.findViewById(R.id.gvDrawable);
        // The count must equal the array length so that no tile goes unchecked.
        assertEquals(tools.length, grid.getAdapter().getCount());
        assertEquals("Full-screen Text", ((TextView) grid.getAdapter().getView(18, null, grid)).getText().toString());
        for (int position = 0; position < tools.length; position++) {
            String tile = ((TextView) grid.getAdapter().getView(position, null, grid)).getText().toString();
            grid.performItemClick(null, position, position);
            Intent intent = next(editor, tools[position]);
            assertEquals(clip, intent.getStringExtra("videofilename"));
            // asSubclass is needed because the array holds Class<?>.
            Activity tool = Robolectric.buildActivity(tools[position].asSubclass(Activity.class), intent)
                    .setup().get();
            // mVideoView is static and holds the latest built tool's view, so it is checked right
            // after setup.
            assertEquals(clip, shadowOf(K4LVideoTrimmer.mVideoView).getVideoURIString());
            assertFalse(tile.isEmpty());
            // The full-screen text (18) keeps the title its layout gives; its tile tells it apart.
            assertEquals("position " + position, position == 18 ? "Text Watermark" : tile,
                    title(tool.findViewById(android.R.id.content)));
        }
    }

    /** The screen's title: the first text of its layout. */
    private static String title(View view) {
        // Depth-first in child order; the first TextView ends the search even with empty text, and
        // null means the subtree has none.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = title(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    @Test
    public void copiesBundledFfmpegAndMakesItExecutable() throws Exception {
        File copy = new File("/data/data/com.syterel.videopeganna/ffmpeg");
        // Deleted first so the assertions prove that opening the editor writes it.
        copy.delete();
        openGallery(clip);
        assertArrayEquals(Files.readAllBytes(new File("stubs/ffmpeg").toPath()), Files.readAllBytes(copy.toPath()));
        assertTrue(copy.canExecute());
        // Running -version shows the copy is executable, not just present.
        assertTrue(TestMedia.run(copy.getPath(), "-version").startsWith("ffmpeg version"));
    }
}
