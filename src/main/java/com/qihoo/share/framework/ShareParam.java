/*
 * Carries the content of one share request (title, text, description, URLs, thumbnail and image
 * bytes, and a message type) and flattens it into a Parcel so it can travel in an Intent extra.
 * writeToParcel and readFromParcel must keep the same field order. Byte arrays are written as a
 * length followed by the bytes, and a length of zero means no array.
 */
package com.qihoo.share.framework;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareParam implements Parcelable {
	private String mTitle;
    private String mText;
    private String mDescription;
    /**
     * Holds one of the MSG_TYPE_ constants, which selects how the content is packaged.
     */
    private int mMessageType;
    /**
     * Required for web page shares on Weibo; the sharing activity reports a failure without it.
     */
    private byte[] mThumbData;
    private String mWebUrl;
    private byte[] mImageData;
    private String mImageUrl;
    
    /**
     * Message type values that the sharing activity reads to choose text, web page or local image
     * content.
     */
    public static final int MSG_TYPE_TEXT = 1;

    public static final int MSG_TYPE_WEBPAGE = 2;

    public static final int MSG_TYPE_IMAGE_LOCAL = 3;

    public ShareParam(Parcel in) {
        readFromParcel(in);
    }

    public ShareParam() {
    }

  
    /**
     * Reads fields in the exact order writeToParcel wrote them; a stored length of 0 leaves the
     * array null, so an empty array that was written out comes back as null.
     */
    private void readFromParcel(Parcel in) {
        this.mTitle = in.readString();
        this.mText = in.readString();
        this.mDescription = in.readString();
        this.mMessageType = in.readInt();
        this.mWebUrl = in.readString();
        int length = in.readInt();
        if (length != 0) {
            this.mThumbData = new byte[length];
            in.readByteArray(mThumbData);
        }
        length = in.readInt();
        if (length != 0) {
            this.mImageData = new byte[length];
            in.readByteArray(this.mImageData);
        }

        this.mImageUrl = in.readString();

    }

    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mText);
        dest.writeString(mDescription);
        dest.writeInt(mMessageType);
        dest.writeString(mWebUrl);
        // A null or empty array is written as a single 0 with no bytes, which readFromParcel
        // treats as absent.
        if(mThumbData!=null && mThumbData.length>0){
        	dest.writeInt(mThumbData.length);
            dest.writeByteArray(mThumbData);
        }else{
        	dest.writeInt(0);
        }
        if(mImageData!=null && mImageData.length>0){
        	dest.writeInt(mImageData.length);
            dest.writeByteArray(mImageData);        
        }else{
        	dest.writeInt(0);
        }
        dest.writeString(mImageUrl);
    }

    /**
     * Lets Parcel and Intent extras rebuild a ShareParam through the parcel constructor.
     */
    public static Parcelable.Creator<ShareParam> CREATOR = new Parcelable.Creator<ShareParam>() {
        public final ShareParam createFromParcel(Parcel in) {
            return new ShareParam(in);
        }

        public final ShareParam[] newArray(int size) {
            return new ShareParam[size];
        }
    };
    
    public String getDescription() {
        return mDescription;
    }

    public byte[] getImageData() {
        return mImageData;
    }

	public String getImageUrl() {
		return mImageUrl;
	}

    
    public int getMessageType() {
        return mMessageType;
    }

    
    public String getText() {
        return mText;
    }
    
    public byte[] getThumbData() {
        return mThumbData;
    }

    
    public String getTitle() {
        return mTitle;
    }

   
    public String getWebUrl() {
        return mWebUrl;
    }

    
    public void setDescription(String description) {
        this.mDescription = description;
    }

    
    public void setImageData(byte[] imageData) {
    	this.mImageData = imageData;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    
    public void setMessageType(int messageType) {
        this.mMessageType = messageType;
    }

    
    public void setText(String text) {
        this.mText = text;
    }

    public void setThumbData(byte[] thumbData) {
        this.mThumbData = thumbData;
    }

    
    public void setTitle(String title) {
        this.mTitle = title;
    }

    
    public void setWebUrl(String webUrl) {
        this.mWebUrl = webUrl;
    }
}
