package com.qihoo.share.framework;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Authorization request passed to the Weibo activity as an Intent extra. An empty scope makes the
 * activity use its default scope list.
 */
public class OauthParam implements Parcelable {
    private String mScope;

    public static final Creator CREATOR = new OauthParamCreator();

    public OauthParam() {
    }

    public OauthParam(Parcel in) {
        mScope = in.readString();
    }

    public String getScope() {
        return mScope;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mScope);
    }
}
