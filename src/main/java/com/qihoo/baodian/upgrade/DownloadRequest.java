/*
 * Holds what one download needs: source url, target file path, the package to check at install
 * time, name and icon for the notification, and whether it runs silently. Two requests are equal
 * when url and packageName both match, a null matching only null; filePath, appName, iconResId and
 * silent play no part.
 */
package com.qihoo.baodian.upgrade;

import com.qihoo.baodian.R;

public final class DownloadRequest {
    public String packageName;
    public String url;
    public String filePath;
    public String appName;
    public int iconResId;
    public boolean silent;

    /**
     * Leaves every field at its default, so iconResId is 0 and silent is false.
     */
    public DownloadRequest() {
    }

    public DownloadRequest(String packageName, String appName, String url, String filePath) {
        // The icon is set to the launcher icon; silent starts false.
        this.iconResId = R.mipmap.ic_launcher;
        this.packageName = packageName;
        this.appName = appName;
        this.url = url;
        this.filePath = filePath;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the same two fields that equals compares, so equal requests hash alike.
        result = prime * result + ((url == null) ? 0 : url.hashCode());
        result = prime * result + ((packageName == null) ? 0 : packageName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DownloadRequest other = (DownloadRequest) obj;
        if (url == null) {
            if (other.url != null)
                return false;
        } else if (!url.equals(other.url))
            return false;
        if (packageName == null) {
            if (other.packageName != null)
                return false;
        } else if (!packageName.equals(other.packageName))
            return false;
        return true;
    }

}
