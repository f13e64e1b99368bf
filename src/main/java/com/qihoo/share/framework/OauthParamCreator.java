/*
 * Parcelable creator that rebuilds OauthParam objects from a parcel and allocates typed OauthParam
 * arrays for unparcelling.
 */
package com.qihoo.share.framework;

import android.os.Parcel;
import android.os.Parcelable;

final class OauthParamCreator implements Parcelable.Creator{

	@Override
	public final Object[] newArray(int size) {
		return new OauthParam[size];
	}

	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new OauthParam(parcel);
	}
    
}
