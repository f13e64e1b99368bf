/*
 * Holds a search keyword and the start offset of its results, read by SearchResultTask.
 */
package com.qihoo.baodian.api;

/**
 * 搜索参数
 */
public final class SearchParams {
    public String keyword;
    public int start;
}
