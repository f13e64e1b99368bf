/*
 * Loads an image stream through Glide's HttpUrlFetcher. Only when that load times out on a plain
 * "http:" URL does it retry, once, against the URL returned by ImageHostRewriter, reusing the
 * original request headers. Any other exception, or a timeout on another scheme, propagates
 * unchanged.
 */
package com.qihoo.baodian.image2;

import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;

import java.io.InputStream;
import java.net.SocketTimeoutException;

/**
 * Image Download
 */
public final class FallbackHttpFetcher extends HttpUrlFetcher {
    /**
     * Kept because the retry needs the original URL and headers.
     */
    private GlideUrl model;

    public FallbackHttpFetcher(GlideUrl glideUrl) {
        super(glideUrl);
        this.model = glideUrl;
    }
    @Override
    public final InputStream loadData(Priority priority) throws Exception {
        InputStream inputStream = null;
        try {
            inputStream = super.loadData(priority);
        } catch ( SocketTimeoutException ste) {
            String fallbackUrl = null;
            if (null != model) {
                String url = model.toStringUrl();
                if (!TextUtils.isEmpty(url) && url.startsWith("http:")) {
                    fallbackUrl = url;
                }
            }
            if (TextUtils.isEmpty(fallbackUrl)) {
                throw ste;
            }

            // The rewrite here runs whether or not the rewriter's enabled flag is set; with no
            // matching rule the retry requests the same URL again.
            String rewriteUrl = ImageHostRewriter.getInstance().rewrite(fallbackUrl);
            Headers headerFac = Headers.DEFAULT;
            // Carries model.getHeaders() over to the retry through CustomHeaders when it is non-null.
            headerFac = model != null && model.getHeaders() != null ? new CustomHeaders(this, model.getHeaders()) : headerFac;
            inputStream = new HttpUrlFetcher(new GlideUrl(rewriteUrl, headerFac)).loadData(priority);
        }
        return inputStream;
    }
}
