/*
 * Text view that draws emoji codes in its text as image spans of emojiSize. Every setText passes
 * through the override, which asks EmojiManager for matches and replaces earlier emoji spans with
 * new ones.
 */
package com.qihoo.video.emoji.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.TextView;

import com.qihoo.video.emoji.EmojiDrawableSpan;
import com.qihoo.video.emoji.EmojiManager;
import com.qihoo.video.emoji.EmojiMatch;
import com.qihoo.video.emoji.EmojiStyleables;

import java.util.List;

public class EmojiTextView extends TextView {

	private int emojiSize = -1;

	public EmojiTextView(Context context) {
		super(context);
		applyAttributes(null);
	}

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
	}

	public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs);
	}

	private void applyAttributes(AttributeSet attrs) {
		if (attrs == null) {
			emojiSize = (int) getTextSize();
		} else {
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs, EmojiStyleables.emojiAttrsQuad);
			emojiSize = (int) typedArray.getDimension(EmojiStyleables.emojiLeftIndex, getTextSize());
			typedArray.recycle();
			// The superclass constructor already set the XML text while the field was still 0,
			// before this size existed, so the text is set again to build spans at the right size.
			setText(getText());
		}
	}
	@Override
	public void setText(CharSequence text, BufferType type) {
		// Skipped in the layout editor preview, where the text is shown unchanged.
		if (!isInEditMode()) {
			EmojiManager emojiManager = EmojiManager.getInstance();
			Context context = getContext();
			Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
			List<EmojiMatch> emojiMatchList = emojiManager.findEmojiMatches(context, text, emojiSize);
			if (emojiMatchList != null) {
				// A Spannable passed in is changed in place, so its old emoji spans are removed
				// before the new ones are set.
				Object[] savedSpans = spannable.getSpans(0, spannable.length(), EmojiDrawableSpan.class);
				for (Object span : savedSpans) {
					spannable.removeSpan(span);
				}
				for (EmojiMatch emojiMatch : emojiMatchList) {
					spannable.setSpan(emojiMatch.span, emojiMatch.start, emojiMatch.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				text = spannable;
			}
		}
		super.setText(text, type);
		}
}
