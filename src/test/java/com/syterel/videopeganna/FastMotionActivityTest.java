/*
 * Runs the editor's speed, resize and rotate tools on generated clips with audio and checks the
 * files they write. Each test opens a tool by tile index through TestMedia.openTool, then done()
 * picks a spinner entry, taps Done, waits, and returns the single new output, clearing the output
 * folder first so earlier files don't count. TestMedia.confirm then takes the intent the success
 * screen starts.
 */
package com.syterel.videopeganna;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Display;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The editor's fast, slow, resize and rotate tiles, each run over the whole clip. */
@RunWith(RobolectricTestRunner.class)
public class FastMotionActivityTest {

    @Before
    public void setUp() {
        TestMedia.setUpDevice();
    }

    /** Each entry ("2x", "1/2x") makes the clip that many times shorter or longer; OK goes to the creations. */
    @Test
    public void speedEntriesScaleTheLength() {
        String clip = TestMedia.makeClip("speed.mp4", "160x120", 25, 2, true);
        double length = TestMedia.duration(clip);
        // Tiles 3 and 4 open the same class and each runs every spinner entry.
        for (int tile : new int[]{3, 4}) {
            FastMotionActivity screen = TestMedia.openTool(clip, tile, FastMotionActivity.class);
            Spinner spinner = screen.findViewById(R.id.spinnerfast);
            for (int i = 0; i < spinner.getCount(); i++) {
                String label = (String) spinner.getItemAtPosition(i);
                // The trailing "x" is dropped: "2x" gives 1/2, half the length, and "1/2x" gives
                // substring "2", twice the length.
                double factor = label.startsWith("1/")
                        ? Double.parseDouble(label.substring(2, label.length() - 1))
                        : 1 / Double.parseDouble(label.substring(0, label.length() - 1));
                File out = done(screen, i, tile == 3 ? "VidFast" : "VidSlow");
                assertEquals(label, length * factor, TestMedia.duration(out.getPath()), 0.08);
                // The output must keep its audio stream.
                assertEquals("audio", TestMedia.probe(out.getPath(), "stream=codec_type", "a"));
            }
            assertEquals(MainActivity.class.getName(), TestMedia.confirm(screen).getComponent().getClassName());
        }
    }

    /** An entry gives its size; "fit to screen" the display's, rounded down to even numbers. */
    @Test
    public void resizeGivesTheChosenOrTheScreensSize() {
        String clip = TestMedia.makeClip("resize.mp4", "160x120", 25, 1, true);
        FastMotionActivity screen = TestMedia.openTool(clip, 14, FastMotionActivity.class);
        assertEquals("240\n120", TestMedia.probe(done(screen, 0, "VidResize").getPath(), "stream=width,height", "v"));
        Display display = screen.getWindowManager().getDefaultDisplay();
        // Dividing then multiplying by 2 in integers rounds down to even, e.g. 481 to 480.
        assertEquals(display.getWidth() / 2 * 2 + "\n" + display.getHeight() / 2 * 2,
                TestMedia.probe(done(screen, 8, "VidResize").getPath(), "stream=width,height", "v"));
        assertEquals(MainActivity.class.getName(), TestMedia.confirm(screen).getComponent().getClassName());
    }

    /** 90 and 270 turn the frame each its way, 180 turns it over, the mirror flips left and right. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rotateTurnsOrMirrorsTheFrameAndReopensTheEditor() {
        String clip = TestMedia.makeClip("rotate.mp4", "160x120", 25, 1, true);
        // getPixel needs real pixel data, which this test's NATIVE graphics mode provides.
        Bitmap source = TestMedia.frame(clip, 0);
        int w = source.getWidth(), h = source.getHeight();
        FastMotionActivity screen = TestMedia.openTool(clip, 15, FastMotionActivity.class);
        File out = null;
        for (int entry = 0; entry < 4; entry++) {
            out = done(screen, entry, "VidRotate");
            Bitmap frame = TestMedia.frame(out.getPath(), 0);
            // Entries 0 and 2 are quarter turns, so output width equals source height.
            assertEquals(entry % 2 == 0 ? h : w, frame.getWidth());
            long diff = 0, n = 0;
            // Samples every 8 pixels from 4; a 160x120 frame gives 20 by 15, or 300 points.
            for (int y = 4; y < h; y += 8) {
                for (int x = 4; x < w; x += 8, n++) {
                    int p = source.getPixel(x, y);
                    // Entry 0 sends (x, y) to (h-1-y, x), top-left to top-right; 1 to (w-1-x,
                    // h-1-y); 2 to (y, w-1-x); 3 to (w-1-x, y); e.g. with h=120, entry 0 sends (4,
                    // 4) to (115, 4).
                    int q = frame.getPixel(entry == 0 ? h - 1 - y : entry == 2 ? y : w - 1 - x,
                            entry == 0 ? x : entry == 1 ? h - 1 - y : entry == 2 ? w - 1 - x : y);
                    diff += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
                            + Math.abs(Color.blue(p) - Color.blue(q));
                }
            }
            // A mean summed RGB difference under 30 allows for compression loss.
            assertTrue("entry " + entry + ": " + diff / n, diff / n < 30);
        }
        // Rotate's confirm reopens the editor on the last output, entry 3's.
        Intent editor = TestMedia.confirm(screen);
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(out.getPath(), editor.getStringExtra("videofilename"));
    }

    /** Picks the spinner's entry, taps Done and returns the one file the task wrote. */
    static File done(Activity screen, int entry, String prefix) {
        File dir = new File(Utils.rootpath, "VEditor/Videos");
        // The folder must exist, as listFiles returns null otherwise.
        for (File old : dir.listFiles()) {
            old.delete();
        }
        ((Spinner) screen.findViewById(R.id.spinnerfast)).setSelection(entry);
        // Idling lets the selection take effect before Done.
        TestMedia.idle();
        screen.findViewById(R.id.btnDone).performClick();
        TestMedia.idle();
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        // The name must be the prefix, an underscore, 19 digits, underscores or hyphens, then
        // .mp4.
        assertTrue(files[0].getName(), files[0].getName().matches(prefix + "_[0-9_-]{19}\\.mp4"));
        return files[0];
    }
}
