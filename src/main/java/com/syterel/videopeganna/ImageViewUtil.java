package com.syterel.videopeganna;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

public class ImageViewUtil
{

  /**
   * get the bitmap rect in the given imageview.  assuming the imageviewtype is
   * CENTER_INSIDE
   * 
   * @param bitmapWidth
   * @param bitmapHeight
   * @param imageViewWidth
   * @param imageViewHeight
   */
  public static Rect getBitmapRectCenterInside(int bitmapWidth, int bitmapHeight, int imageViewWidth,
                                               int imageViewHeight)
  {
	  return getBitmapRectCenterInsideHelper(bitmapWidth, bitmapHeight, imageViewWidth, imageViewHeight);
  }
  


  /**
   * get bitmap rect when define center_inside in the imageview
   */
  public static Rect getBitmapRectCenterInside(Bitmap bitmap, View view)
  {
	  int bitmapWidth = bitmap.getWidth();
	  int bitmapHeight = bitmap.getHeight();
	  int imageViewWidth = view.getWidth();
	  int imageViewHeight = view.getHeight();
	  return getBitmapRectCenterInsideHelper(bitmapWidth, bitmapHeight, imageViewWidth, imageViewHeight);
  }
  
  
  /**
   * Finds where a bitmap lands inside a view under CENTER_INSIDE. The bitmap is never scaled up,
   * only shrunk with its aspect ratio kept, and then centered. The result is in view coordinates.
   */
  private static Rect getBitmapRectCenterInsideHelper(int bitmapWidth, int bitmapHeight,
                                               int imageViewWidth, int imageViewHeight){
	
	// center_inside mean.  if bitmap width or height < view 's width or height,
    // will not change the bitmap 's src, else will  according to the view 's width or height
    // shrink the src
    double vDs = Double.POSITIVE_INFINITY;
    // Infinity means the axis already fits and needs no shrinking, so comparing the two picks the
    // tighter axis. For a 400x200 bitmap in a 200x200 view, hDs is 0.5 and vDs stays infinite, so
    // the width decides.
    double hDs = Double.POSITIVE_INFINITY;
    if (imageViewWidth < bitmapWidth) {
        hDs = imageViewWidth / (double) bitmapWidth;
    }

    if (imageViewHeight < bitmapHeight) {
        vDs = imageViewHeight / (double) bitmapHeight;
    }

    double finalHeight, finalWidth;
    // default is : CENTER_INSIDE
    // this mean not change the src image size...
    if (hDs == Double.POSITIVE_INFINITY && vDs == Double.POSITIVE_INFINITY) {
        // If the bitmap fits on both axes it keeps its natural size. A 100x50 bitmap in a 200x200
        // view gives (50,75,150,125).
        finalHeight = bitmapHeight;
        finalWidth = bitmapWidth;
    } else if (hDs <= vDs) {
        // according to the imageview 's width, shrink the bitmap
        finalWidth = imageViewWidth;
        // On a tie the width decides. In the 400x200 example the size becomes 200x100, which gives
        // the rect (0,50,200,150).
        finalHeight = (finalWidth * bitmapHeight) / bitmapWidth;
    } else {
        // according to the imageview 's height, shrink the src
        finalHeight = imageViewHeight;
        finalWidth = (finalHeight * bitmapWidth) / bitmapHeight;
    }

    // at last, information to the created rect
    int left, top, right, bottom;
    if (finalWidth == imageViewWidth || finalHeight == imageViewHeight) {
        // according to the width or height calc the left, top, right, bottom
        left = (int) Math.round((imageViewWidth - finalWidth) / 2);
        top = (int) Math.round((imageViewHeight - finalHeight) / 2);
        // Offsets are rounded but sizes are rounded up, so a fractional size still covers its last
        // pixel.
        right = (int) Math.ceil(finalWidth) + left;
        bottom = (int) Math.ceil(finalHeight) + top;
    } else {
        // neither side matches the view, center in both directions
        left = (int) Math.round((imageViewWidth - finalWidth) / 2);
        top = (int) Math.round((imageViewHeight - finalHeight) / 2);
        right = (int) Math.ceil(finalWidth) + left;
        bottom = top + (int) Math.ceil(finalHeight);
    }

    Rect designRect = new Rect(left, top, right, bottom);
    return designRect;
  }
}
