// Stand-in for the QQ open SDK (com.tencent.tauth): why a QQ sign-in or share failed.
package com.tencent.tauth;

public class UiError {
    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
