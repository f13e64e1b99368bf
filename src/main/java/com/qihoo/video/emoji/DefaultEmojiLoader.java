/*
 * A concrete loader that adds nothing, so it runs the base class asset scan unchanged.
 */
package com.qihoo.video.emoji;

import android.content.Context;

final public class DefaultEmojiLoader extends AbstractEmojiLoader {

	public DefaultEmojiLoader(final Context context) {
		super(context);
	}
}
