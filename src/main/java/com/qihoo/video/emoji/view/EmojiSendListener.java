/*
 * Receives the text to send, with emoji already converted back to codes.
 */
package com.qihoo.video.emoji.view;

public interface EmojiSendListener {
	
	public abstract void onEmojiSend(String content);
}
