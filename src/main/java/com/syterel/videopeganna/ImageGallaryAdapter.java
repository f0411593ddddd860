/*
 * Shows one image cell for each entry of the shared Utils.IMAGEGALLARY list. Each new cell is
 * inflated from layout_images, and its ImageView is kept in a ViewHolder stored as the cell's tag.
 * Glide then loads the entry's path into that ImageView.
 */
package com.syterel.videopeganna;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ImageGallaryAdapter extends BaseAdapter {
    private Activity vContext;
    /**
     * Refers to the list object Utils.IMAGEGALLARY held when this adapter was created, so clearing
     * or refilling that list changes what getCount reports.
     */
    private ArrayList imagegallary= Utils.IMAGEGALLARY;
    public ImageGallaryAdapter(Activity c) {
        this.vContext = c;
    }
    @Override
    public int getCount() {
        return imagegallary.size();
    }
    @Override
    public Object getItem(int position) {
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(vContext).inflate(R.layout.layout_images, parent, false);
            holder = new ViewHolder();
            // Sets every newly inflated cell to 300 by 300 pixels, whatever size the inflated
            // layout has.
            convertView.setLayoutParams(new ViewGroup.LayoutParams(300, 300));
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each entry is cast to a String path; the overlay drawable shows until Glide finishes
        // loading.
        Glide.with(vContext).load((String) imagegallary.get(position)).placeholder(R.drawable.overlay).crossFade().into(holder.image);

        return convertView;
    }

    class ViewHolder {
        ImageView image;
    }
}
