/*
 * Plain holder for the version and type that PlayerDownloadRequest sends.
 */
package com.qihoo.download.remote;

public final class SoInfo {

    public String version;

    public String type;
}
