/*
 * Shows one row per font asset path, with each row's label drawn in that font. getView inflates a
 * row and tags it with a RecordHolder only when no row is recycled, and reuses the tagged holder
 * otherwise.
 */
package com.syterel.videopeganna;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class CardFontStyleAdapter extends BaseAdapter {
    static class RecordHolder {
        TextView label;
        Typeface typeface;
    }

    private Context context;
    private final String[] fontPaths;

    public CardFontStyleAdapter(Context context, String[] fontPaths) {
        this.context = context;
        this.fontPaths = fontPaths;

    }

    @Override
    public int getCount() {
        return fontPaths.length;
    }

    @Override
    public Object getItem(int position) {
        // Items carry no data; the font at a position is read from fontPaths directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordHolder recordHolder;
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.listitem_fontstyle, parent, false);
            recordHolder = new RecordHolder();

            recordHolder.label = (TextView) convertView.findViewById(R.id.img_grid_item);

            convertView.setTag(recordHolder);
        } else {
            recordHolder = (RecordHolder) convertView.getTag();
        }

        // The typeface is loaded from the asset path again on every bind, recycled rows included,
        // since nothing caches it across positions.
        recordHolder.typeface = Typeface.createFromAsset(context.getAssets(), fontPaths[position]);
        recordHolder.label.setTypeface(recordHolder.typeface);


        return convertView;
    }
}
