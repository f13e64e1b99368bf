/*
 * Receives the touched view for each delete-key press and each repeat in the emoji grid.
 */
package com.qihoo.video.emoji.view;

import android.widget.ImageView;

public interface EmojiClickListener {
	
	public abstract void onEmojiClick(ImageView imageView);
}
