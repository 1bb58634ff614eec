/*
 * A ViewPager that passes page-change events on to any number of listeners and tells a
 * BannerGalleryMask how many pages the adapter holds. Each constructor calls init, which registers
 * one internal relay listener with the parent. That relay forwards every selected, scrolled and
 * scroll-state event to each registered listener, in the order they were added. Once set, the mask
 * joins that listener list. It gets the page count from setAdapter or setGalleryMask, whichever
 * finds both the mask and an adapter present.
 */
package com.elvifen.eduapp.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class SliderBannerGallery extends ViewPager {

    public static final String TAG = "BannerGallery";
    public static final int EVENT_TYPE = 1;

    boolean scroll = false;
    float offsetX = 0;
    float prevX = -1000;
    
	/**
	 * Listeners called by the relay. Duplicates are kept, so a listener added twice is called
	 * twice per event, and remove drops only its first occurrence.
	 */
	private List<OnPageChangeListener> onPagechangeListeners = new ArrayList<OnPageChangeListener>();
	
    public void addOnPageChangeListener(OnPageChangeListener onPageChangeListener)
    {
    	onPagechangeListeners.add(onPageChangeListener);
    }
    
    public void removeOnPageChangeListener(OnPageChangeListener onPageChangeListener)
    {
    	onPagechangeListeners.remove(onPageChangeListener);
    }
    
    /**
     * The empty body means a call here registers nothing. The parent keeps the relay from init,
     * and new listeners must join through addOnPageChangeListener.
     */
    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
    }
    
    public SliderBannerGallery(Context context) {
        super(context);
        init();
    }

    public SliderBannerGallery(Context context, AttributeSet attrs) {
    	super(context, attrs);
        init();
    }

    private OnPageChangeListener mPageChangeListener = new OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int index) {
			for(OnPageChangeListener l : onPagechangeListeners)
			{
				l.onPageSelected(index);
			}
			
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			for(OnPageChangeListener l : onPagechangeListeners)
			{
				l.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			for(OnPageChangeListener l : onPagechangeListeners)
			{
				l.onPageScrollStateChanged(state);
			} 
			
		}
	};

    private void init() {
    	// This goes through super because this class's own setOnPageChangeListener does nothing.
    	super.setOnPageChangeListener(mPageChangeListener);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
    	super.setAdapter(adapter);
    	// After setAdapter(null), getAdapter is null and the mask keeps its previous count.
    	if (mBannerGalleryMask != null && getAdapter() != null) {
            mBannerGalleryMask.setItemNum(getAdapter().getCount());
        }
    }
    
    
    private BannerGalleryMask mBannerGalleryMask;
    public void setGalleryMask(BannerGalleryMask bannerGalleryMask) {
        this.mBannerGalleryMask = bannerGalleryMask;
        
        addOnPageChangeListener(this.mBannerGalleryMask);
        
        // If no adapter is set yet, the count is supplied later by setAdapter.
        if (getAdapter() != null) {
            mBannerGalleryMask.setItemNum(getAdapter().getCount());
        }
    }
}
