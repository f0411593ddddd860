package com.syterel.videopeganna;

import android.graphics.Rect;

/**
 * A handle of the cropping box, which moves the box's edges as it is dragged.
 */
abstract class HandleHelper {

    private Edge horizontalEdge;
    private Edge verticalEdge;

    /**
     * @param horizontalEdge the edge the handle moves horizontally (LEFT or RIGHT)
     * @param verticalEdge   the edge the handle moves vertically (TOP or BOTTOM)
     */
    HandleHelper(Edge horizontalEdge, Edge verticalEdge) {
        this.horizontalEdge = horizontalEdge;
        this.verticalEdge = verticalEdge;
    }

    /**
     * Moves the handle to the x-y position, keeping the box at targetAspectRatio (width / height)
     * and inside imageRect; edges closer than snapRadius to the image's edge snap onto it.
     */
    abstract void adjustCropWindow(float x, float y, float targetAspectRatio, Rect imageRect, float snapRadius);

    /**
     * Moves the handle to the x-y position keeping the box's current aspect ratio.
     */
    void centerOnHandle(float x, float y, Rect imageRect, float snapRadius) {
        adjustCropWindow(x, y, Edge.getWidth() / Edge.getHeight(), imageRect, snapRadius);
    }

    /**
     * Picks which edge follows the touch. If the box from the opposite corner to the touch would be
     * wider than the target ratio, the height decides (vertical edge primary) and the width
     * follows; otherwise the width decides. Either way the box stays within the touch.
     */
    EdgePair findActiveEdges(float x, float y, float targetAspectRatio) {
        float width = horizontalEdge == Edge.LEFT ? Edge.RIGHT.getCoordinate() - x : x - Edge.LEFT.getCoordinate();
        float height = verticalEdge == Edge.TOP ? Edge.BOTTOM.getCoordinate() - y : y - Edge.TOP.getCoordinate();
        if (width / height > targetAspectRatio) {
            return new EdgePair(verticalEdge, horizontalEdge);
        }
        return new EdgePair(horizontalEdge, verticalEdge);
    }
}
