/*
 * Shows a fixed array of ready-made ImageViews as ViewPager pages, one page per image URL. The
 * constructor copies the URLs into a full-size list and derives a parallel thumbnail list from
 * them. instantiateItem loads the full-size URL into the ImageView at that position through the
 * shared ImageManager, then adds that view to the pager. Pages are looked up by position, so
 * mImageViews needs at least as many entries as imageUrls.
 */
package com.belrevex.moca.view.setting.profile;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.belrevex.moca.R;
import com.belrevex.moca.util.imagecache.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class OtherProfilePagerAdapter extends PagerAdapter {


  private ImageView[] mImageViews;
  private String[] imageUrls;
  private Bitmap bmpGrayscale,bitmap;
  private List<String> uriList = null;
  private List<String> thumbUriList =null;
  
  public OtherProfilePagerAdapter(ImageView[] mImageViews,
      String[] imageUrls) {
    this.mImageViews = mImageViews;
    this.imageUrls = imageUrls;
    uriList = new ArrayList<String>();
    thumbUriList = new ArrayList<String>();
    for (int i = 0; i < imageUrls.length; i++) {
      uriList.add(imageUrls[i]);
      // Example: "a/b.jpg" gives "a/b_150.jpg". A URL without ".jpg" is its own thumbnail.
      int jpg = imageUrls[i].lastIndexOf(".jpg");
      thumbUriList.add(jpg < 0 ? imageUrls[i] : imageUrls[i].substring(0, jpg) + "_150.jpg");
    }
  }

  @Override
  public int getCount() {
    // The page count comes from the URL array, not from the view array.
    return imageUrls.length;
  }


  @Override
  public boolean isViewFromObject(View arg0, Object arg1) {
    // Each page object is the ImageView itself, so a page matches a view only by identity.
    return arg0 == arg1;
  }
  
  @Override
  public void destroyItem(View container, int position, Object object) {
    ((ViewPager) container).removeView(mImageViews[position]);
  }

  @Override
  public Object instantiateItem(View container, int position) {
    try {
    	// Any exception from loading or adding is printed and swallowed, and the ImageView is
    	// still returned as the page object.
    	ImageManager.getInstance().displayIfVisible(uriList.get(position), mImageViews[position], R.drawable.moca_logo);

      ((ViewPager) container).addView(mImageViews[position], 0);
      mImageViews[position].setTag(imageUrls[position]);
    } catch (Exception e) {
      System.out.println(e);
    }
    return mImageViews[position];
  }


}
