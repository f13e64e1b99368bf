/*
 * Feeds one list that mixes parts of a video detail page: a footer, pairs of related videos,
 * comments, comment headers and a related-video header. getItemViewType chooses a view type from
 * each item's class, and getView builds or reuses the matching view. Comment rows open the reply
 * list, passing the video id and category given to setVideo. addRelateVideos inserts related
 * videos at the fixed position 3.
 */
package com.qihoo.baodian.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.baodian.CommentReplyListActivity;
import com.qihoo.baodian.R;
import com.qihoo.baodian.model.CommentHeadModel;
import com.qihoo.baodian.model.CommentList;
import com.qihoo.baodian.model.RelateTwoVideoInfo;
import com.qihoo.baodian.model.VideoHeadModel;
import com.qihoo.baodian.model.VideoMoreModel;
import com.qihoo.baodian.widget.CommentItemWidget;
import com.qihoo.baodian.widget.RelateTwoVideoWidget;
import com.qihoo.preference.ItemListAdapter;

import java.util.List;

/**
 * 视频详情，相关视频及评论
 */
public final class VideoDetailAdapter extends ItemListAdapter {
    /**
     * Read only when a reply button is tapped, so a setVideo call made after binding still takes
     * effect.
     */
    private String videoId;
    private String videoCat;

    /**
     * The video whose comments are listed, handed on to the reply list.
     */
    public final void setVideo(String videoId, String videoCat) {
        this.videoId = videoId;
        this.videoCat = videoCat;
    }

    /**
     * 删除某项
     */
    public final void removeItem(Object item) {
        // Removes the first element equal to the given item and redraws.
        items.remove(item);
        notifyDataSetChanged();
    }

    /**
     * 添加相关视频
     */
    public final void addRelateVideos(List<RelateTwoVideoInfo> relateVideos) {
        if (items != null && relateVideos != null) {
            if (relateVideos.size() > 0) {
                // Inserting at index 3 needs at least three items already in the list. A shorter
                // list makes List.addAll throw IndexOutOfBoundsException. For example, with [head,
                // a, b, c], the videos land between b and c.
                items.addAll(3, relateVideos);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // RelateTwoVideoInfo maps to 2, VideoMoreModel to 1, CommentHeadModel to 4 and
        // VideoHeadModel to 5. Every other class maps to 3 and is treated as a comment, so type 0
        // is never returned.
        Object object = items.get(position);
        if (object instanceof RelateTwoVideoInfo) {
            return 2;
        }
        if (object instanceof VideoMoreModel) {
            return 1;
        }
        if (object instanceof CommentHeadModel) {
            return 4;
        }
        if (object instanceof VideoHeadModel) {
            return 5;
        }
        return 3;
    }

    @Override
    public final int getViewTypeCount() {
        // The view type count must exceed the largest type returned, which is 5.
        return 6;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        switch (getItemViewType(position)) {
            case 1:
                Context context = parent.getContext();
                if (convertView == null) {
                    // The footer binds no data, so a recycled one is returned unchanged.
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.layout_video_detail_footer, parent, false);
                }
                break;
            case 2:
                RelateTwoVideoInfo videoInfo = (RelateTwoVideoInfo) item;
                if (convertView == null) {
                    convertView = new RelateTwoVideoWidget(
                            parent.getContext());
                }
                RelateTwoVideoWidget widget = (RelateTwoVideoWidget) convertView;
                widget.bind(videoInfo);
                break;
            case 3:
                final Context commentContext = parent.getContext();
                // Any item that matched no class above is cast here, so an unexpected class throws
                // ClassCastException.
                final CommentList.CommentInfo comment = (CommentList.CommentInfo) item;
                if (convertView == null) {
                    convertView = new CommentItemWidget(
                            parent.getContext());
                }
                final CommentItemWidget commentWidget = (CommentItemWidget) convertView;
                commentWidget.bind(comment);
                // A new listener is set on each bind and replaces the previous one, so a recycled
                // row opens the comment it now shows.
                commentWidget.replyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(commentContext, CommentReplyListActivity.class);
                        intent.putExtra("info", comment);
                        intent.putExtra("vid", videoId);
                        intent.putExtra("cat", videoCat);
                        commentContext.startActivity(intent);
                    }
                });
                break;
            case 4:
                Context commentHeadContext = parent.getContext();
                // A recycled view is reused only when it carries a tag, its title view; otherwise
                // the header is inflated again.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = LayoutInflater.from(commentHeadContext).inflate(R.layout.video_detail_block_head,
                            parent, false);
                    convertView.setTag(convertView.findViewById(R.id.block_head_title));
                }
                ((TextView) convertView.getTag()).setText(((CommentHeadModel) item).headTitle);
                break;
            // 相关视频头
            case 5:
                Context relateVideoHeadContext = parent.getContext();
                // The related-video header has no data to bind and is reused as it is.
                if (convertView == null) {
                    convertView = LayoutInflater.from(relateVideoHeadContext).inflate(
                            R.layout.layout_relate_video_head, parent, false);
                }
                break;
            case 0:
            default:
                break;
        }

        return convertView;
    }
}
