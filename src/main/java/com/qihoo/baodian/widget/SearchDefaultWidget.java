/*
 * The default search page, with a history tag cloud and a hot-word tag cloud. History comes from
 * SearchHistory and is loaded at construction and again on each refreshHistory() call. Hot words
 * come from a SearchRecommendTask started in the constructor, whose result arrives in onResult. A
 * tap in either cloud becomes a keyword sent to the TextResultListener. The delete button clears
 * history after a confirm dialog.
 */
package com.qihoo.baodian.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenveno.tagcloud.library.OnTagClickListener;
import com.zenveno.tagcloud.library.TagAdapter;
import com.zenveno.tagcloud.library.TagCloudLayout;
import com.qihoo.baodian.R;
import com.qihoo.baodian.adapter.HotWordAdapter;
import com.qihoo.baodian.api.SearchRecommendTask;
import com.qihoo.baodian.model.SearchRecommend;
import com.qihoo.baodian.search.SearchHistory;
import com.qihoo.http.HttpTask;
import com.qihoo.http.TaskResultListener;

/**
 * 搜索默认页，展示搜索历史和热门搜索
 */
public class SearchDefaultWidget extends LinearLayout implements OnTagClickListener, TaskResultListener {
    //搜索历史
    private TagCloudLayout historyCloud;
    private TagCloudLayout hotCloud;

    private TagAdapter historyAdapter;
    private HotWordAdapter hotAdapter;

    View historyLayout;
    private TextView noResultTips;
    private TextView hotTitle;

    private TextResultListener listener;

    public SearchDefaultWidget(Context context) {
        super(context);
        init();
    }

    public SearchDefaultWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // attachToRoot is true, so the layout's views become children of this widget and the
        // lookups below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_search_default_widget, this, true);

        historyLayout = findViewById(R.id.search_history_layout);
        historyCloud = (TagCloudLayout) findViewById(R.id.history_cloud);
        hotCloud = (TagCloudLayout) findViewById(R.id.hot_search_cloud);
        hotTitle = (TextView) findViewById(R.id.hot_search_title);
        noResultTips = (TextView) findViewById(R.id.no_result_tips);

        historyAdapter = new TagAdapter();
        historyCloud.setAdapter(historyAdapter);

        hotAdapter = new HotWordAdapter();
        hotCloud.setAdapter(hotAdapter);

        // Both clouds share one listener, and onTagClick tells them apart by the parent it
        // receives.
        historyCloud.setOnTagClickListener(this);
        hotCloud.setOnTagClickListener(this);

        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog dialog = new ConfirmDialog(getContext());
                dialog.setTitleText(getResources().getString(R.string.clean_search_history_title));
                dialog.setContent(getResources().getString(R.string.clean_search_history));
                dialog.setOkText(getResources().getString(R.string.ensure));
                dialog.setClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button clears history. The section is hidden directly,
                        // while historyAdapter keeps its old items until the next
                        // refreshHistory().
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            SearchHistory.getInstance().clear();
                            historyLayout.setVisibility(View.GONE);
                        }
                    }
                });
                dialog.setCancelable(true);
                dialog.show();
            }
        });

        // History shows or hides right away, before the network request below returns.
        refreshHistory();

        // Each widget instance sends one request when it is built. The result comes back through
        // onResult on this object.
        SearchRecommendTask task = new SearchRecommendTask();
        task.setResultListener(this);
        task.startRequest();
    }

    public final void refreshHistory() {
        historyAdapter.setItems(SearchHistory.getInstance().getKeywords());
        // An empty history hides the whole history section.
        if (historyAdapter.getCount() != 0) {
            historyLayout.setVisibility(View.VISIBLE);
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onTagClick(TagCloudLayout parent, int position) {
        // keyword stays null when the parent is neither cloud, and null or empty keywords are
        // never sent to the listener.
        String keyword = null;
        if (parent == historyCloud) {
            keyword = historyAdapter.getItem(position);
        } else if (parent == hotCloud) {
            SearchRecommend.HotWord item = hotAdapter.getItem(position);
            keyword = item.kw;
        }
        if (listener != null && !TextUtils.isEmpty(keyword)) {
            listener.onText(keyword);
        }
    }

    public final void setOnKeywordSelectedListener(TextResultListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResult(HttpTask task, Object object) {
        // Any result that is not a SearchRecommend, including null, leaves the hot section
        // unchanged.
        if (object != null && object instanceof SearchRecommend) {
            SearchRecommend searchRecommend = (SearchRecommend) object;
            hotAdapter.setItems(searchRecommend.searchkwrecommend);

            // The hot section is only ever made visible here. An empty result leaves it in
            // whatever state the layout gave it.
            if (hotAdapter.getCount() > 0) {
                hotCloud.setVisibility(View.VISIBLE);
                hotTitle.setVisibility(View.VISIBLE);
            }

            if (listener != null) {
                searchRecommend.getRecomWord();
            }
        }
    }

    /**
     * Only the tip changes; the history and hot sections keep their visibility.
     */
    public final void showNoResult() {
        noResultTips.setVisibility(View.VISIBLE);
    }

    public final void hideNoResult() {
        noResultTips.setVisibility(View.GONE);
    }
}
