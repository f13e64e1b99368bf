/*
 * A File that also carries the multipart field name and MIME type that uploadFile writes into each
 * part's headers. The type is always image/jpeg, because no setter exists for it.
 */
package com.qihoo.request;

import java.io.File;

public final class UploadFile extends File {

    /**
     * Null until setFieldName is called; uploadFile would then write name="null".
     */
    private String fieldName;
    private String mimeType = "image/jpeg";

    public UploadFile(String pathname) {
        super(pathname);
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String field) {
        this.fieldName = field;
    }

    public String getMimeType() {
        return mimeType;
    }
}
