package com.syterel.videopeganna;

import android.graphics.Rect;

/**
 * The four edges of the cropping box, each holding its coordinate in view pixels (x for LEFT and
 * RIGHT, y for TOP and BOTTOM).
 */
enum Edge {
    LEFT, TOP, RIGHT, BOTTOM;

    /** The smallest width or height the box can be given, in pixels. */
    static final int MIN_CROP_LENGTH_PX = 40;

    private float coordinate;

    float getCoordinate() {
        return coordinate;
    }

    void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    void offset(float distance) {
        coordinate += distance;
    }

    static float getWidth() {
        return RIGHT.coordinate - LEFT.coordinate;
    }

    static float getHeight() {
        return BOTTOM.coordinate - TOP.coordinate;
    }

    /**
     * True when the edge lies outside the rect or nearer than margin to the rect's matching edge.
     */
    boolean isOutsideMargin(Rect rect, float margin) {
        return sizeAt(rectEdge(rect)) - sizeAt(coordinate) < margin;
    }

    /**
     * Puts the edge on the rect's matching edge and returns the distance it moved (new - old).
     */
    float snapToRect(Rect rect) {
        float old = coordinate;
        coordinate = rectEdge(rect);
        return coordinate - old;
    }

    /**
     * Moves the edge to the touch (x for LEFT and RIGHT, y for TOP and BOTTOM), snapping onto the
     * image's edge within snapRadius. The box's length along this edge's axis is kept at least
     * the minimum, and long enough that the other side, derived through aspectRatio, is too; it
     * never passes the image, nor makes the other side longer than the image.
     */
    void adjustCoordinate(float x, float y, Rect imageRect, float snapRadius, float aspectRatio) {
        boolean horizontal = this == LEFT || this == RIGHT;
        coordinate = horizontal ? x : y;
        if (isOutsideMargin(imageRect, snapRadius)) {
            snapToRect(imageRect);
        }
        // The other side is this length divided by k.
        float k = horizontal ? aspectRatio : 1 / aspectRatio;
        float otherMax = horizontal ? imageRect.height() : imageRect.width();
        float size = Math.max(sizeAt(coordinate), MIN_CROP_LENGTH_PX * Math.max(1, k));
        setSize(Math.min(size, Math.min(sizeAt(rectEdge(imageRect)), otherMax * k)));
    }

    /**
     * Places the edge so that the box has the aspect ratio (width / height), the other axis fixed.
     */
    void adjustCoordinate(float aspectRatio) {
        setSize(this == LEFT || this == RIGHT ? getHeight() * aspectRatio : getWidth() / aspectRatio);
    }

    private int rectEdge(Rect rect) {
        switch (this) {
            case LEFT:
                return rect.left;
            case TOP:
                return rect.top;
            case RIGHT:
                return rect.right;
            default:
                return rect.bottom;
        }
    }

    /** The box's length along this edge's axis if the edge were at c. */
    private float sizeAt(float c) {
        switch (this) {
            case LEFT:
                return RIGHT.coordinate - c;
            case TOP:
                return BOTTOM.coordinate - c;
            case RIGHT:
                return c - LEFT.coordinate;
            default:
                return c - TOP.coordinate;
        }
    }

    private void setSize(float size) {
        switch (this) {
            case LEFT:
                coordinate = RIGHT.coordinate - size;
                break;
            case TOP:
                coordinate = BOTTOM.coordinate - size;
                break;
            case RIGHT:
                coordinate = LEFT.coordinate + size;
                break;
            default:
                coordinate = TOP.coordinate + size;
        }
    }
}
