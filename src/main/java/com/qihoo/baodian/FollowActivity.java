/*
 * Shows the followed accounts held by the FollowManager singleton in a list with a divider header
 * and an empty-state view, and opens FollowDetailActivity for a tapped entry. The activity
 * registers itself as a RefreshListener in onCreate and removes itself in onDestroy, and each
 * refresh reloads the whole list from the manager into the adapter.
 */
package com.qihoo.baodian;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.baodian.adapter.FollowListAdapter;
import com.qihoo.baodian.model.FollowInfo;
import com.qihoo.baodian.search.FollowManager;
import com.qihoo.baodian.search.RefreshListener;

import java.util.ArrayList;

/**
 * 关注列表
 */
public class FollowActivity extends ActionBarTitleActivity implements AdapterView.OnItemClickListener
        , RefreshListener {
    private ListView listView;
    private FollowListAdapter followAdapter;

    /**
     * Takes the manager's current list as a whole rather than applying changes item by item, so
     * every refresh redraws all rows.
     */
    private void refreshList() {
        ArrayList<FollowInfo> list = FollowManager.getInstance().getItems();
        followAdapter.setItems(list);
        followAdapter.notifyDataSetChanged();
    }

    /**
     * Called by FollowManager while this activity is registered, from onCreate until onDestroy.
     */
    @Override
    public final void onRefresh() {
        refreshList();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        setTitle(this.getTitle());
        setLeftButtonBackIcon();

        listView = (ListView) findViewById(R.id.favoritelistview);

        // The header is inflated without a parent and becomes list position 0, which shifts every
        // account row down by one position.
        View head = LayoutInflater.from(this).inflate(R.layout.layout_follow_detail_divide, null);
        listView.addHeaderView(head);

        followAdapter = new FollowListAdapter();
        listView.setAdapter(followAdapter);
        listView.setOnItemClickListener(this);

        // 初始化空view
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_list_empty_view, (ViewGroup) listView.getParent(), false);
        ((ImageView) emptyView.findViewById(R.id.empty_layout_imageView)).setImageResource(R.mipmap.empty_follow_icon);
        ((TextView) emptyView.findViewById(R.id.empty_layout_textView1)).setText(R.string.follow_empty_message);
        // The empty view is added to the list's parent and starts hidden; setEmptyView then shows
        // it only while the adapter has no accounts.
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);

        // Blocking descendant focus keeps focusable children inside rows from taking the taps that
        // would otherwise fire onItemClick.
        listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Loads the initial list before the listener is registered, so the first frame already has
        // data.
        refreshList();

        FollowManager.getInstance().addRefreshListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate, so the singleton does not
        // keep calling refreshList on a destroyed activity.
        FollowManager.getInstance().removeRefreshListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition accounts for the header, so tapping the header row gives null and is
        // ignored by the check below.
        FollowInfo followInfo = (FollowInfo) parent.getItemAtPosition(position);
        if (followInfo != null) {
            // 跳转
            Intent intent = new Intent(this, FollowDetailActivity.class);
            intent.putExtra("id", followInfo.id);
            this.startActivity(intent);
        }
    }
}
