/*
 * Keeps an in-memory list of items that follows the server: an add or remove is applied locally
 * only after the server confirms it. addItem and removeItem check the local list, then sendRequest
 * runs a subclass-built ModelTask with this controller as its listener. onResult reads the JSON
 * reply, shows a toast, updates the list on success and passes the outcome to each ResultCallback.
 * A reply holding an AbsListInfos replaces the whole list instead. Login changes from LoginManager
 * either trigger the subclass load or clear the list, and each of these list changes then notifies
 * the RefreshListeners.
 */
package com.qihoo.baodian.search;

import android.content.Context;
import android.widget.Toast;

import com.qihoo.m.model.UserInfo;
import com.qihoo.baodian.R;
import com.qihoo.baodian.api.ModelTask;
import com.qihoo.baodian.application.BDApplication;
import com.qihoo.baodian.model.AbsListInfos;
import com.qihoo.http.HttpTask;
import com.qihoo.http.TaskResultListener;
import com.qihoo.util.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class BaseListController<T> implements EventListener,
		TaskResultListener {
	/**
	 * getItems hands out this live list, but a list reply swaps in a new list object, so a list
	 * returned earlier stops tracking later changes.
	 */
	protected ArrayList<T> items;
	protected Context context;
	private ArrayList<ResultCallback> listeners;
	private ArrayList<RefreshListener> refreshListeners;
	private volatile static BaseListController instance = null;

	protected abstract boolean isAddRequest(ModelTask task);

	protected abstract ModelTask createAddRequest();

	protected abstract ModelTask createDeleteRequest();

	protected abstract T parseResult(ModelTask task);

	protected abstract String successMessage(boolean isAdd);

	protected abstract void load();

	/**
	 * Registers with LoginManager so that onEvent runs on later login and logout changes.
	 */
	protected BaseListController() {
		items = new ArrayList<T>();
		context = BDApplication.getContext();
		listeners = new ArrayList<ResultCallback>();
		refreshListeners = new ArrayList<RefreshListener>();
		LoginManager.getInstance().addCallback(this);
	}

	/**
	 * Ignores null and ignores a listener that is already registered, so no callback is told
	 * twice.
	 */
	public final void addListener(ResultCallback listener) {
		if (listeners != null) {
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}

		}
	}

	public final void removeListener(ResultCallback listener) {
		if (listeners != null) {
			if (listener != null) {
				listeners.remove(listener);
			}
		}
	}

	public final void addRefreshListener(RefreshListener listener) {
		if (refreshListeners != null && listener != null
				&& !refreshListeners.contains(listener)) {
			refreshListeners.add(listener);
		}
	}

	private void notifyRefreshListeners() {
		if (refreshListeners != null && refreshListeners.size() > 0) {
			for (int i = 0; i < refreshListeners.size(); i++) {
				RefreshListener listener = refreshListeners.get(i);
				listener.onRefresh();
			}
		}
	}

	public final void removeRefreshListener(RefreshListener listener) {
		if (refreshListeners != null) {
			if (listener != null) {
				refreshListeners.remove(listener);
			}
		}
	}

	/**
	 * Handles two kinds of reply: ModelTask add and delete replies, and full list replies carrying
	 * an AbsListInfos.
	 */
	@Override
	public final void onResult(HttpTask task, Object result) {
		if (task instanceof ModelTask) {
			String message = context.getString(R.string.network_invaild);
			boolean succeeded = false;
			// Success needs a JSONObject whose "error" is 0, and optInt also gives 0 when the key
			// is missing. For example, {"error":3,"msg":"full"} shows the toast "full", leaves the
			// list as it is and passes succeeded=false to the callbacks.
			if (result != null && (result instanceof JSONObject)) {
				JSONObject datas = (JSONObject) result;
				String datamsg = datas.optString("msg");
				int error = datas.optInt("error");
				if (error == 0) {
					succeeded = true;
				} else {
					message = datamsg;
				}

			}
			// The item is parsed even on failure, so callbacks still learn which item the request
			// was about.
			T item = parseResult((ModelTask) task);
			boolean isAdd = isAddRequest((ModelTask) task);
			if (succeeded) {
				message = successMessage(isAdd);
				updateItem(isAdd, item);
			}
			Context context = BDApplication.getContext();
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			if (listeners != null && listeners.size() > 0) {
				for (int i = 0; i < listeners.size(); i++) {
					ResultCallback listener = listeners.get(i);
					if (listener != null) {
						listener.onResult(isAdd, item, succeeded);
					}
				}

			}
		} else if (result != null && (result instanceof AbsListInfos)) {
			AbsListInfos<T> listInfos = (AbsListInfos<T>) result;
			// A null or empty list clears the existing list rather than assigning, so items never
			// becomes null.
			if (listInfos.mInfoList != null && listInfos.mInfoList.size() > 0) {
				items = listInfos.mInfoList;
			} else {
				items.clear();
			}
			notifyRefreshListeners();
		}
	}

	@Override
	public final void onEvent(UserInfo userInfo) {
		if (userInfo != null) {
			load();
		} else {
			items.clear();
			notifyRefreshListeners();
		}
	}

	public final void addItem(T item) {
		if (item != null) {
			// An add request goes out only when no equal item is already listed; the item joins
			// the list later, in updateItem, after the server succeeds.
			boolean added = item != null && findItem(item) != null;
			if (!added) {
				sendRequest(item, createAddRequest());
			}
		}
	}

	public final void removeItem(T item) {
		if (item != null) {
			T obj = findItem(item);
			if (obj != null) {
				// Passes the caller's item, not the stored match, so the delete request carries
				// the argument object.
				removeItemRemote(item);
			}
		}
	}

	public final ArrayList<T> getItems() {
		return items;
	}

	public final int getCount() {
		return items.size();
	}

	/**
	 * Matches with item.equals and returns the stored instance, which may be a different object
	 * from the argument.
	 */
	private T findItem(T item) {
		synchronized (items) {
			if (items.size() > 0) {
				int size = items.size();
				for (int i = 0; i < size; i++) {
					T item1 = items.get(i);
					if (item.equals(item1)) {
						return item1;
					}
				}

			}
		}
		return null;
	}

	/**
	 * isIn true puts the item at the front, with no duplicate check here, because addItem checks
	 * before sending. isIn false removes the stored equal instance. Either way, refresh listeners
	 * are told afterwards.
	 */
	protected void updateItem(boolean isIn, T item) {
		if (isIn) {
			synchronized (items) {
				items.add(0, item);
			}
		} else {
			synchronized (items) {
				T find = findItem(item);
				if (find != null) {
					items.remove(find);
				}
			}
		}
		notifyRefreshListeners();
	}

	/**
	 * With a null task or no network, the user sees the network-invalid toast and nothing is sent.
	 * Otherwise the task reports back to onResult with the item as its parameter.
	 */
	private void sendRequest(T item, ModelTask task) {
		if (task != null) {
			Context context = BDApplication.getContext();
			if (NetworkUtils.isNetworkAvailable(context)) {
				task.setListener(this);
				task.executeTask(item);
				return;
			}
		}
		Context context = BDApplication.getContext();
		Toast.makeText(context, R.string.network_invaild, Toast.LENGTH_SHORT).show();
	}

	protected final void removeItemRemote(T item) {
		sendRequest(item, createDeleteRequest());
	}
}
