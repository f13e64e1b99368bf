/*
 * Uploads the image at userInfo.thumbPath under the field thumb to user/savethumb, with the cookie
 * and crumb of an earlier AuthResult. getFiles is read only in upload mode, and this class never
 * sets that mode itself, so the caller must call setUploadMode before execute for the file to be
 * sent. The verified reply becomes an AuthResult.
 */
package com.qihoo.request;

import com.qihoo.m.model.AuthResult;
import com.qihoo.m.model.UserInfo;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public final class SaveThumbRequest extends BaseRequest2 {

    private AuthResult authResult;
    private UserInfo userInfo;

    public SaveThumbRequest(UserInfo userInfo, AuthResult authResult) {
        super();
        this.userInfo = userInfo;
        this.authResult = authResult;
    }

    @Override
    public Object parseResult(String str) {
        JSONObject jsonObject = (JSONObject) super.parseResult(str);
        if (jsonObject == null) {
            return null;
        }
        return new AuthResult(jsonObject);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        // In upload mode, these become plain form-data parts written before the thumb file.
        params.put("fquc", authResult.setCookie);
        params.put("crumb", authResult.crumb);
        return params;
    }

    @Override
    public String getPath() {
        return "user/savethumb";
    }

    @Override
    public ArrayList<UploadFile> getFiles() {
        ArrayList<UploadFile> files = super.getFiles();
        // thumbPath must point at a readable file; it is sent under the field name thumb with
        // UploadFile's image/jpeg type.
        UploadFile file = new UploadFile(userInfo.thumbPath);
        file.setFieldName("thumb");
        files.add(file);
        return files;
    }
}
