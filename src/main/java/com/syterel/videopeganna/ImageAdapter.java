/*
 * Backs the editor's tool grid with a fixed array of string resource ids, one tile per entry, each
 * tile a recycled or newly inflated TextView showing the tool's name.
 */
package com.syterel.videopeganna;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The editor's tool grid: one tile per tool, in the order of EditorActivity.onItemClick.
 */
public class ImageAdapter extends BaseAdapter {

    /**
     * A tile's position is its index here, so inserting or reordering entries changes which tool
     * each position opens.
     */
    private static final int[] TOOL_NAMES = {
            R.string.title_extract_mp3, R.string.title_trim_video, R.string.title_crop_video,
            R.string.title_fastmotion, R.string.title_slowmotion, R.string.title_reverse_video,
            R.string.title_format, R.string.title_snapshot, R.string.title_split_video,
            R.string.title_mute_video, R.string.title_merge_video, R.string.title_text_watermark,
            R.string.title_emoji_watermark, R.string.title_add_music, R.string.title_resize_video,
            R.string.title_rotate_video, R.string.title_image_series, R.string.title_gif,
            R.string.title_text_fullscreen};

    private final Context context;

    public ImageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return TOOL_NAMES.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the resource id, boxed as an Integer.
        return TOOL_NAMES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout's root must be a TextView; a recycled tile is reused and only its text is
        // reset.
        TextView tile = (TextView) convertView;
        if (tile == null) {
            tile = (TextView) LayoutInflater.from(context).inflate(R.layout.grid_tool, parent, false);
        }
        tile.setText(TOOL_NAMES[position]);
        return tile;
    }
}
