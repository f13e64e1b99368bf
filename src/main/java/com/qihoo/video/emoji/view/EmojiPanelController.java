/*
 * Coordinates the soft keyboard with the emoji panel so the panel takes the keyboard's height when
 * they swap. A global layout listener measures the keyboard as the gap between the first measured
 * root height and the visible frame's bottom. It sizes the panel to that gap and tracks whether
 * the keyboard is shown. The panel has three states: GONE when neither shows, INVISIBLE as a
 * keyboard-height placeholder while the keyboard is up, and VISIBLE for the emoji grid. showPanel
 * starts the measurements; unregisterLayout stops them and resets the tracked state.
 */
package com.qihoo.video.emoji.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public final class EmojiPanelController implements View.OnClickListener {
	EmojiEditorHost host;
	InputVisibilityListener visibilityListener;
	boolean keyboardShown = false;
	int keyboardHeight = 0;
	int lastKeyboardHeight = 0;
	int screenHeight = -1;
	private InputMethodManager inputMethodManager;
	PanelHideHandler hideHandler;
	/**
	 * Static, so it holds the listener of whichever controller last called showPanel; the next
	 * showPanel first removes it from this host's observer.
	 */
	private static ViewTreeObserver.OnGlobalLayoutListener sharedLayoutListener;

	// 监听是键盘&&表情面板改变
	ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			Rect displayFrame = new Rect();
			host.getHostView().getWindowVisibleDisplayFrame(displayFrame);
			View rootView = host.getHostView().getRootView();
			new StringBuilder("rootView: ").append(rootView);
			// Root height is taken once, at the first layout after creation, and is the reference
			// for every later measurement.
			if (screenHeight == -1) {
				screenHeight = rootView.getHeight();
			}
			int heightDiff = screenHeight - displayFrame.bottom;
			new StringBuilder("screenHeight: ").append(screenHeight);

			new StringBuilder("displayFrame: bottom=").append(displayFrame.bottom)
					.append(";top=").append(displayFrame.top).append(";left=")
					.append(displayFrame.left).append(";right=")
					.append(displayFrame.right);
			if (heightDiff < 0)
				return;

			if (lastKeyboardHeight == heightDiff) {
				return;
			}

			// The product is zero when either side is zero, which marks the keyboard appearing or
			// disappearing: 0 then 800 is a show, 800 then 0 a hide, and 800 then 850 only a
			// height change for the else branch.
			if (lastKeyboardHeight * heightDiff == 0) {

				if (heightDiff == 0) {
					// 键盘隐藏

					keyboardShown = false;
					// A placeholder left after the keyboard closes is removed 300 ms later by
					// hideHandler, unless the keyboard returns first and the message is cancelled
					// below.
					if (host.getEmojiPanel().getVisibility() == View.INVISIBLE) {
						Message msg = hideHandler.obtainMessage(1);
						hideHandler.sendMessageDelayed(msg, 300);
					}

				} else {
					// 键盘显示

					if (keyboardHeight != heightDiff) {
						keyboardHeight = heightDiff;
						host.setPanelHeight(keyboardHeight);
					}

					new StringBuilder("emojiPanel visibility: ").append(host.getEmojiPanel().getVisibility());
					// With nothing shown yet, the window switches to pan mode and the panel
					// becomes the keyboard-height placeholder.
					if (host.getEmojiPanel().getVisibility() == View.GONE) {
						host.getHostActivity()
								.getWindow()
								.setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
						host.getEmojiPanel().setVisibility(View.INVISIBLE);
					} else if (host.getEmojiPanel().getVisibility() == View.INVISIBLE) {
						hideHandler.removeMessages(1);
					}

					keyboardShown = true;
				}
				if (visibilityListener != null) {
					visibilityListener
							.onVisibilityChanged(keyboardShown);
				}
				new StringBuilder("keyborad shown: ").append(keyboardShown);
			} else {
				keyboardHeight = heightDiff;
				host.setPanelHeight(keyboardHeight);
			}
			lastKeyboardHeight = heightDiff;
		}
	};

	public EmojiPanelController(EmojiEditorHost emojiEditorHost) {
		host = emojiEditorHost;
		hideHandler = new PanelHideHandler(this);
		inputMethodManager = (InputMethodManager) emojiEditorHost.getHostActivity() .getSystemService(Context.INPUT_METHOD_SERVICE);
		emojiEditorHost.getEditText().setOnClickListener(this);
	}

	public final void showPanel() {

		host.getHostActivity().getWindow() .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (sharedLayoutListener != null) {
			host.getHostView().getViewTreeObserver() .removeGlobalOnLayoutListener(EmojiPanelController.sharedLayoutListener);
		}
		host.getHostView().getViewTreeObserver() .addOnGlobalLayoutListener(layoutListener);
		EmojiPanelController.sharedLayoutListener = layoutListener;
	}

	public final void setVisibilityListener(InputVisibilityListener ivl) {
		visibilityListener = ivl;
	}

	public final void unregisterLayout() {
		host.getHostView().getViewTreeObserver()
				.removeGlobalOnLayoutListener(layoutListener);
		// Clears the static only when it holds this controller's listener, so another controller's
		// entry stays.
		if (EmojiPanelController.sharedLayoutListener == layoutListener) {
			EmojiPanelController.sharedLayoutListener = null;
		}
		// Resetting makes the first measurement after the next registration count as a show or
		// hide.
		lastKeyboardHeight = 0;
		keyboardShown = false;
	}

	public final void togglePanel() {
		if (host.getEmojiPanel().getVisibility() == View.VISIBLE) {
			inputMethodManager.showSoftInput(host.getEditText(), 0);
			host.showEmojiIcon();

			// With no measured keyboard height there is no space to keep, so the panel goes away
			// instead of staying as a placeholder.
			if (keyboardHeight == 0) {
				host.getEmojiPanel().setVisibility(View.GONE);
			} else {
				host.getEmojiPanel().setVisibility(View.INVISIBLE);
			}
			new StringBuilder("emojiPanel visibility: ").append(host.getEmojiPanel().getVisibility());
		} else if (host.getEmojiPanel().getVisibility() == View.INVISIBLE) {
			
			// 请求显示表情面板
			host.getEmojiPanel().setVisibility(View.VISIBLE);
			host.showKeyboardIcon();
			inputMethodManager.hideSoftInputFromWindow( host.getHostView().getWindowToken(), 0); // 就算键盘没显示，也不会报错滴~

		} else if (host.getEmojiPanel().getVisibility() == View.GONE) {
			if (!host.getEditText().hasFocus()) {
				host.getEditText().requestFocus();
			}
			host.getEmojiPanel().setVisibility(View.VISIBLE);
			host.showKeyboardIcon();
			// Pan mode is used only once a keyboard height has been measured.
			if (keyboardHeight != 0) {
				host.getHostActivity()
						.getWindow()
						.setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			}
			// hide keyboard
			if (keyboardShown) {
				inputMethodManager.hideSoftInputFromWindow( host.getHostView().getWindowToken(), 0);
			}
		}
	}

	/**
	 * 在是显示的状况下, 需要隐藏的情况下.
	 * 
	 * @return true 调用该方法之前是显示的.
	 */
	public final boolean hidePanel() {
		boolean isPanelShown = false;
		// An INVISIBLE placeholder also counts as shown for the return value.
		if( host.getEmojiPanel().getVisibility() != View.GONE){
			host.getEmojiPanel().setVisibility(View.GONE);
			host.showEmojiIcon();
			isPanelShown = true;
		}

		host.getHostActivity().getWindow() .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		inputMethodManager.hideSoftInputFromWindow( host.getHostView().getWindowToken(), 0);

		return isPanelShown;
	}

	public final void showKeyboard() {
		new StringBuilder("mEmojiPanel.getVisibility():").append(host .getEmojiPanel().getVisibility());

		// The keyboard is requested only when the panel is fully GONE.
		if (host.getEmojiPanel().getVisibility() == View.GONE) {
			inputMethodManager.showSoftInput(host.getEditText(), 0);
		}
	}

	@Override
	public final void onClick(View view) {
		// Tapping the edit text while the grid shows turns the panel into a placeholder, or
		// removes it when no keyboard height is known.
		if (view == host.getEditText()) {
			if (host.getEmojiPanel().getVisibility() == View.VISIBLE) {
				if (keyboardHeight == 0) {
					host.getEmojiPanel().setVisibility(View.GONE);
				} else {
					host.getEmojiPanel().setVisibility(View.INVISIBLE);
					host.showEmojiIcon();
				}
			}
		}
	}
}
