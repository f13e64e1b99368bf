/*
 * Builds a full-screen dialog in code: a header bar with a centered title and a back label that
 * dismisses the dialog sits above a content area where a WebView fills the space and a ProgressBar
 * is centered on top. webView and progressBar are public, so callers load pages and show or hide
 * the spinner themselves after construction.
 */
package com.qihoo.account.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class WebDialog extends Dialog {
    /**
     * Kept so every child view is created with the same context passed to the dialog.
     */
    private Context context;
    public ProgressBar progressBar;
    public WebView webView;

    public WebDialog(Context ctx) {
        super(ctx);
        context = ctx;
        
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        
        RelativeLayout nav = new RelativeLayout(context);
        // The bar spans the full width, and its height is AppInfoUtil.dpToPx applied to 50.
        nav.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, AppInfoUtil.dpToPx(context, 50)));
        nav.setBackgroundColor(Color.parseColor(""));
        
        TextView title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setText("");
        title.setGravity(Gravity.CENTER);
        title.setTextSize(20);
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        titleParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        nav.addView(title, titleParam);
        
        TextView back = new TextView(context);
        // Horizontal padding of dpToPx(15) on both sides widens the label's touch area without
        // changing its vertical size.
        back.setPadding(AppInfoUtil.dpToPx(context, 15), 0, AppInfoUtil.dpToPx(context, 15), 0);
        back.setTextColor(Color.WHITE);
        back.setText("");
        back.setGravity(Gravity.CENTER);
        back.setTextSize(18);
        back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        RelativeLayout.LayoutParams backParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        // With only a vertical rule, RelativeLayout keeps the back label at the left edge, while
        // the title stays centered across the whole bar.
        backParam.addRule(RelativeLayout.CENTER_VERTICAL);
        nav.addView(back, backParam);
        
        layout.addView(nav);
        
        RelativeLayout layoutContent = new RelativeLayout(context);
        progressBar = new ProgressBar(context);
        
        webView = new WebView(context);
        
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setJavaScriptEnabled(true);
		
		// 旧系统上没有该方法
		try {
			// Removes the searchBoxJavaBridge_ object that older WebView versions expose to page
			// script. This matters here because JavaScript is enabled just above.
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		} catch (NoSuchMethodError ignored) {
		}
		
		// Clears the disk cache, back history and saved form data, so a new dialog does not show
		// leftovers from pages loaded earlier.
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearFormData();
		
        webView.setBackgroundColor(Color.WHITE);
        
        layoutContent.addView(webView, new WindowManager.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams wrapParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        wrapParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The ProgressBar is added after the WebView, so RelativeLayout draws it on top, centered
        // over the page.
        layoutContent.addView(progressBar, wrapParam);
        
        layout.addView(layoutContent);
        
        // Must come before setContentView, because Android refuses window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        
        Window w = getWindow();
        w.setGravity(Gravity.CENTER);
    	WindowManager.LayoutParams lparams = w.getAttributes();
    	// The window is stretched to fill the screen and its background drawable is removed, so
    	// the dialog's default frame and margins do not show around the layout.
    	lparams.width = LayoutParams.FILL_PARENT;
    	lparams.height = LayoutParams.FILL_PARENT;
    	w.setBackgroundDrawable(null);
    	w.setAttributes(lparams);	
    	
    }
}
