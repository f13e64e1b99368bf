/*
 * Supplies check states by preference id and may take over setting a summary view's text.
 */
package com.qihoo.preference;

import android.widget.TextView;

/**
 * 状态提供者
 */
public interface PreferenceStateProvider {

	boolean isItemChecked(int itemId);
	
	boolean interceptSummary(TextView textView, int itemId);
	
}
