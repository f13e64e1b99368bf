/*
 * Edit text that treats a newline typed or pasted into the latest change as a send request, and
 * reports the emoji-aware length of its content after each change. A text watcher records the
 * changed range and removes the first newline inside it. It then calls the registered callback
 * with the display length and whether to send. The shared skipChange flag lets edits made by this
 * class pass the watcher without being taken as user input. Paste is handled here so clipboard
 * text becomes emoji image spans at the view's size.
 */
package com.qihoo.video.emoji.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.qihoo.video.emoji.EmojiManager;

public class EmojiEditText extends EditText {

	/**
	 * Emoji image height in pixels, taken from the text size once during construction; later text
	 * size changes do not update it.
	 */
	private int emojiSize = -1;
	EmojiTextCallback textChangeListener;
	/**
	 * Set just before an edit the class makes itself; the next afterTextChanged skips its check
	 * and clears the flag again.
	 */
	Boolean skipChange = false;

	public EmojiEditText(Context context, int ignored) {
		super(context);
		init();
	}

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		emojiSize = (int) getTextSize();
		new StringBuilder(" attrs == null mEmojiconSize ").append(emojiSize);
		addTextChangedListener(new TextWatcher(){
			// Range of the latest change; only a newline typed or inserted there asks to send.
			private int changeStart;
			private int changeEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				changeStart = start;
				changeEnd = start + count;
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if( skipChange == false ){
					Editable editable = getText();
					boolean shouldSend = false;
					int newlineIndex = editable.toString().indexOf('\n', changeStart);
					// Only a newline inside [changeStart, changeEnd) counts, so newlines elsewhere
					// never trigger a send. Deleting it re-enters this watcher, and skipChange
					// turns that nested call into a no-op.
					if (newlineIndex != -1 && newlineIndex < changeEnd) {
						skipChange = true;
						shouldSend = true;
						editable.delete(newlineIndex, newlineIndex + 1);
					}
					if( textChangeListener != null ){
						textChangeListener.updateCount(EmojiManager.getInstance().getDisplayLength(getText()), shouldSend);
					}
				}
				// Cleared on every pass, so one skip covers exactly one change notification.
				skipChange = false;
			}
		});
	}

	public final int getEmojiSize() {
		return emojiSize;
	}

	public final void setTextChangeListener(
			EmojiTextCallback textChangeListener) {
		this.textChangeListener = textChangeListener;
	}

	/**
	 * Maps emoji characters in the plain text back to their codes; toString drops the spans first.
	 */
	public final String getConvertedText() {
		return EmojiManager.getInstance().replaceCharsWithCodes(super.getText().toString());
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		boolean consumed = false;
		switch (id) {
		// Cut, copy and select all get the default handling; any other id returns false without
		// reaching the superclass.
		case android.R.id.cut:
			consumed = super.onTextContextMenuItem(android.R.id.cut);
			break;
		case android.R.id.copy:
			consumed = super.onTextContextMenuItem(android.R.id.copy);
			break;
		case android.R.id.paste:
			ClipboardManager clipboard = (ClipboardManager) getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = clipboard.getPrimaryClip();
			// 需要解析
			{
				// Without focus the selection is ignored, so the first clip item replaces the
				// whole text.
				int min = 0;
				int max = getText().length();
				if (this.isFocused()) {
					final int selStart = this.getSelectionStart();
					final int selEnd = this.getSelectionEnd();
					min = Math.max(0, Math.min(selStart, selEnd));
					max = Math.max(0, Math.max(selStart, selEnd));
				}
				boolean hasNewline = false;
				if (clip != null) {
					for (int i = 0; i < clip.getItemCount(); i++) {
						CharSequence paste = clip.getItemAt(i).coerceToText(
								getContext());
						if (paste != null) {
							paste = EmojiManager.getInstance()
									.toImageSpannable(getContext(),
											paste.toString(), emojiSize);
							if (!hasNewline) {
								hasNewline = true;
								// Paste first item at the current cursor
								// position.
								Selection.setSelection(getText(), max);
								getText().replace(min, max, paste);
							} else {
								// Insert the rest of the items as a new line
								// each.
								skipChange = true;
								// The skip keeps this inserted newline from being taken as a send;
								// the paste after it is checked normally.
								getText().insert(getSelectionEnd(), "\n");
								getText().insert(getSelectionEnd(), paste);
							}
						}
					}
				}
				// Paste is reported as handled even when the clipboard is empty.
				consumed = true;
			}
			break;
		case android.R.id.selectAll:
			consumed = super.onTextContextMenuItem(android.R.id.selectAll);
			break;
		}
		return consumed;
	}
}
