/*
 * Holds share content (title, description, image link and web link), built from a JSONObject
 * through the superclass. getShareParam converts it into the share framework's ShareParam.
 */
package com.qihoo.baodian.model;

import com.qihoo.json.JsonModel;
import com.qihoo.share.framework.ShareParam;

import java.io.Serializable;

import org.json.JSONObject;

public class ShareBean extends JsonModel implements Serializable {

    private static final long serialVersionUID = -5385482255232114080L;

    public String imageurl;

    public String weburl;

    public String description;

    public String title;

    public ShareBean(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Builds a new ShareParam on each call, passing the four fields through unchanged.
     */
    public ShareParam getShareParam() {
        ShareParam p = new ShareParam();
        p.setTitle(title);
        p.setDescription(description);
        p.setImageUrl(imageurl);
        p.setWebUrl(weburl);
        return p;
    }
}
