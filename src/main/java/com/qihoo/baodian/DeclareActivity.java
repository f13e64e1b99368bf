/*
 * Shows a license or privacy statement read from a UTF-8 text asset. The choice comes from a
 * declare_type value, taken from the intent's data URI query or, when there is no URI, from an
 * intent extra. An empty type closes the screen. Web addresses in the text are found by
 * auto-linking, and their spans are replaced with UrlClickSpan objects.
 */
package com.qihoo.baodian;

import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import com.qihoo.util.IntentUtils;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

/**
 *    声明页面
 */
public class DeclareActivity extends ActionBarTitleActivity {

    private final String charset = "UTF-8";

    /**
     * Reads the asset into a buffer sized by available() and decodes it as UTF-8. On any exception
     * it returns the empty string, so a missing asset shows blank text.
     */
    private String readAsset(String name) {
        String result = "";
        InputStream inputStream;
        try {
            inputStream = getResources().getAssets().open(name);

            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);

            result = EncodingUtils.getString(buffer, charset);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_declare);

        String title = null;
        String declareData = "";

        TextView declareTextView = (TextView) findViewById(R.id.declareTextView);
        declareTextView.setAutoLinkMask(Linkify.WEB_URLS);
        
        String type = "";
        
        Uri uri = getIntent().getData();
        if(uri != null){
        	try{
        		// An exception here leaves type empty, and a missing parameter gives null; either
        		// way finish() is called below.
        		type = uri.getQueryParameter("declare_type");
        	}catch(Exception e){
        		
        	}
        }else{
        	 type = IntentUtils.getStringExtra("declare_type", getIntent());
        	
        }
        
       
        if (TextUtils.isEmpty(type)) {
            finish();
        } else {
            // A type other than license or privacy leaves a null title and empty text, but the
            // screen still opens.
            if ("license".equals(type)) {
                title = getString(R.string.video_statement_declare);
                declareData = readAsset("license_declare.txt");
            } else if ("privacy".equals(type)) {
                title = getString(R.string.video_privacy_declare);
                declareData = readAsset("privacy_declare.txt");
            } 

            setTitle(title);
            setLeftButtonBackIcon();
            if (declareData != null) {
                declareTextView.setText(declareData);
            }

            // LinkMovementMethod makes the clickable spans in the text react to touches.
            declareTextView.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence text = declareTextView.getText();
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) declareTextView.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

                // Copies the text and drops every span, then adds one UrlClickSpan over each URL
                // range read from the original Spannable, so only those spans remain.
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();

                // 用自定义的点击Span替换自动识别出的链接
                for (URLSpan url : urls) {
                    UrlClickSpan myURLSpan = new UrlClickSpan(this, url.getURL());
                    style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                declareTextView.setText(style);
            }

        }

    }
}
