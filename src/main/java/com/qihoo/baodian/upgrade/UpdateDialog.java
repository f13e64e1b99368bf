/*
 * Borderless dialog for the upgrade prompt: a title, an optional content title, a scrollable
 * description that a caller's view can replace, and ok and cancel buttons. Both buttons report to
 * one DialogInterface.OnClickListener, as BUTTON_POSITIVE or BUTTON_NEGATIVE, and then cancel the
 * dialog. Views are looked up once in the constructor after setContentView; the setters skip any
 * view that was not found.
 */
package com.qihoo.baodian.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.baodian.R;

public final class UpdateDialog extends Dialog implements View.OnClickListener {

    private DialogInterface.OnClickListener clickListener;
    private TextView titleView;
    private LinearLayout contentLayout;
    private TextView contentTitleView;
    private TextView contentDescView;
    public TextView okButton;
    public TextView cancelButton;

    public UpdateDialog(Context context) {
        super(context, R.style.Dialog_No_Board);
        setContentView(R.layout.layout_app_update_dialog);
        titleView = (TextView) findViewById(R.id.title_text);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        contentTitleView = (TextView) findViewById(R.id.content_title);
        contentDescView = (TextView) findViewById(R.id.content_desc);
        // Lets a long description scroll inside its own TextView.
        contentDescView.setMovementMethod(ScrollingMovementMethod.getInstance());
        okButton = (TextView) findViewById(R.id.ok_btn);
        cancelButton = (TextView) findViewById(R.id.cancel_btn);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public final void setClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
    /**
     * Swaps the description view for content in the same layout. After this, setContentDesc
     * changes a view that is no longer shown, and a second call adds its view next to the first.
     */
    public final void setCustomContent(View content){
        if (contentLayout == null || content == null){
            return;
        }
        contentLayout.removeView(contentDescView);
        contentLayout.addView(content);
    }

    public final void setTitleText(CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public final void setContentTitle(CharSequence text) {
        if (contentTitleView != null) {
            contentTitleView.setText(text);
            // The content title and description only become visible once their setter runs.
            contentTitleView.setVisibility(View.VISIBLE);
        }
    }

    public final void setContentDesc(CharSequence text) {
        if (contentDescView != null) {
            contentDescView.setText(text);
            contentDescView.setVisibility(View.VISIBLE);
        }
    }

    public final void setOkText(CharSequence text) {
        if (okButton != null) {
            okButton.setText(text);
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        case R.id.ok_btn: {
            if (clickListener != null) {
                clickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
        }
            break;
        case R.id.cancel_btn: {
            if (clickListener != null) {
                clickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
        }
            break;
        default:
            break;
        }
        // Runs for every click, after the listener, so the dialog closes even when no listener is
        // set.
        cancel();
    }
}
