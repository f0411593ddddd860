package com.syterel.videopeganna;

import android.graphics.Rect;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the crop box rests on, in a 100x75 frame at (10, 20). */
public class CropBoxTest {

    static final Rect FRAME = new Rect(10, 20, 110, 95);

    static void box(float... ltrb) {
        for (Edge edge : Edge.values()) {
            edge.setCoordinate(ltrb[edge.ordinal()]);
        }
    }

    static void assertBox(float l, float t, float r, float b) {
        for (Edge edge : Edge.values()) {
            assertEquals(edge.name(), new float[]{l, t, r, b}[edge.ordinal()], edge.getCoordinate(), 0.01);
        }
    }

    @Test
    public void edgeSnapsOntoTheFrameWithinTheMargin() {
        box(12, 40, 112, 90);
        assertTrue(Edge.LEFT.isOutsideMargin(FRAME, 3));
        assertFalse(Edge.LEFT.isOutsideMargin(FRAME, 2));
        assertTrue(Edge.RIGHT.isOutsideMargin(FRAME, 0));
        assertFalse(Edge.BOTTOM.isOutsideMargin(FRAME, 5));
        assertTrue(Edge.BOTTOM.isOutsideMargin(FRAME, 6));
        assertEquals(-2, Edge.LEFT.snapToRect(FRAME), 0);
        assertEquals(-2, Edge.RIGHT.snapToRect(FRAME), 0);
        assertEquals(5, Edge.BOTTOM.snapToRect(FRAME), 0);
        assertEquals(-20, Edge.TOP.snapToRect(FRAME), 0);
        assertBox(10, 20, 110, 95);
    }

    @Test
    public void cornerKeepsTheRatioTheMinimumAndTheFrame() {
        box(30, 40, 90, 85);
        CornerHandleHelper corner = new CornerHandleHelper(Edge.RIGHT, Edge.BOTTOM);
        // Shrunk to nothing: the height stops at the minimum, the width follows at 4:3.
        corner.adjustCropWindow(31, 41, 4 / 3f, FRAME, 3);
        assertBox(30, 40, 30 + Edge.MIN_CROP_LENGTH_PX * 4 / 3f, 40 + Edge.MIN_CROP_LENGTH_PX);
        // Pulled past the frame: the width reaches the frame's right, which would take the bottom
        // past the frame's, so the bottom rests on it and the width follows.
        corner.adjustCropWindow(500, 500, 4 / 3f, FRAME, 3);
        assertBox(30, 40, 30 + 55 * 4 / 3f, 95);
        // The opposite corner, pulled past the frame's left, stops there with the top following.
        new CornerHandleHelper(Edge.LEFT, Edge.TOP).adjustCropWindow(0, 0, 4 / 3f, FRAME, 3);
        assertBox(10, 95 - (30 + 55 * 4 / 3f - 10) * 3 / 4f, 30 + 55 * 4 / 3f, 95);
    }

    @Test
    public void centerMovesTheBoxAndKeepsItInside() {
        box(30, 40, 90, 85);
        CenterHandleHelper center = new CenterHandleHelper();
        center.adjustCropWindow(70, 65, 1, FRAME, 3);
        assertBox(40, 42.5f, 100, 87.5f);
        // Within the snap radius of the frame's bottom: it rests on it.
        center.adjustCropWindow(70, 71, 1, FRAME, 3);
        assertBox(40, 50, 100, 95);
        center.adjustCropWindow(-500, -500, 1, FRAME, 3);
        assertBox(10, 20, 70, 65);
    }
}
