/*
 * Lists the popup grid's tab buttons, returning each pre-built RadioButton as the row view itself.
 * The button at RecommendFragment.selectedTab is checked, and a click records its index, closes
 * the popup and moves the pager, whose page listener then updates the tab strip.
 */
package com.qihoo.baodian.channel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.qihoo.baodian.adapter.ListBaseAdapter;

final class TabMoreAdapter extends ListBaseAdapter<RadioButton> {
    final RecommendFragment fragment;

    TabMoreAdapter(RecommendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RadioButton button = getItem(position);
        button.setChecked(position == fragment.selectedTab);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.selectedTab = position;
                fragment.moreTabPopup.dismiss();
                fragment.viewPager.setCurrentItem(position);
            }
        });
        return button;
    }
}
