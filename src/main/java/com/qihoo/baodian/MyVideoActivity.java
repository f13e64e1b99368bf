/*
 * Shows the user's uploaded videos in a paged list and lets the user select and delete them. Each
 * page the loader returns is matched against local upload records in UploadInfoStore: finished
 * uploads drop their local record, while unfinished ones take their duration, progress and status
 * from it. Entries marked as uploading that have no local record are deleted from the server.
 * Check mode is toggled by the title's right button and drives the delete button. While the
 * activity lives, it is registered with UploadManager so upload status and progress changes update
 * the matching rows.
 */
package com.qihoo.baodian;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.baodian.adapter.MyUploadVideoAdapter;
import com.qihoo.baodian.api.ApiTask;
import com.qihoo.baodian.api.CminiRemoveTask;
import com.qihoo.baodian.api.MyVideoListTask;
import com.qihoo.baodian.model.HttpUploadFileInfo;
import com.qihoo.baodian.model.MyUploadVideoInfo;
import com.qihoo.baodian.model.MyUploadVideoList;
import com.qihoo.baodian.search.UserCenter;
import com.qihoo.baodian.upload.UploadInfoStore;
import com.qihoo.baodian.upload.UploadListener;
import com.qihoo.baodian.upload.UploadManager;
import com.qihoo.baodian.upload.UploadTask;
import com.qihoo.http.HttpTask;
import com.qihoo.preference.ItemListAdapter;
import com.qihoo.util.NetworkUtils;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class MyVideoActivity extends BaseListActivity implements View.OnClickListener, UploadListener {

	/**
	 * Most recent server delete request. It is cleared when its result arrives or the activity is
	 * destroyed, and onResult uses it to tell delete responses from list loads.
	 */
	private CminiRemoveTask deleteTask;
	private TextView headerText;
	private TextView deleteButton;
	/**
	 * The same adapter object that createAdapter hands to the base list, kept here to reach check
	 * mode and checked items.
	 */
	private MyUploadVideoAdapter uploadAdapter;

	@Override
	protected final int getLayoutResId() {
		return R.layout.activity_my_video_list;
	}

	@Override
	protected final ApiTask createLoader() {
		return new MyVideoListTask();
	}

	@Override
	protected final ItemListAdapter createAdapter() {
		uploadAdapter = new MyUploadVideoAdapter();
		return uploadAdapter;
	}

	/**
	 * Besides the header text, this hides the Edit button when nothing is left to edit and stores
	 * the count in UserCenter.
	 */
	private void updateTotalCount(int total) {
		headerText.setText(getString(R.string.my_video_total_message, total));
		if (total > 0) {
			setRightButtonVisibility(View.VISIBLE);
		} else {
			setRightButtonVisibility(View.GONE);
		}
		UserCenter.getInstance().setVideoNum(total);
	}

	@Override
	protected final void updateAdapter() {
		int total = 0;
		if (listInfos != null && listInfos.total > 0) {
			total = listInfos.total;
		}
		if (total > 0) {
			ArrayList others = listInfos.mInfoList;
			ArrayList<MyUploadVideoInfo> deletes = new ArrayList<MyUploadVideoInfo>();
			if (others != null && others.size() > 0) {
				for (int i = 0; i < others.size(); i++) {
					MyUploadVideoInfo item = (MyUploadVideoInfo) others.get(i);
					HttpUploadFileInfo task = UploadInfoStore.getInstance().findInfoById(item.id);
					if (task != null){
						if (item.isSuccess()) {
							if (task != null) {
								UploadInfoStore.getInstance().removeUploadInfo(task);
							}
						} else {
							// An unfinished item takes its duration from the local record;
							// progress and status are copied only while it is still uploading.
							item.cacheDuration = task.duration;
							//若上传中，则更新进度及状态
							if (item.isUploading()) {
								item.process = task.getUploadProcess();
								item.status = convertUploadStatus(task.status);
							}
						}
					} else if (item.isUploading()) {
						//如果上传任务丢失了,也要tag删除
						deletes.add(item);
					}
				}
				// The total is lowered before the items are removed, so the header shown by
				// updateTotalCount matches what is left.
				if(deletes.size() > 0) {
					listInfos.total -= deletes.size();
					listInfos.mInfoList.removeAll(deletes);
					deleteVideos(deletes);
					total = listInfos.total;
				}
			}
		}
		updateTotalCount(total);
		super.updateAdapter();
	}

	@Override
	protected final String[] getRequestParams() {
		// The only request parameter is the paging offset currentStart, sent as a string.
		return new String[] { String.valueOf(currentStart) };
	}

	@Override
	protected final int getEmptyImageRes() {
		return R.mipmap.empty_my_video_icon;
	}

	@Override
	protected final int getEmptyTextRes() {
		return R.string.empty_my_video_message;
	}

	@Override
	public void onBackPressed() {
		// In check mode, Back leaves check mode through the same toggle as the right button
		// instead of closing the screen.
		if (uploadAdapter != null && uploadAdapter.getCheckMode()) {
			onRightButtonClick(rightButtonText);
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.my_video_delete_btn) {
			if (uploadAdapter != null) {
				// Without a network nothing is removed from the list, so the list and the server
				// stay in step.
				if (NetworkUtils.isNetworkAvailable(this)) {
					ArrayList<MyUploadVideoInfo> deletes = uploadAdapter.removeCheckedItems();
					int removeCount = deletes.size();
					deleteVideos(deletes);
					int total = 0;
					if (listInfos != null && listInfos.total > 0) {
						total = listInfos.total;
					}
					// The local total is lowered by the number of removed rows without reloading.
					// For example, 4 with 1 checked gives 3, and reaching 0 shows the empty view.
					total -= removeCount;
					listInfos.total = total;
					// Leaves check mode after deleting: the right button text is still Cancel
					// here, so the toggle takes its else branch.
					onRightButtonClick(rightButtonText);
					updateTotalCount(total);
					if (total == 0) {
						showEmptyView();
					}
				} else {
					Toast.makeText(this, R.string.network_invaild, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRightButtonText(R.string.my_video_title_edit);
		setRightButtonVisibility(View.GONE);
		deleteButton = (TextView) findViewById(R.id.my_video_delete_btn);
		deleteButton.setOnClickListener(this);

		LayoutInflater mInflater = LayoutInflater.from(this);
		View view = mInflater.inflate(R.layout.layout_my_video_list_header, listView, false);
		headerText = (TextView) view.findViewById(R.id.my_video_header_text);
		listView.addHeaderView(view);
		UploadManager.getInstance().addListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UploadManager.getInstance().removeListener(this);
		// Detaching the listener keeps a late delete response from calling back into the destroyed
		// activity.
		if (deleteTask != null) {
			deleteTask.setListener(null);
			deleteTask = null;
		}
	}

	/**
	 * Cancels local uploads for items that are still uploading, then sends all ids in one
	 * comma-joined request, e.g. ids a and b give "a,b". An earlier pending delete request is
	 * detached from this activity and still completes on its own.
	 */
	private void deleteVideos(ArrayList<MyUploadVideoInfo> deletes) {
		if (deletes != null && deletes.size() > 0) {
			StringBuffer buffer = new StringBuffer();
			for (MyUploadVideoInfo delete : deletes) {
				// Only items that are still uploading have a running task to stop; both its stored
				// record and the manager entry are dropped.
				if (delete.isUploading()) {
					UploadTask task = UploadManager.getInstance().findTask(delete.id);
					if (task != null) {
						UploadInfoStore.getInstance().removeUploadInfo(task.getFileInfo());
						//删除任务后，从任务管理器中移除
						UploadManager.getInstance().removeTask(task);
					}
				}
				buffer.append(delete.id).append(",");
			}
			if (buffer.length() > 0) {
				buffer.deleteCharAt(buffer.length() - 1);
				String delIds = buffer.toString();
				if (!TextUtils.isEmpty(delIds)) {
					if (deleteTask != null) {
						deleteTask.setListener(null);
					}
					deleteTask = new CminiRemoveTask();
					deleteTask.setListener(this);
					deleteTask.executeTask(delIds);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MyUploadVideoInfo info = (MyUploadVideoInfo) parent.getAdapter().getItem(position);
		if (info != null && uploadAdapter != null) {
			// In check mode a tap toggles the row's checkbox. Outside it, a failed upload
			// restarts, a finished item opens in PlayActivity, and an item that is still uploading
			// or being handled only shows a toast.
			if (uploadAdapter.getCheckMode()) {
				info.mChecked = !info.mChecked;
				updateDeleteButton();
				uploadAdapter.notifyDataSetChanged();
			} else if (!info.isUploading() && !info.isHandling()) {
				if (info.isErrored()) {//重新上传
					UploadInfoStore.getInstance();
					UploadInfoStore.restartUpload(info);
				} else {
					Intent intent = new Intent(this, PlayActivity.class);
					intent.putExtra("data", info);
					startActivity(intent);
				}
			} else {
				Toast.makeText(this, R.string.my_video_uploading_message4, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onRightButtonClick(View view) {
		// The mode is read from the button's current label: the Edit label enters check mode and
		// hides the left button; any other label leaves check mode.
		if (view instanceof TextView) {
			TextView mRightButton = (TextView) view;
			String text = (String) mRightButton.getText();
			if (getString(R.string.my_video_title_edit).equals(text)) {
				mRightButton.setText(R.string.my_video_title_cancel);
				deleteButton.setVisibility(View.VISIBLE);
				uploadAdapter.setCheckMode(true);
				updateDeleteButton();
				setLeftButtonVisibility(View.INVISIBLE);
			} else {
				mRightButton.setText(R.string.my_video_title_edit);
				deleteButton.setVisibility(View.GONE);
				uploadAdapter.setCheckMode(false);
				setLeftButtonVisibility(View.VISIBLE);
			}
		}
	}

	private void updateDeleteButton() {
		// Counts checked rows to enable the button and set its label suffix: 3 checked gives "
		// (3)", none gives " " with the button disabled.
		int count = 0;
		int adapterCount = uploadAdapter.getCount();
		for (int i = 0; i < adapterCount; i++) {
			MyUploadVideoInfo info = uploadAdapter.getItem(i);
			if (info.mChecked) {
				count++;
			}
		}
		if (count > 0) {
			deleteButton.setEnabled(true);
		} else {
			deleteButton.setEnabled(false);
		}
		deleteButton.setText(getString(R.string.my_video_delete_message, (count <= 0 ? " " : " (" + count + ")")));
	}

	@Override
	public final void onResult(HttpTask task, Object result) {
		// Delete responses only clear the field and their result is not inspected; every other
		// result goes to the base list loader.
		if (task == deleteTask) {
			deleteTask = null;
		} else {
			super.onResult(task, result);
		}
	}

	@Override
	public final void onStatusChanged(UploadTask uploadTask, HttpUploadFileInfo task) {
		new StringBuilder("onUploadStatusChange getStatus: ").append(uploadTask.getStatus());
		String id = task.fromid;
		int status = convertUploadStatus(task.status);
		// Rows are matched by the upload's fromid, and only when the loaded data is a
		// MyUploadVideoList.
		if (uploadAdapter != null && listInfos != null && (listInfos instanceof MyUploadVideoList)) {
			MyUploadVideoList videolist = (MyUploadVideoList) listInfos;
			videolist.setStatus(id, status);
			uploadAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onProgressChanged(UploadTask uploadTask, HttpUploadFileInfo task) {
		if (uploadAdapter != null && listInfos != null && (listInfos instanceof MyUploadVideoList)) {
			MyUploadVideoList videolist = (MyUploadVideoList) listInfos;
			String id = task.fromid;
			videolist.setProcess(id, task.getUploadProcess());
			uploadAdapter.notifyDataSetChanged();
		}
	}

	// 将上传任务状态转换为列表项显示状态
	private static int convertUploadStatus(int uploadStatus) {
		// Upload success maps to STATUS_MEDIA and error maps to STATUS_ERROR; every other upload
		// status, including in progress, maps to STATUS_UPLOAD.
		int status = MyUploadVideoInfo.STATUS_UPLOAD;
		switch (uploadStatus) {
			case HttpUploadFileInfo.STATUS_UPLOAD_SUCCESS:
				status = MyUploadVideoInfo.STATUS_MEDIA;
				break;
			case HttpUploadFileInfo.STATUS_ERROR:
				status = MyUploadVideoInfo.STATUS_ERROR;
				break;
		}
		return status;
	}
}
