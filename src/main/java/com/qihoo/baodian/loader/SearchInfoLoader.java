/*
 * Declares a BaseLoader for SearchInfo items and adds no members of its own.
 */
package com.qihoo.baodian.loader;

import com.qihoo.baodian.model.SearchInfo;
import com.qihoo.loader.BaseLoader;

public class SearchInfoLoader extends BaseLoader<SearchInfo> {
}
