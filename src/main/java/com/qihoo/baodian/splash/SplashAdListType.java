package com.qihoo.baodian.splash;

import java.io.Serializable;

/**
 * 对广告返回数据格式的抽象封装
 */

public interface SplashAdListType extends Serializable {

}
