/*
 * Defines a key source whose subclasses implement getKey synchronously; fetchAsync runs getKey on
 * an AsyncTask background thread and hands its result, possibly null, to the callback on the main
 * thread.
 */
package com.calladex;

import android.content.Context;
import android.os.AsyncTask;

public abstract class DrmProvider {
    /**
     * 获取密钥
     * 返回null为获取失败
     */
  public abstract byte[] getKey(Context context);

  /**
   * 异步请求密钥信息
     */
  public final void fetchAsync(final Context context, final KeyCallback callback) {
    // A new task is created and executed on each call, so calling fetchAsync twice starts two
    // independent key fetches.
    new AsyncTask<Void, Void, byte[]>() {

      @Override
      protected byte[] doInBackground(Void... params) {
        return getKey(context);
      }

      @Override
      protected void onPostExecute(byte[] result) {
        // A null callback is allowed; the key is then fetched and discarded.
        if (callback != null) {
          callback.onKeyReceived(result);
        }
      }
    }.execute();
  }

}
