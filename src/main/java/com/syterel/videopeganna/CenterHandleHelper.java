package com.syterel.videopeganna;

import android.graphics.Rect;

/**
 * Helper class for the center of the cropping box. Moves all edges at once.
 */
class CenterHandleHelper extends HandleHelper {

    CenterHandleHelper() {
        // No edge pair is given, since this handle moves all four edges together.
        super(null, null);
    }

    /**
     * Adjusts the cropping box by moving all edges at once.
     */
    @Override
    void adjustCropWindow(float x, float y,
                          float targetAspectRatio, Rect imageRect, float snapRadius) {
        centerOnHandle(x, y, imageRect, snapRadius);
    }

    /**
     * Moves all edges to be centered on the given x-y coordinates.
     *
     * @param x the x coordinate to adjust this {@link HandleHelper} to
     * @param y the y coordinate to adjust this {@link HandleHelper} to
     * @param imageRect  the bounding rectangle of the Bitmap displayed
     * @param snapRadius the snap distance to the image edge (in pixels)
     */
    @Override
    void centerOnHandle(float x, float y, Rect imageRect, float snapRadius) {

        final float left = Edge.LEFT.getCoordinate();
        final float top = Edge.TOP.getCoordinate();
        final float right = Edge.RIGHT.getCoordinate();
        final float bottom = Edge.BOTTOM.getCoordinate();

        // Distance from the box center to the touch, e.g. left 100 and right 300 give center 200,
        // so x 250 gives an offset of 50.
        final float offsetX = x - (left + right) / 2f;
        final float offsetY = y - (top + bottom) / 2f;

        Edge.LEFT.offset(offsetX);
        Edge.TOP.offset(offsetY);
        Edge.RIGHT.offset(offsetX);
        Edge.BOTTOM.offset(offsetY);

        // If the cropping rectangle has gone outside the bounds of the image, then adjust the edges
        // to be as close to the desired center as possible.
        if (Edge.LEFT.isOutsideMargin(imageRect, snapRadius)) {
            // The value snapToRect returns is applied to the opposite edge, which keeps the width.
            // Only one side per axis is corrected.
            Edge.RIGHT.offset(Edge.LEFT.snapToRect(imageRect));
        } else if (Edge.RIGHT.isOutsideMargin(imageRect, snapRadius)) {
            Edge.LEFT.offset(Edge.RIGHT.snapToRect(imageRect));
        }

        if (Edge.TOP.isOutsideMargin(imageRect, snapRadius)) {
            Edge.BOTTOM.offset(Edge.TOP.snapToRect(imageRect));
        } else if (Edge.BOTTOM.isOutsideMargin(imageRect, snapRadius)) {
            Edge.TOP.offset(Edge.BOTTOM.snapToRect(imageRect));
        }
    }
}
