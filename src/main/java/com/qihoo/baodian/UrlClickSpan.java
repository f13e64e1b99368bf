/*
 * Clickable text span that, when tapped, starts an ACTION_VIEW intent for its URL from the
 * DeclareActivity given at construction. The system then picks the app that opens the URL.
 */
package com.qihoo.baodian;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 声明页中链接文字的点击Span。
 */
final class UrlClickSpan extends ClickableSpan {
    final DeclareActivity activity;
    private String url;

    UrlClickSpan(DeclareActivity activity, String url){
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(View widget) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
