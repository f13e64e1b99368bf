/*
 * Runs a paged list screen. onCreate builds the views, lets the subclass read its intent, then
 * asks for the first page. loadList sends one ApiTask at a time from createLoader and passes
 * currentStart as the offset. onResult stores the page, replaces or appends adapter items, and
 * moves currentStart to the returned start. Refresh and completion restart from offset 0, while
 * load-more continues from currentStart. The error widget, empty layout and footer are then
 * switched to match the network state and whether more pages remain.
 */
package com.qihoo.baodian;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.baodian.api.ApiTask;
import com.qihoo.baodian.model.AbsListInfos;
import com.qihoo.baodian.widget.CompleteListener;
import com.qihoo.baodian.widget.LoadListener;
import com.qihoo.baodian.widget.NetWorkErrorWidget;
import com.qihoo.baodian.widget.PullAndLoadListView;
import com.qihoo.baodian.widget.RetryListener;
import com.qihoo.http.HttpTask;
import com.qihoo.http.ResponseStatus;
import com.qihoo.http.TaskResultListener;
import com.qihoo.preference.ItemListAdapter;
import com.qihoo.util.NetworkUtils;

/**
 * 分页列表Activity基类。
 */
public abstract class BaseListActivity extends ActionBarTitleActivity implements AdapterView.OnItemClickListener, LoadListener, RetryListener, CompleteListener, TaskResultListener {

    /**
     * Holds the last page received; it stays unchanged when a response is null or of another type.
     */
    protected AbsListInfos listInfos;

    /**
     * Offset for the next request: 0 means a fresh list whose items replace the adapter's, and any
     * other value appends.
     */
    protected int currentStart;

    protected PullAndLoadListView listView;

    protected NetWorkErrorWidget errorWidget;

    private LinearLayout emptyLayout;

    private ImageView emptyImage;

    private TextView emptyText;

    protected ApiTask loader;

    protected ItemListAdapter adapter;

    private Toast toast;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        // Passes the activity label through the overridden setTitle so it lands in the custom
        // title bar.
        setTitle(getTitle());
        setLeftButtonBackIcon();
        initViews();
        handleIntent(getIntent());
        loadData();
    }

    protected int getLayoutResId() {
        return R.layout.activity_list;
    }

    protected void handleIntent(Intent intent) {

    }

    protected void initViews() {
        initListView();
        // The footer stays hidden until a response shows that more pages remain.
        listView.showFooter(false);
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setOnCompleteListener(this);
        listView.setOnItemClickListener(this);
        errorWidget = (NetWorkErrorWidget) findViewById(R.id.error_page);
        errorWidget.setRetryListener(this);
        emptyLayout = (LinearLayout) findViewById(R.id.list_empty_layout);
        emptyImage = (ImageView) findViewById(R.id.list_empty_image);
        emptyText = (TextView) findViewById(R.id.list_empty_text);
    }

    protected void initListView() {
        listView = (PullAndLoadListView) findViewById(R.id.list_view);
        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_follow_detail_divide, null);
        listView.addHeaderView(headerView);
        listView.setHeaderDividersEnabled(false);
    }

    protected void loadData() {
        loadList(false);
    }

    /**
     * With the default initListView, position also counts the divider header added there. Position
     * 0 is that header, and the first item is at 1.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public final void onLoad() {
        loadList(true);
    }

    @Override
    public final void onLoadMore() {
        // A visible footer is reset to its OK state before the next page is requested.
        if (listView.getFooterVisibility() == View.VISIBLE) {
            listView.setFooterState(ResponseStatus.HTTPRESPONE_OK);
        }
        loadList(false);
    }

    @Override
    public final void onComplete() {
        loadList(true);
    }

    protected abstract ApiTask createLoader();

    protected boolean isListEmpty() {
        return listInfos == null || listInfos.total == 0;
    }

    protected void updateAdapter() {
        // Must run before currentStart takes the new page's start, since zero here means this page
        // answers a fresh request.
        if (currentStart == 0) {
            adapter.setItems(listInfos.mInfoList);
        } else {
            adapter.addItems(listInfos.mInfoList);
        }
    }

    @Override
    public void onResult(HttpTask task, Object result) {
        if (task == loader) {
            errorWidget.hideAll();
            if (result != null && result instanceof AbsListInfos) {
                listInfos = (AbsListInfos) result;
                updateAdapter();
            }
            if (listInfos == null) {
                if (NetworkUtils.isNetworkConnected(this)) {
                    errorWidget.showLoadFailed();
                    errorWidget.setMessage(R.string.network_unKnow);
                } else {
                    errorWidget.showNetworkError();
                }
            } else {
                // Example: with total 50, a first reply with start 20 shows the footer. Load-more
                // then sends 20, and the reply with start 40 is appended. A reply with start 50
                // hides the footer.
                currentStart = listInfos.start;
                if (listInfos.total == 0) {
                    if (getEmptyImageRes() > 0) {
                        showEmptyView();
                    } else {
                        errorWidget.showNetworkError();
                    }
                } else {
                    if (listInfos.start >= listInfos.total) {
                        listView.showFooter(false);
                    } else {
                        listView.setOnLoadMoreListener(this);
                        listView.setFooterState(ResponseStatus.HTTPRESPONE_UNKNOWN);
                        listView.showFooter(true);
                    }
                }
            }
            listView.resetFooter();
            // Clearing the loader lets the next loadList start a request. Responses from any other
            // task never reach this block because of the check above.
            loader = null;
        }
    }

    protected final void loadList(boolean fromStart) {
        listView.setVisibility(View.VISIBLE);
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }
        if (NetworkUtils.isNetworkConnected(this)) {
            // While a request is pending, further calls send nothing. A refresh during a load-more
            // therefore neither resets the offset nor starts a new request.
            if (loader == null){
                loader = createLoader();
                loader.setListener(this);
                if (fromStart) {
                    currentStart = 0;
                }
                loader.executeTask(getRequestParams());
            }
            if (isListEmpty()) {
                errorWidget.showLoading();
            }
        } else {
            // The toast is built once and reused, so repeated offline attempts show the same one.
            if (toast == null) {
                toast = Toast.makeText(this, R.string.network_invaild, Toast.LENGTH_SHORT);
            }
            toast.show();
            listView.resetFooter();
            // Offline with data on screen, the list is kept and the footer is offered again if
            // pages remain. With no data, the network error page is shown.
            if (listInfos != null && listInfos.total != 0) {
                if (listInfos.start < listInfos.total) {
                    listView.setFooterState(ResponseStatus.HTTPRESPONE_UNKNOWN);
                    listView.showFooter(true);
                }
            } else {
                errorWidget.showNetworkError();
            }
        }
    }

    protected String[] getRequestParams() {
        return new String[]{String.valueOf(currentStart)};
    }

    /**
     * Reached only when getEmptyImageRes is above zero. A subclass that enables this view must
     * also return a real text resource, because setText cannot resolve the default 0.
     */
    protected void showEmptyView() {
        listView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyImage.setImageResource(getEmptyImageRes());
        emptyText.setText(getEmptyTextRes());
    }

    protected abstract ItemListAdapter createAdapter();

    protected int getEmptyImageRes() {
        return 0;
    }

    protected int getEmptyTextRes() {
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loader != null) {
            loader.cancel(true);
            loader = null;
        }
    }
}
