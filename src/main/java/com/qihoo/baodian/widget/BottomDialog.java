/*
 * Base class for dialogs that slide up from the bottom of the screen at full width and close on a
 * touch outside them. Subclasses supply only the content view.
 */
package com.qihoo.baodian.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.qihoo.baodian.R;

public abstract class BottomDialog extends Dialog {
    protected abstract View createContentView(Context context);

    public BottomDialog(final Context context) {
        super(context, R.style.Dialog_No_Board);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // createContentView runs inside this constructor, before the subclass constructor body and
        // its field initializers, so a subclass field assigned there must have no initializer.
        addContentView(createContentView(context), params);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimationPreviewBottom);
        setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window itself is widened to the display width in pixels. The content's MATCH_PARENT
        // only fills whatever width the window has.
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        getWindow().setAttributes(lp);
    }
}
