/*
 * Registers a new account from a phone number, a password and an SMS verification code.
 * validateInput checks the phone and the password and fills the shared request before both the
 * code request and the registration call, so both buttons need a password that checkPassword
 * accepts. The code button runs the same 60-second countdown as the recovery screen, with this
 * activity as the Runnable and a fail listener that can end it early. The register button is
 * enabled or disabled as the privacy checkbox changes. A successful registration logs an analytics
 * event, opens the login screen with the new phone and finishes.
 */
package com.qihoo.baodian.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.login.AuthManager;
import com.qihoo.login.FailListener;
import com.qihoo.login.LoadListener;
import com.qihoo.m.model.BaseResult;
import com.qihoo.m.model.UserInfo;
import com.qihoo.app.AppContext;
import com.qihoo.baodian.DeclareActivity;
import com.qihoo.baodian.R;
import com.qihoo.util.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * The single onResult serves as the load callback, since this activity is passed only to
 * setLoadListener. Failures go to the anonymous FailListener set in onCreate.
 */
public class RegisterActivity extends AccountBaseActivity implements View.OnClickListener, FailListener, LoadListener, Runnable {

    private TextView accountLabel = null;
    private TextView passwordLabel = null;
    TextView getCodeButton = null;
    private EditText codeInput;
    TextView registerButton;
    private EditText phoneInput = null;
    private EditText passwordInput = null;
    protected UserInfo request;
    /**
     * Seconds left before the code button is enabled again; 0 means no countdown is running, and
     * the value is only decremented while positive.
     */
    int countdown = 0;
    private CheckBox privacyCheckBox;

    /**
     * Opens DeclareActivity with the "declare_type" extra; onClick passes either "license" or
     * "privacy".
     */
    private void openDeclare(String type) {
        Intent intent = new Intent(this, DeclareActivity.class);
        intent.putExtra("declare_type", type);
        startActivity(intent);
    }

    /**
     * An empty phone and a phone of the wrong length get different messages; for example, 10
     * characters gives phone_invaild. The phone and the "register" action are written to request
     * before the password check, so they are set even when the password is rejected.
     */
    private boolean validateInput() {
        String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(RegisterActivity.this, R.string.phone_isnull, Toast.LENGTH_SHORT).show();
            return false;
        } else if (phone.length() != 11) {
            Toast.makeText(RegisterActivity.this, R.string.phone_invaild, Toast.LENGTH_SHORT).show();
            return false;
        }

        request.loginPhone = phone;
        request.action = "register";
        String password = passwordInput.getText().toString();
        if (checkPassword(password)) {
            request.password = password;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onResult(BaseResult baseResponse) {
        dismissLoading();
        if (baseResponse != null) {
            // Success and failure each log their own analytics event before the screen reacts.
            if (baseResponse.errorCode == 0) {
                MobclickAgent.onEvent(AppContext.getContext(), "registerSuccess");
                gotoLogin(request.loginPhone);
                finish();
                // The toast uses the application context, so it still shows after finish.
                Toast.makeText(getApplicationContext(), R.string.register_success, Toast.LENGTH_SHORT).show();
            } else {
                MobclickAgent.onEvent(AppContext.getContext(), "registerFailed");
                showToast(baseResponse.message);
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.without_network, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.privacyText1:
                openDeclare("license");
                break;
            case R.id.privacyText2:
                openDeclare("privacy");
                break;
            //注册
            case R.id.loginTextView:
                if (validateInput()) {
                    String captcha = codeInput.getText().toString();
                    // The captcha is checked only after the phone and the password pass
                    // validateInput.
                    if (TextUtils.isEmpty(captcha)) {
                        Toast.makeText(RegisterActivity.this, R.string.verifycode_isnull, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    request.captcha = captcha;
                    if (NetworkUtils.isNetworkAvailable(getBaseContext())) {
                        showLoading();
                        AuthManager.getInstance().register(getBaseContext(), request);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.without_network, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            //获取验证码
            case R.id.getVerifyCodeTextView:
                if (validateInput()) {
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        showLoadingWithMessage(getString(R.string.account_get_vercode));
                        AuthManager.getInstance().requestCaptcha(this, request.loginPhone, request.action);
                        getCodeButton.setEnabled(false);
                        // Same timing as on the recovery screen: run shows 60 down to 1 at
                        // one-second steps and enables the button on the following tick.
                        countdown = 60;
                        getCodeButton.post(this);
                    } else {
                        Toast.makeText(this, R.string.network_invaild, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        accountLabel = (TextView) findViewById(R.id.accountTextView);
        passwordLabel = (TextView) findViewById(R.id.passwordTextView);
        TextView verifyCodeLabel = (TextView) findViewById(R.id.verifyCodeTextView);
        getCodeButton = (TextView) findViewById(R.id.getVerifyCodeTextView);
        phoneInput = (EditText) findViewById(R.id.phoneNumberEditText);
        passwordInput = (EditText) findViewById(R.id.passwordEditText);
        codeInput = (EditText) findViewById(R.id.verifyCodeEditText);

        accountLabel.setText(getResources().getString(R.string.colon, getResources().getString(R.string.account)));
        passwordLabel.setText(getResources().getString(R.string.colon, getResources().getString(R.string.password)));
        verifyCodeLabel
                .setText(getResources().getString(R.string.colon, getResources().getString(R.string.verify_code)));

        getCodeButton.setOnClickListener(this);

        registerButton = (TextView) findViewById(R.id.loginTextView);
        privacyCheckBox = ((CheckBox) findViewById(R.id.privacyCheckBox));
        privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Besides being disabled, the register button loses its selector background and
                // gets a flat disabled color; checking the box restores both.
                if (isChecked) {
                    registerButton.setEnabled(true);
                    registerButton.setBackgroundResource(R.drawable.fanqie_red_selector);
                } else {
                    registerButton.setEnabled(false);
                    registerButton.setBackgroundColor(getResources().getColor(R.color.btn_disable_color));
                }
            }
        });
        registerButton.setOnClickListener(this);

        request = new UserInfo();

        //设置错误回调
        AuthManager.getInstance().setFailListener(new FailListener() {
            @Override
            public final void onResult(BaseResult baseResponse) {
                dismissLoading();
                String tip = getString(R.string.account_register_error_message4);
                if (baseResponse != null) {
                    if (baseResponse.errorCode == 0) {
                        return;
                    }   // 若错误码为0表示验证码发送成功，直接返回
                    tip = baseResponse.message;
                }
                showToast(tip);
                // On a failure the pending tick is removed and countdown set to 0, so the posted
                // run enables the button at once.
                getCodeButton.removeCallbacks(RegisterActivity.this);
                countdown = 0;
                getCodeButton.post(RegisterActivity.this);
            }
        });

        // Only the load listener is this activity itself; the fail listener is the anonymous one
        // above.
        AuthManager.getInstance().setLoadListener(this);

        findViewById(R.id.privacyText1).setOnClickListener(this);
        findViewById(R.id.privacyText2).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown and sets both listeners on the singleton back to null.
        getCodeButton.removeCallbacks(this);
        AuthManager.getInstance().setLoadListener(null);
        AuthManager.getInstance().setFailListener(null);
    }

    @Override
    public void run() {
        // Each tick shows the remaining seconds, decrements the count and posts itself again one
        // second later. Once countdown is 0, the button is enabled and its label restored.
        if (countdown > 0) {
            getCodeButton.setText(getResources().getString(R.string.wait_second, countdown));
            countdown--;
            getCodeButton.postDelayed(this, 1000);
        } else if (countdown == 0) {
            getCodeButton.setEnabled(true);
            getCodeButton.setText(R.string.get_verify_code);
        }
    }
}
