/*
 * A plain holder with no methods. Both slots stay null until they are assigned.
 */
package com.qihoo.baodian.model;

/**
 * 相关推荐，左右两个
 */
public class RelateTwoVideoInfo {

    public BaseVideoInfo left;
    public BaseVideoInfo right;

}
