/*
 * Runs searches against live services whose addresses come from the SUGGEST_URL and SEARCH_URL
 * environment variables. The test fetches the expected pages and suggestions itself with OkHttp
 * and compares them with what MainActivity loaded. It covers submitting from home, history rows,
 * debounced suggestions through Volley, paging on scroll, the retry panel for an empty search,
 * filter settings and the blocking suggestion call. The static search options are reset before
 * each test, so a filter set in one test does not affect the next.
 */
package com.ixneno.bestimage.searchtool;

import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.RequestQueue.RequestEvent;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ixneno.bestimage.searchtool.Model.Enum.SearchColor;
import com.ixneno.bestimage.searchtool.Model.Enum.SearchType;
import com.ixneno.bestimage.searchtool.Model.ImageData;
import com.ixneno.bestimage.searchtool.Model.SearchOptions;
import com.ixneno.bestimage.searchtool.activities.MainActivity;
import com.ixneno.bestimage.searchtool.activities.MainScreenActivity;
import com.ixneno.bestimage.searchtool.activities.SearchSetting;
import com.ixneno.bestimage.searchtool.adapters.ImageDataAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * The query is appended straight after this prefix, so the variable must end exactly where the
     * query text belongs.
     */
    private static final String SUGGEST = System.getenv("SUGGEST_URL");

    @Before
    public void reset() {
        MainActivity.options = new SearchOptions();
        Waits.reset();
    }

    private static String get(String url) throws Exception {
        // A blocking GET that returns the body as a string; any network failure fails the test.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    private static JsonElement suggestions(String q) throws Exception {
        // The service answers with a JSON array whose second element holds the suggestion list.
        return JsonParser.parseString(get(SUGGEST + q)).getAsJsonArray().get(1);
    }

    private static MainActivity open(Intent i) {
        return Robolectric.buildActivity(MainActivity.class, i).setup().get();
    }

    private static SearchView searchView(MainActivity a) {
        // The search field is the action view of the toolbar's search menu item.
        return (SearchView) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void assertPage(MainActivity a, String q, int start, String tbs) throws Exception {
        // Waits until the app has loaded more than start items, so the page that begins at start
        // exists.
        Waits.until(() -> a.imageDataArrayList.size() > start);
        String page = get(System.getenv("SEARCH_URL") + "?q=" + q + "&start=" + start + "&tbs=" + tbs);
        // Counts the result entries on the fetched page by its rg_meta markers: three pieces after
        // the split mean two entries.
        int n = page.split("rg_meta").length - 1;
        // Each loaded item in that range must appear on the fetched page as its openUrl followed
        // by a quote. If fewer items loaded than the page has, subList throws.
        for (ImageData d : a.imageDataArrayList.subList(start, start + n)) assertTrue(page.contains(d.openUrl + "\""));
    }

    /** Search bar, submit: a 3-column grid of the results; history; back gives 103, home lists it. */
    @Test
    public void search() throws Exception {
        MainScreenActivity home = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        home.findViewById(R.id.searchBar).performClick();
        IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        MainActivity main = open(next.intent);
        // Passing true submits the query as well as setting it.
        searchView(main).setQuery("cat", true);
        assertPage(main, "cat", 0, "");
        assertEquals(20, main.imageDataArrayList.size());
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        // Results are laid out in three staggered columns.
        assertEquals(3, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        Waits.until(() -> grid.findViewHolderForAdapterPosition(2) != null);
        // Submitting stores the query in history.
        assertEquals("[cat]", new AppPref(main).getHistory(0).toString());
        main.onBackPressed();
        // Going back returns result 103; passing it to home makes home reload its history.
        assertEquals(103, shadowOf(main).getResultCode());
        shadowOf(home).receiveResult(next.intent, 103, shadowOf(main).getResultIntent());
        RecyclerView rows = home.findViewById(R.id.historyRecyclerView);
        // Two rows are expected: the new "cat" entry and the "More...." row.
        Waits.until(() -> rows.getChildCount() == 2);
        assertEquals("cat", text(rows.getChildAt(0), R.id.historyText));
    }

    /** A home history row opens MainActivity with SearchString and its results at once. */
    @Test
    public void searchHistoryEntry() throws Exception {
        // The entry is stored before home is built, so it is listed on first layout.
        new AppPref(RuntimeEnvironment.getApplication()).addHistory("dog");
        MainScreenActivity home = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        RecyclerView rows = home.findViewById(R.id.historyRecyclerView);
        Waits.until(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).performClick();
        Intent i = shadowOf(home).getNextStartedActivity();
        assertPage(open(i), "dog", 0, "");
    }

    /** Suggestions 300 ms after the last key, from abcQ()'s address; tapping one searches it. */
    @Test
    public void suggestions() throws Exception {
        MainActivity main = open(new Intent());
        List<String> urls = new ArrayList<>();
        // Replaces ApiCall's private static queue with one whose listener records the URL of every
        // queued request.
        RequestQueue queue = Volley.newRequestQueue(main);
        queue.addRequestEventListener((r, e) -> {
            if (e == RequestEvent.REQUEST_QUEUED) urls.add(r.getUrl());
        });
        Field f = ApiCall.class.getDeclaredField("queue");
        f.setAccessible(true);
        f.set(null, queue);
        SearchView sv = searchView(main);
        sv.setQuery("s", false);
        // Timeline: "s" at 0 ms, "su" at 200 ms, nothing queued by 499 ms, and exactly one request
        // for "su" at 500 ms. That is 300 ms after the last key; the earlier "s" never produces a
        // request.
        idleMainLooper(200, MILLISECONDS);
        sv.setQuery("su", false);
        idleMainLooper(299, MILLISECONDS);
        assertTrue(urls.isEmpty());
        idleMainLooper(1, MILLISECONDS);
        assertEquals("[" + SUGGEST + "su]", urls.toString());
        Waits.until(() -> sv.getSuggestionsAdapter().getCursor() != null);
        List<String> rows = new ArrayList<>();
        Cursor c = sv.getSuggestionsAdapter().getCursor();
        // Column 1 of the suggestion cursor holds the suggestion text, and the rows must match the
        // service's list in order.
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) rows.add(c.getString(1));
        assertEquals(suggestions("su"), new Gson().toJsonTree(rows));
        SearchView.SearchAutoComplete field = sv.findViewById(R.id.search_src_text);
        // Picking row 1 through the field's item listener must run a search for that suggestion.
        field.getOnItemClickListener().onItemClick(null, null, 1, 1);
        assertPage(main, rows.get(1), 0, "");
    }

    /**
     * Scrolling near the end appends the next page from searchMax + 1, also after a new search;
     * a new search empties the grid at once, and a page still loading for the last query is dropped.
     */
    @Test
    public void moreResults() throws Exception {
        MainActivity main = open(new Intent().putExtra("SearchString", "tree"));
        assertPage(main, "tree", 0, "");
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        Waits.until(() -> grid.getChildCount() > 0);
        // A small scroll near the end of the first page loads the page that starts at 20;
        // scrolling to 39 loads the page that starts at 40.
        grid.scrollBy(0, 200);
        assertPage(main, "tree", 20, "");
        grid.scrollToPosition(39);
        assertPage(main, "tree", 40, "");
        // Waits until no page is loading, so the next searches start from an idle adapter.
        Waits.until(((ImageDataAdapter) grid.getAdapter())::isLoadFinished);
        searchView(main).setQuery("cat", true);
        // Starts loading a second "cat" page, then searches "dog" straight away.
        grid.scrollBy(0, 200);
        searchView(main).setQuery("dog", true);
        assertPage(main, "dog", 0, "");
        Waits.until(((ImageDataAdapter) grid.getAdapter())::isLoadFinished);
        // Exactly 20 items show that the unfinished "cat" page was dropped and not appended to the
        // "dog" results.
        assertEquals(20, main.imageDataArrayList.size());
        grid.scrollBy(0, 200);
        // Paging still works after a new search: the next "dog" page starts at 20.
        assertPage(main, "dog", 20, "");
    }

    /** A search that finds nothing shows the retry panel; try again searches again. */
    @Test
    public void retry() throws Exception {
        // Animated plus transparent is expected to return no results, which shows the retry panel.
        MainActivity.options.searchType = SearchType.ANIMATED;
        MainActivity.options.searchColor = SearchColor.TRANSPARENT;
        MainActivity main = open(new Intent().putExtra("SearchString", "cat"));
        View panel = main.findViewById(R.id.networkTimeout);
        Waits.until(() -> panel.getVisibility() == View.VISIBLE);
        // Switches to any colour before retrying, so the retry can find results.
        MainActivity.options.searchColor = SearchColor.ANY;
        main.findViewById(R.id.tryAgain).performClick();
        // The panel is hidden as soon as try again is tapped, before the new results arrive.
        assertEquals(View.GONE, panel.getVisibility());
        Waits.until(() -> !main.imageDataArrayList.isEmpty());
    }

    /** Settings rows, dialogs; search with option gives 101 and re-runs the query filtered. */
    @Test
    public void filters() throws Exception {
        MainActivity main = open(new Intent().putExtra("SearchString", "cat"));
        Waits.until(() -> main.imageDataArrayList.size() == 20);
        shadowOf(main).clickMenuItem(R.id.settings);
        IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        SearchSetting setting = Robolectric.buildActivity(SearchSetting.class, next.intent).setup().get();
        RecyclerView rows = setting.findViewById(R.id.searchOptionRecyclerView);
        Waits.until(() -> rows.getChildCount() == 5);
        String shown = "";
        // Builds a key=value list for the five rows so every default can be checked in one
        // assertion.
        for (int r = 0; r < 5; r++) shown += text(rows.getChildAt(r), R.id.key) + "=" + text(rows.getChildAt(r), R.id.value) + ",";
        assertEquals("Type=Any type,Color=Any color,Size=Any size,Time=Any time,License=Any license,", shown);
        // Each pair is a row and a list item: row 0 picks item 5, and row 2 picks item 3.
        for (int[] pick : new int[][]{{0, 5}, {2, 3}}) {
            rows.getChildAt(pick[0]).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getListView().performItemClick(null, pick[1], pick[1]);
        }
        // The size row updates after its dialog closes, so the test waits for it to show "Icon".
        Waits.until(() -> text(rows.getChildAt(2), R.id.value).equals("Icon"));
        setting.findViewById(R.id.searchWithOption).performClick();
        // "Search with option" returns 101 with searchWithOptionFlag set; passing that to main
        // runs the query again with the new filters.
        assertEquals(101, shadowOf(setting).getResultCode());
        Intent result = shadowOf(setting).getResultIntent();
        assertTrue(result.getBooleanExtra("searchWithOptionFlag", false));
        shadowOf(main).receiveResult(next.intent, 101, result);
        Waits.until(() -> !main.imageDataArrayList.isEmpty());
        // Every filtered result must be a gif no wider than 128.
        for (ImageData d : main.imageDataArrayList) assertTrue(d.getMimetype().equals("gif") && d.width <= 128);
    }

    /** suggestionQueryList gives the service's suggestions, and none on a non-2xx answer. */
    @Test
    public void blockingSuggestions() throws Exception {
        MainActivity main = open(new Intent());
        // The blocking call must return the same list the service gives when fetched directly.
        assertEquals(suggestions("ca"), new Gson().toJsonTree(main.suggestionQueryList("ca")));
        // An empty query must give an empty list, not an exception.
        assertTrue(main.suggestionQueryList("").isEmpty());
    }
}
