/*
 * Abstract alias of ApiTask that adds no behaviour of its own.
 */
package com.qihoo.baodian.api;

/**
 * 基类任务，只负责请求服务器的基本信息，不负责拼接更底级的参数
 *
 */
public abstract class BaseRequestTask extends ApiTask {
    public BaseRequestTask(String name) {
        super(name);
    }
}
