/*
 * Collects a feedback message and a contact string, checks that both are non-empty after trimming,
 * and sends them through a FeedbackTask whose completion comes back through onResult. The running
 * task is kept in feedbackTask, so onResult can tell the current submission apart from any other
 * task. A Boolean true result shows a success toast and closes the screen, and false shows a
 * failure toast and leaves the form open for another try.
 */
package com.qihoo.baodian;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.app.AppContext;
import com.qihoo.baodian.api.FeedbackTask;
import com.qihoo.http.HttpTask;
import com.qihoo.http.TaskResultListener;
import com.umeng.analytics.MobclickAgent;

public class FeedBackActivity extends ActionBarTitleActivity implements View.OnClickListener, TaskResultListener {
    private TextView submitButton = null;
    private EditText contentEditText = null;
    private EditText contactEditText = null;

    @Override
    public final void onResult(HttpTask task, Object result) {
        // Each submit overwrites feedbackTask, so only the result of the most recent submission is
        // handled and results from earlier tasks are dropped here.
        if (this.feedbackTask == task) {
            if (result != null && (result instanceof Boolean)) {
                if (((Boolean) result).booleanValue()) {
                    Toast.makeText(this, R.string.feedback_success, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(this, R.string.feedback_fail, Toast.LENGTH_SHORT).show();
                }
                // The analytics event is logged for both success and failure, but not when the
                // result is null or not a Boolean.
                MobclickAgent.onEvent(AppContext.getContext(), "FeedBack");
            }
            // Cleared after any result from the current task, including a null one, so later
            // results from this same task object are ignored.
            this.feedbackTask = null;
        }
    }

    private FeedbackTask feedbackTask = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedbackSubmit: {
                String content = contentEditText.getText().toString().trim();

                // Validation stops at the first empty field, so an empty message and an empty
                // contact produce only the message toast.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.feedback_content_empty), Toast.LENGTH_SHORT).show();
                    break;
                }

                String contact = contactEditText.getText().toString().trim();
                if (TextUtils.isEmpty(contact)) {
                    Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.feedback_contact_empty), Toast.LENGTH_SHORT).show();
                    break;
                }

                // The contact is appended in brackets and also passed on its own, e.g. content
                // "slow" and contact "abc" are sent as "slow[abc]" plus "abc".
                content += "[" + contact + "]";

                feedbackTask = new FeedbackTask();
                feedbackTask.setListener(this);
                feedbackTask.executeTask(content, contact);

                // Focus moves back to the message field and the soft keyboard is hidden once the
                // request is on its way.
                contentEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        setLeftButtonBackIcon();
        setTitle(this.getTitle());

        contentEditText = (EditText) findViewById(R.id.feedbackEditText);
        contactEditText = (EditText) findViewById(R.id.contactEditText);
        submitButton = (TextView) findViewById(R.id.feedbackSubmit);
        submitButton.setOnClickListener(this);
    }
}
