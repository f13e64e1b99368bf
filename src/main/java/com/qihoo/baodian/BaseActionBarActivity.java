/*
 * Base activity that swallows the menu key and registers itself with PushManager and the
 * MobclickAgent analytics in onResume. onPause clears the PushManager reference, so PushManager
 * holds this activity only between onResume and onPause.
 */
package com.qihoo.baodian;

import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;

import com.qihoo.baodian.search.PushManager;
import com.umeng.analytics.MobclickAgent;

public class BaseActionBarActivity extends ActionBarActivity {
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 拦截菜单键
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        PushManager.getInstance().setActivity(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PushManager.getInstance().setActivity(this);
        MobclickAgent.onResume(this);
    }
}
