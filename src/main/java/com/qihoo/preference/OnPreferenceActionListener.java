package com.qihoo.preference;

import android.view.View;

/**
 * Preference点击事件回调
 *
 */
public interface OnPreferenceActionListener {

    /**
     * Preference点击响应方法
     * @param view
     * @param itemId
     * @return 是否拦截掉后续的处理事件, true为拦截, false为不拦截
     */
	boolean onItemClick(View view, int itemId);

    /**
     * Preference的复选框被改变时调用
     * @param itemId
     * @param isChecked
     */
	void onItemChecked(int itemId, boolean isChecked);
}
