/*
 * Drives TouchDragActivity the way a user reaches it: each test opens EditorActivity on a
 * generated clip, clicks one of its tiles, and builds TouchDragActivity from the intent the editor
 * started. Stickers are added through the add button's dialogs. They are checked by drawing views
 * into bitmaps and comparing pixel bounds with draw, box and distance. Gestures are fed as
 * MotionEvents through the root view by touch and drag. Output from Done is checked by probing the
 * files written under Utils.rootpath and comparing their frames with the source clip's.
 */
package com.syterel.videopeganna;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Text and emoji stickers on a video (TouchDragActivity), reached from the editor's tiles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchDragActivityTest {
    /**
     * Path of the clip made in setUp before each test; output frames are compared against it.
     */
    private String clip;

    @Before
    public void setUp() {
        TestMedia.setUpDevice();
        // Later assertions expect this clip to be 160x120, to last 2 seconds and to carry an audio
        // stream.
        clip = TestMedia.makeClip("clip.mp4", "160x120", 10, 2, true);
    }

    /** The editor opened on the clip, then its tile (11 text, 12 emoji, 18 full-screen text). */
    private TouchDragActivity open(int tile) {
        // The clip path goes in under "videofilename". Clicking the tile makes the editor start
        // TouchDragActivity, and that started intent is reused so its extras reach the activity
        // unchanged.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                new Intent().putExtra("videofilename", clip)).setup().get();
        ((GridView) editor.findViewById(R.id.gvDrawable)).performItemClick(null, tile, tile);
        TouchDragActivity a = Robolectric.buildActivity(TouchDragActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        // Called after each action whose results are read later, before views or files are
        // inspected.
        TestMedia.idle();
        return a;
    }

    /** Picks an emoji from the grid of the add button's popup; returns the view that shows it. */
    private View addEmoji(TouchDragActivity a, int index) {
        // The add button opens a popup whose grid holds 6 emojis; the latest dialog is that popup.
        a.findViewById(R.id.btnadd).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridSmiley);
        assertEquals(6, grid.getCount());
        grid.performItemClick(null, index, index);
        ViewGroup surface = a.findViewById(R.id.layout_surface_view);
        TestMedia.idle();
        // The placed emoji is appended last to the surface layout, so the newest sticker is the
        // last child.
        return surface.getChildAt(surface.getChildCount() - 1);
    }

    private static Bitmap draw(View v) {
        // The bitmap takes the view's laid-out size; createBitmap throws if the width or height is
        // zero.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** Bounds of the pixels that are opaque in a (other == null) or differ from other. */
    private static Rect box(Bitmap a, Bitmap other) {
        // Starts inverted (left = width, right = -1), so the first union collapses it onto that
        // pixel. If nothing hits, it stays inverted and isEmpty() is true, which the Done
        // assertions rely on.
        Rect r = new Rect(a.getWidth(), a.getHeight(), -1, -1);
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                int p = a.getPixel(x, y);
                // Opaque means alpha above 128. A difference counts only above 90 summed across
                // RGB: red against black gives 255 and counts, while a shift of 30 per channel
                // gives exactly 90 and does not.
                boolean hit = other == null ? Color.alpha(p) > 128 : distance(p, other.getPixel(x, y)) > 90;
                if (hit) {
                    // Both corners are added so right and bottom are exclusive: a lone hit at
                    // (3,4) gives Rect(3,4,4,5).
                    r.union(x, y);
                    r.union(x + 1, y + 1);
                }
            }
        }
        return r;
    }

    private static int distance(int p, int q) {
        // Sum of absolute channel differences, ignoring alpha; ranges from 0 to 765.
        return Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
                + Math.abs(Color.blue(p) - Color.blue(q));
    }

    /** The text is drawn in the font asset: its width is that of the font, not the default's. */
    private static void assertFont(TouchDragActivity a, String asset, TextView text) {
        // Copying the view's paint keeps its size and settings, so only the typeface differs
        // between the two measurements.
        Paint font = new Paint(text.getPaint());
        font.setTypeface(Typeface.createFromAsset(a.getAssets(), asset));
        String s = text.getText().toString();
        assertEquals(font.measureText(s), text.getPaint().measureText(s), 0.01);
        font.setTypeface(Typeface.DEFAULT);
        // With the default typeface the width must differ, so the check fails if the view was
        // never given the asset font.
        assertNotEquals(font.measureText(s), text.getPaint().measureText(s), 0.01);
    }

    /** Red pixels of the last sticker placed over the video. */
    private static long placedRedPixels(TouchDragActivity a) {
        ViewGroup surface = a.findViewById(R.id.layout_surface_view);
        Bitmap b = draw(surface.getChildAt(surface.getChildCount() - 1));
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // Only exact opaque red counts, so blended edge pixels are excluded.
        return Arrays.stream(pixels).filter(p -> p == Color.RED).count();
    }

    private static void touch(View v, int action, float x, float y) {
        int[] at = new int[2];
        // Window coordinates are needed because events are dispatched from the root view, not the
        // target view.
        v.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
        v.getRootView().dispatchTouchEvent(e);
        // The event is returned to the pool once dispatched; each step obtains a fresh one.
        e.recycle();
    }

    /** Drags the sticker shown by the view by dx, dy with a finger on its middle. */
    private static void drag(View sandbox, int dx, int dy) {
        // The finger starts at the middle of the sticker's opaque pixels, so it lands on the
        // sticker itself.
        Rect r = box(draw(sandbox), null);
        touch(sandbox, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        // The move goes half-way then all the way: dx = -70 sends moves to -35 and then -70, and
        // UP lands on the final point.
        touch(sandbox, MotionEvent.ACTION_MOVE, r.centerX() + dx / 2f, r.centerY() + dy / 2f);
        touch(sandbox, MotionEvent.ACTION_MOVE, r.centerX() + dx, r.centerY() + dy);
        touch(sandbox, MotionEvent.ACTION_UP, r.centerX() + dx, r.centerY() + dy);
    }

    @Test
    public void fullScreenTextDialogPlacesStyledTextAndDoneWritesIt() {
        // Tile 18 opens a mode other than 11 and 12, whose add button is the full-screen text dialog.
        TouchDragActivity a = open(18);
        // Done with nothing placed only shows a toast and opens no dialog.
        a.findViewById(R.id.btnDone).performClick();
        assertEquals("Add a text or an emoji first", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        a.findViewById(R.id.btnadd).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        TestMedia.idle();
        d.findViewById(R.id.iv_done).performClick();
        assertEquals("text empty", ShadowToast.getTextOfLatestToast());
        EditText edit = d.findViewById(R.id.edittext);
        edit.setText("Hello");
        d.findViewById(R.id.iv_fontstyle).performClick();
        TestMedia.idle();
        GridView fonts = d.findViewById(R.id.gvfontlist);
        // Twelve fonts are listed; position 1 is expected to be Albatross.ttf by the later font
        // check.
        assertEquals(12, fonts.getCount());
        fonts.performItemClick(fonts.getChildAt(1), 1, 1);
        d.findViewById(R.id.iv_color).performClick();
        TestMedia.idle();
        GridView colors = d.findViewById(R.id.gvcolorlist);
        // Color 0 is expected to be red, which placedRedPixels checks on the placed text.
        colors.performItemClick(colors.getChildAt(0), 0, 0);
        d.findViewById(R.id.iv_gravity).performClick();
        // One click of the gravity button moves the text to right alignment.
        assertEquals(Gravity.RIGHT, edit.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        d.findViewById(R.id.iv_done).performClick();

        assertFalse(d.isShowing());
        TestMedia.idle();
        // The placed text is read back from the dialog's txtEnteredText view after the dialog
        // closed.
        TextView text = d.findViewById(R.id.txtEnteredText);
        assertEquals("Hello", text.getText().toString());
        assertFont(a, "Albatross.ttf", text);
        assertTrue(placedRedPixels(a) > 50);

        a.findViewById(R.id.btnDone).performClick();
        TestMedia.idle();
        File[] out = new File(Utils.rootpath, "VEditor/Videos").listFiles();
        assertEquals(1, out.length);
        assertTrue(out[0].getName(), out[0].getName().startsWith("VidWatermark_"));
        // Output keeps the clip's 2-second length.
        assertEquals(2, TestMedia.duration(out[0].getPath()), 0.1);
        // Some pixel of the 1-second frame must differ from the source, showing the text was
        // burned into the video.
        assertFalse(box(TestMedia.frame(out[0].getPath(), 1), TestMedia.frame(clip, 1)).isEmpty());
    }

    @Test
    public void textPopupPreviewsAndPlacesText() {
        TouchDragActivity a = open(11);
        Button add = a.findViewById(R.id.btnadd);
        // The label reads "Add Text" before placement and "Play" after.
        assertEquals("Add Text", add.getText().toString());
        add.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        TestMedia.idle();
        d.findViewById(R.id.btnokDone).performClick();
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.edtAddText)).setText("Hello");
        ((Spinner) d.findViewById(R.id.spinnerFont)).setSelection(3);
        // Opens the color picker; accepting it with the positive button leaves the color expected
        // to be red.
        d.findViewById(R.id.imgbtnSelect).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // This button copies the typed text, font and color into the preview before it is placed.
        d.findViewById(R.id.btnAddText).performClick();
        TestMedia.idle();
        TextView preview = d.findViewById(R.id.txtTextView);
        assertEquals("Hello", preview.getText().toString());
        assertEquals(Color.RED, preview.getCurrentTextColor());
        assertFont(a, "fonts/hiruko.ttf", preview);
        d.findViewById(R.id.btnokDone).performClick();

        assertFalse(d.isShowing());
        TestMedia.idle();
        assertTrue(placedRedPixels(a) > 50);
        assertEquals("Play", add.getText().toString());
    }

    @Test
    public void emojiGridPlacesPickedEmojiAndAddTurnsToPlayPause() {
        TouchDragActivity a = open(12);
        Button add = a.findViewById(R.id.btnadd);
        assertEquals("Add Emoji", add.getText().toString());
        // Index 2 is picked, and stickerBitmap must equal the drawable at the same index of
        // SmileyAdapter.mThumbIds.
        assertTrue(addEmoji(a, 2) instanceof SandboxView);
        assertTrue(a.stickerBitmap.sameAs(BitmapFactory.decodeResource(a.getResources(), SmileyAdapter.mThumbIds[2])));
        assertEquals("Play", add.getText().toString());
        // Once a sticker is placed, the add button toggles between Play and Pause.
        add.performClick();
        assertEquals("Pause", add.getText().toString());
        add.performClick();
        assertEquals("Play", add.getText().toString());
    }

    @Test
    public void placedStickerMovesWithTheFinger() {
        TouchDragActivity a = open(12);
        View sandbox = addEmoji(a, 0);
        Rect before = box(draw(sandbox), null);
        drag(sandbox, -70, 40);
        Rect after = box(draw(sandbox), null);
        // The sticker must move by exactly the drag distance, with no lag or scaling.
        assertEquals(before.left - 70, after.left);
        assertEquals(before.top + 40, after.top);
    }

    @Test
    public void doneRendersStickerWhereDraggedAndOkOpensSavedVideos() throws Exception {
        TouchDragActivity a = open(12);
        File videos = new File(Utils.rootpath, "VEditor/Videos");
        a.findViewById(R.id.btnDone).performClick();
        assertEquals("Add a text or an emoji first", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, videos.list().length);

        View sandbox = addEmoji(a, 0);
        drag(sandbox, -100, 60);
        // No frame can be read: nothing is rendered, and the user is told.
        ShadowMediaMetadataRetriever.reset();
        a.findViewById(R.id.btnDone).performClick();
        TestMedia.idle();
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        // No success dialog appears, and the folder stays empty.
        assertFalse(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals(0, videos.list().length);
        // Registers the clip again so the next Done can read frames.
        TestMedia.register(clip);
        Rect r = box(draw(sandbox), null);
        View video = a.findViewById(R.id.trimVideoView);
        int[] at = new int[2], videoAt = new int[2];
        sandbox.getLocationInWindow(at);
        video.getLocationInWindow(videoAt);
        // Shifts the sticker box into coordinates relative to the video view's top-left corner.
        r.offset(at[0] - videoAt[0], at[1] - videoAt[1]);
        a.findViewById(R.id.btnDone).performClick();
        TestMedia.idle();

        File[] out = videos.listFiles();
        assertEquals(1, out.length);
        String path = out[0].getPath();
        assertTrue(path, out[0].getName().matches("VidEmoji_.*\\.mp4"));
        assertEquals("160\n120", TestMedia.probe(path, "stream=width,height", "v:0"));
        assertEquals("audio", TestMedia.probe(path, "stream=codec_type", "a:0"));
        assertEquals(2, TestMedia.duration(path), 0.1);
        // The sticker stands on the frame where it stood over the video on screen.
        float sx = 160f / video.getWidth(), sy = 120f / video.getHeight();
        for (double second : new double[]{0.5, 1.5}) {
            Rect seen = box(TestMedia.frame(path, second), TestMedia.frame(clip, second));
            // A 2-pixel tolerance allows for rounding in the scaling.
            assertEquals(r.left * sx, seen.left, 2);
            assertEquals(r.top * sy, seen.top, 2);
            assertEquals(r.right * sx, seen.right, 2);
            assertEquals(r.bottom * sy, seen.bottom, 2);
        }

        // Confirming the success dialog starts MainActivity and finishes this activity.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
