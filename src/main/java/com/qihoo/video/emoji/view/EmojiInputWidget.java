/*
 * Input bar that combines the emoji edit text, an emoji/keyboard toggle icon, a character counter,
 * a send button and an emoji panel added below the bar. It is the callback for all three parts.
 * The edit text reports length and newline sends through updateCount. The panel reports picks
 * through onEmojiSelected. The lazily created EmojiPanelController reads its views and switches
 * icons through the host methods. sendContent checks the length limit and emptiness, then passes
 * the text, with emoji turned back into codes, to the send listener.
 */
package com.qihoo.video.emoji.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.video.emoji.EmojiAttrs;
import com.qihoo.video.emoji.EmojiDrawableRes;
import com.qihoo.video.emoji.EmojiIdRes;
import com.qihoo.video.emoji.EmojiIds;
import com.qihoo.video.emoji.EmojiManager;

public class EmojiInputWidget extends RelativeLayout implements View.OnClickListener, EmojiTextCallback, EmojiSelectListener, EmojiEditorHost {

	protected EmojiEditText editText;
	protected ImageView emojiIcon;
	protected EmojiPanelView emojiPanel;
	protected TextView counterView;
	protected Button sendButton;
	protected EmojiPanelController panelHelper;
	protected int emojiSize = 0;
	private EmojiSendListener sendListener;
	private int maxLength = 25;
	private int remainingChars = 0;

	public EmojiInputWidget(Context context) {
		// Only the superclass is set up here; no layout is inflated and every view field stays
		// null.
		super(context, null);
	}

	public EmojiInputWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(getLayoutResId(), this);
		setBackgroundColor(Color.WHITE);
		setClickable(true);

		editText = (EmojiEditText) findViewById(EmojiIdRes.editText);
		editText.setOnClickListener(this);
		editText.setTextChangeListener(this);
		editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		emojiSize = editText.getEmojiSize();

		emojiIcon = (ImageView) findViewById(EmojiIdRes.emojiButton);
		emojiIcon.setOnClickListener(this);

		// The panel starts GONE below the input bar; the controller later sizes it to the keyboard
		// height.
		emojiPanel = new EmojiPanelView(getContext(), attrs);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(BELOW, EmojiIdRes.inputBar);
		emojiPanel.setVisibility(View.GONE);
		emojiPanel.setBackgroundColor(Color.WHITE);
		addView(emojiPanel, params);

		emojiPanel.setEmojiSelectListener(this);

		counterView = (TextView) findViewById(EmojiIdRes.counterText);
		sendButton = (Button) findViewById(EmojiIdRes.sendButton);
		sendButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == EmojiIdRes.emojiButton) {
			getPanelHelper().togglePanel();
		} else if (view.getId() == EmojiIdRes.sendButton) {
			sendContent();
		}
	}

    private void sendContent() {
        // The over-limit check comes first, so a too-long text is refused before emptiness is
        // checked.
        if( remainingChars < 0 ){
            Toast.makeText(getContext(), EmojiIds.overLimitText, Toast.LENGTH_SHORT).show();
        }
        else if( TextUtils.isEmpty(editText.getText()) ){
            Toast.makeText(getContext(), EmojiIds.inputEmptyText, Toast.LENGTH_SHORT).show();
        }
        else if (sendListener != null) {
            sendListener.onEmojiSend(editText.getConvertedText());
        }
    }

    /**
     * Created on first use; its constructor needs the host Activity and replaces this widget as
     * the edit text's click listener.
     */
    private EmojiPanelController getPanelHelper() {
		if (panelHelper == null) {
			panelHelper = new EmojiPanelController(this);
		}
		return panelHelper;
	}

	/**
	 * Subclasses can override this and the icon getters to change layout and toggle images; the
	 * layout must contain every id looked up in the constructor.
	 */
	protected int getLayoutResId() {
		return EmojiAttrs.inputBarLayout;
	}

	@Override
	public final void setPanelHeight(int height) {
		EmojiInputWidget.LayoutParams transParams = (LayoutParams) emojiPanel.getLayoutParams();
		transParams.height = height;
		emojiPanel.setLayoutParams(transParams);
	}

	@Override
	public final void updateCount(int count, boolean shouldSend) {
		// The counter shows only the overflow: with maxLength 25, a count of 30 shows -5, and
		// dropping back to 25 or fewer clears it and resets remainingChars to 0.
		if (count > maxLength) {
			remainingChars = maxLength - count;
			counterView.setText(String.valueOf(remainingChars));
		} else if (remainingChars < 0) {
			remainingChars = 0;
			counterView.setText("");
		}
        // A newline reported by the edit text sends as if the button were pressed, after the count
        // has been updated.
        if( shouldSend ){
            sendContent();
        }
    }

	public final void setSendListener(EmojiSendListener listener) {
		sendListener = listener;
	}

	public final void setVisibilityListener(InputVisibilityListener listener) {
		getPanelHelper().setVisibilityListener(listener);
	}

	@Override
	public final void onEmojiSelected(EmojiItem emojiTxt) {
		if (emojiTxt.getType() == EmojiItemType.DELETE) {
			// Deletion is a synthetic delete key press, so the edit text removes the character
			// before the cursor, or the selection, as the keyboard would.
			KeyEvent keyEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
					KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
			editText.dispatchKeyEvent(keyEvent);
		} else if (emojiTxt.getType() == EmojiItemType.EMOJI) {
			int start = editText.getSelectionStart();
			int end = editText.getSelectionEnd();
			Editable editable = editText.getText();
			int min = Math.min(start, end);
			int max = Math.max(start, end);
			Context context = getContext();
			Bitmap source = emojiTxt.emoji.bitmap;
			String emojiText = "" + EmojiManager.getInstance().getCharForCode(emojiTxt.emoji.toTag());
			int size = emojiSize;
			SpannableString spannable;
			if (TextUtils.isEmpty(emojiText)) {
				spannable = null;
			} else {
				Bitmap bitmap;
				// Scaled to emojiSize in height, keeping the aspect ratio: an intrinsic 64 by 48
				// image with size 36 becomes 48 by 36.
				if (size > 0) {
					// 按表情大小等比缩放
					BitmapDrawable drawable = new BitmapDrawable(getResources(), source);
					bitmap = Bitmap.createScaledBitmap(source,
							drawable.getIntrinsicWidth() * size / drawable.getIntrinsicHeight(), size, true);
				} else {
					bitmap = Bitmap.createScaledBitmap(source, source.getWidth(), source.getHeight(), true);
				}
				ImageSpan span = new ImageSpan(context, bitmap);
				spannable = new SpannableString(emojiText);
				spannable.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Only the first character, which carries the span, replaces the selection or goes in
			// at the cursor.
			editable.replace(min, max, spannable, 0, 1);
		}
	}

	protected int getEmojiIconRes() {
		return EmojiDrawableRes.emojiIcon;
	}

	protected int getKeyboardIconRes() {
		return EmojiDrawableRes.keyboardIcon;
	}

	public final void showPanel() {
		getPanelHelper().showPanel();
	}

	public final void unregisterLayoutListener() {
		getPanelHelper().unregisterLayout();
	}

	/**
	 * 在是显示的状况下, 需要隐藏的情况下.
	 * 
	 * @return true 调用该方法之前是显示的.
	 */
	public final boolean hidePanel() {
		return getPanelHelper().hidePanel();
	}

	/**
	 * 表情面板隐藏时显示键盘
	 */
	public final void requestKeyboard() {
		getPanelHelper().showKeyboard();
	}

	/**
	 * The widget itself is returned as the view the controller observes for layout and window
	 * tokens. The emoji panel is returned as the panel whose visibility it switches.
	 */
	@Override
	public final View getHostView() {
		return this;
	}

	@Override
	public final View getEmojiPanel() {
		return emojiPanel;
	}

	@Override
	public final EmojiEditText getEditText() {
		return editText;
	}

	@Override
	public final void showKeyboardIcon() {
		emojiIcon.setImageResource(getKeyboardIconRes());
	}

	@Override
	public final void showEmojiIcon() {
		emojiIcon.setImageResource(getEmojiIconRes());
	}

	@Override
	public final Activity getHostActivity() {
		// The cast requires the widget to live in an Activity context.
		return (Activity) getContext();
	}
}
