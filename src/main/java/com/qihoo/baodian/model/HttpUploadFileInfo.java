/*
 * Tracks one file upload: endpoints, token, local path, checksum, byte counters and a status code
 * from the three constants. When it is built from JSON, it then sets a 2 MB block size, starts at
 * segment 0 and uses the file type mp4.
 */
package com.qihoo.baodian.model;

import com.qihoo.entity.FieldMarker;
import com.qihoo.json.JsonField;
import com.qihoo.json.JsonModel;

import java.io.File;

import org.json.JSONObject;

public class HttpUploadFileInfo extends JsonModel {

    public static final int STATUS_UPLOADING = 1;

    public static final int STATUS_UPLOAD_SUCCESS = 2;

    public static final int STATUS_ERROR = 3;

    public long duration;

    public int blockSize;

    public long uploadSize;
    public long fileSize;
    public int segmentIndex;

    public String uploadUrl;

    public String localFilePath;

    public String fileMd5;

    public String title;

    public String startUrl;

    public String endUrl;

    public String userId;

    public int status;

    public String fileType;

    @JsonField(name = "from")
    public String fromStr;

    public String fromid;

    public String fquc;

    public String mToken;

    @FieldMarker
    private final int BLOCK_SIZE = 2 * 1024 * 1024;

    public HttpUploadFileInfo(){}

    public HttpUploadFileInfo(JSONObject jsonObject) {
        super(jsonObject);

        // These assignments run after the JsonModel constructor, so they replace any block size,
        // segment index or file type that came in the JSON.
        blockSize = BLOCK_SIZE;
        segmentIndex = 0;
        fileType = "mp4";
    }

    public String getLocalFileName() {
        if (localFilePath != null) {
            File file = new File(localFilePath);
            return file.getName();
        }
        return null;
    }


    /**
     * Gives the truncated percentage of bytes sent, so 1 MB of 3 MB gives 33. Returns 0 when
     * fileSize is zero or negative.
     */
    public int getUploadProcess() {
        if (fileSize > 0)
            return (int) (uploadSize * 100 / fileSize);

        return 0;
    }
}
