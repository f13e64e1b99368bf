/*
 * Runs a comment input screen built around an emoji input widget. It opens with the panel shown
 * and the keyboard requested, then sends the typed text as a comment for the target id and
 * category from the launching intent. A successful send finishes with RESULT_OK and the text under
 * "msg". Leaving early, by tapping outside or by the input hiding with the panel invisible,
 * finishes with result code 12345 and any unsent text under "txt", which a later launch restores
 * from its own "txt" extra. commentRequest doubles as an in-flight guard, so only one send runs at
 * a time.
 */
package com.qihoo.baodian.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.qihoo.baodian.R;
import com.qihoo.baodian.account.LoginActivity;
import com.qihoo.baodian.api.CommentSendTask;
import com.qihoo.baodian.search.LoginManager;
import com.qihoo.core.ThreadHandlerPool;
import com.qihoo.http.HttpTask;
import com.qihoo.http.TaskResultListener;
import com.qihoo.util.NetworkUtils;
import com.qihoo.video.emoji.view.EmojiInputWidget;
import com.qihoo.video.emoji.view.EmojiPanelView;
import com.qihoo.video.emoji.view.EmojiSendListener;
import com.qihoo.video.emoji.view.InputVisibilityListener;

public class InputActivity extends Activity implements TaskResultListener, EmojiSendListener {

    /**
     * Assigned in onCreate after setContentView. The touch listener and the delayed runnables read
     * it later.
     */
    EmojiInputWidget emojiInput;

    /**
     * The text of the comment being sent, kept so onResult can return it under "msg".
     */
    private String commentText;
    /**
     * Target and category sent with every comment, set once from the "id" and "cat" intent extras
     * in onCreate.
     */
    private String targetId;
    private String category;
    /**
     * Non-null only while a send is pending. onEmojiSend starts a send only when it is null, and
     * onResult clears it.
     */
    private CommentSendTask commentRequest;

    /**
     * A null, non-string or empty response counts as failure: the task's errorMessage is shown and
     * the screen stays open for another try. Any non-empty string counts as success.
     */
    @Override
    public final void onResult(HttpTask task, Object response) {
        if (response == null || !(response instanceof String) || TextUtils.isEmpty((String) response)) {
            Toast.makeText(InputActivity.this, commentRequest.errorMessage, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(InputActivity.this, R.string.comment_success, Toast.LENGTH_LONG).show();
            Intent intent = new Intent();
            intent.putExtra("msg", commentText);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        // Clearing the request in both branches lets the next send start. Without this,
        // onEmojiSend would ignore every later send.
        commentRequest = null;
    }

    /**
     * Checks run in order: blank text after trimming, then no network, then a missing access
     * token. Each shows a toast and sends nothing. For example, "  " gives the empty-input toast
     * even while offline.
     */
    @Override
    public final void onEmojiSend(String text) {
        if (TextUtils.isEmpty(text.trim())) {
            Toast.makeText(InputActivity.this, R.string.emojiinput_input_empty, Toast.LENGTH_SHORT).show();
        } else if (!NetworkUtils.isNetworkAvailable(InputActivity.this)) {
            Toast.makeText(InputActivity.this, R.string.network_invaild, Toast.LENGTH_SHORT).show();
        } else {
            LoginManager.getInstance();
            if (TextUtils.isEmpty(LoginManager.getAccessToken())) {
                // Opens the login screen but keeps this screen and its typed text, so the user can
                // send again after logging in.
                startActivity(new Intent(InputActivity.this, LoginActivity.class));
                Toast.makeText(InputActivity.this, R.string.not_login, Toast.LENGTH_SHORT).show();
            } else {
                // Stored before the request starts, so onResult can hand back exactly the text
                // that was sent.
                commentText = text;

                // A send made while another is pending is ignored, which prevents duplicate
                // comments.
                if (commentRequest == null) {
                    commentRequest = new CommentSendTask();
                    commentRequest.setListener(InputActivity.this);
                    commentRequest.send(targetId, category, text);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From KitKat on, the status bar is made translucent so content extends under it. A spacer
        // as tall as the status bar is then added to the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明化状态栏
            Window window = getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(attributes);
            // 在顶部添加状态栏高度的占位视图
            ViewGroup view = (ViewGroup) getWindow().getDecorView();
            // Looks up the system status_bar_height dimension by name. If it is not found, the id
            // is 0 and no spacer is added.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = 0;
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            if (statusBarHeight > 0) {
                View statusView = new View(this);
                ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                layoutParams.gravity = Gravity.TOP;
                statusView.setLayoutParams(layoutParams);
                statusView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                view.addView(statusView);
            }
        }
        setContentView(R.layout.activity_input);
        targetId = getIntent().getStringExtra("id");
        category = getIntent().getStringExtra("cat");

        // A touch on the root view outside the input closes the screen. Any unsent text is handed
        // back under "txt"; empty text sets no result.
        View view = findViewById(R.id.rootview);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches reported for the input bar or an emoji panel view are not consumed, so
                // they do not count as outside taps.
                if (v.getId() == R.id.emojiinput_inputbar || v instanceof EmojiPanelView) {
                    return false;
                }
                String text = emojiInput.getEditText().getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    Intent data = new Intent();
                    data.putExtra("txt", text);
                    // 12345 differs from RESULT_OK, so the caller can tell a returned draft from a
                    // sent comment.
                    setResult(12345, data);
                }
                finish();
                return true;
            }
        });
        // The panel is shown and this activity is set as send listener, so the widget's send
        // action reaches onEmojiSend.
        emojiInput = (EmojiInputWidget) findViewById(R.id.emojiinput);
        emojiInput.showPanel();
        emojiInput.setSendListener(this);

        ThreadHandlerPool.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                emojiInput.requestKeyboard();
            }
        }, 100);
        // The same draft-return logic as the outside tap, wrapped in a runnable so it can be
        // posted and cancelled.
        final Runnable finishRunnable = new Runnable() {
            @Override
            public void run() {
                String text = emojiInput.getEditText().getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    Intent data = new Intent();
                    data.putExtra("txt", text);
                    setResult(12345, data);
                }
                InputActivity.this.finish();
            }
        };
        // When the input hides while the emoji panel is INVISIBLE, finishing is scheduled 350 ms
        // later. Any other report cancels that pending finish, so a visible state arriving within
        // 350 ms keeps the screen open.
        emojiInput.setVisibilityListener(new InputVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean isVisible) {
                if (!isVisible && emojiInput.getEmojiPanel().getVisibility() == View.INVISIBLE) {
                    ThreadHandlerPool.getMainHandler().postDelayed(finishRunnable, 350);
                } else {
                    ThreadHandlerPool.getMainHandler().removeCallbacks(finishRunnable);
                }
            }
        });
        // The "txt" key matches the one used when returning drafts, so passing such a draft back
        // restores it into the edit text.
        String txt = getIntent().getStringExtra("txt");
        if (!TextUtils.isEmpty(txt)) {
            emojiInput.getEditText().setText(txt);
        }
    }

}
