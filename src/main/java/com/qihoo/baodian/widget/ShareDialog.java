/*
 * A bottom dialog that wraps a ShareWidget. The widget's dismiss callback closes the dialog, so it
 * closes after any share button tap, and share parameters are handed straight to the widget.
 */
package com.qihoo.baodian.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.qihoo.share.framework.ShareParam;

public final class ShareDialog extends BottomDialog {
    public ShareWidget shareWidget;

    public ShareDialog(final Activity context) {
        super(context);
    }

    @Override
    protected final View createContentView(Context context) {
        // Called from BottomDialog's constructor, so shareWidget is set before this constructor
        // returns. The Activity cast holds because the only constructor takes an Activity.
        shareWidget = new ShareWidget((Activity) context);
        shareWidget.setDismissListener(new DismissListener() {
            @Override
            public final void onDismiss() {
                ShareDialog.this.dismiss();
            }
        });
        return shareWidget;
    }

    public final void setShareParam(final ShareParam param) {
        shareWidget.setShareParam(param);
    }
}
