/*
 * Runs the first step of password recovery: the user enters an 11-character phone number, asks for
 * a verification code and then submits that code for checking. Both buttons go through
 * validatePhone, which fills the shared request object, and the work is handed to the AuthManager
 * singleton. Its replies come back through the fail and progress listeners set in onCreate. The
 * activity is also the Runnable behind a 60-second countdown on the code button. A successful
 * check opens NewPasswordActivity with request code 1, and when that returns RESULT_OK this screen
 * closes too.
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
import com.qihoo.login.FailListener;
import com.qihoo.login.ProgressListener;
import com.qihoo.m.model.BaseResult;
import com.qihoo.m.model.UserInfo;
import com.qihoo.baodian.FeedBackActivity;
import com.qihoo.baodian.R;
import com.qihoo.util.NetworkUtils;

/**
 * 忘记密码第一步，验证验证码
 */
public class ForgetPasswordActivity extends AccountBaseActivity implements View.OnClickListener, Runnable {

    /**
     * Seconds left before the code button is enabled again; 0 means no countdown is running. It is
     * only decremented while positive, so it never goes below 0.
     */
    int countdown = 0;
    private EditText verifyCodeInput;
    private TextView nextButton = null;
    private EditText accountInput = null;
    TextView getVerifyCodeButton = null;
    /**
     * Created once in onCreate and filled step by step by validatePhone and onClick, then put into
     * the intent for NewPasswordActivity.
     */
    protected UserInfo request;


    /**
     * Accepts any non-empty text of exactly 11 characters and does not check that they are digits.
     * On success it also writes the phone and the "retrievepassword" action into request, so each
     * later call uses the number that is typed right now.
     */
    private boolean validatePhone() {
        String phone = accountInput.getText().toString();
        if (TextUtils.isEmpty(phone) == false && phone.length() == 11) {
            request.loginPhone = phone;
            request.action = "retrievepassword";
            return true;
        } else {
            Toast.makeText(this, R.string.phone_invaild, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startActivityForResult call in the progress listener. When
        // the new password was saved, this screen closes and passes RESULT_OK on to its own
        // caller.
        if(requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //验证验证码，验证成功后跳到新密码输入界面
            case R.id.nextTextView:
                if (validatePhone()) {
                    String code = verifyCodeInput.getText().toString();
                    if (TextUtils.isEmpty(code)) {
                        Toast.makeText(ForgetPasswordActivity.this, R.string.verifycode_isnull, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    request.captcha = code;
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        // The loading dialog is shown only when a call is actually sent; the
                        // listeners set in onCreate dismiss it.
                        showLoadingWithMessage(getString(R.string.account_check_code_msg));
                        AuthManager.getInstance().checkCaptcha(this, request);
                    } else {
                        Toast.makeText(ForgetPasswordActivity.this, R.string.network_invaild, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            //获取验证码
            case R.id.getVerifyCodeTextView:
                if (validatePhone()) {
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        showLoadingWithMessage(getString(R.string.account_get_vercode));
                        AuthManager.getInstance().requestCaptcha(this, request.loginPhone, request.action);
                        getVerifyCodeButton.setEnabled(false);
                        // The button is disabled and the count starts at 60. run shows 60, 59, … 1
                        // at one-second steps and enables the button again on the next tick, about
                        // 60 seconds after the click.
                        countdown = 60;
                        getVerifyCodeButton.post(this);
                    } else {
                        Toast.makeText(this, R.string.network_invaild, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            //登录遇到问题
            case R.id.problemTextView:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgetpassword);

        accountInput = (EditText) findViewById(R.id.accountInputEditText);
        getVerifyCodeButton = (TextView) findViewById(R.id.getVerifyCodeTextView);
        verifyCodeInput = (EditText) findViewById(R.id.verifyCodeEditText);
        nextButton = (TextView) findViewById(R.id.nextTextView);

        TextView tip = ((TextView) findViewById(R.id.accountTextView));
        tip.setText(getResources().getString(R.string.colon, getResources().getString(R.string.account)));
        tip = ((TextView) findViewById(R.id.verifyCodeTextView));
        tip.setText(getResources().getString(R.string.colon, getResources().getString(R.string.verify_code)));

        nextButton.setOnClickListener(this);
        getVerifyCodeButton.setOnClickListener(this);
        findViewById(R.id.problemTextView).setOnClickListener(this);

        // Both button handlers write into this same object, and the progress listener forwards it.
        request = new UserInfo();

        /**
         * 设置请求错误回调函数
         */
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
                // run enables the button at once instead of waiting out the remaining seconds.
                getVerifyCodeButton.removeCallbacks(ForgetPasswordActivity.this);
                countdown = 0;
                getVerifyCodeButton.post(ForgetPasswordActivity.this);
            }
        });

        AuthManager.getInstance().setProgressListener(new ProgressListener() {
            public final void onResult(BaseResult baseResponse) {
                dismissLoading();
                String tip = getString(R.string.account_register_error_message6);

                if (baseResponse != null) {
                    // errorCode 0 means the code was accepted. request, with phone, action and
                    // captcha, goes to NewPasswordActivity, and its result is awaited under
                    // request code 1.
                    if (baseResponse.errorCode == 0) {
                        Intent intent = new Intent(ForgetPasswordActivity.this, NewPasswordActivity.class);
                        intent.putExtra("userInfo", request);
                        startActivityForResult(intent, 1);
                        return;
                    }
                    // If the server message is empty, the generic error text set above is kept.
                    if (!TextUtils.isEmpty(baseResponse.message)) {
                        tip = baseResponse.message;
                    }
                }// 若错误码为0则验证成功
                showToast(tip);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick touches the view after destruction, and sets both
        // listeners on the singleton back to null.
        if (getVerifyCodeButton != null) {
            getVerifyCodeButton.removeCallbacks(this);
        }
        AuthManager.getInstance().setFailListener(null);
        AuthManager.getInstance().setProgressListener(null);
    }

    @Override
    public void run() {
        // Each tick shows the remaining seconds, decrements the count and posts itself again one
        // second later. Once countdown is 0, the button is enabled and its label restored.
        if (countdown > 0) {
            getVerifyCodeButton.setText(getResources().getString(R.string.wait_second, countdown));
            countdown--;
            getVerifyCodeButton.postDelayed(this, 1000);
        } else if (countdown == 0) {
            getVerifyCodeButton.setEnabled(true);
            getVerifyCodeButton.setText(R.string.get_verify_code);
        }
    }
}
