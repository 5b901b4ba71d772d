/*
 * Pages through a result list with a ViewPager: the list, the search options and the start
 * position arrive as intent extras, ImageDetailPagerAdapter builds the pages from them, and the
 * pager is then moved to the chosen page.
 */
package com.ixneno.bestimage.searchtool.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.ixneno.bestimage.searchtool.Model.ImageData;
import com.ixneno.bestimage.searchtool.Model.SearchOptions;
import com.ixneno.bestimage.searchtool.R;
import com.ixneno.bestimage.searchtool.adapters.ImageDetailPagerAdapter;

import java.util.ArrayList;

/**
 * Swipeable detail pages for the "searchList" extra, opened at "currentPos".
 */
public class ImageDetailActivity extends AppCompatActivity {

    ViewPager viewPager;
    ImageDetailPagerAdapter pagerAdapter;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Read back as new objects from the parcelled extra, so changes here do not reach the
        // sender's list.
        ArrayList<ImageData> list = getIntent().getParcelableArrayListExtra("searchList");
        SearchOptions options = (SearchOptions) getIntent().getSerializableExtra("searchOption");
        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new ImageDetailPagerAdapter(getSupportFragmentManager(), list, options);
        viewPager.setAdapter(pagerAdapter);
        // Must follow setAdapter, since ViewPager ignores setCurrentItem when it has no adapter; a
        // missing extra opens page 0.
        viewPager.setCurrentItem(getIntent().getIntExtra("currentPos", 0));
    }
}
