/*
 * Shows all saved queries through HistoryAdapter, backed by the same AppPref store as the rest of
 * the app. Clear all removes every shown query from preferences and then from the adapter. Every
 * way out of the screen goes through onBackPressed, so the caller always gets result 103.
 */
package com.ixneno.bestimage.searchtool.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.ixneno.bestimage.searchtool.AppPref;
import com.ixneno.bestimage.searchtool.R;
import com.ixneno.bestimage.searchtool.adapters.HistoryAdapter;

import java.util.ArrayList;

/**
 * The whole search history, with a "Clear all" menu item. Leaving it returns result 103.
 */
public class HistoryActivity extends AppCompatActivity {

    HistoryAdapter historyAdapter;
    AppPref appPref;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        appPref = new AppPref(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 2 mirrors the types of AppPref.getHistory, where any value but 1 means the whole list.
        historyAdapter = new HistoryAdapter(this, appPref, 2);
        recyclerView.setAdapter(historyAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.clearAll) {
            // A copy, so the loop and removeStrings work on a fixed snapshot even if the adapter's
            // own list changes meanwhile.
            ArrayList<String> all = new ArrayList<>(historyAdapter.getStrings());
            for (String s : all) {
                // Each call loads, edits and saves the whole stored list, so clearing 7 entries
                // does 7 loads and up to 7 writes.
                appPref.removeHistory(s);
            }
            historyAdapter.removeStrings(all);
            historyAdapter.notifyDataSetChanged();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Always returns 103 so home reloads its history.
     */
    @Override
    public void onBackPressed() {
        // The starting intent is passed back as the result data, and finish ends the screen
        // without the default back handling.
        setResult(103, getIntent());
        finish();
    }
}
