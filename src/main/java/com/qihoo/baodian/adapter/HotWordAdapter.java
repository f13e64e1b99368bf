/*
 * Shows search hot words as text tags. Each row is inflated once, with its TextView cached in a
 * HotWordViewHolder tag. Binding sets the keyword and picks its color from the word's mark.
 */
package com.qihoo.baodian.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.baodian.R;
import com.qihoo.baodian.model.SearchRecommend.HotWord;
import com.qihoo.preference.ItemListAdapter;

public final class HotWordAdapter extends ItemListAdapter<HotWord> {

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        HotWordViewHolder holder = null;
        View layout = null;

        // A null convertView is the only trigger for inflating; any recycled view is assumed to
        // carry a HotWordViewHolder tag.
        if (convertView == null) {
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_tag, parent, false);
            holder = new HotWordViewHolder();
            holder.keywordText = (TextView) layout.findViewById(R.id.tag_txt);
            layout.setTag(holder);
        } else {
            layout = convertView;
            holder = (HotWordViewHolder) layout.getTag();
        }

        // getItem is used without a null check, so position must be within the adapter's range.
        HotWord item = getItem(position);

        // Setting the text on every bind replaces whatever keyword a recycled row showed.
        holder.keywordText.setText(item.kw);

        // A MARKED mark uses the app color. Any other value resets the text to black, which also
        // clears a color left on a reused view.
        if (item.mark == HotWord.MARKED) {
            holder.keywordText.setTextColor(parent.getResources().getColor(R.color.app_common_color));
        } else {
            holder.keywordText.setTextColor(parent.getResources().getColor(R.color.black));
        }

        return layout;
    }
}
