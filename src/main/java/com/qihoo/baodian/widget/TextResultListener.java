/*
 * A single-method callback that receives one String through onText.
 */
package com.qihoo.baodian.widget;

public interface TextResultListener {
    public void onText(String text);
}
