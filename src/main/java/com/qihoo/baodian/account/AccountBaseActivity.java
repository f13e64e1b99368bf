/*
 * Gives account screens a shared base: one loading dialog that is created on first use, shown,
 * relabelled and dismissed, a password format check that shows a toast when it fails, a shortcut
 * to the login screen and short toasts. Subclasses call showLoading or showLoadingWithMessage
 * before an async request and dismissLoading in its callback, and onDestroy closes the dialog and
 * drops the reference.
 */
package com.qihoo.baodian.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.baodian.ActionBarTitleActivity;
import com.qihoo.baodian.R;

public abstract class AccountBaseActivity extends ActionBarTitleActivity {
    /**
     * Null until the first show call, then reused by every later call; set back to null in
     * onDestroy.
     */
    protected LoadingDialog loadingDialog;

    protected final void showLoadingWithMessage(String message){
        if(loadingDialog==null){
            loadingDialog = new LoadingDialog(this);
        }
        // Show comes before setMessage because LoadingDialog looks up its message view in
        // onCreate, which runs on the first show, so setting text earlier would hit a null view.
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }
        // A null or empty message keeps whatever text the dialog already shows.
        if(!TextUtils.isEmpty(message)){
            loadingDialog.setMessage(message);
        }
    }


    protected final void gotoLogin(String phone){
        Intent intent=new Intent(AccountBaseActivity.this,LoginActivity.class);
        // If LoginActivity is already in the task, the activities above it are finished and it is
        // brought forward instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("login_phone",phone);
        startActivity(intent);
    }

    protected final void showLoading(){
        if(loadingDialog==null){
            loadingDialog = new LoadingDialog(this);
        }
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }
        loadingDialog.setMessage(getString(R.string.account_loading));
    }

    protected final boolean checkPassword(String password){
        // Valid passwords are 6 to 18 characters of ASCII digits, letters or punctuation: "abc12"
        // fails on length and "abc 1234" fails on the space.
        if (TextUtils.isEmpty(password) || password.length() < 6
                || password.length()>18
                ||!(TextUtils.isEmpty(password)?false:
                password.matches("^[\\d\\p{Punct}a-zA-Z]*$")
        )) {
            Toast.makeText(this, R.string.account_psw_tip, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }



    protected final void dismissLoading(){
        if(loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    protected final void showToast(String message){
        Toast.makeText(AccountBaseActivity.this,message,Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getTitle());
        setLeftButtonBackIcon();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
        // Dismissed first so the window is closed before the reference is dropped.
        loadingDialog = null;
    }
}
