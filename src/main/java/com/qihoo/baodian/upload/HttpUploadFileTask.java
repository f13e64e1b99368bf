/*
 * Uploads a file in segments over HTTP by filling in the hooks of UploadTask. prepare gets a
 * token, either reusing fileInfo.mToken or requesting startUrl with the file's size, name, type,
 * source, segment total and MD5. That token is added to each segment URL and to the finishing
 * call. handleSegmentResponse and finishUpload both treat errno 0 or 1005 as success.
 */
package com.qihoo.baodian.upload;

import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.baodian.image.Md5Utils;

import org.apache.http.client.HttpClient;
import org.json.JSONObject;

public final class HttpUploadFileTask extends UploadTask {

    /**
     * Set by prepare from the start response or from fileInfo.mToken, and stays null if neither
     * yields one.
     */
    private String token = null;

    HttpUploadFileTask(HttpClient client) {
        super(client);
    }

    @Override
    protected final String getSegmentUrl(byte[] segment) {
        String url = null;
        // Returns null when there is no fileInfo or upload URL.
        if ((fileInfo != null) && (!TextUtils.isEmpty(fileInfo.uploadUrl))) {
            Uri.Builder builder = Uri.parse(fileInfo.uploadUrl)
                    .buildUpon();
            builder.appendQueryParameter("token", token);
            // segmentIndex and segmentCount come from UploadTask, and the md5 parameter is
            // computed from this segment's bytes only.
            builder.appendQueryParameter("current",
                    String.valueOf(segmentIndex));
            builder.appendQueryParameter("total",
                    String.valueOf(segmentCount));
            builder.appendQueryParameter("md5",
                    Md5Utils.md5(segment));
            url = builder.build().toString();
        }
        return url;
    }

    @Override
    protected final boolean handleSegmentResponse(String response) {
        boolean success = false;
        // An empty body, or JSON that parseSignedJson rejects, is a failure. A missing errno reads
        // as 0 and so counts as success.
        if (!TextUtils.isEmpty(response)) {
            JSONObject json = parseSignedJson(response);
            if (json != null) {
                int errno = json.optInt("errno");
                if ((errno == 0) || (errno == 1005))
                    success = true;
            }
        }
        return success;
    }

    @Override
    protected final boolean prepare() {
        boolean success = false;
        if ((fileInfo != null) && (!TextUtils.isEmpty(fileInfo.startUrl))) {
            // A token already kept in fileInfo is reused, and the start request is skipped.
            if (TextUtils.isEmpty(fileInfo.mToken)) {
                Uri.Builder builder = Uri.parse(fileInfo.startUrl)
                        .buildUpon();
                builder.appendQueryParameter("filesize",
                        String.valueOf(fileLength));
                builder.appendQueryParameter("filename",
                        fileInfo.getLocalFileName());
                builder.appendQueryParameter("filetype", fileInfo.fileType);
                builder.appendQueryParameter("from", fileInfo.fromStr);
                builder.appendQueryParameter("fromid", fileInfo.fromid);
                builder.appendQueryParameter("total",
                        String.valueOf(segmentCount));
                builder.appendQueryParameter("md5", fileInfo.fileMd5);
                builder.appendQueryParameter("fquc", fileInfo.fquc);
                // Here the field read is error, not errno. A token is taken only when error is 0
                // and a data object is present, and it is copied into fileInfo so a later prepare
                // can reuse it.
                JSONObject response = parseSignedJson(doGet(builder
                        .build().toString()));
                JSONObject data = null;
                if (response != null) {
                    int error = response.optInt("error");
                    response.optString("msg");
                    if (error == 0)
                        data = response
                                .optJSONObject("data");
                    else
                        getClass().getSimpleName();
                }
                if (data != null) {
                    token = data.optString("token");
                    fileInfo.mToken = token;
                }
            } else {
                token = fileInfo.mToken;
            }
            StringBuilder message = new StringBuilder();
            message.append(
                    "HttpUploadFileTask  preStart  mToken ==== ").append(token);
            // Success depends only on ending with a non-empty token, whether reused or fetched.
            if (!TextUtils.isEmpty(token))
                success = true;
        }
        return success;
    }

    @Override
    protected final boolean finishUpload() {
        boolean success = false;
        // Without fileInfo or endUrl this returns false and sends no request.
        if ((fileInfo != null) && (!TextUtils.isEmpty(fileInfo.endUrl))) {
            Uri.Builder builder = Uri.parse(fileInfo.endUrl).buildUpon();
            builder.appendQueryParameter("total",
                    String.valueOf(segmentCount));
            builder.appendQueryParameter("token", token);
            JSONObject json = parseSignedJson(doGet(builder
                    .build().toString()));
            if (json != null) {
                int errno = json.optInt("errno");
                if ((errno == 0) || (errno == 1005))
                    success = true;
            }
        }
        return success;
    }
}
