/*
 * Told after a list controller's items change; UserCenter uses it to recount.
 */
package com.qihoo.baodian.search;

public interface RefreshListener {
	public void onRefresh();
}
