/*
 * Declares a BaseLoader for HttpUploadFileInfo items and adds no members of its own.
 */
package com.qihoo.baodian.loader;

import com.qihoo.baodian.model.HttpUploadFileInfo;
import com.qihoo.loader.BaseLoader;

public class HttpUploadFileLoader extends BaseLoader<HttpUploadFileInfo> {
}
