/*
 * Each test opens EditorActivity on a 4 s, 160 by 120, 10 fps clip with sound. It then taps a grid
 * tile that must start Mp3Activity: 0 for MP3, 1 for trim, 5 for reverse, 9 for mute and 17 for
 * GIF. run() does the shared steps: optional bar drags, Done, the success dialog's OK, and finding
 * the one file written under the folder named in the prefix. Results are read back with ffprobe.
 * For trim and reverse, frames decoded by ffmpeg are compared through assertSame, which needs
 * native graphics on those tests.
 */
package com.syterel.videopeganna;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.GridView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's tiles for Mp3Activity's jobs: MP3, trim, reverse, mute and GIF on a 4 s clip at 10 fps. */
@RunWith(RobolectricTestRunner.class)
public class Mp3ActivityTest {

    /**
     * A fresh clip path is made by setUp before every test.
     */
    private String clip;

    @Before
    public void setUp() {
        TestMedia.setUpDevice();
        clip = TestMedia.makeClip("clip.mp4", "160x120", 10, 4, true);
    }

    @Test
    public void extractMp3OfWholeClip() {
        // Bars untouched, so the MP3 covers the whole 4 s.
        File mp3 = run(0, 0, 0, "Audios/Audio_", "mp3");
        assertEquals("mp3", TestMedia.probe(mp3.getPath(), "format=format_name", null));
        assertEquals("audio", TestMedia.probe(mp3.getPath(), "stream=codec_type", null));
        assertEquals(4, TestMedia.duration(mp3.getPath()), 0.1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void trimKeepsTheRangeSetOnTheBars() {
        String trim = run(1, 1000, 3000, "Videos/VidTrim_", "mp4").getPath();
        assertEquals("video\naudio", TestMedia.probe(trim, "stream=codec_type", null));
        assertEquals(2, TestMedia.duration(trim), 0.15);
        // Trimming from 1000 ms means the output's first frame must look like second 1 of the
        // source, not second 0.
        assertSame(TestMedia.frame(clip, 1), TestMedia.frame(trim, 0), TestMedia.frame(clip, 0));
    }

    @Test
    public void muteDropsTheSound() {
        String mute = run(9, 0, 0, "Videos/VidMute_", "mp4").getPath();
        // Only a video stream is left, at full length.
        assertEquals("video", TestMedia.probe(mute, "stream=codec_type", null));
        assertEquals(4, TestMedia.duration(mute), 0.15);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reversePlaysTheRangeBackwardsAtTheSourceRate() {
        String reverse = run(5, 1000, 3000, "Videos/VidReverse_", "mp4").getPath();
        assertEquals("video", TestMedia.probe(reverse, "stream=codec_type", null));
        // The source's 10 fps is kept.
        assertEquals("10/1", TestMedia.probe(reverse, "stream=r_frame_rate", "v:0"));
        assertEquals(2, TestMedia.duration(reverse), 0.15);
        // Reversing 1 to 3 s: output second 0 shows the last source frame before 3 s, which is 2.9
        // at 10 fps, and output second 1.9 shows source second 1.0.
        assertSame(TestMedia.frame(clip, 2.9), TestMedia.frame(reverse, 0), TestMedia.frame(clip, 1));
        assertSame(TestMedia.frame(clip, 1), TestMedia.frame(reverse, 1.9), TestMedia.frame(clip, 2.9));
    }

    @Test
    public void gifFromThePaletteAndTempRemoved() {
        String gif = run(17, 0, 0, "Images/GIF_", "gif").getPath();
        assertEquals("gif", TestMedia.probe(gif, "format=format_name", null));
        assertEquals("160\n120", TestMedia.probe(gif, "stream=width,height", null));
        assertEquals(4, TestMedia.duration(gif), 0.15);
        // The temp folder must be gone afterwards, not just emptied.
        assertFalse(new File(Utils.rootpath + "/VEditor/temp").exists());
    }

    /**
     * Opens the editor on the clip, taps the tile, builds the tool from the intent it started,
     * drags the trimmer's bars to the range (ms; 0, 0 leaves them), presses Done, checks the success
     * dialog whose OK opens MainActivity, and returns the one file written, named as the code does.
     */
    private File run(int tile, int startMs, int endMs, String prefix, String extension) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putExtra("videofilename", clip);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, open).setup().get();
        GridView grid = editor.findViewById(R.id.gvDrawable);
        // The tile's real view from the adapter is passed, so a listener that reads the view gets
        // one.
        grid.performItemClick(grid.getAdapter().getView(tile, null, grid), tile, tile);
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(Mp3Activity.class.getName(), started.getComponent().getClassName());
        Mp3Activity tool = Robolectric.buildActivity(Mp3Activity.class, started).setup().get();
        // An end of 0 means the bars are left at their defaults.
        if (endMs > 0) {
            drag(tool.findViewById(R.id.trimSeekStart), startMs);
            drag(tool.findViewById(R.id.trimSeekEnd), endMs);
        }
        tool.findViewById(R.id.btnDone).performClick();
        TestMedia.idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The tool must show a SweetAlert success dialog, not an error one.
        assertTrue(dialog instanceof cn.pedant.SweetAlert.SweetAlertDialog && dialog.isShowing());
        assertEquals(cn.pedant.SweetAlert.SweetAlertDialog.SUCCESS_TYPE,
                ((cn.pedant.SweetAlert.SweetAlertDialog) dialog).getAlerType());
        dialog.findViewById(R.id.confirm_button).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(tool).getNextStartedActivity().getComponent().getClassName());
        // OK both starts MainActivity and finishes the tool.
        assertTrue(tool.isFinishing());

        // The prefix's folder part names the output folder; for example, "Videos/VidTrim_" gives
        // rootpath/VEditor/Videos.
        File dir = new File(Utils.rootpath + "/VEditor/" + prefix).getParentFile();
        String[] names = dir.list();
        // Exactly one file is expected, since each test starts with an empty folder.
        assertEquals(1, names.length);
        String name = new File(prefix).getName();
        // After the prefix come three two-digit groups, an underscore, two two-digit groups and a
        // four-digit group, then the extension; on failure the message is the actual name.
        assertTrue(names[0], names[0].matches(name + "\\d\\d-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d{4}\\." + extension));
        return new File(dir, names[0]);
    }

    /** Moves the bar as a user does (its accessibility action sets the progress from the user). */
    static void drag(SeekBar bar, int progress) {
        Bundle args = new Bundle();
        args.putFloat(AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE, progress);
        // The action must be accepted, and it reports the change as made by the user, so listeners
        // that skip programmatic changes still run.
        assertTrue(bar.performAccessibilityAction(android.R.id.accessibilityActionSetProgress, args));
    }

    /** The frame is far closer to the expected one than to the other. */
    private static void assertSame(Bitmap expected, Bitmap actual, Bitmap other) {
        double near = diff(expected, actual);
        // Passes only when the actual frame is more than four times closer to the expected frame
        // than to the other one.
        assertTrue(near + " vs " + diff(other, actual), near * 4 < diff(other, actual));
    }

    private static double diff(Bitmap a, Bitmap b) {
        long sum = 0;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                // Uses only the green byte as a value from 0 to 255; for example, greens of 200
                // and 150 give 12800 >> 8 = 50. Both bitmaps must be at least as large as a.
                sum += Math.abs((a.getPixel(x, y) & 0xff00) - (b.getPixel(x, y) & 0xff00)) >> 8;
            }
        }
        // The mean green difference per pixel, from 0 to 255.
        return (double) sum / (a.getWidth() * a.getHeight());
    }
}
