package com.qihoo.qplayer;

/**
 * Interface definition of a callback to be invoked indicating there
 *  has been an error during an asynchronous operation.
 */
public interface OnErrorListener
{
    /**
     * Called to indicate an error.
     *
     * @param what the type of error that has occurred
     * @param extra extra code specific to the error. Typically
     * implementation dependant.
     */
    void onError(int what, int extra);
}
