/*
 * Hosts the video channels as pages of a ViewPager, with a scrollable radio-button tab strip and a
 * full-screen popup grid that lists the same tabs. The tab list comes from ChannelHomeTask or from
 * saved state. bindTabs turns each tab into a strip button, a grid button and a ChannelFragment
 * given that tab's title, so index i means the same channel in all three. The strip and the pager
 * keep each other in step through onCheckedChanged and onPageSelected, and the grid sets
 * selectedTab and moves the pager through TabMoreAdapter. Key events and reselect refreshes go to
 * the ChannelFragments found on the pager's children by their view tag.
 */
package com.qihoo.baodian.channel;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.qihoo.baodian.LocalVideoSelectActvity;
import com.qihoo.baodian.R;
import com.qihoo.baodian.adapter.PagerFragmentAdapter;
import com.qihoo.baodian.api.ChannelHomeTask;
import com.qihoo.baodian.model.HomeTabBean;
import com.qihoo.baodian.widget.LoadListener;
import com.qihoo.baodian.widget.NetWorkErrorWidget;
import com.qihoo.fragment.StatefulFragment;
import com.qihoo.http.HttpTask;
import com.qihoo.http.TaskResultListener;
import com.qihoo.util.NetworkUtils;

import java.util.ArrayList;

/**
 * 视频频道父页面fragment
 */
public class RecommendFragment extends StatefulFragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, LoadListener, TaskResultListener {

    private PagerFragmentAdapter pagerAdapter;
    private RadioGroup tabRadioGroup = null;
    /**
     * Package-visible so TabMoreAdapter can move it when a grid item is clicked.
     */
    ViewPager viewPager = null;
    private HorizontalScrollView tabScrollView;
    /**
     * Dismissed by TabMoreAdapter on a grid click, as well as by the close image and by touches on
     * its content.
     */
    PopupWindow moreTabPopup;
    private GridView moreTabGrid;
    private TabMoreAdapter moreTabAdapter;
    private ChannelHomeTask tabTask;
    private NetWorkErrorWidget networkErrorWidget;
    private ArrayList<HomeTabBean> tabs;
    /**
     * Index of the page checked in the popup grid; it is set from the pager when the popup opens
     * and by TabMoreAdapter on a click.
     */
    int selectedTab;

    private void loadTabs() {
        // Same one-request rule as the channel list: nothing starts while tabTask is set, and
        // going offline shows the error view.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            if (tabTask == null) {
                networkErrorWidget.showLoading();
                tabTask = new ChannelHomeTask();
                tabTask.request();
                tabTask.setListener(this);
            }
        } else {
            networkErrorWidget.showNetworkError();
        }
    }

    private void bindTabs() {
        // A null or empty tab list binds nothing.
        if (tabs != null && tabs.size() != 0) {
            for (int i = 0; i < tabs.size(); i++) {
                HomeTabBean item = tabs.get(i);
                // The strip and the grid need separate button instances because a view can have
                // only one parent.
                RadioButton tabButton = (RadioButton) LayoutInflater.from(getActivity())
                        .inflate(R.layout.layout_radiobutton, tabRadioGroup, false);
                tabButton.setText(item.title);
                tabRadioGroup.addView(tabButton);
                RadioButton gridButton = (RadioButton) LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_tab_radiobutton, null);
                gridButton.setText(item.title);
                moreTabAdapter.addItem(gridButton);
                ChannelFragment fragment = new ChannelFragment();
                Bundle arguments = new Bundle();
                arguments.putString("title", item.title);
                fragment.setArguments(arguments);
                pagerAdapter.addFragment(fragment);
            }
            // Checking the first strip button runs onCheckedChanged, which shows page 0 without
            // animation.
            if (tabRadioGroup.getChildCount() > 0) {
                RadioButton v = (RadioButton) tabRadioGroup.getChildAt(0);
                v.setChecked(true);
            }
        }
    }

    public void refreshVisibleChannel() {
        // Pager children are the channel views tagged with their ChannelFragment; only the one
        // whose user-visible hint is set is refreshed.
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View view = viewPager.getChildAt(i);
            if (view.getTag() != null && view.getTag() instanceof ChannelFragment) {
                ChannelFragment fragment = (ChannelFragment) view.getTag();
                if (fragment.getUserVisibleHint()) {
                    fragment.refreshList();
                }
            }
        }
    }

    /**
     * A tap on the already selected tab refreshes the channel on screen.
     */
    public void onTabReselected() {
        refreshVisibleChannel();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onSaveState(Bundle outState) {
        if ((outState != null && tabs != null)) {
            outState.putSerializable("tabItemsInfo", tabs);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Finds the index of the checked button in the group and shows that page at once. The
        // index matches the page because bindTabs adds buttons and fragments in the same order.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getId() == checkedId) {
                viewPager.setCurrentItem(i, false);
                break;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (tabRadioGroup != null && tabRadioGroup.getChildCount() > position) {
            ((RadioButton) tabRadioGroup.getChildAt(position)).setChecked(true);
            RadioButton v = (RadioButton) tabRadioGroup.getChildAt(position);
            v.setChecked(true);
            int left = v.getLeft();
            int scrollX = tabScrollView.getScrollX();
            int stripWidth = tabScrollView.getMeasuredWidth();
            // The strip scrolls to put the tab's left edge at its middle when that edge lies right
            // of the middle or within 120 px of the visible left side. Example: width 1080,
            // scrollX 0 and tab left 700 gives 700 > 540, so the strip scrolls to 160; a tab at
            // 300 leaves the strip where it is.
            if (left - scrollX > stripWidth / 2 || left - scrollX < 120) {
                tabScrollView.smoothScrollTo(left - stripWidth / 2, tabScrollView.getTop());
            }
        }
    }


    @Override
    public void onResult(HttpTask task, Object result) {
        // Only the current task's result is used: a list binds the tabs, anything else shows the
        // error view, and tabTask is cleared for the next loadTabs.
        if (task == tabTask) {
            networkErrorWidget.hideAll();
            if (result != null && (result instanceof ArrayList)) {
                tabs = (ArrayList<HomeTabBean>) result;
                bindTabs();
            } else {
                networkErrorWidget.showNetworkError();
            }
            tabTask = null;
        }
    }

    /**
     * Offers the key to each ChannelFragment on the pager's children and stops at the first one
     * that consumes it. Returns false when there is no pager or when no fragment consumes the key.
     */
    public boolean dispatchKeyEvent(int keyCode, KeyEvent event) {
        new StringBuilder("RecommendsFragment--onKeyDown() mViewPager: ").append(viewPager);
        if (viewPager != null) {
            new StringBuilder("RecommendsFragment--currentItem:").append(viewPager.getCurrentItem());
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                View view = viewPager.getChildAt(i);
                if (view.getTag() != null && view.getTag() instanceof ChannelFragment) {
                    ChannelFragment fragment = (ChannelFragment) view.getTag();
                    if (fragment.onKeyDown(keyCode, event)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected boolean onRestoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Saved tabs are bound again directly, and returning true skips the network load in
            // onCreateView.
            tabs = (ArrayList<HomeTabBean>) savedInstanceState.getSerializable("tabItemsInfo");
            if (tabs != null) {
                bindTabs();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLoad() {
        loadTabs();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_main_moretab_image:
                // selectedTab is taken from the pager before the grid is redrawn, so the grid
                // checks the current page.
                selectedTab = viewPager.getCurrentItem();
                moreTabAdapter.notifyDataSetChanged();
                // The popup is sized to the whole display in onCreateView, so it is shown at 0,0.
                moreTabPopup.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
                break;
            case R.id.popupwindow_tab_moretab_image:
                moreTabPopup.dismiss();
                break;
            case R.id.rightButtonTextView:
                Intent intent = new Intent(getActivity(), LocalVideoSelectActvity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Built only when StatefulFragment returns no kept view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_recommend, container, false);
            viewPager = (ViewPager) view.findViewById(R.id.mainViewPager);
            tabRadioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
            tabScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView);
            View moreTab = view.findViewById(R.id.activity_main_moretab_image);
            moreTab.setOnClickListener(this);
            if (tabRadioGroup != null) {
                tabRadioGroup.setOnCheckedChangeListener(this);
            }
            if (viewPager != null) {
                pagerAdapter = new PagerFragmentAdapter(getChildFragmentManager());
                viewPager.setOnPageChangeListener(this);
            }
            viewPager.setAdapter(pagerAdapter);

            networkErrorWidget = (NetWorkErrorWidget) view.findViewById(R.id.activity_main_networkerrorwidget);
            networkErrorWidget.setRetryListener(this);

            View popupWindow = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_tab_more, null);
            moreTabPopup = new PopupWindow(popupWindow);
            moreTabGrid = (GridView) popupWindow.findViewById(R.id.popupwindow_tab_gridview);
            moreTabAdapter = new TabMoreAdapter(this);
            moreTabGrid.setAdapter(moreTabAdapter);
            View moreTabCancel = popupWindow.findViewById(R.id.popupwindow_tab_moretab_image);
            moreTabCancel.setOnClickListener(this);

            // The popup is sized to the display's full width and height.
            DisplayMetrics widthMetrics = new DisplayMetrics();
            ((WindowManager) getActivity()
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                    .getMetrics(widthMetrics);
            moreTabPopup.setWidth(widthMetrics.widthPixels);
            DisplayMetrics heightMetrics = new DisplayMetrics();
            ((WindowManager) getActivity()
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                    .getMetrics(heightMetrics);
            moreTabPopup.setHeight(heightMetrics.heightPixels);

            // Alpha 140 out of 255 gives a translucent black backdrop over the content below.
            Drawable dw = getResources().getDrawable(android.R.color.black);
            dw.setAlpha(140);
            moreTabPopup.setBackgroundDrawable(dw);
            moreTabPopup.setOutsideTouchable(true);
            moreTabPopup.setFocusable(true);
            // A touch that reaches the popup's content view closes the popup; returning false
            // leaves the event unconsumed.
            moreTabPopup.getContentView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    moreTabPopup.dismiss();
                    return false;
                }
            });
            moreTabPopup.update();

            // Without saved state, any tabs still held are bound and a fresh tab request is
            // started.
            if (!restoreState()) {
                if (tabs != null) {
                    bindTabs();
                }
                loadTabs();
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling and unhooking the task keeps a late result from touching the views released
        // below.
        if (tabTask != null) {
            tabTask.cancel(true);
            tabTask.setListener(null);
            tabTask = null;
        }
        tabRadioGroup = null;
        viewPager = null;
        pagerAdapter = null;
        tabScrollView = null;
        if (moreTabPopup != null && moreTabPopup.isShowing()) {
            moreTabPopup.dismiss();
        }
        moreTabPopup = null;
        moreTabGrid = null;
        networkErrorWidget = null;
        tabs = null;
    }
}
