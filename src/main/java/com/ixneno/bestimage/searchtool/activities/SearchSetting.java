/*
 * Lets the user choose image search filters (type, color, size, time, license), which are held in
 * the shared MainActivity.options object, and hands them back to the activity that launched this
 * one. onCreate builds one SearchData row per filter from the current option values, and an
 * anonymous RecyclerView adapter binds each row's name and display string. Tapping a row opens a
 * single-choice dialog listing every constant of that filter's enum. Choosing one updates both the
 * row text and the matching field on MainActivity.options. onBackPressed runs on the back key, the
 * up arrow or the search row; it puts the options and a flag into the launch intent and sets
 * result code 101.
 */
package com.ixneno.bestimage.searchtool.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneno.bestimage.searchtool.Model.Enum.SearchColor;
import com.ixneno.bestimage.searchtool.Model.Enum.SearchLicense;
import com.ixneno.bestimage.searchtool.Model.Enum.SearchSize;
import com.ixneno.bestimage.searchtool.Model.Enum.SearchTime;
import com.ixneno.bestimage.searchtool.Model.Enum.SearchType;
import com.ixneno.bestimage.searchtool.R;

import java.util.ArrayList;

public class SearchSetting extends AppCompatActivity {

    /**
     * Row order must match the cases 0 to 4 in showOptionDialog and in its dialog listener, because
     * the row position selects which enum is edited.
     */
    ArrayList<SearchData> searchDataList = new ArrayList<>();
    RecyclerView searchOptionRecyclerView;
    TextView searchtext;
    /**
     * Only the search row's click sets this; it is returned as the searchWithOptionFlag extra so
     * the caller can tell that press apart from a plain back or up.
     */
    boolean searchWithOptionFlag = false;

    @Override
    public boolean onSupportNavigateUp() {
        // Routing up through onBackPressed means the up arrow also sets the result, so it returns
        // the same options as the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_setting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Search Settings");
        toolbar.setTitleTextColor(getResources().getColor(R.color.darkblue));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchtext = findViewById(R.id.searchtext);

        LinearLayout searchWithOption = findViewById(R.id.searchWithOption);
        searchWithOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Must be set before onBackPressed, because that method reads the flag while
                // building the result intent.
                searchWithOptionFlag = true;
                onBackPressed();
            }
        });

        // Each value is the resource string of the option currently selected; showOptionDialog
        // later compares these strings, ignoring case, to decide which dialog item starts checked.
        searchDataList.add(new SearchData("Type", getString(MainActivity.options.searchType.getKey())));
        searchDataList.add(new SearchData("Color", getString(MainActivity.options.searchColor.getKey())));
        searchDataList.add(new SearchData("Size", getString(MainActivity.options.searchSize.getKey())));
        searchDataList.add(new SearchData("Time", getString(MainActivity.options.searchTime.getKey())));
        searchDataList.add(new SearchData("License", getString(MainActivity.options.searchLicense.getKey())));


        searchOptionRecyclerView = findViewById(R.id.searchOptionRecyclerView);
        searchOptionRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        searchOptionRecyclerView.setAdapter(new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                return new SearchOptionHolder(LayoutInflater.from(getApplicationContext()).inflate(R.layout.image_search_option_list, viewGroup, false));
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                // onCreateViewHolder only ever creates SearchOptionHolder, so the cast below is
                // reached for every row.
                if (viewHolder instanceof SearchOptionHolder) {
                    SearchOptionHolder searchOptionHolder = (SearchOptionHolder) viewHolder;
                    searchOptionHolder.key.setText(searchDataList.get(i).name);
                    searchOptionHolder.value.setText(searchDataList.get(i).value);
                }
            }

            @Override
            public int getItemCount() {
                return searchDataList.size();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Reusing the launch intent as the result keeps any extras it already carried, alongside
        // the two written here.
        Intent intent = getIntent();
        intent.putExtra("searchOption", MainActivity.options);
        intent.putExtra("searchWithOptionFlag", searchWithOptionFlag);
        // The result must be set before super.onBackPressed finishes the activity and the result
        // is delivered to the caller.
        setResult(101, intent);
        super.onBackPressed();
    }

    /**
     * Row model: name is the fixed label and value is the display string of the chosen option; the
     * dialog listener changes value in place.
     */
    public class SearchData {
        String name, value;

        public SearchData(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public class SearchOptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView key, value;

        public SearchOptionHolder(@NonNull View itemView) {
            super(itemView);
            key = itemView.findViewById(R.id.key);
            value = itemView.findViewById(R.id.value);
            // Every row forwards its clicks to onClick, which opens the dialog for whatever
            // position the row holds at that moment.
            itemView.setOnClickListener(this::onClick);
        }

        @Override
        public void onClick(View view) {
            // The adapter position selects both the SearchData item and the enum case in
            // showOptionDialog, so rows and cases must stay aligned.
            showOptionDialog(searchDataList.get(getAdapterPosition()), getAdapterPosition());
        }

        /**
         * Of the five enum arrays, only the one matching adapterPosition is filled; the other four
         * stay empty. The listener later indexes only that filled array.
         */
        private void showOptionDialog(final SearchData data, final int adapterPosition) {
            CharSequence[] items = null;
            SearchType[] searchTypes = {};
            SearchColor[] searchColors = {};
            SearchSize[] searchSizes = {};
            SearchTime[] searchTimes = {};
            SearchLicense[] searchLicenses = {};

            // Stays 0, the first item, when no option string matches the row's value. For example,
            // if the third constant's string equals data.value ignoring case, checkItem becomes 2.
            int checkItem = 0;
            switch (adapterPosition) {
                case 0:
                    searchTypes = SearchType.values();
                    int item1 = 0;

                    items = new CharSequence[searchTypes.length];
                    for (SearchType searchType : searchTypes) {
                        // The match uses the localized string, ignoring case; if two constants
                        // share a string, the later one wins because the loop keeps overwriting
                        // checkItem.
                        if (getString(searchType.getKey()).equalsIgnoreCase(data.value))
                            checkItem = item1;
                        // Items are stored in enum declaration order, so a dialog index maps
                        // straight back to values()[index] in the listener.
                        items[item1++] = getString(searchType.getKey());
                    }
                    break;
                case 1:
                    searchColors = SearchColor.values();
                    int item2 = 0;

                    items = new CharSequence[searchColors.length];
                    for (SearchColor searchColor : searchColors) {
                        if (getString(searchColor.getKey()).equalsIgnoreCase(data.value))
                            checkItem = item2;
                        items[item2++] = getString(searchColor.getKey());
                    }
                    break;
                case 2:
                    searchSizes = SearchSize.values();
                    int item3 = 0;

                    items = new CharSequence[searchSizes.length];
                    for (SearchSize searchSize : searchSizes) {
                        if (getString(searchSize.getKey()).equalsIgnoreCase(data.value))
                            checkItem = item3;
                        items[item3++] = getString(searchSize.getKey());
                    }
                    break;
                case 3:
                    searchTimes = SearchTime.values();
                    int item4 = 0;

                    items = new CharSequence[searchTimes.length];
                    for (SearchTime searchTime : searchTimes) {
                        if (getString(searchTime.getKey()).equalsIgnoreCase(data.value))
                            checkItem = item4;
                        items[item4++] = getString(searchTime.getKey());
                    }
                    break;
                case 4:
                    searchLicenses = SearchLicense.values();
                    int item5 = 0;

                    items = new CharSequence[searchLicenses.length];
                    for (SearchLicense searchLicense : searchLicenses) {
                        if (getString(searchLicense.getKey()).equalsIgnoreCase(data.value))
                            checkItem = item5;
                        items[item5++] = getString(searchLicense.getKey());
                    }
                    break;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(SearchSetting.this);
            builder.setTitle(data.name);

            // These final copies let the anonymous listener capture the arrays after the switch
            // has picked which one to fill.
            final SearchType[] finalSearchTypes = searchTypes;
            final SearchColor[] finalSearchColors = searchColors;
            final SearchTime[] finalSearchTimes = searchTimes;
            final SearchLicense[] finalSearchLicenses = searchLicenses;
            final SearchSize[] finalSearchSizes = searchSizes;

            final CharSequence[] finalCharSequences = items;
            builder.setSingleChoiceItems(items, checkItem, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // The dialog closes on the first tap, so a single pick applies immediately and
                    // there is no confirm button.
                    dialog.dismiss();
                    // The row text is updated in place, and notifyItemChanged rebinds only that
                    // row so the new value shows.
                    data.value = finalCharSequences[item].toString();
                    searchOptionRecyclerView.getAdapter().notifyItemChanged(adapterPosition);

                    // Writing to the static MainActivity.options makes the change visible at once;
                    // onBackPressed later sends this same object as the result extra.
                    switch (adapterPosition) {
                        case 0:
                            MainActivity.options.searchType = finalSearchTypes[item];
                            break;
                        case 1:
                            MainActivity.options.searchColor = finalSearchColors[item];
                            break;
                        case 2:
                            MainActivity.options.searchSize = finalSearchSizes[item];
                            break;
                        case 3:
                            MainActivity.options.searchTime = finalSearchTimes[item];
                            break;
                        case 4:
                            MainActivity.options.searchLicense = finalSearchLicenses[item];
                            break;
                    }
                }
            }).show();
        }
    }
}
