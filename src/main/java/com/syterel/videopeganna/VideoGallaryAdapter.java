/*
 * Shows the videos whose paths are in Utils.VIDEOGALLARY as rows with a shortened name, file size,
 * duration, thumbnail and share button. getView fills each row in a fixed order: name, size, share
 * listener, and then the duration, read through one MediaMetadataRetriever shared by all rows. A
 * failure while reading the duration falls into catch blocks that either blank it or retry with
 * the headers overload. The thumbnail load sits after the try block, so it runs both after success
 * and after a caught failure.
 */
package com.syterel.videopeganna;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syterel.videopeganna.ffmpeg.SubStringBetween;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoGallaryAdapter extends BaseAdapter{
	
   private Context vContext;
   MediaMetadataRetriever retriever=new MediaMetadataRetriever();
   public VideoGallaryAdapter(Context c) {
	   vContext = c;	
   }
    
   /**
    * This holds the same list object as Utils.VIDEOGALLARY, not a copy, so changes to it show once
    * the list is notified.
    */
   ArrayList<String> videoPaths = Utils.VIDEOGALLARY;
   @Override
   public int getCount() {
	 return videoPaths.size();
   }

   public Object getItem(int position) {
      return position;
   }

   public long getItemId(int position) {
      return position;
   }
  
   static class ViewHolder{
       TextView title,duration,size;
       ImageView icon,shareIcon;
   	}
    
  
   public View getView(final int position, View convertView, ViewGroup parent) {
	   String videoSTitle;
	   int width, height;
	   ViewHolder holder=null;
	   try{   
	        DisplayMetrics displaymetrics = vContext.getResources().getDisplayMetrics();
			 width = displaymetrics.widthPixels;
			 height = displaymetrics.heightPixels;
	         if (convertView == null) {
	        	LayoutInflater inflater = LayoutInflater.from(vContext);
	      		convertView = inflater.inflate(R.layout.list_audio, parent,false);
		      	holder=new ViewHolder(); 
	           
		      	// Row height is a fifth of the screen height, for example 384 px on a 1920 px tall
		      	// screen. It is set only when the row is inflated, so recycled rows keep it.
		      	convertView.setLayoutParams(new AbsListView.LayoutParams(width, height/5));
				convertView.setPadding(1, 1, 1, 5);
	      		       
		           holder.icon =  (ImageView)convertView.findViewById(R.id.imgIconVideo);
		           holder.shareIcon =  (ImageView)convertView.findViewById(R.id.imgIconshare);
		           holder.title=(TextView)convertView.findViewById(R.id.txtAudioTitle);
		           holder.duration=(TextView)convertView.findViewById(R.id.textDURATION);
		           holder.size=(TextView)convertView.findViewById(R.id.txtSize);
		           convertView.setTag(holder);
		   
		        }
		     else{
		    	 holder = (ViewHolder) convertView.getTag();
		     }
	    
		      // The name is whatever SubStringBetween returns between "/" and ".". A name over 22
		      // characters is cut to its first 19 plus "..", so a 30-character name shows as 21
		      // characters.
		      videoSTitle = SubStringBetween.subStringBetween(videoPaths.get(position),"/",".");
		      if((videoSTitle.length())>22)
		      {
		      videoSTitle=videoSTitle.substring(0, 19)+"..";
		      }
		      holder.title.setText(videoSTitle);
		       
	          // Size in KB by integer division: 5,000,000 bytes gives 4882 KB, which is above
	          // 1024, so the row shows 4 MB with the fraction dropped. Exactly 1024 KB shows as
	          // "1024 KB". A file under 1 KB, or a missing one (File.length returns 0), shows
	          // "Unknown".
	          int VSize = (int) (new File(videoPaths.get(position)).length()/1024);
	          if(VSize>1024)
	          {
	          holder.size.setText((VSize/1024)+" MB");
	          }
	          else if(VSize > 0 && VSize <= 1024)
	          {
	       	   holder.size.setText(VSize+" KB");
	          }
	          else
	          {
	       	   holder.size.setText("Unknown");
	          }
	          
	          // Set on every bind so a recycled row shares the file of its current position.
	          holder.shareIcon.setOnClickListener(new View.OnClickListener() {
			      @Override
			      public void onClick(View v) {
			    	  
			    	  // The authority is the package name plus ".provider" and must match a
			    	  // FileProvider declared in the manifest. getUriForFile throws
			    	  // IllegalArgumentException for a file outside that provider's configured
			    	  // paths.
			    	  Uri contentUri = FileProvider.getUriForFile(vContext, vContext.getApplicationContext().getPackageName() + ".provider", new File(videoPaths.get(position)));
			          Intent share = new Intent(Intent.ACTION_SEND);
					  share.setType("video/*");
					  share.putExtra(Intent.EXTRA_STREAM, contentUri);
					  vContext.startActivity(Intent.createChooser(share,"Share Video using")); 
			      }
			    });	 
	          
	          // The duration comes last, so a row the lookup fails on still gets its own title,
	          // size and share.
		     retriever.setDataSource(videoPaths.get(position)); 
		       String VideoSDuration=retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		      // extractMetadata returns null when there is no duration, and Long.parseLong then
		      // throws NumberFormatException, a subclass of IllegalArgumentException, so the first
		      // catch blanks the duration.
		      long VDuration=Long.parseLong(VideoSDuration);
		      holder.duration.setText(Utils.milliSecondsToTimer(VDuration));
	    }
	   catch(IllegalArgumentException | StringIndexOutOfBoundsException e){
		   // the row shows no duration; only the thumbnail is loaded below
		   holder.duration.setText("");
	   }
	   catch(RuntimeException e){
		   // Second attempt through the overload that takes request headers, here an empty map;
		   // when it fails too, the row shows no duration.
		   try{
		   retriever.setDataSource(videoPaths.get(position), new HashMap<String, String>());       
           String VideoSDuration=retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
         
          
		      // Title and size are set again here because the RuntimeException may have been
		      // thrown before the try block reached them.
		      videoSTitle = SubStringBetween.subStringBetween(videoPaths.get(position),"/",".");
		      if((videoSTitle.length())>22)
		      {
		      videoSTitle=videoSTitle.substring(0, 19)+"..";
		      }
		      holder.title.setText(videoSTitle);
		       
		      // The duration is parsed before the size, so a missing duration here skips the size
		      // update and leaves whatever the row showed before.
		      long VDuration=Long.parseLong(VideoSDuration);
		      holder.duration.setText(Utils.milliSecondsToTimer(VDuration));
		      
		      int VSize = (int) (new File(videoPaths.get(position)).length()/1024);
	          if(VSize>1024)
	          {
	          holder.size.setText((VSize/1024)+" MB");
	          }
	          else if(VSize > 0 && VSize <= 1024)
	          {
	       	   holder.size.setText(VSize+" KB");
	          }
	          else
	          {
	       	   holder.size.setText("Unknown");
	          }
		   }
		   catch(RuntimeException retryFailed){
			   holder.duration.setText("");
		   }
		   
	 }
	   
	  
	  /* Adding images to ImageViews using Glide library*/
	  Glide.with(vContext).load(videoPaths.get(position))
	  .centerCrop()
	 
	  .crossFade()
	  .into(holder.icon);
	 
      return convertView ;
   }
}
