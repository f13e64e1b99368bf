/*
 * Changes the account password. The user enters the old and new passwords, and the inherited
 * checkPassword vets the new one before AuthManager sends the change. onResult reacts to the
 * reply: on success it opens login with the account's phone, clears the stored login and closes.
 * The complete listener is registered in onCreate only when a user is logged in, and onDestroy
 * removes it. The check box switches only the new-password field between hidden and visible text.
 */
package com.qihoo.baodian.account;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.baodian.R;
import com.qihoo.baodian.search.LoginManager;
import com.qihoo.login.AuthManager;
import com.qihoo.login.CompleteListener;
import com.qihoo.m.model.BaseResult;
import com.qihoo.m.model.UserInfo;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends AccountBaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, CompleteListener {

    /** 设置新密码 */
    private TextView confirmTextView;

    /** 输入原密码 */
    private EditText oldPasswordEditText;
    /** 输入新密码 */
    private EditText newPasswordEditText;
    /** 是否明文显示 */
    private CheckBox showPasswordCheckBox;

    /**
     * Snapshot of the logged-in user taken in onCreate. onResult reads its loginPhone after the
     * request succeeds.
     */
    private UserInfo userInfo;

    @Override
    public final void onResult(BaseResult baseResult) {
        dismissLoading();
        if (baseResult != null) {
            if (baseResult.errorCode == 0) {
                // gotoLogin runs before clearLogin, and the phone comes from the snapshot held
                // here, so it is still available after the stored login is cleared.
                gotoLogin(userInfo.loginPhone);
                LoginManager.getInstance().clearLogin(getApplicationContext());
                setResult(RESULT_OK);
                finish();
                Toast.makeText(getApplicationContext(), R.string.retry_new_password, Toast.LENGTH_SHORT).show();
            } else {
                showToast(baseResult.message);
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.without_network, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Only the new-password field changes. The old-password field keeps the input type
            // from the layout.
            newPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            newPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        String pwd = newPasswordEditText.getText().toString();
        // Puts the cursor back at the end of the text after the input type changes.
        newPasswordEditText.setSelection(pwd.length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirmTextView: // 确认修改
                String oldPassword = oldPasswordEditText.getText().toString();
                if (TextUtils.isEmpty(oldPassword)) {
                    Toast.makeText(this, R.string.old_password_tip, Toast.LENGTH_SHORT).show();
                } else {
                    String newPassword = newPasswordEditText.getText().toString();
                    // If the inherited checkPassword rejects the new password, no loading dialog
                    // is shown and no request is sent.
                    if (checkPassword(newPassword)) {
                        showLoadingWithMessage(getString(R.string.account_change_password));
                        // The reply arrives in onResult through the complete listener registered
                        // in onCreate.
                        AuthManager.getInstance().changePassword(getApplicationContext(), oldPassword, newPassword);
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);

        TextView oldPasswordTextView = (TextView) findViewById(R.id.oldPasswordTextView);
        TextView newPasswordTextView = (TextView) findViewById(R.id.newPasswordTextView);
        oldPasswordTextView.setText(getResources().getString(R.string.colon,
                getResources().getString((R.string.old_password))));
        newPasswordTextView
                .setText(getResources().getString(R.string.colon, getResources().getString((R.string.new_password))));

        oldPasswordEditText = (EditText) findViewById(R.id.oldPasswordEditText);

        newPasswordEditText = (EditText) findViewById(R.id.newPasswordEditText);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.visablePasswordCheckBox);
        showPasswordCheckBox.setOnCheckedChangeListener(this);
        // This is called after the listener is attached, so if it changes the box's state,
        // onCheckedChanged runs and the new password starts out visible.
        showPasswordCheckBox.setChecked(true);

        confirmTextView = (TextView) findViewById(R.id.confirmTextView);
        confirmTextView.setOnClickListener(this);
        userInfo = LoginManager.getInstance().getUserInfo();
        if (userInfo == null) {
            // With no logged-in user, the screen closes without registering as AuthManager's
            // listener.
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            AuthManager.getInstance().setCompleteListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches from the AuthManager singleton so no result reaches a destroyed screen.
        AuthManager.getInstance().setCompleteListener(null);
    }
}
