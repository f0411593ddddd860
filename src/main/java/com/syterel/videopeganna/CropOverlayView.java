package com.syterel.videopeganna;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop box over the video frame, drawn from the Edge coordinates. The frame outside the box is
 * dimmed. Dragging a corner resizes the box at the frame's own aspect ratio; dragging inside it
 * moves it. The box stays inside the frame's rect.
 */
public class CropOverlayView extends View {

    private int bitmapWidth, bitmapHeight;
    private Rect imageRect;
    private HandleHelper handle;
    // Distance from the touch to the handle's own point, so the box does not jump to the finger.
    private float offsetX, offsetY;
    private final float touchRadius, snapRadius;
    private final Paint borderPaint = new Paint();
    private final Paint shadePaint = new Paint();

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        snapRadius = 3 * density;
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        shadePaint.setColor(0x99000000);
    }

    /** The size of the frame shown centered inside under this view. */
    void setBitmapSize(int width, int height) {
        bitmapWidth = width;
        bitmapHeight = height;
    }

    /** Where the frame lies in this view. */
    Rect getImageRect() {
        return imageRect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        imageRect = ImageViewUtil.getBitmapRectCenterInside(bitmapWidth, bitmapHeight, w, h);
        // The box starts a tenth of the frame inside each of its sides.
        float dx = imageRect.width() / 10f;
        float dy = imageRect.height() / 10f;
        Edge.LEFT.setCoordinate(imageRect.left + dx);
        Edge.TOP.setCoordinate(imageRect.top + dy);
        Edge.RIGHT.setCoordinate(imageRect.right - dx);
        Edge.BOTTOM.setCoordinate(imageRect.bottom - dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float l = Edge.LEFT.getCoordinate();
        float t = Edge.TOP.getCoordinate();
        float r = Edge.RIGHT.getCoordinate();
        float b = Edge.BOTTOM.getCoordinate();
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, t, shadePaint);
        canvas.drawRect(imageRect.left, b, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, t, l, b, shadePaint);
        canvas.drawRect(r, t, imageRect.right, b, shadePaint);
        canvas.drawRect(l, t, r, b, borderPaint);
        float m = touchRadius / 4;
        for (float x : new float[]{l, r}) {
            for (float y : new float[]{t, b}) {
                canvas.drawRect(x - m, y - m, x + m, y + m, borderPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handle = null;
                for (Edge horizontal : new Edge[]{Edge.LEFT, Edge.RIGHT}) {
                    for (Edge vertical : new Edge[]{Edge.TOP, Edge.BOTTOM}) {
                        if (handle == null && Math.abs(x - horizontal.getCoordinate()) <= touchRadius
                                && Math.abs(y - vertical.getCoordinate()) <= touchRadius) {
                            handle = new CornerHandleHelper(horizontal, vertical);
                            offsetX = horizontal.getCoordinate() - x;
                            offsetY = vertical.getCoordinate() - y;
                        }
                    }
                }
                if (handle == null && x > Edge.LEFT.getCoordinate() && x < Edge.RIGHT.getCoordinate()
                        && y > Edge.TOP.getCoordinate() && y < Edge.BOTTOM.getCoordinate()) {
                    handle = new CenterHandleHelper();
                    offsetX = (Edge.LEFT.getCoordinate() + Edge.RIGHT.getCoordinate()) / 2 - x;
                    offsetY = (Edge.TOP.getCoordinate() + Edge.BOTTOM.getCoordinate()) / 2 - y;
                }
                return handle != null;
            case MotionEvent.ACTION_MOVE:
                handle.adjustCropWindow(x + offsetX, y + offsetY, (float) bitmapWidth / bitmapHeight, imageRect, snapRadius);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handle = null;
        }
        return true;
    }
}
