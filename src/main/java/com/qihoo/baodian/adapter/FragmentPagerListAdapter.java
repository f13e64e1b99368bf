/*
 * Feeds a ViewPager from an in-memory list of fragments appended one at a time, leaving it to
 * FragmentStatePagerAdapter to save and destroy off-screen pages. It records the fragment the
 * pager marks as primary. Once each update transaction finishes, it marks that fragment visible to
 * the user.
 */
package com.qihoo.baodian.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.qihoo.baodian.channel.ChannelFragment;

import java.util.ArrayList;

public class FragmentPagerListAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Fragment> fragments = null;

	private Fragment primaryItem;

	public FragmentPagerListAdapter(FragmentManager fm) {
		super(fm);
		
		fragments = new ArrayList<Fragment>();
	}
	
	/**
	 * Takes only ChannelFragment, though the list can hold any Fragment; notifyDataSetChanged
	 * makes the pager re-read getCount so the new page becomes reachable.
	 */
	public final void addFragment(ChannelFragment fragment) {
	    if (fragments != null) {
            fragments.add(fragment);

            notifyDataSetChanged();
        }
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Positions outside 0..count-1 return null instead of throwing.
		return (position >= 0) && (position < getCount()) ? fragments.get(position) : null;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// Kept so that finishUpdate can reach the current page after the base class commits its
		// transaction.
		primaryItem = (Fragment) object;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
		// A kept fragment added again takes the hidden page's hint back from its saved state;
		// the page on screen is visible.
		if (primaryItem != null) {
			primaryItem.setUserVisibleHint(true);
		}
	}

}
