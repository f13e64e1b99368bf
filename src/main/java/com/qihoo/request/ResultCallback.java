/*
 * Receives a finished ApiTask and its parsed result, which is null when the transfer or the
 * signature check failed.
 */
package com.qihoo.request;

public interface ResultCallback {

    void onComplete(ApiTask task, Object result);

}
