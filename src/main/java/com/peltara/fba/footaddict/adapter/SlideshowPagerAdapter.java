/*
 * Feeds a ViewPager with full-page slideshow images whose URLs come from each ListEntry's getName.
 * Each page is inflated from row_pager_slideshow_image, and its image is loaded through a Picasso
 * Target that sets the bitmap when it arrives. The page view itself serves as the pager key for
 * isViewFromObject and destroyItem.
 */
package com.peltara.fba.footaddict.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.peltara.fba.footaddict.model.ListEntry;
import com.peltara.fba.footaddict.util.PicassoProvider;
import com.peltara.fba.rugbyaddict.R;

import java.util.ArrayList;

public class SlideshowPagerAdapter extends PagerAdapter {

	
	private Activity activity;
	/**
	 * The page count follows this list's current size, so changes to the list need
	 * notifyDataSetChanged on this adapter before the pager sees them.
	 */
	private final ArrayList<ListEntry> images;
	private LayoutInflater inflater;

	
	public SlideshowPagerAdapter(Activity activity, ArrayList<ListEntry> images) {
		super();
		this.activity = activity;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key is the page view; the cast requires the layout's root to be a RelativeLayout.
		return view == ((RelativeLayout) object);
	}
	
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.row_pager_slideshow_image, container,
                false);
        final ImageView slideImage = (ImageView) viewLayout.findViewById(R.id.slideShowImage);

        final String imageUrl = images.get(position).getName();

        final Target target = new Target(){

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Only a successful load changes the view; a failure or the prepare step leaves
                // the image as the layout defines it.
                slideImage.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {

            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }
        };

        // Picasso holds a target only weakly, so the image view keeps it for as long as the page
        // lives. The load runs asynchronously, and the page is added to the pager and returned
        // without waiting for it.
        slideImage.setTag(target);
        PicassoProvider.getPicasso(activity).load(imageUrl).into(target);
        
        ((ViewPager) container).addView(viewLayout);
        return viewLayout;
    }
	
    /**
     * Removes the same view that instantiateItem added and returned as the key.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);

    }

}
