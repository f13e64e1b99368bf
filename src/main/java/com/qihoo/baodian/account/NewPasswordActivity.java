/*
 * Second step of password recovery: takes the UserInfo built by ForgetPasswordActivity, lets the
 * user type a new password with a show/hide toggle, and sends it through
 * AuthManager.retrievePassword. The activity sets itself as the start listener just before the
 * request and sets it back to null in onDestroy. On success it opens the login screen for the same
 * phone and returns RESULT_OK, which also closes the previous step.
 */
package com.qihoo.baodian.account;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.login.AuthManager;
import com.qihoo.login.StartListener;
import com.qihoo.m.model.BaseResult;
import com.qihoo.m.model.UserInfo;
import com.qihoo.baodian.R;
import com.qihoo.util.NetworkUtils;

public class NewPasswordActivity extends AccountBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, StartListener {

    protected UserInfo request;
    private EditText passwordInput;
    private TextView confirmButton;
    private CheckBox visibleCheckBox;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Changing the input type resets the cursor, so setSelection moves it back to the end of
        // the current text.
        String val = passwordInput.getText().toString();
        passwordInput.setSelection(val.length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirmTextView:
                String password = passwordInput.getText().toString();
                // Nothing is sent unless checkPassword accepts the text.
                if (checkPassword(password)) {
                    request.password = password;
                    if (NetworkUtils.isNetworkAvailable(getBaseContext())) {
                        showLoading();
                        // The listener is set right before the request so that the reply comes to
                        // this activity's onResult.
                        AuthManager.getInstance().setStartListener(this);
                        AuthManager.getInstance().retrievePassword(getBaseContext(), request);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.without_network, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_newpassword);

        passwordInput = (EditText) findViewById(R.id.newPasswordEditText);
        visibleCheckBox = ((CheckBox) findViewById(R.id.visablePasswordCheckBox));
        visibleCheckBox.setOnCheckedChangeListener(this);
        // Called after the listener is attached, so onCheckedChanged runs and the password starts
        // out visible.
        visibleCheckBox.setChecked(true);
        confirmButton = (TextView) findViewById(R.id.confirmTextView);
        confirmButton.setOnClickListener(this);
        TextView tip = ((TextView) findViewById(R.id.passwordTextView));
        tip.setText(getResources().getString(R.string.colon, getResources().getString(R.string.password)));

        if (getIntent() != null) {
            request = (UserInfo) getIntent().getSerializableExtra("userInfo");
        }
        // Without the forwarded UserInfo there is no phone or captcha to send, so the screen
        // closes at once.
        if (request == null) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AuthManager.getInstance().setStartListener(null);
    }

    @Override
    public final void onResult(BaseResult baseResponse) {
        dismissLoading();
        if (baseResponse != null) {
            if (baseResponse.errorCode == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.retry_new_password), Toast.LENGTH_SHORT).show();
                gotoLogin(request.loginPhone);
                // RESULT_OK makes ForgetPasswordActivity finish as well, so going back does not
                // return to the code screen.
                setResult(RESULT_OK);
                finish();
            } else {
                showToast(baseResponse.message);
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.without_network, Toast.LENGTH_SHORT).show();
        }
    }
}
