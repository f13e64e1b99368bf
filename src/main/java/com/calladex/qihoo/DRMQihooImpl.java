/*
 * Obtains a content key through two round trips with the verification service and two native
 * routines. A device key from getCertificateKey is sent hex-encoded with the "verfity.getkey"
 * method. The Base64 reply is decoded and passed to getCertificateInfomation, whose output is
 * Base64-encoded and sent as "ckey" with "verfity.reqplay". The decoded Base64 body of that second
 * reply is the returned key, and a null or empty result at any step returns null.
 */
package com.calladex.qihoo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.calladex.DrmProvider;
import com.calladex.hash.Md5Codec;
import com.calladex.http.VerifyRequest;

public class DRMQihooImpl extends DrmProvider {
    /**
     * Sent as the "id" parameter on both requests, together with drmType as "drmtype".
     */
    private String appId;
    private String drmType;

    public DRMQihooImpl(String appId, String drmTyp) {
        this.appId = appId;
        this.drmType = drmTyp;
    }

    /**
     * Implemented in native code; a null return stops getKey before any request is sent.
     */
    public native byte[] getCertificateKey(final Context context);

    public native byte[] getCertificateInfomation(final Context context, final byte[] input);

    @Override
    public final byte[] getKey(final Context context) {
        String stringKeyBase64 = null;
        VerifyRequest pubKeyRequest = new VerifyRequest();
        // Because addParam skips empty values, a null or empty appId or drmType is simply left out
        // of the URL.
        pubKeyRequest.addParam("method", "verfity.getkey");
        pubKeyRequest.addParam("id", appId);
        pubKeyRequest.addParam("drmtype", drmType);
        pubKeyRequest.addParam("packagename", context.getPackageName());
        byte[] key = getCertificateKey(context.getApplicationContext());
        if (key != null) {
            // The device key travels as lowercase hex, two characters per byte.
            stringKeyBase64 = Md5Codec.toHex(key);
            pubKeyRequest.addParam("key", stringKeyBase64);
            new StringBuilder("pubkey url:").append(pubKeyRequest.getUrl());
            String pubBase64Body = pubKeyRequest.fetchBody();
            if (!TextUtils.isEmpty(pubBase64Body)) {
                // The first reply is Base64 text; its decoded bytes are the input to the second
                // native routine.
                byte[] certificateInfomation = getCertificateInfomation(context.getApplicationContext(),Base64.decode(pubBase64Body.getBytes(), Base64.DEFAULT));
                if (certificateInfomation != null) {
                     // DEFAULT encoding wraps long output with newlines; appendQueryParameter
                     // percent-encodes them along with other reserved characters.
                     String ckey = Base64.encodeToString(certificateInfomation, Base64.DEFAULT);
                    VerifyRequest text2 = new VerifyRequest();
                    text2.addParam("method", "verfity.reqplay");
                    text2.addParam("id", appId);
                    text2.addParam("ckey", ckey);
                    text2.addParam("drmtype", drmType);
                    text2.addParam("packagename", context.getPackageName());
                    new StringBuilder("请求私钥的url:").append(text2.getUrl());
                    String privateBase64Body = text2.fetchBody();
                    if (!TextUtils.isEmpty(privateBase64Body)) {
                        new StringBuilder("key:").append(key);
                        new StringBuilder("Base64解码后:").append(Md5Codec.toByteString(Base64.decode(privateBase64Body.getBytes(), Base64.DEFAULT))).toString();
                        // Decoded from the same body checked above; the decoded bytes themselves
                        // are the returned key.
                        return Base64.decode(privateBase64Body.getBytes(), Base64.DEFAULT);
                    }
                }
            }
        }
        return null;
    }

}
