/*
 * Keeps recent search keywords, newest first and at most ten, and mirrors every change into an
 * EntityManager store of SearchInfo records. The constructor asks the store to load all records,
 * and SearchHistoryCallback assigns and sorts history; history stays null until that callback
 * runs. addSearch moves or inserts a keyword at the front and trims the oldest entry, getKeywords
 * reads the keys out, and clear deletes everything.
 */
package com.qihoo.baodian.search;

import com.qihoo.app.AppContext;
import com.qihoo.baodian.loader.SearchInfoLoader;
import com.qihoo.baodian.model.SearchInfo;
import com.qihoo.entity.EntityManager;

import java.util.ArrayList;
import java.util.List;

public class SearchHistory {

	/**
	 * Upper bound on remembered keywords; the oldest entry is evicted past this.
	 */
	private static final int UPPER_LIMIT = 10;
	private SearchInfoLoader store;
	/**
	 * Package-private so SearchHistoryCallback can assign it after loading.
	 */
	ArrayList<SearchInfo> history = null;

	private volatile static SearchHistory instance = null;

	private SearchHistory() {
		EntityManager.init(AppContext.getContext(),
				new Class[] { SearchInfoLoader.class });
		store = EntityManager.getInstance(SearchInfoLoader.class);
		store.loadAll(new SearchHistoryCallback(this));
	}

	/**
	 * Double-checked locking on a volatile field, so the store is initialised only once.
	 */
	public static SearchHistory getInstance() {
		if (instance == null) {
			synchronized (SearchHistory.class) {
				if (instance == null) {
					instance = new SearchHistory();
				}
			}
		}

		return instance;
	}

	/**
	 * Matching uses exact, case-sensitive String.equals. A known keyword moves to index 0 and its
	 * time is updated in the store, while a new one is inserted and placed at index 0. For
	 * example, with 10 entries a new keyword makes 11, and the last entry is then removed from
	 * both the list and the store.
	 */
	public void addSearch(String keyword) {
		SearchInfo searchInfo = null;
		for (SearchInfo item : history) {
			if (item.mSearchKey.equals(keyword)) {
				searchInfo = item;
				break;
			}
		}
		if (searchInfo != null) {
			history.remove(searchInfo);
			history.add(0, searchInfo);
			searchInfo.mSearchTime = System.currentTimeMillis();
			store.update(searchInfo);
		} else {
			searchInfo = new SearchInfo();
			searchInfo.mSearchKey = keyword;
			searchInfo.mSearchTime = System.currentTimeMillis();
			store.insert(searchInfo);
			history.add(0, searchInfo);
		}
		// Each call adds at most one entry, so a single removal keeps the size at ten.
		if (history.size() > UPPER_LIMIT) {// 检查越界的状况 .
			SearchInfo remove = history.remove(history.size() - 1);
			store.delete(remove);
		}
	}

	/**
	 * Returns a new list of keys, newest first, or null rather than an empty list when there are
	 * none.
	 */
	public List<String> getKeywords() {
		if (history == null || history.size() == 0) {
			return null;
		}
		List<String> result = new ArrayList<String>();
		for (SearchInfo record : history) {
			result.add(record.mSearchKey);
		}
		return result;
	}

	/**
	 * Deletes the stored keywords too; the in-memory list is then empty, so getKeywords returns
	 * null.
	 */
	public void clear() {
		// A null history, from before loading finishes, counts as empty.
		int size = history == null ? 0 : history.size();
		if (size > 0) {
			for (SearchInfo item : history) {
				store.delete(item);
			}
			history.clear();
		}
	}
}
