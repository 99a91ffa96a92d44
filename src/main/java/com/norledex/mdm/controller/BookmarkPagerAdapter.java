package com.norledex.mdm.controller;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.norledex.mdm.presentation.FragmentBookmarks;
import com.norledex.mdm.presentation.FragmentBrowserHistory;
import com.norledex.mdm.presentation.FragmentMyBookmarks;

/**
 * The three pages of ActivityBookmarks in tab order: bookmarks, my bookmarks, history. The
 * fragments keep FragmentPagerAdapter's "android:switcher:" tags, by which the activity finds them.
 */
public class BookmarkPagerAdapter extends FragmentPagerAdapter
{
	public BookmarkPagerAdapter(FragmentManager fm)
	{
		super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
	}

	@Override
	public Fragment getItem(int position)
	{
		switch (position)
		{
			case 1:
				return new FragmentMyBookmarks();
			case 2:
				return new FragmentBrowserHistory();
			default:
				return new FragmentBookmarks();
		}
	}

	@Override
	public int getCount()
	{
		return 3;
	}
}
