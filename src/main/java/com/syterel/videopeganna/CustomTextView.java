/*
 * Draws a white frame, two density-scaled pixels thick, along the view's bounds and over the text
 * whenever edit mode is on.
 */
package com.syterel.videopeganna;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

/**
 * A text view that draws a frame around itself while it is in edit mode.
 */
public class CustomTextView extends TextView {
    private final Paint framePaint = new Paint();
    private boolean inEdit;

    public CustomTextView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        // Asks for a redraw at once so the frame appears or disappears together with the flag.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (inEdit) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), framePaint);
        }
    }
}
