/*
 * A borderless dialog that offers three avatar actions (cancel, pick photo, take photo) and sends
 * every button click to one caller-supplied listener, which can tell the buttons apart by view id.
 * The listener is attached only inside onCreate, which runs when the dialog is first shown, so
 * setClickListener has to be called before that.
 */
package com.qihoo.baodian.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.qihoo.baodian.R;

public final class AvatarPickDialog extends Dialog {
    private Button cancelButton;
    private View.OnClickListener clickListener;
    private Button pickPhotoButton;
    private Button takePhotoButton;

    public AvatarPickDialog(final Context context) {
        super(context, R.style.Dialog_No_Board);
    }

    public final void setClickListener(final View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    @Override
    protected final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_user_dialog_setavatar);
        this.cancelButton = (Button) findViewById(R.id.btn_cancel);
        this.pickPhotoButton = (Button) findViewById(R.id.btn_pickphoto);
        this.takePhotoButton = (Button) findViewById(R.id.btn_takephoto);

        // With no listener set, none of the three buttons gets one, so even cancel does nothing
        // when tapped.
        if (this.clickListener != null) {
            this.cancelButton.setOnClickListener(this.clickListener);
            this.pickPhotoButton.setOnClickListener(this.clickListener);
            this.takePhotoButton.setOnClickListener(this.clickListener);
        }
    }
}
