/*
 * A provider that passes param's text as sms_body in an ACTION_VIEW intent of the messaging MIME
 * type. It needs no authorization and always reports itself available.
 */
package com.qihoo.share.sms;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.share.framework.ShareParam;
import com.qihoo.share.framework.ShareProvider;

public final class SmsShare extends ShareProvider {

    @Override
    public void authorize(Activity activity) {

    }

    @Override
    public void share(ShareParam param, Activity activity) {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.putExtra("sms_body", param.getText());
        smsIntent.setType("vnd.android-dir/mms-sms");
        
        // startActivity throws ActivityNotFoundException if no installed app handles this type.
        activity.startActivity(smsIntent);
    }
    
    @Override
    public boolean isAvailable() {
        return true;
    }

}
