/*
 * One splash ad record, carried both as a Parcelable and as a Serializable object. writeToParcel
 * and readFromParcel must keep the same field order and types. CREATOR rebuilds records from a
 * parcel through the package-private constructor.
 */
package com.qihoo.baodian.splash;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SplashAdInfo implements Parcelable, Serializable {

    /**
     * Changing this value makes previously serialized records fail to deserialize.
     */
    private static final long serialVersionUID = 421972L;

    /**
     * 唯一标识符
     */
    public String fingerPrint;

    /**
     * 广告展示的开始时间戳
     */
    public long startTimeStamp;

    /**
     * 广告展示的结束时间戳
     */
    public long endTimeStamp;

    /**
     * 广告的图片封面地址
     */
    public String coverUrl;

    /**
     * 文件名
     */
    public String fileName;

    /**
     * 点击后跳转链接
     */
    public String skipAdUri;

    /**
     * 闪屏展示时长，单位秒
     */
    public double showDuration;

    /**
     * 展现监控地址
     */
    public String pvLink;

    /**
     * 展现时间
     */
    public String showDate;

    /**
     * 广告的主标题
     */
    public String linkMainTitile;

    /**
     * 广告的副标题
     */
    public String linkSubTitile;

    public SplashAdInfo() {

    }

    SplashAdInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads in exactly the write order: a string, two longs, three strings, a double, then four
     * strings; a mismatch shifts every later field.
     */
    private void readFromParcel(Parcel source) {
        fingerPrint = source.readString();
        startTimeStamp = source.readLong();
        endTimeStamp = source.readLong();
        coverUrl = source.readString();
        fileName = source.readString();
        skipAdUri = source.readString();
        showDuration = source.readDouble();
        pvLink = source.readString();
        showDate = source.readString();
        linkMainTitile = source.readString();
        linkSubTitile = source.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Any new field must be added here and in readFromParcel at the same position.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(fingerPrint);
        parcel.writeLong(startTimeStamp);
        parcel.writeLong(endTimeStamp);
        parcel.writeString(coverUrl);
        parcel.writeString(fileName);
        parcel.writeString(skipAdUri);
        parcel.writeDouble(showDuration);
        parcel.writeString(pvLink);
        parcel.writeString(showDate);
        parcel.writeString(linkMainTitile);
        parcel.writeString(linkSubTitile);

    }


    /**
     * Required by Parcelable; newArray builds typed arrays for parceled lists.
     */
    public static final Parcelable.Creator<SplashAdInfo> CREATOR = new Creator<SplashAdInfo>() {

        @Override
        public SplashAdInfo createFromParcel(Parcel source) {
            return new SplashAdInfo(source);
        }

        @Override
        public SplashAdInfo[] newArray(int size) {
            return new SplashAdInfo[size];
        }

    };
}
