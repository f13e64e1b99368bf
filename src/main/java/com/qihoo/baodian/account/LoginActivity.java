/*
 * Signs the user in, either by phone number and password or through one of three social logins
 * that AuthManager.startLogin starts with the codes 3, 1 and 2. The activity adds itself as a
 * listener on the AuthManager singleton in onCreate and removes itself in onDestroy. In between,
 * onResult dismisses the loading dialog and either closes the screen on success, shows the
 * server's message, or stays silent. The screen also links to password recovery and, through the
 * title's right button, to registration. It can prefill the phone number from a "login_phone"
 * intent extra.
 */
package com.qihoo.baodian.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.login.AuthManager;
import com.qihoo.login.ResponseListener;
import com.qihoo.m.model.BaseResult;
import com.qihoo.m.model.UserInfo;
import com.qihoo.baodian.R;
import com.qihoo.util.NetworkUtils;

/**
 * Registered through addListener/removeListener rather than a single setter. Login results arrive
 * in onResult below.
 */
public class LoginActivity extends AccountBaseActivity implements View.OnClickListener, ResponseListener {

    private TextView loginButton = null;
    private TextView forgetPasswordButton = null;
    /**
     * Kept only for setup in onCreate; the QQ button gets its click listener directly, without a
     * field.
     */
    private TextView weChatButton = null;
    private TextView weiboButton = null;
    private EditText phoneInput = null;
    private EditText passwordInput = null;
    private TextView accountLabel = null;
    private TextView passwordLabel = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weichatTextView:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // The three social branches differ only in the int passed to startLogin.
                    AuthManager.getInstance().startLogin(this, 3);
                } else {
                    Toast.makeText(this, R.string.network_invaild, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.qqTextView:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    AuthManager.getInstance().startLogin(this, 1);
                } else {
                    Toast.makeText(this, R.string.network_invaild, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.weiboTextView:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    AuthManager.getInstance().startLogin(this, 2);
                } else {
                    Toast.makeText(this, R.string.network_invaild, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.forgetpasswordTextView:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            case R.id.loginTextView:
                // The network is checked before the inputs, so a user who is offline sees the
                // network message even when the fields are empty.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    Toast.makeText(this, R.string.network_invaild, Toast.LENGTH_SHORT).show();
                } else {
                    String phone = phoneInput.getText().toString();
                    // Unlike registration and recovery, login only rejects an empty phone; the
                    // length is not checked here.
                    if (TextUtils.isEmpty(phone)) {
                        Toast.makeText(LoginActivity.this, R.string.phone_invaild, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String password = passwordInput.getText().toString();
                    if (TextUtils.isEmpty(password)) {
                        Toast.makeText(LoginActivity.this, R.string.password_isnull, Toast.LENGTH_SHORT).show();
                    } else {
                        // Dismissed in onResult, whatever the outcome.
                        showLoading();
                        // A new UserInfo for each attempt carries only the phone and the password
                        // to loginByPhone.
                        UserInfo userInfo = new UserInfo();
                        userInfo.loginPhone = phone;
                        userInfo.password = password;
                        AuthManager.getInstance().loginByPhone(this, userInfo);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Labels the title's right button; its click is handled in onRightButtonClick.
        setRightButtonText(R.string.register);

        loginButton = (TextView) findViewById(R.id.loginTextView);
        forgetPasswordButton = (TextView) findViewById(R.id.forgetpasswordTextView);
        weChatButton = (TextView) findViewById(R.id.weichatTextView);
        weiboButton = (TextView) findViewById(R.id.weiboTextView);
        accountLabel = (TextView) findViewById(R.id.loginAccountTextView);
        passwordLabel = (TextView) findViewById(R.id.loginPasswordTextView);
        phoneInput = (EditText) findViewById(R.id.phoneNumber);
        passwordInput = (EditText) findViewById(R.id.loginPasswordEditText);

        accountLabel.setText(getResources().getString(R.string.colon, getResources().getString(R.string.account)));
        passwordLabel.setText(getResources().getString(R.string.colon, getResources().getString(R.string.password)));

        loginButton.setOnClickListener(this);
        forgetPasswordButton.setOnClickListener(this);
        weChatButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        findViewById(R.id.qqTextView).setOnClickListener(this);

        AuthManager.getInstance().addListener(this);

        // When a phone number is passed in, it is filled in and focus moves to the password field,
        // so the user only has to type the password.
        String phone = getIntent().getStringExtra("login_phone");
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);
            passwordInput.setFocusable(true);
            passwordInput.requestFocus();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the addListener call from onCreate.
        AuthManager.getInstance().removeListener(this);
    }

    @Override
    public void onRightButtonClick(View v) {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    @Override
    public final void onResult(BaseResult baseResponse) {
        dismissLoading();
        if (baseResponse != null) {
            // errorCode -3 is ignored: no toast is shown and the screen stays open. 0 shows the
            // success toast and closes the screen, and any other code shows the server message. A
            // null response is reported as a network problem.
            if (baseResponse.errorCode != -3) {
                if (baseResponse.errorCode == 0) {

                    Toast.makeText(LoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    showToast(baseResponse.message);
                }
            }
        } else {
            Toast.makeText(LoginActivity.this, R.string.without_network, Toast.LENGTH_SHORT).show();
        }
    }
}
