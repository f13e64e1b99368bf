package com.qihoo.baodian;

import android.view.View;

import com.qihoo.video.emoji.view.InputVisibilityListener;

final class InputVisibilityBinding implements InputVisibilityListener {
	final CommentReplyListActivity activity;
	InputVisibilityBinding(CommentReplyListActivity activity){
		this.activity = activity;
	}
	@Override
	public final void onVisibilityChanged(boolean visible) {
		// When told the input is hidden, the whole input row is hidden too, unless the emoji panel
		// is showing.
		if( !visible ){
			if( activity.inputWidget.getEmojiPanel().getVisibility() != View.VISIBLE ){
				activity.inputWidget.setVisibility(View.INVISIBLE);
			}
		}
	}
}
