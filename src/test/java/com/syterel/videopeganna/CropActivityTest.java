/*
 * Drives the crop tool end to end under Robolectric: it opens the editor on a generated 480x360
 * clip, taps tile 2 to reach the crop screen, drags the crop box and the trim bar, then runs the
 * export and checks the written file. The helpers pass data only through the static Edge
 * coordinates, which the overlay's touch handling writes and box() reads, so box() must be called
 * again after each drag. The order matters: the box and trim are set before Done, and the success
 * dialog is confirmed before the back icon is tapped.
 */
package com.syterel.videopeganna;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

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
public class CropActivityTest {

    /** Starts the editor on the clip and taps its tool tile; returns the intent the tile sends. */
    static Intent openTool(String clip, int tile) {
        // setup() takes the editor through create, start and resume, so the grid exists before
        // findViewById.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                new Intent().putExtra("videofilename", clip)).setup().get();
        GridView grid = editor.findViewById(R.id.gvDrawable);
        // performItemClick needs a view, so the adapter builds the tile's own; position and id are
        // both the tile index. The started activity is only recorded, and getNextStartedActivity
        // pops it, so a second call would return a different intent.
        grid.performItemClick(grid.getAdapter().getView(tile, null, grid), tile, tile);
        return shadowOf(editor).getNextStartedActivity();
    }

    /**
     * Sends DOWN at (x, y), then MOVE and UP both at (toX, toY), all with one timestamp, so the
     * view sees a single jump; e.g. drag(v, 100, 80, 60, 70) gives DOWN(100,80), MOVE(60,70),
     * UP(60,70).
     */
    static void drag(View view, float x, float y, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], i == 0 ? x : toX, i == 0 ? y : toY, 0));
        }
    }

    /**
     * The coordinates are static, so this reflects the last overlay touch anywhere in the process,
     * not just in this activity.
     */
    static RectF box() {
        return new RectF(Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(),
                Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate());
    }

    /**
     * RectF.equals compares floats exactly, so each side is cut to two decimals to absorb snapping
     * drift; e.g. 123.456 becomes round(12345.6)=12346, then 123.46.
     */
    static RectF rounded(RectF r) {
        return new RectF(Math.round(r.left * 100) / 100f, Math.round(r.top * 100) / 100f,
                Math.round(r.right * 100) / 100f, Math.round(r.bottom * 100) / 100f);
    }

    @Test
    public void cropsTheBoxOfTheTrimmedRange() {
        TestMedia.setUpDevice();
        String clip = TestMedia.makeClip("crop.mp4", "480x360", 10, 2, false);
        Intent intent = openTool(clip, 2);
        assertEquals(CropActivity.class.getName(), intent.getComponent().getClassName());
        // The editor's intent is passed as is, so the crop screen receives the same clip extra.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();

        // The overlay's frame rect is where the ImageView draws the frame, and the box lies in it.
        ImageView image = crop.findViewById(R.id.imgCropFrame);
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(TestMedia.frame(clip, 0)));
        RectF shown = new RectF(image.getDrawable().getBounds());
        // Mapping the drawable's bounds through the image matrix gives where the scaled,
        // positioned frame is actually drawn.
        image.getImageMatrix().mapRect(shown);
        CropOverlayView overlay = crop.findViewById(R.id.cropOverlay);
        Rect rect = overlay.getImageRect();
        assertEquals(new RectF(rect), shown);
        // A width under 480 shows the frame was scaled down to fit the view.
        assertTrue(rect.width() < 480 && new RectF(rect).contains(box()));

        // A corner resizes at the frame's ratio, the inside moves, past the frame snaps back.
        RectF b = box();
        // Only the right and bottom edges move, so left stays put; the 4:3 ratio decides the final
        // size from the 40 and 10 pixel pulls.
        drag(overlay, b.right, b.bottom, b.right - 40, b.bottom - 10);
        RectF resized = box();
        assertEquals(b.left, resized.left, 0.01);
        assertTrue(resized.width() < b.width() - 30);
        assertEquals(4 / 3f, resized.width() / resized.height(), 0.01);
        drag(overlay, resized.centerX(), resized.centerY(), resized.centerX() + 5, resized.centerY() + 7);
        RectF moved = box();
        assertEquals(resized.left + 5, moved.left, 0.01);
        assertEquals(resized.top + 7, moved.top, 0.01);
        assertEquals(resized.width(), moved.width(), 0.01);
        // Pulling 999 past the frame must leave the box's size unchanged and rest its corner on
        // the frame's bottom-right.
        drag(overlay, moved.centerX(), moved.centerY(), moved.centerX() + 999, moved.centerY() + 999);
        assertEquals(rounded(new RectF(rect.right - moved.width(), rect.bottom - moved.height(), rect.right,
                rect.bottom)), rounded(box()));

        // The trim bar's end is dragged to the middle of the clip.
        View end = crop.findViewById(R.id.trimSeekEnd);
        // Moves the end thumb from its right edge to its middle, which must leave about one second
        // in the range.
        drag(end, end.getWidth() - 1, 5, end.getWidth() / 2f, 5);
        assertEquals(1, Utils.TotalTime, 0.1);

        crop.findViewById(R.id.btnDone).performClick();
        assertTrue(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
        // idle runs the export's pending work, after which the first dialog shown, the progress
        // one, must be gone.
        TestMedia.idle();
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        File[] out = new File(Utils.rootpath + "/VEditor/Videos").listFiles();
        assertEquals(1, out.length);
        // Maps view pixels back to video pixels; e.g. a frame shown 240 wide gives scale 2, so a
        // 100-pixel box becomes 200 output pixels, within 2 for encoder rounding.
        float scale = 480f / rect.width();
        String[] size = TestMedia.probe(out[0].getPath(), "stream=width,height", "v:0").split("\n");
        assertEquals(moved.width() * scale, Integer.parseInt(size[0]), 2);
        assertEquals(moved.height() * scale, Integer.parseInt(size[1]), 2);
        assertEquals(Utils.TotalTime, TestMedia.duration(out[0].getPath()), 0.15);
        // The result shows the box's part of the clip: the same part cropped here compares closely.
        String psnr = TestMedia.run("ffmpeg", "-i", clip, "-i", out[0].getPath(), "-filter_complex",
                "[0:v]crop=" + size[0] + ":" + size[1] + ":" + Math.round((box().left - rect.left) * scale)
                + ":" + Math.round((box().top - rect.top) * scale) + "[a];[a][1:v]psnr", "-frames:v", "5", "-f", "null", "-");
        // The source is cropped at the box's offset converted by the same scale and compared over
        // 5 frames; the regex pulls the average PSNR from ffmpeg's output, which also serves as
        // the failure message, and above 30 dB means the same region.
        assertTrue(psnr, Double.parseDouble(psnr.replaceAll("(?s).*PSNR.* average:([\\d.]+).*", "$1")) > 30);

        // The latest dialog after the progress one is the success alert.
        SweetAlertDialog done = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, done.getAlerType());
        assertEquals("Finished Cropping video", done.getTitleText());
        done.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(crop).getNextStartedActivity().getComponent().getClassName());

        // The back icon reopens the editor on the same clip.
        crop.findViewById(R.id.imgicon).performClick();
        Intent back = shadowOf(crop).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(clip, back.getStringExtra("videofilename"));
    }
}
