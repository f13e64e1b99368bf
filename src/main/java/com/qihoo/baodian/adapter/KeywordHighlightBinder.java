/*
 * Extends the video list adapter to colour, in each row's title, the first case-insensitive
 * occurrence of a search keyword. bindVideoInfo lets the parent fill the row first, then replaces
 * the title text with a SpannableString that highlightKeyword may mark. The keyword set by
 * setKeyword applies to rows bound after the call.
 */
package com.qihoo.baodian.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.qihoo.baodian.R;
import com.qihoo.baodian.model.BaseVideoInfo;

public final class KeywordHighlightBinder extends VideoInfoAdapter {
    /** 关键字 */
    private String keyword;

    /**
     * Tries each start index in turn and colours the first one where the keyword matches, ignoring
     * case. For example, title "Hello World" with keyword "wor" matches at 6, so indices 6 to 9
     * get the colour.
     */
    private static boolean highlightKeyword(Context context, String title, String keyword, SpannableString result) {
        boolean highlight = false;
        // 找关键字位置
        int start = -1;
        // The bound keeps the compared region inside the title. A keyword longer than the title
        // makes no comparison, so nothing is coloured.
        for (int i = 0; i + keyword.length() <= title.length(); i++) {
            if (title.regionMatches(true, i, keyword, 0, keyword.length())) {
                start = i;
                break;
            }
        }
        if (start >= 0) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.app_common_color));
            result.setSpan(colorSpan, start, start + keyword.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            highlight = true;
        }
        return highlight;
    }

    @Override
    protected final void bindVideoInfo(VideoInfoHolder holder, BaseVideoInfo info, View convertView) {
        super.bindVideoInfo(holder, info, convertView);

        TextView titleText = holder.titleText;
        Context context = convertView.getContext();
        String title = info.title;
        String keyword = this.keyword;

        // A null title becomes an empty span string, so the title view is always given a
        // SpannableString.
        SpannableString spanString = new SpannableString(title == null ? "" : title);
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(keyword)) {
            // Case-insensitive match, compared character by character on the original title.
            // Only the first match is coloured. Span positions come from the original title.
            highlightKeyword(context, title, keyword, spanString);
        }

        titleText.setText(spanString);
    }

    public final void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
