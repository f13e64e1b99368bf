/*
 * Describes a selectable video entry: either an icon and title resource pair, or a scanned video
 * file's path, duration and size.
 */
package com.qihoo.baodian.model;

import com.qihoo.baodian.R;
import com.qihoo.baodian.scan.VideoFile;
import com.qihoo.json.JsonModel;

import java.io.Serializable;

public class VideoSelectItem extends JsonModel implements Serializable {
    public int iconResId;
    public int titleId;

    public String filePath;
    public long duration;
    public long fileSize;

    public VideoSelectItem() {
        iconResId = R.mipmap.ic_launcher;
        titleId = R.string.app_name;
    }

    /**
     * A negative id keeps the default set by this(). For example, passing -1 as the icon keeps the
     * launcher icon.
     */
    public VideoSelectItem(int iconResId, int titleId) {
        this();
        if (iconResId >= 0) {
            this.iconResId = iconResId;
        }

        if (titleId >= 0) {
            this.titleId = titleId;
        }
    }

    /**
     * This constructor does not call this(), so iconResId and titleId stay 0 rather than taking
     * the defaults.
     */
    public VideoSelectItem(VideoFile info) {
        this.filePath = info.path;
        this.duration = info.duration;
        this.fileSize = info.fileSize;
    }
}
