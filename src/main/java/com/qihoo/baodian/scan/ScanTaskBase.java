package com.qihoo.baodian.scan;

/**
 * 扫描任务抽象类
 */

public abstract class ScanTaskBase{
}
