/*
 * Pager adapter that serves pages from FragmentPagerListAdapter's list unchanged; getItem returns
 * the base class's fragment, or null for an out-of-range position.
 */
package com.qihoo.baodian.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public final class PagerFragmentAdapter extends FragmentPagerListAdapter {

    public PagerFragmentAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public final Fragment getItem(int position) {
    	return super.getItem(position);
    }
}
