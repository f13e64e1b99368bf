/*
 * Signature editing screen. It is prefilled with the stored signature and checks the trimmed text
 * on submit. It then sends the text through AuthManager with this activity as resume listener. On
 * success it stores the text in LoginManager, returns RESULT_OK and closes. Without user info the
 * screen finishes at once.
 */
package com.qihoo.baodian.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.baodian.R;
import com.qihoo.baodian.search.LoginManager;
import com.qihoo.login.AuthManager;
import com.qihoo.login.ResumeListener;
import com.qihoo.m.model.BaseResult;

public class UserSignatureActivity extends AccountBaseActivity implements View.OnClickListener, ResumeListener {

    @Override
    public final void onResult(BaseResult baseResult) {
        // The loading dialog is closed on every outcome; a null result is reported as no network.
        dismissLoading();
        if (baseResult != null) {
            if (baseResult.errorCode == 0) {
                // The stored value is read again from the edit box, trimmed the same way as at
                // submit.
                LoginManager.getInstance().setSignature(signatureEdit.getText().toString().trim());
                // RESULT_OK lets UserEditActivity refresh its signature text under request 1006.
                setResult(Activity.RESULT_OK);
                finish();
                Toast.makeText(UserSignatureActivity.this, R.string.signature_change_success, Toast.LENGTH_SHORT).show();
            } else {
                showToast(baseResult.message);
            }
        }else{
            Toast.makeText(UserSignatureActivity.this, R.string.without_network, Toast.LENGTH_SHORT).show();
        }
    }

    private TextView submitView = null;
    private EditText signatureEdit = null;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_signature_submit_text) {
            String signature = signatureEdit.getText().toString().trim();
            // The trimmed text must be 2 to 60 characters: "a" is rejected, while " ab " trims to
            // "ab" and passes.
            if (TextUtils.isEmpty(signature)|| signature.length() < 2 || signature.length()>60) {
                Toast.makeText(UserSignatureActivity.this, R.string.account_change_signature, Toast.LENGTH_SHORT).show();
                return;
            }
            showLoading();
            // The listener is registered before the request so its result reaches onResult.
            AuthManager.getInstance().setResumeListener(this);
            AuthManager.getInstance().saveSignature(getApplicationContext(), signature);
            // Focus returns to the edit box and the soft keyboard is hidden while the request
            // runs.
            signatureEdit.requestFocus();
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.signatureEdit
                    .getWindowToken(), 0);
        }
    }

    @Override
    protected
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_signature);
        setLeftButtonBackIcon();
        setTitle(getTitle());
        signatureEdit = (EditText) findViewById(R.id.user_signature_edit);
        submitView = (TextView) findViewById(R.id.user_signature_submit_text);
        submitView.setOnClickListener(this);
        if (LoginManager.getInstance().hasUserInfo()) {
            signatureEdit.setText(LoginManager.getInstance().getSignature());
            // The cursor is placed after the prefilled text.
            signatureEdit.setSelection(signatureEdit.getText().toString().length());
        }else {
            finish();
        }
    }

    @Override
    protected
    void onDestroy() {
        super.onDestroy();
        // Clears the listener set at submit.
        AuthManager.getInstance().setResumeListener(null);
    }
}
