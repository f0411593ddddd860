package com.syterel.videopeganna;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * FragmentStatePagerAdapter may destroy off-screen pages, so getItem builds a fresh fragment each
 * call.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter{

	private String[] Titles;  // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
	private int NumbOfTabs; // Store the number of tabs, this will also be passed when the ViewPagerAdapter is created


	// Build a Constructor and assign the passed Values to appropriate values in the class
	public ViewPagerAdapter(FragmentManager fm,String[] mTitles,int mNumbOfTabs) {
		super(fm);

		this.Titles = mTitles;
		this.NumbOfTabs = mNumbOfTabs;

	}

	//This method return the fragment for the every position in the View Pager
	@Override
	public Fragment getItem(int position)
	{

		switch (position)
		{

		case 0:	
			return new TabVideo();
		
		case 1:
			return new TabAudio();

		case 2:
			return new TabPhoto();
		 
		
		
		default:

		// Only positions 0 to 2 have a fragment, so NumbOfTabs must not exceed 3.
		return null;   
		}
	}

	// This method return the titles for the Tabs in the Tab Strip

	@Override
	public String getPageTitle(int position)
	{
		// Titles needs at least NumbOfTabs entries, or this throws ArrayIndexOutOfBoundsException.
		return Titles[position];
	}

	//This method return the Number of tabs for the tabs Strip

	@Override
	public int getCount()
	{
		return NumbOfTabs;
	}
}
