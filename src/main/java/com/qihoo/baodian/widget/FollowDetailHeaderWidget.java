/*
 * Extends the user header with a follow button whose label and selected state mirror the bound
 * FollowDetailInfo. Clicks call FollowManager to follow or unfollow, and the widget hears the
 * outcome as a ResultCallback. It registers in initViews and unregisters in onDetach, so owners
 * must call onDetach to drop the manager's reference. Follow state changes only in onResult, on a
 * successful result for the same id, never at click time.
 */
package com.qihoo.baodian.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.baodian.R;
import com.qihoo.baodian.model.FollowDetailInfo;
import com.qihoo.baodian.model.FollowInfo;
import com.qihoo.baodian.model.UgcUserDetailInfo;
import com.qihoo.baodian.search.FollowManager;
import com.qihoo.baodian.search.LoginManager;
import com.qihoo.baodian.search.ResultCallback;

public final class FollowDetailHeaderWidget extends UserDetailHeaderWidget implements View.OnClickListener, ResultCallback {
    private FollowDetailInfo detailInfo;

    public FollowDetailHeaderWidget(final Context context) {
        this(context, (byte) 0);
    }

    /**
     * The parent constructor calls the overridden initViews, so that method runs while detailInfo
     * is still null. detailInfo is only set in bindInfo.
     */
    private FollowDetailHeaderWidget(final Context context, final byte b) {
        super(context, (byte) 0);
    }

    private void refreshFollowState() {
        followButton.setText(detailInfo.hasFollowed ? R.string.followed : R.string.add_follow);
        followButton.setSelected(detailInfo.hasFollowed);
    }

    @Override
    protected final void initViews() {
        super.initViews();
        followButton.setVisibility(View.VISIBLE);
        followButton.setOnClickListener(this);
        FollowManager.getInstance().addListener(this);
    }

    @Override
    public final void bindInfo(UgcUserDetailInfo detailInfo) {
        super.bindInfo(detailInfo);
        if (detailInfo != null && detailInfo instanceof FollowDetailInfo) {
            this.detailInfo = (FollowDetailInfo) detailInfo;
            // Replaces the video count the parent just wrote into fansText with the fans count.
            // Info of any other type leaves detailInfo at its previous value.
            fansText.setText(getContext().getString(R.string.uploader_fansamount, this.detailInfo.fansCount));
            refreshFollowState();
        }
    }

    @Override
    public final void onResult(boolean hasFollowed, Object followInfo, boolean success) {
        FollowInfo info = (FollowInfo) followInfo;
        // Results that failed, carry another id, or arrive before any bind are ignored, so one
        // manager broadcast can reach many headers.
        if (info != null && !TextUtils.isEmpty(info.id) && detailInfo != null &&
                info.id.equals(detailInfo.id) && success) {
            // 订阅状态
            detailInfo.hasFollowed = hasFollowed;
            refreshFollowState();
        }
    }

    @Override
    public final void onDetach() {
        FollowManager.getInstance().removeListener(this);
    }

    @Override
    public final void onClick(View v) {
        if (detailInfo != null) {
            // Without stored user info, the click calls LoginManager.logout with this context
            // instead of changing follow state.
            if (LoginManager.getInstance().hasUserInfo()) {
                if (detailInfo.hasFollowed) {
                    FollowManager.getInstance().unfollow(detailInfo.id);
                } else {
                    // The new follow entry is built from this header's id, name, head image and
                    // description.
                    FollowInfo addInfo = FollowManager.getInstance().createFollowInfo(detailInfo.id,
                            detailInfo.name, detailInfo.headImg, detailInfo.desc);
                    FollowManager.getInstance().addItem(addInfo);
                }
            } else {
                LoginManager.getInstance().logout(getContext());
            }
        }
    }
}
