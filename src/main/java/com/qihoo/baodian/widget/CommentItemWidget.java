/*
 * A list row that shows one comment: avatar, nickname, text, a relative or preformatted time, an
 * up-vote count box and a reply count. bind fills every view from a CommentInfo. It also installs
 * a vote handler that updates that same CommentInfo in place, so a row rebound to the object later
 * shows the raised count and the checked state. The vote request is sent through CommentVoteTask,
 * and its outcome is not read here.
 */
package com.qihoo.baodian.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.baodian.R;
import com.qihoo.baodian.api.CommentVoteTask;
import com.qihoo.baodian.application.BDApplication;
import com.qihoo.baodian.image.ImageLoader;
import com.qihoo.baodian.model.CommentList.CommentInfo;
import com.qihoo.util.TimeUtils;

public final class CommentItemWidget extends RelativeLayout {
    TextView contentText;
    TextView nameText;
    ImageView photoImage;
    public TextView replyText;
    TextView timeText;
    CheckBox voteCheckBox;

    public CommentItemWidget(final Context context) {
        this(context, (byte) 0);
    }

    /**
     * The byte parameter only tells this constructor apart from the public one; its value is
     * unused.
     */
    private CommentItemWidget(final Context context, final byte b) {
        super(context, null);
        LayoutInflater.from(getContext()).inflate(R.layout.item_detail_comment, this);
        contentText = (TextView) findViewById(R.id.item_detail_comment_content_text);
        nameText = (TextView) findViewById(R.id.item_detail_comment_name_text);
        photoImage = (ImageView) findViewById(R.id.item_detail_comment_photo_image);
        replyText = (TextView) findViewById(R.id.item_detail_comment_reply_text);
        timeText = (TextView) findViewById(R.id.item_detail_comment_time_text);
        voteCheckBox = (CheckBox) findViewById(R.id.item_detail_comment_vote_checkbox);
    }

    public final void bind(final CommentInfo info) {
        contentText.setText(info.content);
        nameText.setText(info.nickname);

        ImageLoader.loadWithEffect(photoImage, info.imageUrl, R.mipmap.default_face, true);
        String timeStr;
        // The relative time is computed from the server-supplied `nowTime`, not the device clock,
        // and only when `info.time` is empty. The difference is in seconds. For example, 7,500
        // gives 7500/3600 = 2 hours and 200,000 gives 2 days. From 604,800 (7 days) on, a date is
        // shown instead; createline is in seconds and the date formatter takes milliseconds. A negative
        // difference shows "just".
        if (TextUtils.isEmpty(info.time)) {
            final long nowTime = info.nowTime;
            final long timeStamp = info.createline;
            final long timeDiff = nowTime - timeStamp;
            if (timeDiff < 60) {
                timeStr = BDApplication.getContext().getString(R.string.just);
            } else if (timeDiff < 60 * 60) {
                final long min = timeDiff / 60;
                timeStr = BDApplication.getContext().getString(R.string.minute_ago, min);
            } else if (timeDiff < 60 * 60 * 24) {
                long hour = timeDiff / (60 * 60);
                timeStr = BDApplication.getContext().getString(R.string.hour_ago, hour);
            } else if (timeDiff < 60 * 60 * 24 * 7) {
                long days = timeDiff / (60 * 60 * 24);
                timeStr = BDApplication.getContext().getString(R.string.day_ago, days);
            } else {
                timeStr = TimeUtils.formatTime(timeStamp * 1000, "MM月dd日");
            }
        } else {
            timeStr = info.time;
        }
        timeText.setText(timeStr);

        // voteUp is an int, so it is joined with "" to make a string. Passing the int to setText
        // directly would be taken as a string resource id.
        voteCheckBox.setText("" + info.voteUp);
        voteCheckBox.setChecked(info.isVoteCheck);
        voteCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // Disabling the box on the first click stops a second vote from the same row.
                // After a rebind, the isVoteCheck check below keeps it disabled.
                voteCheckBox.setClickable(false);
                voteCheckBox.setEnabled(false);
                // UI
                int upNum = info.voteUp;
                upNum++;
                info.voteUp = upNum;
                voteCheckBox.setText("" + upNum);
                info.isVoteCheck = voteCheckBox.isChecked();
                // 点赞
                final CommentVoteTask task = new CommentVoteTask();
                task.vote(info.msgid);
            }
        });
        // Comments already voted on are drawn disabled, so the handler above cannot fire for them.
        if (info.isVoteCheck) {
            voteCheckBox.setEnabled(false);
        } else {
            voteCheckBox.setEnabled(true);
        }
        // The total is shown only when the chain has at least one listed reply, for example total
        // 5 with 3 listed shows "5". Otherwise the text is cleared, so a reused row keeps no stale
        // count.
        if (info.chain != null && info.chain.list != null && info.chain.list.size() > 0) {
            replyText.setText("" + info.chain.total);
        } else {
            replyText.setText("");
        }
    }
}
