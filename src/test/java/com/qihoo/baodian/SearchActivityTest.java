package com.qihoo.baodian;

import static com.qihoo.baodian.channel.HomeFeedTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.baodian.adapter.KeywordHighlightBinder;
import com.qihoo.baodian.api.SearchParams;
import com.qihoo.baodian.api.SearchResultTask;
import com.qihoo.baodian.model.BaseVideoInfo;
import com.qihoo.baodian.model.SearchResults;
import com.qihoo.baodian.player.VideoDetailPlayActivity;
import com.qihoo.baodian.search.SearchHistory;
import com.qihoo.baodian.widget.LoadMoreListView;
import com.qihoo.db.DbManager;
import com.qihoo.http.HttpTask;
import com.qihoo.http.TaskResultListener;
import com.zenveno.tagcloud.library.TagCloudLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Search against the server stand-in: hot words from search/recommend, results of
 * search/general with their count and paging, the history kept in the app's database.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /**
     * Drops what a new process would not have: the history singleton and the database registry
     * (the old handle is left open, other singletons of the app may still hold it).
     */
    private static void restartApp() throws Exception {
        Field instance = SearchHistory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DbManager.getDatabase().close();
    }

    @Before
    public void freshProcess() throws Exception {
        restartApp();
    }

    private static JSONObject data(String file) throws Exception {
        File f = new File(System.getProperty("stub.data", "stubs/server/data"), file);
        return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    /** The stand-in's first page for a keyword, asked through the app's own search task. */
    private static SearchResults serverSearch(String keyword) throws Exception {
        final Object[] reply = new Object[1];
        SearchResultTask task = new SearchResultTask();
        task.setListener(new TaskResultListener() {
            @Override
            public void onResult(HttpTask t, Object result) {
                reply[0] = result;
            }
        });
        SearchParams params = new SearchParams();
        params.keyword = keyword;
        task.executeTask(params);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reply[0] != null;
            }
        });
        return (SearchResults) reply[0];
    }

    private static int matches(String keyword) throws Exception {
        return serverSearch(keyword).total;
    }

    private static int firstPage(String keyword) throws Exception {
        return serverSearch(keyword).list.size();
    }

    private static SearchActivity start(Intent intent) {
        ActivityController<SearchActivity> controller = intent == null
                ? Robolectric.buildActivity(SearchActivity.class)
                : Robolectric.buildActivity(SearchActivity.class, intent);
        return controller.setup().get();
    }

    private static TagCloudLayout cloud(SearchActivity activity, int id) {
        return (TagCloudLayout) activity.findViewById(id);
    }

    private static String tagText(TagCloudLayout cloud, int i) {
        return ((TextView) cloud.getChildAt(i).findViewById(R.id.tag_txt)).getText().toString();
    }

    private static KeywordHighlightBinder results(SearchActivity activity) {
        return activity.resultAdapter;
    }

    private static void searchFor(SearchActivity activity, String keyword) throws Exception {
        EditText input = (EditText) activity.findViewById(R.id.input_box);
        input.setText(keyword);
        activity.findViewById(R.id.btn_search).performClick();
        waitForResults(activity);
    }

    private static void waitForResults(final SearchActivity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.search_result_list).getVisibility() == View.VISIBLE
                        || activity.findViewById(R.id.no_result_tips).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void searchShowsTheHotWords() throws Exception {
        final SearchActivity activity = start(null);
        final JSONArray hotWords = data("search.json").getJSONArray("hotWords");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cloud(activity, R.id.hot_search_cloud).getChildCount() == hotWords.length();
            }
        });
        TagCloudLayout hot = cloud(activity, R.id.hot_search_cloud);
        assertEquals(View.VISIBLE, hot.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hot_search_title).getVisibility());
        for (int i = 0; i < hotWords.length(); i++) {
            assertEquals(hotWords.getJSONObject(i).getString("kw"), tagText(hot, i));
        }
        // No history yet: its block stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.search_history_layout).getVisibility());
    }

    @Test
    public void aHotWordShowsItsResultsWithTheCountAndTheKeywordHighlighted() throws Exception {
        final SearchActivity activity = start(null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cloud(activity, R.id.hot_search_cloud).getChildCount() > 0;
            }
        });
        TagCloudLayout hot = cloud(activity, R.id.hot_search_cloud);
        String word = tagText(hot, 0);
        hot.getChildAt(0).performClick();
        waitForResults(activity);

        assertEquals(word, ((EditText) activity.findViewById(R.id.input_box)).getText().toString());
        TextView tip = (TextView) activity.findViewById(R.id.search_result_tips_text);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(activity.getString(R.string.search_result_tips, matches(word)), tip.getText().toString());
        KeywordHighlightBinder adapter = results(activity);
        assertEquals(firstPage(word), adapter.getCount());

        // The row shows the title with the keyword in the app colour, whatever its case.
        LoadMoreListView list = (LoadMoreListView) activity.findViewById(R.id.search_result_list);
        View row = adapter.getView(0, null, list);
        CharSequence title = ((TextView) row.findViewById(R.id.video_title)).getText();
        assertEquals(adapter.getItem(0).title, title.toString());
        ForegroundColorSpan[] spans = ((Spanned) title).getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        int at = ((Spanned) title).getSpanStart(spans[0]);
        assertEquals(word.toLowerCase(Locale.ROOT),
                title.toString().substring(at, at + word.length()).toLowerCase(Locale.ROOT));
        assertEquals(activity.getResources().getColor(R.color.app_common_color), spans[0].getForegroundColor());

        // The word went into the history.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_history_layout).getVisibility());
        assertEquals(word, tagText(cloud(activity, R.id.history_cloud), 0));
    }

    /** A title whose upper case is longer (ß gives SS) is coloured at the keyword, not past it. */
    @Test
    public void aTitleThatGrowsInUpperCaseIsHighlightedAtTheKeyword() throws Exception {
        SearchActivity activity = start(null);
        KeywordHighlightBinder adapter = results(activity);
        BaseVideoInfo info = new BaseVideoInfo();
        info.title = "Straße cat";
        adapter.setKeyword("CAT");
        adapter.addItems(Collections.singletonList(info));
        View row = adapter.getView(0, null, (ViewGroup) activity.findViewById(R.id.search_result_list));
        Spanned title = (Spanned) ((TextView) row.findViewById(R.id.video_title)).getText();
        ForegroundColorSpan[] spans = title.getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(7, title.getSpanStart(spans[0]));
    }

    /** A keyword sent while the last search still runs shows its own results, not the last one's. */
    @Test
    public void aNewKeywordWhileASearchRunsShowsItsOwnResults() throws Exception {
        SearchActivity activity = start(null);
        EditText input = (EditText) activity.findViewById(R.id.input_box);
        input.setText("guitar");
        activity.findViewById(R.id.btn_search).performClick();
        input.setText("parrot");
        activity.findViewById(R.id.btn_search).performClick();
        waitForResults(activity);
        assertEquals(serverSearch("parrot").list.get(0).id, results(activity).getItem(0).id);
        assertEquals(activity.getString(R.string.search_result_tips, matches("parrot")),
                ((TextView) activity.findViewById(R.id.search_result_tips_text)).getText().toString());
    }

    @Test
    public void aPageLinkSearchesItsKeyAndAnUnknownWordShowsNoResult() throws Exception {
        SearchActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("baodian://search?key=parrot")));
        waitForResults(activity);
        assertEquals(firstPage("parrot"), results(activity).getCount());

        searchFor(activity, "nothing like this");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_result_tips).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.search_result_list).getVisibility());
    }

    @Test
    public void scrollingToTheEndOfTheResultsLoadsTheNextPage() throws Exception {
        final SearchActivity activity = start(null);
        searchFor(activity, "guitar");
        final KeywordHighlightBinder adapter = results(activity);
        int page = data("app.json").getJSONObject("settings").getInt("searchPage");
        final int total = matches("guitar");
        assertTrue(total > page);
        assertEquals(page, adapter.getCount());

        final LoadMoreListView list = (LoadMoreListView) activity.findViewById(R.id.search_result_list);
        for (int i = 0; i < 40 && adapter.getCount() < total; i++) {
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, list.getHeight() - 10, 0));
            for (int j = 1; j <= 20; j++) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + j * 10, MotionEvent.ACTION_MOVE, 50,
                        list.getHeight() - 10 - (list.getHeight() - 20) * j / 20f, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 50, 10, 0));
            for (int j = 0; j < 10; j++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getCount() == total;
            }
        });
        // The footer goes once the last page is in.
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void aResultOpensTheDetailScreenForItsVideo() throws Exception {
        SearchActivity activity = start(null);
        searchFor(activity, "guitar");
        LoadMoreListView list = (LoadMoreListView) activity.findViewById(R.id.search_result_list);
        BaseVideoInfo second = results(activity).getItem(1);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(second.id, ((BaseVideoInfo) intent.getSerializableExtra("info")).id);
    }

    @Test
    public void theHistorySurvivesARestartAndClearingEmptiesIt() throws Exception {
        SearchActivity activity = start(null);
        searchFor(activity, "guitar");
        searchFor(activity, "parrot");
        activity.finish();

        restartApp();
        activity = start(null);
        TagCloudLayout history = cloud(activity, R.id.history_cloud);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_history_layout).getVisibility());
        assertEquals(Arrays.asList("parrot", "guitar"),
                Arrays.asList(tagText(history, 0), tagText(history, 1)));

        // A history word searches again and comes first.
        history.getChildAt(1).performClick();
        waitForResults(activity);
        assertEquals(firstPage("guitar"), results(activity).getCount());
        assertEquals("guitar", tagText(cloud(activity, R.id.history_cloud), 0));

        // Clearing asks first; cancel keeps the words, OK empties the history.
        activity.findViewById(R.id.delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.cancel_btn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_history_layout).getVisibility());
        activity.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.search_history_layout).getVisibility());
        assertNull(SearchHistory.getInstance().getKeywords());
        activity.finish();

        // Cleared words stay gone after a restart.
        restartApp();
        activity = start(null);
        assertEquals(View.GONE, activity.findViewById(R.id.search_history_layout).getVisibility());
    }

    @Test
    public void anEmptyKeywordIsRefused() throws Exception {
        SearchActivity activity = start(null);
        EditText input = (EditText) activity.findViewById(R.id.input_box);
        for (String keyword : new String[]{"", "   "}) {
            input.setText(keyword);
            activity.findViewById(R.id.btn_search).performClick();
            assertEquals(activity.getString(R.string.please_input_key), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, activity.findViewById(R.id.search_result_list).getVisibility());
            assertNull(SearchHistory.getInstance().getKeywords());
        }
    }
}
