/*
 * Builds the settings screen's views for a PreferenceAdapter loaded from an XML resource. A
 * category's title row is a single inflated TextView. A category's item block is a vertical
 * LinearLayout that holds an optional title, then one item row per type slot, separated by 2-pixel
 * transparent dividers, with the row holders kept in a list on the block's tag. Every item row
 * sends its clicks to the adapter. Summaries come from the preference's resource unless a state
 * provider claims the summary view first.
 */
package com.qihoo.baodian.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.baodian.R;
import com.qihoo.preference.Preference;
import com.qihoo.preference.PreferenceAdapter;
import com.qihoo.preference.PreferenceCategory;
import com.qihoo.preference.PreferenceViewHolder;

import java.util.ArrayList;

public final class SettingsPreferenceAdapter extends PreferenceAdapter {

    public SettingsPreferenceAdapter(Resources resources, int xmlResId) {
        super(resources, xmlResId);
    }

    @Override
    protected final Drawable createIcon(Context context) {
        final Drawable icon = context.getResources().getDrawable(R.mipmap.next_icon);

        // Gives the icon its own minimum size as bounds, since a drawable with empty bounds draws
        // nothing.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());

        return icon;
    }

    @Override
    protected final View createView(View convertView, ViewGroup parent, PreferenceCategory category) {

        // With no category, the recycled view, or null, is returned unchanged.
        if (category != null) {
            PreferenceViewHolder holder;

            // In this layout the holder's TextView is the whole row, so the tag goes on the title
            // view itself.
            if (convertView == null) {
                holder = new PreferenceViewHolder();
                holder.titleView = (TextView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_preference_category_title, parent, false);
                convertView = holder.titleView;
                convertView.setTag(holder);
            } else {
                holder = (PreferenceViewHolder) convertView.getTag();
            }

            // Rebinding the title on every call keeps a recycled title row in step with its
            // category.
            holder.titleView.setText(category.titleRes);
        }

        return convertView;
    }

    @Override
    protected final View createViewForType(View convertView, ViewGroup parent, PreferenceCategory category, int typeCount) {
        // With no category, nothing is built or bound and convertView is returned as passed.
        if (category != null) {
            ArrayList<PreferenceViewHolder> holders;
            LinearLayout preferenceLayout;

            if (convertView == null) {
                preferenceLayout = new LinearLayout(parent.getContext());
                convertView = preferenceLayout;
                preferenceLayout.setOrientation(LinearLayout.VERTICAL);

                holders = new ArrayList<>();

                // Example with typeCount 3 and a title: title, row, divider, row, divider, row.
                for (int i = 0; i < typeCount; i++) {
                	// A divider goes before every row after the first, so dividers appear only
                	// between rows.
                	if (i > 0) {
                		final ImageView divider = new ImageView(parent.getContext());
                		divider.setBackgroundResource(R.color.transparent);
                		divider.setLayoutParams(
                			new LinearLayout.LayoutParams(
                				LinearLayout.LayoutParams.MATCH_PARENT,
                				2));
                		preferenceLayout.addView(divider);
                	} else if (category.titleRes > 0) {
	                    TextView titleView = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_preference_category_title, preferenceLayout, false);
                        titleView.setText(category.titleRes);
                        preferenceLayout.addView(titleView);
                    }
                	
                    PreferenceViewHolder holder = new PreferenceViewHolder();
                    final View itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_preference_item, preferenceLayout, false);
                    holder.titleView = (TextView) itemView.findViewById(R.id.titleTextView);
                    holder.summaryView = (TextView) itemView.findViewById(R.id.subTitleTextView);
                    holder.checkBox = (CheckBox) itemView.findViewById(R.id.statusCheckBox);
                    itemView.setTag(holder);
                    itemView.setClickable(true);
                    // Each row is clickable and reports its clicks to this adapter, with its
                    // holder on the row's tag.
                    itemView.setOnClickListener(this);
                    holders.add(holder);
                    preferenceLayout.addView(itemView);
                }

                // The list of holders on the block's tag lets a recycled block be rebound without
                // lookups; the block keeps the number of rows it was built with.
                convertView.setTag(holders);
            } else {
                // Unchecked cast: a recycled block is assumed to have been built by this method.
                holders = (ArrayList<PreferenceViewHolder>) convertView.getTag();
            }

            // Slots beyond the holder list are skipped, and slots beyond the category's
            // preferences are bound with a null preference.
            for (int i = 0; i < typeCount; i++) {
                if (holders != null && i < holders.size()) {
                    PreferenceViewHolder holder = holders.get(i);

                    if (holder != null) {
                        Preference preference = null;

                        if (category.getPreferenceCount() > i
                                && i >= 0
                                && category.preferences != null) {
                            preference = category.preferences.get(i);
                        }

                        bindView(holder, preference);
                    }
                }
            }
        }

        return convertView;
    }
    
    @Override
    protected final void bindSummary(PreferenceViewHolder holder, Preference preference) {
    	// The state provider gets the first chance; when it returns true, the summary is left as
    	// the provider set it.
    	if (stateProvider == null ||
    		!stateProvider.interceptSummary(holder.summaryView, preference.id)) {
    		// A summary resource of 0 or less clears the text, so a reused row does not keep an
    		// old summary.
    		if (preference.summaryRes > 0) {
    			holder.summaryView.setText(preference.summaryRes);
    		} else {
    			holder.summaryView.setText(null);
    		}
    	}
    }
}
