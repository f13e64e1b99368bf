/*
 * Loading dialog that pairs a text label with a circular progress animation. Show starts the
 * animation, and cancel, dismiss and hide each stop it after the dialog call. The views are looked
 * up in onCreate, which the dialog framework runs on the first show, so setMessage can be used
 * only once show has been called.
 */
package com.qihoo.baodian.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.qihoo.baodian.R;
import com.qihoo.baodian.widget.CircleProgressBar;

public final class LoadingDialog extends Dialog {
    public TextView messageView;
    private CircleProgressBar progressBar;


    public LoadingDialog(Context context) {
        // The dialog uses the Dialog_No_Board style instead of the default dialog theme.
        super(context, R.style.Dialog_No_Board);
    }

    public final void setMessage(String message){
        messageView.setText(message);
    }

    @Override
    public final void cancel() {
        super.cancel();
        progressBar.stop();
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        progressBar.stop();
    }

    @Override
    public final void hide() {
        super.hide();
        progressBar.stop();
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_progress_account);
        this.messageView = (TextView) this.findViewById(R.id.load_lab_view);
        this.progressBar = (CircleProgressBar) this.findViewById(R.id.load_progressBar);
    }

    @Override
    public final void show() {
        super.show();
        progressBar.start();
    }

}
