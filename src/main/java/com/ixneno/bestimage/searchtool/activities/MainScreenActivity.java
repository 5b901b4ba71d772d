/*
 * Runs the home screen: it lists saved search history and switches between the history layout and
 * an empty-state layout depending on whether any history exists. It opens settings, downloaded
 * images, the search screen, privacy and terms links, a share chooser and a rating dialog. When
 * the search screen (request 103) returns data, the history list is reloaded from the adapter. The
 * first back press shows the rating dialog instead of leaving, and a stored flag stops the dialog
 * after feedback has been submitted.
 */
package com.ixneno.bestimage.searchtool.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.ixneno.bestimage.searchtool.AppPref;
import com.ixneno.bestimage.searchtool.R;
import com.ixneno.bestimage.searchtool.adapters.HistoryAdapter;

import java.util.ArrayList;

public class MainScreenActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "HomeActivity";
    LinearLayout linear, setting, download, mainlayout;
    /**
     * Set in onCreate to the most recently created instance.
     */
    public static MainScreenActivity ref;
    public static final int RC_STORAGE_PERMISSIONS = 501;
    AppPref appPref;
    HistoryAdapter historyAdapter;
    RecyclerView historyRecyclerView;
    TextView settingtext, downloadtext, history;
    LinearLayout noHistory;
    View view;
    String title = "If you enjoy using FotoFinder: Image Search, Image Downloader App, would you mind taking a moment to rate it?\n\n Rate Our App.";
    /**
     * Filled in onCreate from the package name, then used in the share text and the rating dialog.
     */
    String playStoreUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainscreen);
        ref = this;
        playStoreUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
        history = findViewById(R.id.history);
        settingtext = findViewById(R.id.settingtext);
        downloadtext = findViewById(R.id.downloadtext);
        noHistory = findViewById(R.id.noHistory);
        view = findViewById(R.id.view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Quick Image Search");
        toolbar.setTitleTextColor(getResources().getColor(R.color.darkblue));
        setSupportActionBar(toolbar);

        linear = findViewById(R.id.linear);
        setting = findViewById(R.id.setting);
        download = findViewById(R.id.download);
        mainlayout = findViewById(R.id.mainlayout);

        historyRecyclerView = findViewById(R.id.historyRecyclerView);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(MainScreenActivity.this));

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainScreenActivity.this, SearchSetting.class);
                startActivityForResult(i, 101);
            }
        });
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), DownloadedImageActivity.class);
                startActivity(intent);
            }
        });
        try {
            // Any exception while building the history list is swallowed, leaving the screen
            // without it.
            Refresh();
        } catch (Exception e) {

        }

    }

    /**
     * Creates a new AppPref and history adapter and sets the visible layout from the adapter's
     * strings; exceptions there are swallowed.
     */
    public void Refresh() {

        Log.e(TAG, "Refresh: called -- > ");
        appPref = new AppPref(this);
        historyAdapter = new HistoryAdapter(MainScreenActivity.this, appPref, 1);
        historyRecyclerView.setAdapter(historyAdapter);
        try {
            setMessageVisibllity(historyAdapter.getStrings());
        } catch (Exception e) {

        }
    }

    /**
     * A non-empty list shows the history title, list layout and divider and hides the empty-state
     * views; an empty list does the reverse.
     */
    public void setMessageVisibllity(ArrayList<String> strings) {

        if (strings.size() > 0) {
            history.setVisibility(View.VISIBLE);
            noHistory.setVisibility(View.GONE);
            linear.setVisibility(View.GONE);
            mainlayout.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
        } else {
            history.setVisibility(View.GONE);
            noHistory.setVisibility(View.VISIBLE);
            linear.setVisibility(View.VISIBLE);
            mainlayout.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.searchBar:
                // Request code 103 matches onActivityResult and the result code the search screen
                // sets on leaving.
                startActivityForResult(new Intent(this, MainActivity.class), 103);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.downloadedImage:
                Intent intent = new Intent(getApplicationContext(), DownloadedImageActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_privacy:
                uriparse(ImageSearchDisclosure.strPrivacyUri);
                break;
            case R.id.nav_terms:
                uriparse(ImageSearchDisclosure.strTermsUri);
                break;
            case R.id.share:
                shareapp();
                break;
            case R.id.rateUs:

                showDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void shareapp() {
        // Plain-text share: the feature summary followed by the store link.
        String sharedstring = "Quick Image Search – Download Images\n" +
                "\n" +
                "• Search History, Search images through past history and clear all histories.\n" +
                "• Search Filters (Content Type, Color, Size, usage and Time)\n" +
                "• You can view Download Images and delete, share too.\n" +
                "• Share downloaded images with other apps (any social media).\n\n"
                + playStoreUrl;
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Quick Image Search – Download Images\n");
            shareIntent.putExtra(Intent.EXTRA_TEXT, sharedstring);
            startActivity(Intent.createChooser(shareIntent, "Share via"));
        } catch (Exception e) {
            Log.d("", e.toString());
        }
    }

    /**
     * Opens a mailto view intent whose body is the feedback followed by the device manufacturer,
     * model and Android release; any failure is only logged.
     */
    public void EmailUs(String feedback) {
        try {
            String deviceModel = Build.MODEL;
            String manufacturer = Build.MANUFACTURER;
            Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:feedback@mail.example"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Your Suggestion - " + getString(R.string.app_name) +
                    "(" + getPackageName() + ")");
            emailIntent.putExtra(Intent.EXTRA_TEXT, feedback + "\n\nDevice Manufacturer : " + manufacturer + "\nDevice Model : " + deviceModel + "\nAndroid Version : " + Build.VERSION.RELEASE);
            startActivityForResult(emailIntent, 9);
        } catch (Exception e) {
            Log.d("", e.toString());
        }
    }

    private void showDialog() {
        // The "shownever" flag in this file decides whether the dialog opens or a short "Already
        // Submitted" toast appears.
        final SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("com.ixneno.bestimage.searchtool", Context.MODE_PRIVATE);

        final RatingDialog ratingDialog = new RatingDialog.Builder(MainScreenActivity.this)
                .session(1)
                .title(title)
                .threshold(4)
                .icon(getResources().getDrawable(R.mipmap.ic_launcher))
                .titleTextColor(R.color.colorPrimaryDark)
                .negativeButtonText("Never")
                .positiveButtonTextColor(R.color.colorPrimaryDark)
                .negativeButtonTextColor(R.color.colorPrimaryDark)
                .formTitle("Submit Feedback")
                .formHint("Tell us where we can improve")
                .formSubmitText("Submit")
                .formCancelText("Cancel")
                .ratingBarColor(R.color.ratingBarColor)
                .ratingBarBackgroundColor(R.color.ratingBarBackgroundColor)
                .playstoreUrl(playStoreUrl)
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                        EmailUs(feedback);
                        SharedPreferences.Editor e = sharedpreferences.edit();
                        e.putBoolean("shownever", true);
                        e.commit();
                    }
                }).build();
        if (sharedpreferences.getBoolean("shownever", false)) {
            Toast.makeText(this, "Already Submitted", Toast.LENGTH_SHORT).show();
        } else {
            ratingDialog.show();
        }
    }

    public void uriparse(String link) {
        Uri uri = Uri.parse(link);
        Intent webSearchIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Opens the link in a separate document task that keeps no history entry; if no app can
        // view it, a store developer page opens instead.
        webSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(webSearchIntent);
        } catch (ActivityNotFoundException ex) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer")));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 103:
                if (data != null) {
                    // Data is non-null only when the search screen set result 103, which happens
                    // after it added history.
                    historyAdapter.setStrings();
                    historyAdapter.notifyDataSetChanged();
                    setMessageVisibllity(historyAdapter.getStrings());
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press stores the IsRateUS flag and shows the rating dialog (or the toast)
        // without leaving; later presses exit normally.
        if (!AppPref.IsRateUS(this)) {
            AppPref.setIsRateUS(this, true);
            showDialog();
        } else {
            super.onBackPressed();
        }
    }
}
