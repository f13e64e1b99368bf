/*
 * Supplies one tag view per string item. When a view is passed in, it is reused along with its
 * cached ViewHolder, so the TextView lookup runs only when a view is inflated.
 */
package com.zenveno.tagcloud.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.baodian.R;
import com.qihoo.preference.ItemListAdapter;

public final class TagAdapter extends ItemListAdapter<String> {
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View rowView = convertView;
        // TagCloudLayout.refreshViews passes null here, so inside that layout each tag is freshly
        // inflated.
        if (rowView == null) {
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_tag, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) rowView.findViewById(R.id.tag_txt);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        // The item string becomes the tag's text.
        String post = getItem(position);
        viewHolder.title.setText(post);
        return rowView;
    }

}
