package com.qihoo.xstmcrack.request;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.xstmcrack.CrackType;
import com.qihoo.xstmcrack.LocalCrack;

/**
 * Resolves an xstm URL: fetches its config JSON, then lets LocalCrack run the Lua scripts it
 * names, off the main thread. The listener gets the XstmInfo, or null when the config can't be
 * fetched.
 */
public final class XstmRequest extends UriRequest {
	private final Context context;

	public XstmRequest(Context context) {
		super(context);
		this.context = context.getApplicationContext();
	}

	public final void load(String url) {
		execute(url);
	}

	@Override
	protected Object doInBackground(Object... objects) {
		setUri((String) objects[0]);
		String json = requestText();
		if (TextUtils.isEmpty(json) || isCancelled()) {
			return null;
		}
		return new LocalCrack(context, json, CrackType.play).crack();
	}
}
