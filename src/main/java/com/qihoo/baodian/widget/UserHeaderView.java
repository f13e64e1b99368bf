/*
 * Vertical header for the personal area that shows either the current user's name, signature and
 * avatar, or a login prompt, depending on LoginManager's user info. The state is read once in the
 * constructor and again on each refresh call; the view does not watch for login changes itself.
 * Tapping the info panel opens the login screen or the profile edit screen, chosen by whether user
 * info exists at the moment of the tap.
 */
package com.qihoo.baodian.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.baodian.R;
import com.qihoo.baodian.account.LoginActivity;
import com.qihoo.baodian.account.UserEditActivity;
import com.qihoo.baodian.image.ImageLoader;
import com.qihoo.baodian.search.LoginManager;
import com.qihoo.m.model.UserInfo;

/**
 * 个人中心顶部View
 */
public final class UserHeaderView extends LinearLayout implements View.OnClickListener {
    private ImageView headImage;
    private TextView nameView;
    private TextView descView;
    private TextView loginView;
    private ImageView editView;

    public UserHeaderView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        // The header itself takes no clicks; only the info panel has a listener.
        setClickable(false);

        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.layout_user_header, this);
        if(layout != null)
        {
            headImage = (ImageView) layout.findViewById(R.id.user_head_img);
            nameView = (TextView) layout.findViewById(R.id.user_name);
            descView = (TextView) layout.findViewById(R.id.user_desc);
            loginView = (TextView) layout.findViewById(R.id.user_login);
            editView = (ImageView) layout.findViewById(R.id.user_edit);
            // 设置登陆和编辑面板点击事件
            layout.findViewById(R.id.user_info_layout).setOnClickListener(this);
        }
        updateViews();
    }

    private void updateViews()
    {
        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        if(userInfo != null)
        {
            nameView.setVisibility(VISIBLE);
            descView.setVisibility(VISIBLE);
            editView.setVisibility(VISIBLE);
            loginView.setVisibility(GONE);

            // An empty or null nickname falls back to the login phone number.
            String name = TextUtils.isEmpty(userInfo.nickname) ? userInfo.loginPhone : userInfo.nickname;
            nameView.setText(name);
            // The selected state carries the verified flag, so state-based styling in the layout
            // can mark verified users.
            nameView.setSelected(LoginManager.getInstance().isVerified());
            ImageLoader.loadWithEffect(headImage, userInfo.avatarUrl, R.mipmap.default_face, true);
            descView.setText(userInfo.signature);
        }
        else {
            nameView.setVisibility(GONE);
            descView.setVisibility(GONE);
            editView.setVisibility(GONE);
            loginView.setVisibility(VISIBLE);
            // Resetting to the default face keeps a previous user's avatar from staying visible
            // after logout.
            headImage.setImageResource(R.mipmap.default_face);
        }
    }

    /**
     * Callers must invoke this after the login state changes, because nothing else re-reads
     * LoginManager once the view is built.
     */
    public final void refresh() {
        updateViews();
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_info_layout: {
                // The choice is made at click time, so a user who logged in since the last refresh
                // goes to the edit screen even if the header still shows the login prompt.
                if(!LoginManager.getInstance().hasUserInfo())
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                else
                    getContext().startActivity(new Intent(getContext(), UserEditActivity.class));
                break;
            }
            default:
                break;
        }
    }
}
