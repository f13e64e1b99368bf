/*
 * Inflates a community header with four tab cells, a "near more" link and two group widgets, and
 * keeps the group widgets in step with VideoGroupManager. The constructor registers the view as a
 * refresh listener on that manager. bindHeader stores the header info and fills the tabs, then
 * refreshGroups rebinds the first two group entries after rechecking their join status; onRefresh
 * repeats only that group step. Clicks are routed by view id: a tab opens the uri in its tag,
 * near-more starts the group list screen, and a join button leaves or joins the group, or calls
 * logout when no user info exists.
 */
package com.qihoo.baodian.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.baodian.R;
import com.qihoo.baodian.VideoGroupListActivity;
import com.qihoo.baodian.image.ImageLoader;
import com.qihoo.baodian.model.VideoCommunityHeaderInfo;
import com.qihoo.baodian.model.VideoCommunityTabInfo;
import com.qihoo.baodian.model.VideoGroupInfo;
import com.qihoo.baodian.search.LoginManager;
import com.qihoo.baodian.search.RefreshListener;
import com.qihoo.baodian.search.VideoGroupManager;
import com.qihoo.util.DensityUtils;
import com.qihoo.util.UrlRouter;

/**
 * 视频圈Header View
 */
public final class CommunityHeaderView extends RelativeLayout implements View.OnClickListener, RefreshListener {
    private LinearLayout tabView1;
    private LinearLayout tabView2;
    private LinearLayout tabView3;
    private LinearLayout tabView4;
    private TextView nearMoreView;
    private VideoGroupWidget group1Widget;
    private VideoGroupWidget group2Widget;
    private VideoCommunityHeaderInfo headerInfo;

    public CommunityHeaderView(Context context)
    {
        super(context, null, 0);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this as the root attaches the layout's children to this view, so the
        // later lookups search this view's own children.
        View layout = inflater.inflate(R.layout.head_list_community, this);

        tabView1 = (LinearLayout)layout.findViewById(R.id.head_list_community_linear1);
        tabView2 = (LinearLayout)layout.findViewById(R.id.head_list_community_linear2);
        tabView3 = (LinearLayout)layout.findViewById(R.id.head_list_community_linear3);
        tabView4 = (LinearLayout)layout.findViewById(R.id.head_list_community_linear4);
        tabView1.setOnClickListener(this);
        tabView2.setOnClickListener(this);
        tabView3.setOnClickListener(this);
        tabView4.setOnClickListener(this);

        nearMoreView = (TextView)layout.findViewById(R.id.head_list_community_near_more);
        nearMoreView.setOnClickListener(this);
        group1Widget = (VideoGroupWidget)layout.findViewById(R.id.head_list_community_item1);
        group2Widget = (VideoGroupWidget)layout.findViewById(R.id.head_list_community_item2);
        group1Widget.setJoinClickListener(this);
        group2Widget.setJoinClickListener(this);

        // Registering here lets onRefresh rebind the group widgets whenever the manager notifies
        // its listeners, even when bindHeader is not called again.
        VideoGroupManager.getInstance().addRefreshListener(this); 
    }

    /**
     * Does nothing until bindHeader has stored header info; indices 0 and 1 are each bound only
     * when non-null, and checkJoinStatus runs first so the widget shows the current joined state.
     */
    private void refreshGroups()
    {
        if(headerInfo == null)
            return;
        VideoGroupInfo info1 = headerInfo.getVideoGroupInfo(0);
        if(info1 != null) {
            info1.checkJoinStatus();
            group1Widget.bindGroupInfo(info1);
        }

        VideoGroupInfo info2 = headerInfo.getVideoGroupInfo(1);
        if(info2 != null) {
            info2.checkJoinStatus();
            group2Widget.bindGroupInfo(info2);
        }
    }


    /**
     * Expects child 0 of the cell to be an ImageView and child 1 a TextView; a null tabInfo leaves
     * the cell, including its old tag, unchanged.
     */
    private void bindTab(VideoCommunityTabInfo tabInfo, LinearLayout tabView)
    {
        if(tabInfo == null)
            return;
        ImageView iconView = (ImageView)tabView.getChildAt(0);
        // Corner radius is 12dp converted to pixels for the current screen density.
        ImageLoader.loadRounded(iconView, tabInfo.icon, R.mipmap.default_face, DensityUtils.dpToPx(this.getContext(), 12.f));
        TextView titleView = (TextView)tabView.getChildAt(1);
        titleView.setText(tabInfo.title);
        // The tag is the only link between a cell and its data; onClick reads the uri from it.
        tabView.setTag(tabInfo);
    }


    public final void bindHeader(VideoCommunityHeaderInfo headerInfo)
    {
        // A null header is ignored, so the previously bound header stays in effect.
        if(headerInfo == null)
            return;
        this.headerInfo = headerInfo;
        // Tabs are bound only when the list has exactly four entries; with three or five the cells
        // keep their old contents, but the groups below are still refreshed.
        if(headerInfo.mTabList != null && headerInfo.mTabList.size() == 4)
        {
            bindTab(headerInfo.mTabList.get(0), tabView1);
            bindTab(headerInfo.mTabList.get(1), tabView2);
            bindTab(headerInfo.mTabList.get(2), tabView3);
            bindTab(headerInfo.mTabList.get(3), tabView4);
        }
        refreshGroups();
    }

    @Override
    public final void onRefresh() {
        refreshGroups();
    }

    @Override
    public final void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.head_list_community_linear1:
            case R.id.head_list_community_linear2:
            case R.id.head_list_community_linear3:
            case R.id.head_list_community_linear4:
            {
                // The tag is null until bindTab has run for this cell, so such a click does
                // nothing.
                VideoCommunityTabInfo info = (VideoCommunityTabInfo)v.getTag();
                if(info != null)
                    UrlRouter.openPage(getContext(), info.uri);
                break;
            }
            case R.id.head_list_community_near_more: {
                Intent intent = new Intent(getContext(), VideoGroupListActivity.class);
                String title = getContext().getString(R.string.video_community_near_group);
                intent.putExtra("title", title);
                getContext().startActivity(intent);
                break;
            }
            case R.id.item_list_community_join: {
                // Join buttons from both group widgets share one id and are told apart only by the
                // VideoGroupInfo in their tag.
                VideoGroupInfo groupInfo = (VideoGroupInfo)v.getTag();
                if(groupInfo != null) {
                    // A joined group is removed; a join is attempted only with user info present,
                    // otherwise logout is called with this context.
                    if (groupInfo.isIn) {
                        VideoGroupManager.getInstance().removeItem(groupInfo);
                    } else if (LoginManager.getInstance().hasUserInfo()) {
                        VideoGroupManager.getInstance().addItem(groupInfo);
                    } else
                        LoginManager.getInstance().logout(getContext());
                }
                break;
            }
            default:
                break;
        }
    }
}
