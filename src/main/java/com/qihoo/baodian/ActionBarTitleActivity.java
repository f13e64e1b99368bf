/*
 * Puts a custom title bar into the support action bar and offers setters for its left button,
 * right button, title and divider. onCreate runs the parent setup first. It then calls
 * setupActionBar, which inflates R.layout.layout_actionbar, installs it as the bar's custom view
 * and caches the views it needs. These fields stay null when there is no support action bar or an
 * id is absent, so each setter checks for null and then does nothing. Both setTitle overrides
 * write to the custom title view, because the bar's own title is switched off here.
 */
package com.qihoo.baodian;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

public class ActionBarTitleActivity extends BaseActionBarActivity {

    protected TextView leftButtonText;

    protected TextView rightButtonText;

    protected TextView titleText;

    private View dividerLine;

    /**
     * Must run once the activity has its support action bar. The layout is inflated without a
     * parent, so it takes the MATCH_PARENT params passed to setCustomView.
     */
    protected final void setupActionBar(int layoutResId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            View customView = LayoutInflater.from(this).inflate(layoutResId, null);
            actionBar.setCustomView(customView, params);
            actionBar.setElevation(0);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            ViewParent parent = customView.getParent();
            // When the bar is a Toolbar, zeroing its content insets lets the custom view reach
            // both edges instead of keeping the default start gap.
            if (parent != null && parent instanceof Toolbar) {
                Toolbar p = (Toolbar) parent;
                p.setContentInsetsAbsolute(0, 0);
            }
            // The lookup goes through the activity window, which reaches the custom view because
            // it is now attached to the bar.
            leftButtonText = (TextView) findViewById(R.id.leftButtonTextView);
            rightButtonText = (TextView) findViewById(R.id.rightButtonTextView);
            titleText = (TextView) findViewById(R.id.titleTextView);
            dividerLine = findViewById(R.id.activity_main_line1);
        }
    }

    public final void setLeftButtonBackText() {
        if (leftButtonText != null) {
            leftButtonText.setText(R.string.back);
        }
    }

    public final void setRightButtonText(int textId) {
        // Ids of zero or less are ignored, so a caller can pass 0 to keep the current text;
        // setTitle(int) follows the same rule.
        if (rightButtonText != null && textId > 0) {
            rightButtonText.setText(textId);
        }
    }

    public final void setLeftButtonVisibility(int visibility) {
        if (leftButtonText != null) {
            leftButtonText.setVisibility(visibility);
        }
    }

    public final void setRightButtonVisibility(int visibility) {
        if (rightButtonText != null) {
            rightButtonText.setVisibility(visibility);
        }
    }

    public final void setDividerVisibility(int visibility) {
        if (dividerLine != null) {
            dividerLine.setVisibility(visibility);
        }
    }

    @SuppressWarnings("deprecation")
    public final void setLeftButtonBackIcon() {
        Drawable drawable = getResources().getDrawable(R.drawable.back_selector);
        if (leftButtonText != null) {
            if (drawable != null) {
                // setCompoundDrawables draws nothing for a drawable without bounds, so its bounds
                // are set to its minimum size. A null drawable just clears the left slot.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            leftButtonText.setCompoundDrawables(drawable, null, null, null);
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar(R.layout.layout_actionbar);
    }

    public void onLeftButtonClick(View view) {
        onBackPressed();
    }

    public void onRightButtonClick(View view) {
    }

    @Override
    public void setTitle(int titleId) {
        if (titleText != null && titleId > 0) {
            titleText.setText(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

}
