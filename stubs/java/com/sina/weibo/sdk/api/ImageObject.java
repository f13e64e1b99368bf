// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no Maven registry serves:
// image content.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
    private Bitmap image;

    public void setImageObject(Bitmap image) {
        this.image = image;
    }
}
