package com.qihoo.baodian.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.qihoo.baodian.channel.ChannelFragment;

import java.util.ArrayList;

/**
 * Pages come from an in-memory fragment list, in the order they were added.
 */
public class FragmentPagerListAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Fragment> fragments = null;

	public FragmentPagerListAdapter(FragmentManager fm) {
		super(fm);
		
		fragments = new ArrayList<Fragment>();
	}
	
	public final void addFragment(ChannelFragment fragment) {
	    if (fragments != null) {
            fragments.add(fragment);

            // Notifying lets the pager pick up the new page count.
            notifyDataSetChanged();
        }
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Positions out of range return null instead of throwing.
		return (position >= 0) && (position < getCount()) ? fragments.get(position) : null;
	}

}
