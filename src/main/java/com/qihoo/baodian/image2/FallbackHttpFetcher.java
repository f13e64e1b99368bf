package com.qihoo.baodian.image2;

import android.text.TextUtils;

import com.a.a.d.a.f;
import com.a.a.d.c.d;
import com.a.a.d.c.e;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

/**
 * Image Download
 */
public final class FallbackHttpFetcher extends f {
    private d model;

    public FallbackHttpFetcher(d glideUrl) {
        super(glideUrl);
        this.model = glideUrl;
    }
    @Override
    public final Object a(int priority) throws IOException {
        // Routes both entry points through the timeout fallback below.
        return b(priority);
    }

    @Override
    public final InputStream b(int priority) throws IOException {
        InputStream inputStream = null;
        try {
            // Only SocketTimeoutException leads to a retry; other IOExceptions propagate
            // unchanged.
            inputStream = super.b(priority);
        } catch ( SocketTimeoutException ste) {
            String fallbackUrl = null;
            if (null != model) {
                String url = model.b();
                // Only strings starting with "http:" get a retry; anything else rethrows the
                // timeout.
                if (!TextUtils.isEmpty(url) && url.startsWith("http:")) {
                    fallbackUrl = url;
                }
            }
            if (TextUtils.isEmpty(fallbackUrl)) {
                throw ste;
            }

            // The retry always uses the rewritten URL, even when enabled is false. It runs once,
            // and its exceptions propagate.
            String rewriteUrl = ImageHostRewriter.getInstance().rewrite(fallbackUrl);
            e headerFac = e.b;
            // Carries model.c() over to the retry through CustomHeaders when it is non-null.
            headerFac = model != null && model.c() != null ? new CustomHeaders(this, model.c()) : headerFac;
            inputStream = new f(new d(rewriteUrl, headerFac)).b(priority);
        }
        return inputStream;
    }
}
