/*
 * A confirmation dialog that cannot be cancelled, sits at the bottom of the screen at full width,
 * and holds a title, a scrollable message and OK and cancel buttons. The dialog handles both
 * button clicks itself. It dismisses first, then reports the pressed button to an optional
 * DialogInterface.OnClickListener as BUTTON_POSITIVE or BUTTON_NEGATIVE. The setters only change
 * text, so they work before or after show.
 */
package com.qihoo.baodian.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo.baodian.R;

public final class ConfirmDialog extends Dialog implements View.OnClickListener {
    private TextView cancelButton;
    private OnClickListener clickListener;
    private TextView contentText;
    private TextView okButton;


    private TextView titleText;

    public ConfirmDialog(final Context context) {
        this(context, (byte) 0);
    }

    /**
     * The byte parameter only tells this constructor apart from the public one; its value is
     * unused.
     */
    private ConfirmDialog(final Context context, final byte b) {
        super(context, R.style.Dialog_No_Board);
        setContentView(R.layout.layout_confirm_alert_dialog);

        titleText = (TextView) findViewById(R.id.title_text);
        contentText = (TextView) findViewById(R.id.content_text);
        // ScrollingMovementMethod lets a long message scroll inside its text view instead of being
        // cut off.
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        okButton = (TextView) findViewById(R.id.ok_btn);
        cancelButton = (TextView) findViewById(R.id.cancel_btn);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The back key and touches outside do not close the dialog. It ends through one of the two
        // buttons, or through code that calls dismiss.
        setCancelable(false);

        final Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimationPreviewBottom);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = getContext().getResources().getDisplayMetrics().widthPixels;
        getWindow().setAttributes(lp);
    }

    public final void setClickListener(final OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public final void setTitleText(final CharSequence title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    /**
     * Sends the framework's setTitle into the layout's own title view.
     */
    @Override
    public final void setTitle(final CharSequence title) {
        setTitleText(title);
    }

    public final void setContent(final CharSequence content) {
        if (contentText != null) {
            contentText.setText(content);
            contentText.setVisibility(View.VISIBLE);
        }
    }

    public final void setOkText(final CharSequence text) {
        if (okButton != null) {
            okButton.setText(text);
        }
    }

    @Override
    public final void onClick(final View v) {
        // dismiss runs before the listener in both branches, so the listener always sees an
        // already dismissed dialog.
        switch (v.getId()) {
            case R.id.cancel_btn:
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                }
                break;
            case R.id.ok_btn:
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                }
                break;
            default:
                break;
        }
    }

}
