/*
 * Edits the signed-in user's nickname. onCreate fills the field with the current name. onClick
 * checks the trimmed length, registers this screen as AuthManager's token listener and sends the
 * name. onResult then stores the name in LoginManager and closes. onDestroy removes the listener
 * from the shared AuthManager.
 */
package com.qihoo.baodian.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.baodian.R;
import com.qihoo.baodian.search.LoginManager;
import com.qihoo.login.AuthManager;
import com.qihoo.login.TokenListener;
import com.qihoo.m.model.BaseResult;

/**
 * 我--修改昵称
 */
public class ChangeNickNameActivity extends AccountBaseActivity implements View.OnClickListener, TokenListener {

    private EditText nickNameEditText;

    /**
     * Result of the nickname request. A null result is reported as no network. On success the
     * trimmed field text is stored with setNickname before the screen closes.
     */
    @Override
    public final void onResult(BaseResult baseResult) {
        dismissLoading();
        if (baseResult != null) {
            if (baseResult.errorCode == 0) {
                // The name is read again from the field rather than kept from onClick, so it is
                // the sent value only if the field was not edited while the request ran.
                LoginManager.getInstance().setNickname(nickNameEditText.getText().toString().trim());
                setResult(RESULT_OK);
                finish();
                Toast.makeText(this, R.string.nickname_change_success, Toast.LENGTH_SHORT).show();
            } else {
                showToast(baseResult.message);
            }
        } else {
            Toast.makeText(this, R.string.without_network, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirmTextView) {
            String nickName = nickNameEditText.getText().toString().trim();
            // The trimmed name must be 2 to 16 characters. For example, " a " trims to "a" of
            // length 1 and gets only the hint toast, with no request.
            if (TextUtils.isEmpty(nickName) || nickName.length() < 2 || nickName.length() > 16) {
                Toast.makeText(this, R.string.nickname_input_tip, Toast.LENGTH_SHORT).show();

            } else {
                showLoading();
                // The listener is set just before sending, so the reply reaches this screen's
                // onResult.
                AuthManager.getInstance().setTokenListener(this);
                AuthManager.getInstance().saveNickname(getApplicationContext(), nickName);
            }
        } else if (v.getId() == R.id.clearNickNameImageView) {
            nickNameEditText.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_changenickname);

        TextView nickname = (TextView) findViewById(R.id.nicknameTextView);
        nickname.setText(getString(R.string.colon, getString(R.string.nick_name)));
        nickNameEditText = (EditText) findViewById(R.id.nicknameEditText);
        // 原昵称
        nickNameEditText.setText(LoginManager.getInstance().getNickname());
        // Places the cursor after the existing name so typing appends to it.
        nickNameEditText.setSelection(nickNameEditText.getText().toString().length());
        findViewById(R.id.confirmTextView).setOnClickListener(this);
        findViewById(R.id.clearNickNameImageView).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the AuthManager singleton so a late reply is not delivered to
        // a destroyed screen.
        AuthManager.getInstance().setTokenListener(null);
    }
}
