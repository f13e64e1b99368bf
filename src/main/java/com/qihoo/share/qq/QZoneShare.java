/*
 * A QQ provider that shares a link to Qzone. doShare packs the title, target URL, summary and a
 * list of image URLs into a Bundle and passes it to the SDK. The result arrives through the base
 * class's shared listener. authorize does nothing.
 */
package com.qihoo.share.qq;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.qihoo.share.framework.ShareParam;

import java.util.ArrayList;

public final class QZoneShare extends QqShareBase {
    
    public QZoneShare(Context context, String appId) {
        super(context, appId);
    }
    
    @Override
    public void authorize(Activity activity) {
    	
    }
    
    @Override
    final void doShare(Activity activity, ShareParam param) {
        Bundle params = new Bundle();
        params.putString("title", param.getTitle());
        params.putString("targetUrl", param.getWebUrl());
        params.putString("summary", param.getDescription());
        // The list is sent even when it is empty because there is no image URL.
        ArrayList<String> list = new ArrayList<String>();
        if (param.getImageUrl() != null) {
            list.add(param.getImageUrl());
        }
        params.putStringArrayList("imageUrl", list);
        params.putInt("req_type", 1);
        tencent.shareToQzone(activity, params, listener);
    }

}
