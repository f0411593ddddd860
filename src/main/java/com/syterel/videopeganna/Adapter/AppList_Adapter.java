/*
 * Feeds a list with rows of a logo and a title, read by position from lists the caller supplies.
 * getCount follows the size of items, while getView reads titles and imageUrls at the same index,
 * so those two must hold at least as many entries as items. Rows are recycled through a ViewHolder
 * kept as the row's tag, and each bind rewrites the title and starts a Glide load into the logo.
 */
package com.syterel.videopeganna.Adapter;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syterel.videopeganna.R;

import java.util.ArrayList;

public class AppList_Adapter extends BaseAdapter {
	ArrayList<String> items=new ArrayList<String>();
	ArrayList<String> titles=new ArrayList<String>();
	ArrayList<String> imageUrls=new ArrayList<String>();

	MediaMetadataRetriever retriever=new MediaMetadataRetriever();
	private Activity activity;
	private LayoutInflater inflater;
	private int imageSize;
	int screenWidth;
	SparseBooleanArray selectedItems;

	public AppList_Adapter(Activity a, ArrayList<String> items, ArrayList<String> imageUrls, ArrayList<String> titles) 
	{
		activity = a;
		this.items=items;
		this.titles=titles;
		this.imageUrls=imageUrls;
		inflater = (LayoutInflater)activity.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		selectedItems = new SparseBooleanArray( this.items.size() );
	}

	@Override
	public int getCount() 
	{
		return items.size();
	}

	public Object getItem(int position) 
	{
		// The position itself is returned, boxed, rather than an entry of the lists.
		return position;
	}

	public long getItemId(int position) 
	{
		return position;
	}

	/**
	 * Caches the two child views so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder{
		ImageView logo;
		TextView name;
	}

	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		int height;
	
		DisplayMetrics displaymetrics = activity.getResources().getDisplayMetrics();
		screenWidth = displaymetrics.widthPixels;
		height = displaymetrics.heightPixels;
		if (convertView == null) {
			
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.list_appstore, parent,false);
			holder=new ViewHolder(); 

			holder.logo=(ImageView)convertView.findViewById(R.id.imglogo);
			holder.name=(TextView)convertView.findViewById(R.id.txtname);
			// Selecting the title lets a marquee ellipsize, if the layout sets one, scroll the
			// text.
			holder.name.setSelected(true);		
			convertView.setTag(holder);

		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row still shows the last position's title and image, so both are rewritten on
		// every bind.
		holder.name.setText(titles.get(position));  


		/* Adding images to ImageViews using Glide library*/

		Glide.with(activity)
		.load(imageUrls.get(position))
		.centerCrop()
		.placeholder(R.mipmap.ic_launcher)

		.crossFade()
		.into(holder.logo);
		System.gc();

		return convertView ;

	}
}
