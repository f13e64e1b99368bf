/*
 * Decides whether a download may go ahead: a network must be available, and a mobile connection
 * counts only after allowOnMobile has been set to true.
 */
package com.qihoo.baodian.upgrade;

import android.content.Context;

import com.qihoo.app.AppContext;
import com.qihoo.download.ResponseInfo;
import com.qihoo.util.NetworkUtils;

public final class DownloadPolicy implements ResponseInfo {
    private boolean allowOnMobile;
    private Context context = AppContext.getContext();

    public final void setAllowOnMobile(boolean allowOnMobile) {
        this.allowOnMobile = allowOnMobile;
    }

    @Override
    public final boolean isValid() {
        return NetworkUtils.isNetworkAvailable(this.context) && (this.allowOnMobile || !NetworkUtils.isMobile(this.context));
    }
}
