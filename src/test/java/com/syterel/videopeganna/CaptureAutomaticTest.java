/*
 * Robolectric tests of CaptureAutomatic's interval dialog and its Done action, on clips that
 * TestMedia generates. Each test sets up the device, opens the tool on a clip, sets an interval
 * through the dialog or skips it, taps Done and answers the confirmation. It then counts and
 * probes the jpg files left in VEditor/Images.
 */
package com.syterel.videopeganna;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CaptureAutomaticTest {

    /** The interval dialog refuses "" and more than the clip's 6 s; "2" gives three images. */
    @Test
    public void intervalDialogChecksTheValueAndDoneWritesOneImageAnInterval() {
        TestMedia.setUpDevice();
        String clip = TestMedia.makeClip("series.mp4", "160x120", 25, 6, true);
        CaptureAutomatic screen = TestMedia.openTool(clip, 16, CaptureAutomatic.class);
        screen.findViewById(R.id.format).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText value = dialog.findViewById(R.id.editText1);
        // Each pair is an entry and the toast it must raise. After either one the dialog stays
        // open, so the next entry goes into the same dialog.
        String[][] refused = {{"", screen.getString(R.string.toast_enter_value)}, {"7", screen.getString(R.string.toast_invalid)}};
        for (String[] entry : refused) {
            value.setText(entry[0]);
            dialog.findViewById(R.id.button1).performClick();
            assertEquals(entry[1], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        value.setText("2");
        dialog.findViewById(R.id.button1).performClick();
        assertFalse(dialog.isShowing());
        screen.findViewById(R.id.btnDone).performClick();
        assertNull(TestMedia.confirm(screen));
        File[] images = new File(Utils.rootpath, "VEditor/Images").listFiles();
        // listFiles gives no set order; sorting by path lines image i up with the number i + 1 in
        // its name.
        Arrays.sort(images);
        // A 6 s clip at one image every 2 s gives 6 / 2 = 3 images.
        assertEquals(3, images.length);
        for (int i = 0; i < 3; i++) {
            // After the sequence number, the 19 characters of digits, underscores and dashes are
            // only matched by pattern, not by value.
            assertTrue(images[i].getName(), images[i].getName().matches("SnapSeries_" + (i + 1) + "_[0-9_-]{19}\\.jpg"));
            // The probe reads codec, width and height, one per line. Each image is a JPEG at the
            // clip's 160x120.
            assertEquals("mjpeg\n160\n120", TestMedia.probe(images[i].getPath(), "stream=codec_name,width,height", null));
        }
    }

    /** "0" is refused and not kept: Done with no value confirmed takes the dialog's 1, an image a second. */
    @Test
    public void zeroIsRefusedAndDoneWithoutAValueTakesOneImageASecond() {
        TestMedia.setUpDevice();
        CaptureAutomatic screen = TestMedia.openTool(TestMedia.makeClip("s.mp4", "160x120", 25, 3, false), 16, CaptureAutomatic.class);
        screen.findViewById(R.id.format).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText1)).setText("0");
        dialog.findViewById(R.id.button1).performClick();
        assertEquals(screen.getString(R.string.toast_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Closing the dialog here leaves the refused 0 unconfirmed, so Done falls back to the
        // dialog's own value.
        dialog.dismiss();
        screen.findViewById(R.id.btnDone).performClick();
        assertNull(TestMedia.confirm(screen));
        // A 3 s clip at one image a second gives 3 images.
        assertEquals(3, new File(Utils.rootpath, "VEditor/Images").list().length);
    }
}
