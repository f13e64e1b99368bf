/*
 * Keyword search screen with paged results. The search box, search button, keyboard search action,
 * history widget and a "key" URI parameter all lead to search, which resets state and starts the
 * first request. loadSearchResults runs one SearchResultTask at a time, and onResult accepts only
 * the task still held in searchTask. Each answer appends a page and moves currentPage on, and the
 * list's load-more footer asks for the next page. Clearing the box returns to the default widget.
 */
package com.qihoo.baodian;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.baodian.account.LoadingDialog;
import com.qihoo.baodian.adapter.KeywordHighlightBinder;
import com.qihoo.baodian.api.SearchParams;
import com.qihoo.baodian.api.SearchResultTask;
import com.qihoo.baodian.model.BaseVideoInfo;
import com.qihoo.baodian.model.SearchResults;
import com.qihoo.baodian.player.VideoDetailPlayActivity;
import com.qihoo.baodian.search.SearchHistory;
import com.qihoo.baodian.widget.FinishCallback;
import com.qihoo.baodian.widget.LoadListener;
import com.qihoo.baodian.widget.LoadMoreListView;
import com.qihoo.baodian.widget.NetWorkErrorWidget;
import com.qihoo.baodian.widget.SearchDefaultWidget;
import com.qihoo.baodian.widget.TextResultListener;
import com.qihoo.http.ApiRequest;
import com.qihoo.http.HttpTask;
import com.qihoo.http.ResponseStatus;
import com.qihoo.http.TaskResultListener;

public class SearchActivity extends ActionBarTitleActivity implements TextWatcher, LoadListener, TextResultListener, TaskResultListener {

	EditText inputBox;
	private TextView searchButton;
	private ImageView clearButton;
	private LoadingDialog loadingDialog;
	private NetWorkErrorWidget errorWidget;
	private LoadMoreListView resultList;
	private SearchDefaultWidget defaultWidget;
	private TextView resultTipsText;

	KeywordHighlightBinder resultAdapter;
	private String keyword;
	/**
	 * Request currently in flight; null means a new one may start. onResult ignores responses from
	 * any other task.
	 */
	private SearchResultTask searchTask;
	/**
	 * Start offset sent with the next request, taken from the start value of the last successful
	 * response.
	 */
	private int currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupActionBar(R.layout.layout_search_titlebar);
		inputBox = (EditText) findViewById(R.id.input_box);
		searchButton = (TextView) findViewById(R.id.btn_search);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				String keyword = inputBox.getText().toString();
				search(keyword);
			}
		});
		inputBox.addTextChangedListener(this);
		inputBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String keyword = inputBox.getText().toString();
					search(keyword);
					return true;
				}
				return false;
			}
		});
		clearButton = (ImageView) findViewById(R.id.clear_input);
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				inputBox.setText(null);
			}
		});
		inputBox.setFocusable(true);
		// The title bar views are looked up before setContentView; the list and widgets below it
		// after.
		setContentView(R.layout.activity_search);

		defaultWidget = (SearchDefaultWidget) findViewById(R.id.search_default_layout);

		resultTipsText = (TextView) findViewById(R.id.search_result_tips_text);

		resultList = (LoadMoreListView) findViewById(R.id.search_result_list);
		resultList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

		errorWidget = (NetWorkErrorWidget) findViewById(R.id.errorPage);
		errorWidget.setRetryListener(this);

		resultAdapter = new KeywordHighlightBinder();
		resultList.setAdapter(resultAdapter);

		defaultWidget.setOnKeywordSelectedListener(this);

		defaultWidget.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public final boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(inputBox.getWindowToken(), 0);
				// Returns false so the touch still reaches the default widget after the keyboard
				// is hidden.
				return false;
			}
		});

		resultList.setLoadMoreListener(new FinishCallback() {

			@Override
			public final void onFinish() {
				loadSearchResults();
			}
		});
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BaseVideoInfo item = resultAdapter.getItem(position);
				Intent intent = new Intent(SearchActivity.this, VideoDetailPlayActivity.class);
				intent.putExtra("info", item);
				startActivity(intent);
			}
		});

		Intent intent = getIntent();
		if (intent != null) {
			Uri uri = intent.getData();
			if (uri != null) {
				String key = uri.getQueryParameter("key");
				// A launch URI with a key query parameter fills the box and searches straight
				// away.
				onText(key);
			}
		}
	}

	private void search(String keyword) {
		// Empty or whitespace-only input only shows a toast, and the current results stay.
		if (!TextUtils.isEmpty(keyword) && !keyword.trim().isEmpty()) {
			SearchHistory.getInstance().addSearch(keyword);
			defaultWidget.refreshHistory();
			defaultWidget.hideNoResult();
			resultList.setVisibility(View.GONE);
			resultTipsText.setVisibility(View.GONE);
			currentPage = 0;
			this.keyword = keyword;
			resultAdapter.clear();
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this);
			}
			loadingDialog.show();
			// Dropping the reference lets a new request start even while an older one is running;
			// the older response is then ignored in onResult.
			searchTask = null;
			loadSearchResults();
		} else {
			Toast.makeText(this, R.string.please_input_key, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final void onResult(HttpTask task, Object result) {
		if (task != searchTask) {
			return;
		}
		loadingDialog.dismiss();
		resultList.resetLoading();
		if (result != null && result instanceof SearchResults) {
			SearchResults results = (SearchResults) result;
			// Paging example: total 25 and start 20 keep the footer so the next load asks for
			// start 20, while start 25 hides it.
			currentPage = results.start;
			if (results.total == 0) {
				defaultWidget.showNoResult();
			} else {
				// The list and its count tip are revealed only on the first page, while the list
				// is still hidden.
				int visibility = resultList.getVisibility();
				if (visibility == View.GONE) {
					resultList.setVisibility(View.VISIBLE);
					resultTipsText.setVisibility(View.VISIBLE);
					resultTipsText.setText(getResources().getString(R.string.search_result_tips, results.total));
				}
				resultAdapter.setKeyword(results.kw);
				resultAdapter.addItems(results.list);
				if (currentPage >= results.total) {
					resultList.showFooter(false);
				} else {
					resultList.showFooter(true);
				}
			}
		} else {
			// With no results shown yet, error code 1008 shows the no-result view and any other
			// failure shows a toast; if results are already listed, only the footer shows the
			// failure.
			if (resultAdapter.getCount() == 0) {
				ApiRequest request = ((ApiRequest) task);
				if (request.errorCode == 1008) {
					defaultWidget.showNoResult();
				} else {
					Toast.makeText(this, R.string.network_unKnow, Toast.LENGTH_SHORT).show();
				}
			} else {
				resultList.setFooterState(ResponseStatus.HTTPRESPONE_FAILURE);
			}
		}
		searchTask = null;
	}

	@Override
	public final void onText(String key) {
		inputBox.setText(key);
		// Puts the caret after the inserted keyword before searching.
		inputBox.setSelection(inputBox.length());
		search(key);
	}

	@Override
	public void afterTextChanged(Editable s) {
		String input = inputBox.getText().toString();
		// Clearing the box resets the screen to its default state and drops all results; non-empty
		// text only shows the clear button.
		if (TextUtils.isEmpty(input)) {
			clearButton.setVisibility(View.GONE);
			resultList.setVisibility(View.GONE);
			resultTipsText.setVisibility(View.GONE);
			resultAdapter.clear();
			defaultWidget.hideNoResult();
		} else {
			clearButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public final void loadSearchResults() {
		if (searchTask == null) {
			searchTask = new SearchResultTask();
			searchTask.setListener(this);
			SearchParams params = new SearchParams();
			params.start = currentPage;
			params.keyword = keyword;
			searchTask.executeTask(params);
		}
	}

	@Override
	public final void onLoad() {
		String keyword = inputBox.getText().toString();
		search(keyword);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a pending search so its result does not arrive after the screen is gone.
		if (searchTask != null) {
			searchTask.cancel(true);
			searchTask = null;
		}
	}

}
