/*
 * Runs the image search screen: it takes an optional starting query from the launching intent,
 * shows results in a three-column staggered grid and loads more as the user scrolls. Each page
 * comes from a new ImageSearchClass run with the static options and the current searchPos, and
 * returns through getImageData, which appends it and advances searchPos. The toolbar SearchView
 * starts new queries through setSearch, while typing is debounced through the handler into
 * makeApiCall, whose JSON reply fills the suggestion list. The settings (101) and detail (901)
 * screens report back through onActivityResult, and leaving returns result 103 when any query was
 * added to history.
 */
package com.ixneno.bestimage.searchtool.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixneno.bestimage.searchtool.ApiCall;
import com.ixneno.bestimage.searchtool.AppPref;
import com.ixneno.bestimage.searchtool.ImageSearch.ImageSearchClass;
import com.ixneno.bestimage.searchtool.Model.ImageData;
import com.ixneno.bestimage.searchtool.Model.SearchOptions;
import com.ixneno.bestimage.searchtool.R;
import com.ixneno.bestimage.searchtool.SetListClass;
import com.ixneno.bestimage.searchtool.adapters.ImageDataAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class MainActivity extends AppCompatActivity implements ImageSearchClass.GetImageData, View.OnClickListener {

    /**
     * Static, so the query and filters stay shared across instances; onActivityResult replaces the
     * whole object with the one returned by the settings screen, and it is also passed to the
     * detail screen.
     */
    public static SearchOptions options = new SearchOptions();

    RecyclerView recyclerView;
    public ArrayList<ImageData> imageDataArrayList = new ArrayList<>();
    ImageDataAdapter imageDataAdapter;
    StaggeredGridLayoutManager manager;
    /**
     * True from callSearch until getImageData handles a non-empty page; while set, the scroll
     * listener requests nothing more.
     */
    boolean pageLoading = false;
    /**
     * Start position of the next page request: 0 for a new query, then searchMax + 1 from the last
     * page received.
     */
    int searchPos = 0;
    AppCompatAutoCompleteTextView imageSearchET;
    /**
     * Queries for which addHistory returned a non-empty string; if any exist, onBackPressed
     * returns result 103.
     */
    ArrayList<String> addedQueries = new ArrayList<>();

    SearchView searchView;
    SimpleCursorAdapter simpleCursorAdapter;

    Handler handler = new Handler();
    /**
     * Milliseconds the user must stop typing before a suggestion request is made.
     */
    private static final long AUTO_COMPLETE_DELAY = 300;
    private static final int TRIGGER_AUTO_COMPLETE = 100;
    AppPref appPref;
    LinearLayout networkTimeout;
    ImageSearchClass searchClass;
    /**
     * 0 = normal paging, 2 = detail screen opened (pages that arrive are not appended), 1 =
     * returned from the detail screen (the next scroll event loads a page at once).
     */
    int detailScreenState = 0;

    static {
        System.loadLibrary("native-lib");
    }

    /**
     * Its return value is the request address prefix used by makeApiCall and suggestionQueryList.
     */
    public static native String abcQ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // Permits all operations on the main thread, including disk and network access.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // A non-empty SearchString extra starts a search at once; otherwise the query is reset to
        // empty so callSearch stays idle.
        String query = getIntent().getStringExtra("SearchString");

        networkTimeout = findViewById(R.id.networkTimeout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setTitle("Downloaded images");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initRecylerview();


        // Replaces the plain handler so the debounced TRIGGER_AUTO_COMPLETE message asks for
        // suggestions for whatever text is in the SearchView when the delay ends; empty text makes
        // no request.
        handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                if (msg.getData() != null) {
                    String search = searchView.getQuery().toString();
                    if (!TextUtils.isEmpty(search)) {
                        try {
                            makeApiCall(search);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return true;
            }
        });

        if (query != null && !query.isEmpty()) {
            options.query = query;
            callSearch();
        } else {
            options.query = "";
        }


    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.search_menu, menu);

        final String[] from = new String[]{"cityName"};
        final int[] to = new int[]{android.R.id.text1};

        simpleCursorAdapter = new SimpleCursorAdapter(this,
                android.R.layout.simple_list_item_1,
                null,
                from,
                to,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);


        MenuItem searchItem = menu.findItem(R.id.menu_search);

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search view leaves the screen, and returning false keeps the view
                // from collapsing.
                onBackPressed();
                return false;
            }
        });

        searchView = (SearchView) searchItem.getActionView();

        // The search field opens expanded at once; when a query was passed in, focus is cleared so
        // the field shows the query without taking input focus.
        searchView.setIconified(false);
        searchItem.expandActionView();

        if (!TextUtils.isEmpty(options.query)) {
            searchView.clearFocus();
        }

        LinearLayout searchBar = searchView.findViewById(R.id.search_bar);
        LinearLayoutCompat.LayoutParams params = (LinearLayoutCompat.LayoutParams) searchBar.getLayoutParams();
        params.setMargins(0, 10, 0, 10);
        searchBar.setLayoutParams(params);
        searchBar.setBackground(getResources().getDrawable(R.drawable.border));
        SearchView.SearchAutoComplete textSearch = searchView.findViewById(R.id.search_src_text);
        textSearch.setTextColor(getResources().getColor(R.color.white));

        ImageView image = searchView.findViewById(R.id.search_close_btn);
        image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.SRC_IN);
        searchView.setQuery(options.query, false);
        searchView.setFocusable(false);
        // Suggestions come from the cursor built by addToCursor, whose "cityName" column is bound
        // to the row text.
        searchView.setSuggestionsAdapter(simpleCursorAdapter);
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // The item at the clicked position is the cursor moved to that row, so the string
                // read is that suggestion's text.
                MatrixCursor matrixCursor = (MatrixCursor) simpleCursorAdapter.getItem(position);
                String txt = matrixCursor.getString(matrixCursor.getColumnIndex("cityName"));
                setSearch(txt);
                searchView.setQuery(txt, false);
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                setSearch(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    // Each keystroke removes the pending message and schedules a new one, so
                    // typing "cat" quickly makes one request 300 ms after the last letter.
                    handler.removeMessages(TRIGGER_AUTO_COMPLETE);
                    handler.sendEmptyMessageDelayed(TRIGGER_AUTO_COMPLETE, AUTO_COMPLETE_DELAY);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Asynchronous suggestion fetch; failures are ignored, leaving the previous suggestions in
     * place.
     */
    private void makeApiCall(String query) {
        ApiCall.make(this, abcQ(), query, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<String> stringArray = new ArrayList<>();

                JsonParser gsonParser = new JsonParser();
                // The reply must be a JSON array whose element 1 is an array of strings; for
                // example ["cat",["cat memes","cat toys"]] yields rows (0,"cat memes") and (1,"cat
                // toys").
                JsonArray jsonArray = gsonParser.parse(response).getAsJsonArray();
                JsonArray suggestions = jsonArray.get(1).getAsJsonArray();
                for (JsonElement obj : suggestions) {
                    stringArray.add(obj.getAsString());
                }
                // changeCursor swaps in the new suggestions and closes the previous cursor.
                simpleCursorAdapter.changeCursor(addToCursor(stringArray));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }


    /**
     * Blocking variant of the suggestion request: a GET to the native prefix plus the URL-encoded
     * query, with a 3-second connect timeout.
     */
    public ArrayList<String> suggestionQueryList(String q) throws IOException {
        ArrayList<String> tempList = new ArrayList<>();
        StringBuilder urlString = new StringBuilder();
        urlString.append(abcQ());
        try {
            urlString.append(URLEncoder.encode(q, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If encoding fails, the URL holds only the prefix and any pending debounced request
            // is cancelled.
            handler.removeMessages(TRIGGER_AUTO_COMPLETE);
        }

        Request.Builder requestBuilder = new Request.Builder();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(3000, TimeUnit.MILLISECONDS);

        okhttp3.Response response = clientBuilder.build().newCall(requestBuilder.url(urlString.toString()).get().build()).execute();

        // The body is parsed the same way as in makeApiCall; a failed response closes the body and
        // returns an empty list.
        if (response.isSuccessful()) {
            String tagsString = response.body().string();

            JsonParser gsonParser = new JsonParser();
            JsonArray jsonArray = gsonParser.parse(tagsString).getAsJsonArray();
            JsonArray suggestions = jsonArray.get(1).getAsJsonArray();
            for (JsonElement obj : suggestions) {
                tempList.add(obj.getAsString());
            }
        } else {
            response.body().close();
        }
        return tempList;
    }

    /**
     * Order matters. focusSearchView creates appPref, which is null until then and is used by
     * addHistory below. The results and offset are reset, and a page still loading for the last
     * query is cancelled, before callSearch so the new query starts at position 0.
     */
    private void setSearch(String search) {
        focusSearchView(false);
        imageDataArrayList.clear();
        imageDataAdapter.notifyDataSetChanged();
        if (searchClass != null) {
            searchClass.cancel(true);
        }
        searchPos = 0;
        options.query = search;
        String strHistory = appPref.addHistory(options.query);
        if (!strHistory.isEmpty()) {
            addedQueries.add(search);
        }
        callSearch();
    }


    @Override
    public void onBackPressed() {
        // Result 103 tells MainScreenActivity to reload its history; finishing without it leaves
        // the result data null, so the history is not reloaded.
        if (addedQueries.size() > 0) {
            setResult(103, getIntent());
            finish();
        } else {
            finish();
        }
    }

    private Cursor addToCursor(ArrayList<String> stringArray) {
        // CursorAdapter needs an _id column; the list index serves as the id.
        MatrixCursor c = new MatrixCursor(new String[]{BaseColumns._ID, "cityName"});
        for (int i = 0; i < stringArray.size(); i++) {
            String val = stringArray.get(i);
            c.addRow(new Object[]{i, val});
        }

        return c;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings) {
            Intent i = new Intent(MainActivity.this, SearchSetting.class);
            startActivityForResult(i, 101);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                if (data != null) {
                    // Replaces the shared options with the edited ones; the search restarts only
                    // if the flag is set and the SearchView holds text.
                    options = (SearchOptions) data.getSerializableExtra("searchOption");
                    boolean searchWithOptionFlag = data.getBooleanExtra("searchWithOptionFlag", false);
                    if (searchWithOptionFlag && !searchView.getQuery().toString().isEmpty()) {
                        setSearch(searchView.getQuery().toString());
                    }
                }
                break;
            case 901:
                // Any return from the detail screen makes the next scroll event load a page, even
                // away from the list end.
                detailScreenState = 1;
                break;
        }
    }

    private void focusSearchView(boolean b) {
        searchView.clearFocus();
        // A new AppPref is made on each call, and setSearch relies on it being created here.
        appPref = new AppPref(MainActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initRecylerview() {
        recyclerView = findViewById(R.id.recyclerView);
        manager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // No item animator, so appended pages do not animate.
        recyclerView.setItemAnimator(null);


        imageDataAdapter = new ImageDataAdapter(imageDataArrayList, getApplicationContext(), (position -> {
            // Marks the detail screen as open so pages still arriving are not appended, then
            // passes the adapter's list, the options and the tapped position.
            detailScreenState = 2;
            SetListClass.setImageDataList(imageDataAdapter.getList());
            startActivityForResult(new Intent(MainActivity.this, ImageDetailActivity.class)
                    .putParcelableArrayListExtra("searchList", imageDataArrayList)
                    .putExtra("searchOption", options).putExtra("currentPos", position), 901);
        }));
        recyclerView.setAdapter(imageDataAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // waitingForMore stays true after a page request until the adapter's item count
            // differs from lastItemCount, which keeps one page from being requested twice.
            private boolean waitingForMore = false;
            private int lastItemCount = 0;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!pageLoading) {
                    if (imageDataArrayList.size() > 0) {
                        // Example: with 100 items, 12 laid out and the first visible at 60, 12 +
                        // 60 = 72 reaches 100 - 30 = 70, so a page is requested; topItem 0 never
                        // triggers, so the unscrolled grid does not ask for more.
                        int currentItemCount = manager.getItemCount();
                        int childCount = manager.getChildCount();
                        int[] firstVisibleItemPositions = manager.findFirstVisibleItemPositions(null);
                        int topItem = firstVisibleItemPositions[0];

                        if (waitingForMore && currentItemCount != lastItemCount) {
                            // we've finished loading more pages and detected that the data is updated
                            waitingForMore = false;
                            lastItemCount = currentItemCount;
                        }

                        // Load the next page near the end of the list, or after returning from the detail screen
                        if ((!waitingForMore && childCount + topItem >= currentItemCount - 30 && topItem != 0)
                                || detailScreenState == 1) {
                            // Cleared here so a return from the detail screen requests only one
                            // page.
                            detailScreenState = 0;
                            waitingForMore = true;
                            callSearch();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageSearchET:
                focusSearchView(true);
                break;
            case R.id.tryAgain:
                networkTimeout.setVisibility(View.GONE);
                // Repeats the request for the same query at the current searchPos.
                callSearch();
                break;
        }
    }

    /**
     * Does nothing for an empty query. pageLoading is set before the request starts and cleared in
     * getImageData.
     */
    private void callSearch() {
        if (!options.query.isEmpty()) {
            pageLoading = true;
            imageDataAdapter.setLoadFinished(false);
            try {
                // A new instance per page, kept in searchClass so setSearch can cancel it when the
                // query changes.
                searchClass = new ImageSearchClass();
                searchClass.setImageData(this::getImageData);
                searchClass.execute(
                        options,
                        searchPos);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Search callback. An empty result shows the retry panel. While detailScreenState is 2 the page
     * is not appended and only the loading state is reset.
     */
    @Override
    public void getImageData(ArrayList<ImageData> imageDataArrayList, int searchMax, String nextPage) {
        // The parameter hides the field; this.imageDataArrayList is the list the adapter shows.
        if (imageDataArrayList.size() > 0) {
            if (2 == detailScreenState) {
                pageLoading = false;
                imageDataAdapter.setLoadFinished(true);
                imageDataAdapter.notifyDataSetChanged();
            } else {
                searchClass.cancel(true);
                // The page is appended, and searchPos moves past searchMax; for example, searchMax
                // 19 makes the next request start at 20.
                this.imageDataArrayList.addAll(imageDataArrayList);
                pageLoading = false;
                searchPos = searchMax + 1;
                imageDataAdapter.setLoadFinished(true);
                imageDataAdapter.notifyItemRangeChanged(imageDataAdapter.getItemCount(), imageDataArrayList.size());
            }
        } else {
            // An empty page shows the retry panel, and pageLoading stays true, so scrolling
            // triggers nothing until retry calls callSearch.
            networkTimeout.setVisibility(View.VISIBLE);
            imageDataAdapter.setLoadFinished(true);
            imageDataAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Callback type for delivering a list of suggestion strings.
     */
    public interface SuggestionQueryList {
        void getSuggestionList(ArrayList<String> genreList);
    }

    /**
     * Holder for one mutable string.
     */
    public class MessageEvent {
        String string;

        public MessageEvent(String s) {
            string = s;
        }

        public String getString() {
            return string;
        }

        public void setString(String string) {
            this.string = string;
        }
    }


}
