/*
 * Tests SplitVideoActivity, reached through editor tile 8 on a 25 fps clip with sound. Choosing a
 * part count in the screen's dialog and pressing Done must write that many equal VidSeries_
 * pieces, numbered from 0. OK on the success dialog must then start MainActivity. The second test
 * presses Done without opening the dialog and expects two pieces.
 */
package com.syterel.videopeganna;

import android.app.Dialog;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplitVideoActivityTest {

    /** "3" parts of a 6 s clip sets 2 s pieces; Done writes VidSeries_0..2; OK goes to the creations. */
    @Test
    public void partsDialogSetsThePieceLengthAndDoneCutsTheClip() {
        TestMedia.setUpDevice();
        String clip = TestMedia.makeClip("split.mp4", "160x120", 25, 6, true);
        SplitVideoActivity screen = TestMedia.openTool(clip, 8, SplitVideoActivity.class);
        screen.findViewById(R.id.format).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinnersplit)).setSelection(1);
        // The spinner's selection is delivered through the main looper, so it must run before OK
        // is pressed.
        TestMedia.idle();
        dialog.findViewById(R.id.btnokk2).performClick();
        assertFalse(dialog.isShowing());
        screen.findViewById(R.id.btnDone).performClick();
        // confirm runs the queued work first, then presses OK on the success dialog.
        assertEquals(MainActivity.class.getName(), TestMedia.confirm(screen).getComponent().getClassName());
        File[] pieces = new File(Utils.rootpath, "VEditor/Videos").listFiles();
        // Sorting by path lines index i up with VidSeries_i; this holds because the indexes are
        // single digits.
        Arrays.sort(pieces);
        assertEquals(3, pieces.length);
        for (int i = 0; i < 3; i++) {
            assertTrue(pieces[i].getName(), pieces[i].getName().matches("VidSeries_" + i + "_[0-9_-]{19}\\.mp4"));
            // 6 s split into 3 gives 2 s each; 0.08 s is two frames at 25 fps.
            assertEquals(2, Double.parseDouble(TestMedia.probe(pieces[i].getPath(), "stream=duration", "v")), 0.08);
        }
    }

    /** Done without the parts dialog cuts the dialog's default, two parts. */
    @Test
    public void doneBeforeTheDialogCutsTwoParts() {
        TestMedia.setUpDevice();
        String clip = TestMedia.makeClip("halves.mp4", "160x120", 25, 4, true);
        TestMedia.openTool(clip, 8, SplitVideoActivity.class).findViewById(R.id.btnDone).performClick();
        TestMedia.idle();
        // 4 s split into the default two parts leaves two files.
        assertEquals(2, new File(Utils.rootpath, "VEditor/Videos").list().length);
    }
}
