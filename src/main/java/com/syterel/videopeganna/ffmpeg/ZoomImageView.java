package com.syterel.videopeganna.ffmpeg;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms its picture with a pinch, between the size it was laid out at and five
 * times that.
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_ZOOM = 5f;

    private final Matrix fitMatrix = new Matrix();
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float zoom = 1f;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        return true;
    }

    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The first pinch starts from the picture as the layout's scale type placed it.
            if (getScaleType() != ScaleType.MATRIX) {
                fitMatrix.set(getImageMatrix());
                matrix.set(fitMatrix);
                setScaleType(ScaleType.MATRIX);
                setImageMatrix(matrix);
            }
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float newZoom = Math.max(1f, Math.min(zoom * detector.getScaleFactor(), MAX_ZOOM));
            float factor = newZoom / zoom;
            zoom = newZoom;
            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            if (zoom == 1f) {
                // Fully zoomed out: back to the laid-out picture, without any leftover shift.
                matrix.set(fitMatrix);
            }
            setImageMatrix(matrix);
            return true;
        }
    }
}
