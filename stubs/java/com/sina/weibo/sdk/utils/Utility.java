// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no Maven registry serves:
// helpers.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public final class Utility {

    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
