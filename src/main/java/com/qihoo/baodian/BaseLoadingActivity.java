/*
 * Adds one lazily created loading dialog to the title-bar activity. This activity is its cancel
 * listener, with an empty onCancel that subclasses can override. Every show reuses the same dialog
 * and skips show() when it is already visible.
 */
package com.qihoo.baodian;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.qihoo.baodian.account.LoadingDialog;

/**
 * 带加载对话框的Activity基类。
 */
public class BaseLoadingActivity extends ActionBarTitleActivity implements DialogInterface.OnCancelListener {

    protected LoadingDialog loadingDialog;

    protected final void showLoadingDialog(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setOnCancelListener(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // An empty or null message keeps whatever text the dialog already shows.
        if (!TextUtils.isEmpty(message)) {
            loadingDialog.setMessage(message);
        }
    }

    protected final void showDefaultLoading() {
        showLoadingDialog(getString(R.string.account_loading));
    }

    protected final void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and dropped on destroy, so none stays tied to the finished
        // window.
        dismissLoading();
        loadingDialog = null;
    }
}
