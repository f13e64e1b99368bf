/*
 * Lists the user's uploaded videos. Each row shows either an upload, processing or error state
 * with a progress bar, or the published play and comment counts. In check mode each row also shows
 * a check box that mirrors the item's mChecked flag. setCheckMode turns selection on or off and
 * clears every tick when leaving it. removeCheckedItems takes the ticked items out of the list and
 * returns them to the caller.
 */
package com.qihoo.baodian.adapter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.baodian.R;
import com.qihoo.baodian.image.ImageLoader;
import com.qihoo.baodian.model.MyUploadVideoInfo;
import com.qihoo.preference.ItemListAdapter;
import com.qihoo.util.DensityUtils;

import java.util.ArrayList;

/**
 * 我的发布（我）
 */
public final class MyUploadVideoAdapter extends ItemListAdapter<MyUploadVideoInfo> {
    protected boolean checkMode;

    public final void setCheckMode(boolean checkMode) {
        // Setting the same mode again does nothing and causes no redraw.
        if (this.checkMode != checkMode) {
            this.checkMode = checkMode;
            if (!this.checkMode) {
                int count = this.getCount();
                for (int i = 0; i < count; i++) {
                    // Leaving check mode unticks every item, so the next selection starts empty.
                    getItem(i).mChecked = false;
                }
                this.notifyDataSetChanged();
            } else {
                this.notifyDataSetChanged();
            }

        }
    }

    /**
     * Collects the ticked items first and removes them in one call afterwards, so indices do not
     * shift during the scan. For example, with [a, b, c] and a and c ticked, it returns [a, c] and
     * leaves [b].
     */
    public final ArrayList<MyUploadVideoInfo> removeCheckedItems() {
        int count = this.getCount();
        ArrayList<MyUploadVideoInfo> checkedItems = new ArrayList<MyUploadVideoInfo>();
        for (int i = 0; i < count; i++) {
            MyUploadVideoInfo item = getItem(i);
            if (item.mChecked) {
                checkedItems.add(item);
            }
        }
        items.removeAll(checkedItems);
        this.notifyDataSetChanged();

        return checkedItems;
    }

    public final boolean getCheckMode() {
        return this.checkMode;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        MyUploadVideoViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_my_video_item, parent, false);
            // Rows are built once and their views cached in a holder stored as the tag. A recycled
            // row skips findViewById.
            holder = new MyUploadVideoViewHolder(this);
            holder.cover = (ImageView) convertView.findViewById(R.id.cover);
            holder.title = (TextView) convertView.findViewById(R.id.video_title);
            holder.playAmount = (TextView) convertView.findViewById(R.id.play_amount);
            holder.commentAmount = (TextView) convertView.findViewById(R.id.comment_amount);
            holder.length = (TextView) convertView.findViewById(R.id.video_length);
            holder.createTime = (TextView) convertView.findViewById(R.id.create_time);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.videoCheckBox);
            holder.uploadProgress = (ProgressBar) convertView.findViewById(R.id.video_upload_progressbar);
            convertView.setTag(holder);
        } else {
            holder = (MyUploadVideoViewHolder) convertView.getTag();
        }

        MyUploadVideoInfo item = getItem(position);
        holder.title.setText(item.title);
        // Colours are reset on every bind because a recycled row may still carry the error colours
        // set further down.
        holder.playAmount.setTextColor(parent.getContext().getResources().getColor(R.color.gray));
        holder.commentAmount.setTextColor(parent.getContext().getResources().getColor(R.color.gray));
        // Uploading or errored items show the bar with a percentage. Items being processed hide
        // the bar but keep its space and show the publish date. Any other item removes the bar and
        // shows its counts.
        if (item.isUploading() || item.isHandling() || item.isErrored()) {
            int res;
            if (item.isUploading() || item.isErrored()) {
                holder.uploadProgress.setVisibility(View.VISIBLE);
                holder.uploadProgress.setProgress(item.process);
                // The percentage replaces the create time. For example, process 42 shows "42%".
                holder.createTime.setText(String.valueOf(item.process) + "%");
                if (item.isUploading()) {
                    res = R.string.my_video_uploading_message1;
                } else {
                    res = R.string.my_video_uploading_message3;
                }
                if (item.isErrored()) {
                    holder.commentAmount.setText(R.string.my_video_uploading_retry_message);
                    holder.commentAmount.setTextColor(parent.getContext().getResources().getColor(R.color.publish_video_retry_color));
                    holder.playAmount.setTextColor(parent.getContext().getResources().getColor(R.color.publish_video_error_color));
                }
                Resources resources = parent.getContext().getResources();
                Drawable drawable;
                if (item.isUploading()) {
                    drawable = resources.getDrawable(R.drawable.video_upload_progressbar);
                } else {
                    drawable = resources.getDrawable(R.drawable.video_upload_progressbar_error);
                }
                // The drawable is replaced on each bind, so a recycled row switches between the
                // normal and error styles. Its bounds come from the bar's current size.
                drawable.setBounds(0, 0, holder.uploadProgress.getWidth(), holder.uploadProgress.getHeight());
                holder.uploadProgress.setProgressDrawable(drawable);
            } else {
                holder.uploadProgress.setVisibility(View.INVISIBLE);
                holder.createTime.setText(item.pubdate);
                res = R.string.my_video_uploading_message2;
            }
            holder.playAmount.setText(res);
            // The retry hint in commentAmount is visible only for errored items.
            holder.commentAmount.setVisibility(item.isErrored() ? View.VISIBLE : View.INVISIBLE);
        } else {
            // GONE removes the bar's space for published rows, unlike the INVISIBLE used while an
            // item is being processed.
            holder.uploadProgress.setVisibility(View.GONE);

            holder.commentAmount.setVisibility(View.VISIBLE);
            holder.playAmount.setText(parent.getResources().getString(R.string.item_playamount, item.playNum));
            holder.commentAmount.setText(parent.getResources().getString(R.string.item_commentamount, item.commentCount));
            holder.createTime.setText(item.pubdate);
        }
        holder.length.setText(item.getDurationStr());
        ImageLoader.loadRounded(holder.cover, item.cover, R.mipmap.video_horizontal_default, DensityUtils.dpToPx(parent.getContext(), 2f));

        // The box only displays item.mChecked. Making it non-clickable and non-focusable lets taps
        // fall through to the list row.
        holder.checkBox.setVisibility(checkMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(item.mChecked);
        holder.checkBox.setClickable(false);
        holder.checkBox.setFocusable(false);

        return convertView;
    }
}
