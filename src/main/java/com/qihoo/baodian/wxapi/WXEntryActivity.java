/*
 * Subclass that only forwards onCreate to its superclass and adds no behavior of its own.
 */
package com.qihoo.baodian.wxapi;

import android.os.Bundle;

public class WXEntryActivity extends com.qihoo.share.wechat.WXEntryActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
