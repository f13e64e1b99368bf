/*
 * A response reports through isValid whether it can be used.
 */
package com.qihoo.download;

public interface ResponseInfo {
    boolean isValid();
}
