/*
 * Row view for a video group post, showing author, cover, title, duration, vote boxes and short
 * comments bound from a VideoGroupItemInfo. bind must run before any click, because onClick reads
 * itemInfo without a null check. setFromCircle should come before bind, since it changes both what
 * the time line shows and what tapping it does. Clicks are dispatched by view id: the row and the
 * comment areas open the detail screen, and other controls start play, share, the more menu, the
 * author page or the circle page. Vote boxes send a vote task and raise the shown count locally,
 * and comment input is handed to an OnInputListener set by the host.
 */
package com.qihoo.baodian.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.baodian.PlayActivity;
import com.qihoo.baodian.R;
import com.qihoo.baodian.UgcUserDetailActivity;
import com.qihoo.baodian.VideoGroupDetailActivity;
import com.qihoo.baodian.api.VideoVoteTask;
import com.qihoo.baodian.image.ImageLoader;
import com.qihoo.baodian.model.CommentList.CommentInfo;
import com.qihoo.baodian.model.VideoGroupItemInfo;
import com.qihoo.baodian.player.VideoDetailPlayActivity;

import android.support.v7.widget.RecyclerView;

public final class VideoGroupItemView extends LinearLayout implements View.OnClickListener {
    private ImageView headImage;
    private TextView nameView;
    private TextView timeView;
    public ImageView coverImage;
    private TextView durationView;
    private CheckBox upCheckBox;
    private CheckBox downCheckBox;

    private TextView commentTitle;
    private LinearLayout commentsContainer;
    private VideoGroupItemInfo itemInfo;
    private OnInputListener actionListener;
    public RelativeLayout videoContainer;

    // 标识是否来自视频圈
    private Boolean fromCircle = false;

    private RecyclerView.OnScrollListener scrollListener = new ScrollListener(this);

    private TextView titleView;

    public VideoGroupItemView(Context context) {
        super(context, null);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.item_video_group_detail, this);

        // The row itself listens too; onClick checks for it by type before switching on ids.
        setOnClickListener(this);

        headImage = (ImageView)findViewById(R.id.head_img);
        headImage.setOnClickListener(this);
        nameView = (TextView)findViewById(R.id.name);
        nameView.setOnClickListener(this);

        timeView = (TextView)findViewById(R.id.time);
        timeView.setOnClickListener(this);
        coverImage = (ImageView) findViewById(R.id.cover);
        findViewById(R.id.btn_play).setOnClickListener(this);
        durationView = (TextView)findViewById(R.id.txt_duration);
        titleView = (TextView)findViewById(R.id.video_title);
        upCheckBox = (CheckBox)findViewById(R.id.cbx_up);
        downCheckBox = (CheckBox)findViewById(R.id.cbx_down);

        commentTitle = (TextView)findViewById(R.id.comment_title);
        commentTitle.setOnClickListener(this);
        commentsContainer = (LinearLayout)findViewById(R.id.comments_container);
        commentsContainer.setOnClickListener(this);

        videoContainer = (RelativeLayout)findViewById(R.id.video_container);
        findViewById(R.id.btn_input).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);

        upCheckBox.setOnClickListener(this);
        downCheckBox.setOnClickListener(this);
    }

    /**
     * The whole item goes through putExtra's Serializable or Parcelable overload, and showComment
     * tells the detail screen whether to open on the comments.
     */
    private void openDetail(boolean showComment)
    {
        Intent intent = new Intent(getContext(), VideoDetailPlayActivity.class);
        intent.putExtra("info", itemInfo);
        intent.putExtra("showComment", showComment);
        getContext().startActivity(intent);
    }

    public final void setFromCircle()
    {
        fromCircle = true;
    }

    /**
     * When userinfo is null, the name and avatar keep whatever a previous bind set.
     */
    public final void bind(VideoGroupItemInfo info)
    {
        itemInfo = info;
        if(info.userinfo != null) {
            nameView.setText(info.userinfo.name);
            ImageLoader.loadWithEffect(headImage, info.userinfo.headImg, R.mipmap.default_face, true);
        }
        ImageLoader.loadUrl(coverImage, info.cover);
        titleView.setText(info.title);
        durationView.setText(info.getDurationStr());

        // Outside circle mode the publish date is shown; in circle mode the text reads "来自:" plus
        // the circle title and icons are cleared, and a null circle leaves the previous text.
        if (!fromCircle)
            timeView.setText(info.pubdate);
        else if (info.circle != null) {
            String circleTitle = info.circle.title;
            timeView.setText("来自:" + circleTitle);
            timeView.setCompoundDrawables(null, null, null, null);
        }

        // Vote counts are strings and are shown as given; the vote click handlers parse them.
        downCheckBox.setText(info.voteDown);
        upCheckBox.setText(info.voteUp);
        downCheckBox.setChecked(info.isVoteDownChecked);
        upCheckBox.setChecked(info.isVoteUpChecked);
        // Once voted, each box stays disabled whenever it is rebound.
        upCheckBox.setEnabled(!info.isVoteUpChecked);
        downCheckBox.setEnabled(!info.isVoteDownChecked);

        // 设置评论标题
        commentTitle.setText(getResources().getString(R.string.comments_total, info.commentCount));
        // Clearing first stops comments from piling up when a view is bound again; comments must
        // be non-null or the loop throws.
        commentsContainer.removeAllViews();
        for(int i=0; i<info.comments.size(); i++)
        {
            CommentInfo comment = info.comments.get(i);
            // Passing this with attachToRoot false supplies layout params without attaching the
            // view; it is then added to the comments container instead.
            View commentView = LayoutInflater.from(getContext()).inflate(R.layout.item_comment_short, this, false);
            TextView commentName = (TextView)commentView.findViewById(R.id.name);
            TextView commentMessage = (TextView)commentView.findViewById(R.id.message);
            commentName.setText(comment.nickname + ": ");
            commentMessage.setText(comment.content);
            commentsContainer.addView(commentView);
        }
    }

    public final void setActionListener(OnInputListener listener) {
        actionListener = listener;
    }

    @Override
    public final void onClick(View v) {
        // The row has no id to switch on, so a tap on the row itself is recognised by its type and
        // opens the detail screen without comments.
        if(v instanceof VideoGroupItemView) {
            openDetail(false);
            return;
        }
        switch (v.getId())
        {
            case R.id.btn_input: {
                if(actionListener != null)
                    actionListener.onCommentRequested(itemInfo.id, "" + itemInfo.cat);
                break;
            }
            case R.id.btn_share: {
                if(itemInfo.share != null) {
                    // The cast needs an Activity context; a share is offered only when share data
                    // exists.
                    ShareDialog dialog = new ShareDialog((Activity)getContext());
                    dialog.setShareParam(itemInfo.share.getShareParam());
                    dialog.show();
                }
                break;
            }
            case R.id.btn_more: {
                VideoMenuDialog dialog = new VideoMenuDialog(getContext());
                // Without share data the menu gets an empty url.
                String url = "";
                if(itemInfo.share != null)
                    url = itemInfo.share.weburl;
                dialog.setVideoInfo(itemInfo.id, "" + itemInfo.cat, url);
                dialog.show();
                break;
            }
            case R.id.cbx_up: {
                // The vote is sent before the local update; for example, voteUp "12" is shown as
                // 13 and stored as "13", while a value that doesn't parse leaves the text
                // unchanged but still marks the vote.
                new VideoVoteTask().vote("up", itemInfo.id, itemInfo.cat);
                try
                {
                    int count = Integer.parseInt(itemInfo.voteUp);
                    upCheckBox.setText("" + (count+1));
                    itemInfo.voteUp = String.valueOf(count+1);
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                // Disabling and setting the flag stop repeat votes, and bind keeps the box
                // disabled for this item; the up and down boxes are independent, so both can be
                // used.
                upCheckBox.setEnabled(false);
                itemInfo.isVoteUpChecked = true;
                break;
            }
            case R.id.cbx_down: {
                new VideoVoteTask().vote("down", itemInfo.id, itemInfo.cat);
                try {
                    int count = Integer.parseInt(itemInfo.voteDown);
                    downCheckBox.setText("" + (count+1));
                    itemInfo.voteDown = String.valueOf(count + 1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                downCheckBox.setEnabled(false);
                itemInfo.isVoteDownChecked = true;
                break;
            }
            case R.id.name:
            case R.id.head_img: {
                // The author page opens only when a non-empty user id is present.
                if (itemInfo.userinfo != null && !TextUtils.isEmpty(itemInfo.userinfo.id)){
                    Intent intent = new Intent(getContext(), UgcUserDetailActivity.class);
                    intent.putExtra("id", itemInfo.userinfo.id);
                    getContext().startActivity(intent);
                }
                break;
            }
            case R.id.time: {
                // The time line leads to the circle page only in circle mode; the circle object is
                // passed as it stands.
                if (fromCircle){
                    Intent intent = new Intent(getContext(), VideoGroupDetailActivity.class);
                    intent.putExtra("groupInfo", itemInfo.circle);
                    getContext().startActivity(intent);
                }
                break;
            }
            case R.id.btn_play:{
                // Play passes the whole item to PlayActivity as "data", unlike openDetail's
                // "info".
                Intent intent = new Intent(getContext(), PlayActivity.class);
                intent.putExtra("data", itemInfo);
                getContext().startActivity(intent);
                break;
            }
            case R.id.comment_title:
            // Both comment areas open the detail screen with comments shown.
            case R.id.comments_container: {
                openDetail(true);
                break;
            }
            default:
                break;
        }
    }
}
