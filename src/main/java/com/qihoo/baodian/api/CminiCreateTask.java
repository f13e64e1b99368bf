/*
 * Creates a short-video record. It renders a thumbnail of a local video to a temp PNG, posts it as
 * the multipart part "thumb" with title and circle id as parameters, then deletes the file. The
 * arguments are title, circle id and video path, and the result is an HttpUploadFileInfo built
 * from the parsed response, or null. The addCommonParams override adds the logged-in user's crumb
 * to the base common parameters.
 */
package com.qihoo.baodian.api;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.qihoo.baodian.model.HttpUploadFileInfo;
import com.qihoo.baodian.search.LoginManager;
import com.qihoo.baodian.search.StorageDirs;
import com.qihoo.m.model.UserInfo;
import com.qihoo.util.Md5Utils;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

/**
 * 添加短视频记录，上传视频缩略图
 */
public final class CminiCreateTask extends ApiTask {

    public CminiCreateTask() {
        this("cmini/create");
    }

    private CminiCreateTask(String apiName) {
        super(apiName);
    }

    @Override
    protected final void addCommonParams() {
        super.addCommonParams();
        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        // The crumb is added only when it is non-empty; otherwise just the base common parameters
        // are sent.
        if (!TextUtils.isEmpty(userInfo.crumb)) {
            addParam("crumb", userInfo.crumb);
        }
    }

    @Override
    @Deprecated
    protected final Object doInBackground(Object... params) {
        // Requires exactly three arguments with a non-null video path; a null title or circle id
        // becomes an empty string instead of stopping the upload.
        if (params.length == 3 && params[2] != null) {
            // Without a thumbnail nothing is sent and null is returned.
            String thumbPath = cacheVideoThumbnail((String) params[2]);
            if (!TextUtils.isEmpty(thumbPath)) {
                String title = "";
                if (params[0] != null) {
                    title = (String) params[0];
                }
                addParam("title", title);
                String groupId = "";
                if (params[1] != null) {
                    groupId = (String) params[1];
                }
                addParam("circleid", groupId);
                // prepareUrl runs after every addParam call and before getUrl, since the POST
                // target is read from getUrl.
                prepareUrl();
                HttpPost post = new HttpPost(getUrl());
                MultipartEntity multiparts = new MultipartEntity();
                File thumbFile = new File(thumbPath);
                FileBody fileBody = new FileBody(thumbFile);
                multiparts.addPart("thumb", fileBody);
                post.setEntity(multiparts);

                JSONObject resp = executePost(post);
                new StringBuilder("jsonObject: ").append(resp);
                // The temp thumbnail is deleted after the request whatever the response, so a
                // later call for the same video builds it again instead of reusing the cached
                // file.
                JSONObject jsonObject = parseData(resp);
                // 删除本地上传的视频缩略图
                new File(thumbPath).delete();

                if (jsonObject != null) {
                    return new HttpUploadFileInfo(jsonObject);
                }
            }

        }
        return null;
    }

    /**
     * 生成视频缩略图并缓存到临时目录，返回缩略图路径，失败返回null
     */
    private static String cacheVideoThumbnail(String videoFilePath) {
        // The file name is the MD5 of the video path, so the same video maps to the same temp
        // file, and an existing file is returned without being rebuilt.
        StorageDirs mStorageDirs = StorageDirs.getInstance();
        String thumbnailFilePath = mStorageDirs.getTempDir() + File.separator
                + Md5Utils.md5(videoFilePath.getBytes());
        if (!TextUtils.isEmpty(thumbnailFilePath)) {
            File thumbnailFile = new File(thumbnailFilePath);
            if (thumbnailFile.exists()) {
                return thumbnailFilePath;
            } else {
                try {
                    FileOutputStream outputStream = new FileOutputStream(
                            new File(thumbnailFilePath));
                    try {
                        // MINI_KIND requests Android's small thumbnail size; a null bitmap means
                        // the frame could not be extracted and leads to the file being deleted.
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
                                videoFilePath, MediaStore.Images.Thumbnails.MINI_KIND);
                        if (bitmap != null) {
                            // PNG is lossless, so the quality value of 100 has no effect on the
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG,
                                    100, outputStream);
                            outputStream.close();
                            return thumbnailFilePath;
                        }
                    } finally {
                        outputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on a null bitmap or any exception; it removes the empty or partial file
                // so it is not later returned as a cached thumbnail.
                thumbnailFile.delete();
            }
        }
        return null;
    }

}
