/*
 * Personal-center screen: a list of preference items built from R.xml.user_center under a
 * UserHeaderView header. The fragment is the adapter's click listener and state provider, so
 * onItemClick and interceptSummary decide per item id what a click does and what its summary
 * shows. It registers with LoginManager, whose events refresh the header, and with UserCenter,
 * whose completion redraws the list with new counts. onCreateView registers both, and
 * onDestroyView unregisters them and drops the views.
 */
package com.qihoo.baodian.channel;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.app.AppContext;
import com.qihoo.baodian.R;
import com.qihoo.baodian.adapter.SettingsPreferenceAdapter;
import com.qihoo.baodian.search.DoneCallback;
import com.qihoo.baodian.search.EventListener;
import com.qihoo.baodian.search.LoginManager;
import com.qihoo.baodian.search.UserCenter;
import com.qihoo.baodian.model.UserCenterNumber;
import com.qihoo.baodian.preference.BDSettings;
import com.qihoo.baodian.upgrade.UpgradeManager;
import com.qihoo.baodian.widget.UserHeaderView;
import com.qihoo.fragment.StatefulFragment;
import com.qihoo.m.model.UserInfo;
import com.qihoo.preference.OnPreferenceActionListener;
import com.qihoo.preference.PreferenceAdapter;
import com.qihoo.preference.PreferenceStateProvider;
import com.qihoo.settings.SettingsStore;
import com.qihoo.util.DeviceInfo;
import com.qihoo.util.NetworkUtils;

/**
 * 个人中心
 */
public class UserCenterFragment extends StatefulFragment
        implements OnPreferenceActionListener, PreferenceStateProvider, EventListener, DoneCallback<UserCenterNumber> {
    /**
     * Counts of zero or below show as blank text rather than a number; for example 3 shows "3" and
     * 0 shows nothing.
     */
    private static void setCountText(TextView textView, int count) {
        if (count > 0) {
            textView.setText(String.valueOf(count));
        } else {
            textView.setText("");
        }
    }

    private PreferenceAdapter adapter = null;
    private UserHeaderView headerView = null;

    @Override
    public final boolean isItemChecked(int itemId) {
        return false;
    }

    @Override
    public final void onItemChecked(int itemId, boolean checked) {

    }

    // 5: 检查更新; 2、10、11: 关注、圈子、视频，需要先登录
    @Override
    public final boolean onItemClick(View view, int itemId) {
        switch (itemId) {
            case 5: {
                // The upgrade check runs only with a network; otherwise a toast is shown. Either
                // way, returning true marks the click as handled.
                if (NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
                    new UpgradeManager(view.getContext()).checkUpgrade(false);
                } else {
                    Toast.makeText(getActivity(), R.string.network_invaild, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
            case 2:
            case 10:
            case 11:
                // Without user info, LoginManager.logout is called with the activity and the click
                // is consumed. With user info, the switch breaks and false is returned, so the
                // click is not consumed here.
                if (!LoginManager.getInstance().hasUserInfo()) {
                    LoginManager.getInstance().logout(getActivity());
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public final boolean interceptSummary(TextView textView, int itemId) {
        // Items 2, 10 and 11 show the follow, circle and video counts from UserCenter; item 5
        // shows either a new-version icon or the installed version name. Returning true means the
        // summary was set here.
        switch (itemId) {
            case 2: {
                int count = UserCenter.getInstance().getNumbers().followNum;
                setCountText(textView, count);
                return true;
            }
            case 10: {
                int count = UserCenter.getInstance().getNumbers().circleNum;
                setCountText(textView, count);
                return true;
            }
            case 11: {
                int count = UserCenter.getInstance().getNumbers().videoNum;
                setCountText(textView, count);
                return true;
            }
            case 5: {
                BDSettings settings = (BDSettings) SettingsStore.getBaseObject();
                // The icon appears only when the settings flag an upgrade whose versionCode is
                // above the installed one; for example stored 12 against installed 11 shows the
                // icon, while 11 against 11 shows the version text.
                if (settings.isUpgrade && settings.versionCode > DeviceInfo.getVersionCode(getActivity())) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.new_icon);
                    // setCompoundDrawables draws nothing without bounds, so the drawable's minimum
                    // size is set first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    textView.setCompoundDrawables(null, null, drawable, null);
                } else {
                    String number = DeviceInfo.getVersionName(getActivity());
                    textView.setText(getResources().getString(
                            R.string.upgrade_tips, number));
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onDone() {
        // As the DoneCallback given to UserCenter, this redraws the list, which reruns
        // interceptSummary with the new counts.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onEvent(UserInfo param) {
        // The null check covers calls that arrive while the view does not exist.
        if (headerView != null) {
            headerView.refresh();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A non-null view from the superclass is returned as is, skipping inflation and
        // registration.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user_center, container, false);

            ListView listView = (ListView) rootView.findViewById(R.id.mylistview);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            if (listView != null) {
                headerView = new UserHeaderView(getActivity());
                headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                // The header is added before setAdapter, which ListView requires on older Android
                // versions.
                listView.addHeaderView(headerView);

                // The adapter calls back into this fragment for clicks and summary text.
                adapter = new SettingsPreferenceAdapter(getResources(), R.xml.user_center);
                adapter.setListener(this);
                adapter.setStateProvider(this);
                listView.setAdapter(adapter);
            }

            // Each registration here is paired with a removal in onDestroyView, so a view that is
            // created again registers once more without duplicates building up.
            LoginManager.getInstance().addCallback(this);
            UserCenter.getInstance().setListener(this);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LoginManager.getInstance().removeCallback(this);
        // Clearing the UserCenter listener stops onDone from reaching a destroyed view.
        UserCenter.getInstance().setListener(null);
        // The fields are nulled so the checks in onDone and onEvent skip late callbacks.
        adapter = null;
        headerView = null;
    }
}
