package com.syterel.videopeganna;

import android.graphics.Rect;

/**
 * Helper class to handle corners with.
 */
class CornerHandleHelper extends HandleHelper {

    /**
     * @param horizontalEdge edge to move horizontally
     * @param verticalEdge   edge to move vertically
     */
    CornerHandleHelper(Edge horizontalEdge, Edge verticalEdge) {
        super(horizontalEdge, verticalEdge);
    }

    /**
     * Moves the current corner to the desired x-y position while keeping the target aspect ratio.
     */
    @Override
    void adjustCropWindow(float x, float y,
                          float targetAspectRatio, Rect imageRect, float snapRadius) {

        // The primary edge follows the touch, and the secondary edge is derived from it through
        // the aspect ratio.
        EdgePair activeCornerEdges = findActiveEdges(x, y, targetAspectRatio);
        Edge primaryEdge = activeCornerEdges.primary;
        Edge secondaryEdge = activeCornerEdges.secondary;

        primaryEdge.adjustCoordinate(x, y, imageRect, snapRadius, targetAspectRatio);
        secondaryEdge.adjustCoordinate(targetAspectRatio);

        // If the secondary edge has gone out of bounds, then re-adjust it to be back in bounds, and
        // re-adjust the primary edge to maintain the aspect ratio.
        if (secondaryEdge.isOutsideMargin(imageRect, snapRadius)) {
            secondaryEdge.snapToRect(imageRect);
            primaryEdge.adjustCoordinate(targetAspectRatio);
        }
    }
}
