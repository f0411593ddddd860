/*
 * Converts a whole clip to the AVI container through VideoFormateActivity, which is reached from
 * the editor's tile 6. It checks the progress dialog during conversion, the .avi file written with
 * the clip's duration, and the success dialog. After the dialog is confirmed, MainActivity's
 * gallery must list the new file, and the header icon must lead back to the editor on the original
 * clip.
 */
package com.syterel.videopeganna;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoFormateActivityTest {

    @Test
    public void convertsTheWholeClipToThePickedContainer() {
        TestMedia.setUpDevice();
        String clip = TestMedia.makeClip("format.mp4", "160x120", 10, 1.5, true);
        Intent intent = CropActivityTest.openTool(clip, 6);
        assertEquals(VideoFormateActivity.class.getName(), intent.getComponent().getClassName());
        VideoFormateActivity format = Robolectric.buildActivity(VideoFormateActivity.class, intent).setup().get();

        Spinner spinner = format.findViewById(R.id.spinnerformat);
        // Selects "avi" by its text, not its position; if no item matches, the default stays
        // selected and the .avi assertions fail.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals("avi")) {
                spinner.setSelection(i);
            }
        }
        format.findViewById(R.id.btnDone).performClick();
        assertTrue(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
        TestMedia.idle();
        // The first dialog shown is the progress dialog, which must be closed once conversion
        // ends.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        File[] out = new File(Utils.rootpath + "/VEditor/Videos").listFiles();
        assertEquals(1, out.length);
        String path = out[0].getPath();
        assertTrue(path, path.endsWith(".avi"));
        assertEquals("avi", TestMedia.probe(path, "format=format_name", null));
        // Length must match the source within 0.15 s.
        assertEquals(TestMedia.duration(clip), TestMedia.duration(path), 0.15);

        SweetAlertDialog done = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, done.getAlerType());
        done.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent next = shadowOf(format).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The converted file becomes the first gallery entry, and the first page's list shows
        // exactly one video.
        assertEquals(path, Utils.VIDEOGALLARY.get(0));
        ViewPager pager = main.findViewById(R.id.pager);
        ListView videos = pager.getChildAt(0).findViewById(R.id.video_list);
        assertEquals(1, videos.getAdapter().getCount());

        // The icon returns to EditorActivity with the original clip, not the converted one.
        format.findViewById(R.id.imgicon).performClick();
        Intent back = shadowOf(format).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(clip, back.getStringExtra("videofilename"));
    }
}
