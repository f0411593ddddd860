/*
 * Feeds the emoji picker's grid one ImageView per drawable in mThumbIds. A position indexes the
 * array directly, so the count, the items, the ids and the views all follow the array's order.
 */
package com.syterel.videopeganna;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The emoji picker's grid: one image per drawable in mThumbIds.
 */
public class SmileyAdapter extends BaseAdapter {
    /**
     * The array is public, static and not final. getCount and getView read it on each call, so a
     * change to it shows at the next redraw.
     */
    public static Integer[] mThumbIds = {R.drawable.emoji_1, R.drawable.emoji_2, R.drawable.emoji_3,
            R.drawable.emoji_4, R.drawable.emoji_5, R.drawable.emoji_6};
    private Context context;

    public SmileyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return mThumbIds.length;
    }

    @Override
    public Object getItem(int position) {
        return mThumbIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused. The cast holds only while every view this grid recycles was
        // made here.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
        }
        // The image is set on every call, because a recycled view may still show the emoji of
        // another position.
        imageView.setImageResource(mThumbIds[position]);
        return imageView;
    }
}
