/*
 * Fragment for one result's detail page, built only through callFragment so its image and search
 * options travel in the arguments bundle and come back after recreation. onCreateView reads them,
 * sets up a three-column staggered grid and gives ImageDetailAdapter a callback that opens the
 * full image, fetches related images into relatedList, or opens a related image in a new pager.
 * methodRequiresTwoPermission checks storage access and asks for it with the request code from
 * MainScreenActivity.
 */
package com.ixneno.bestimage.searchtool.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixneno.bestimage.searchtool.ImageSearch.ImageSearchClass;
import com.ixneno.bestimage.searchtool.Model.ImageData;
import com.ixneno.bestimage.searchtool.Model.SearchOptions;
import com.ixneno.bestimage.searchtool.R;
import com.ixneno.bestimage.searchtool.SetListClass;
import com.ixneno.bestimage.searchtool.adapters.ImageDetailAdapter;

import java.util.ArrayList;

/**
 * One detail page: the image as header, with its related images in a grid below once requested.
 */
public class DetailFragment extends Fragment {

    ImageData imageData;
    SearchOptions options;
    /**
     * Passed to the adapter and refilled in place rather than replaced, so the reference the
     * adapter was given stays current.
     */
    ArrayList<ImageData> relatedList = new ArrayList<>();
    ImageDetailAdapter adapter;

    public static DetailFragment callFragment(ImageData imageData, SearchOptions options) {
        DetailFragment fragment = new DetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("imageData", imageData);
        bundle.putSerializable("searchOption", options);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageData = getArguments().getParcelable("imageData");
        options = (SearchOptions) getArguments().getSerializable("searchOption");
        // The layout's root is the RecyclerView itself, so the inflated view is cast and returned
        // directly.
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_detail, container, false);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        // -1 is the header image, -2 the related-images button, p >= 1 grid item p - 1.
        adapter = new ImageDetailAdapter(imageData, relatedList, getActivity(), this, position -> {
            if (position == -1) {
                startActivity(new Intent(getActivity(), SingleImageViewActivity.class).putExtra("imageData", imageData));
            } else if (position == -2) {
                // A new task on every tap, because an AsyncTask can run only once.
                ImageSearchClass searchClass = new ImageSearchClass();
                searchClass.setImageData((list, searchMax, nextPage) -> {
                    // Clearing first means a second tap replaces the related images rather than
                    // appending to them.
                    relatedList.clear();
                    relatedList.addAll(list);
                    adapter.notifyDataSetChanged();
                });
                // Searches with this page's options from offset 0; searchMax and nextPage are
                // ignored, so only the first page is shown.
                searchClass.execute(options, 0);
            } else if (position >= 1) {
                SetListClass.setImageDataList(relatedList);
                startActivity(new Intent(getActivity(), ImageDetailActivity.class)
                        .putParcelableArrayListExtra("searchList", relatedList)
                        .putExtra("searchOption", options).putExtra("currentPos", position - 1));
            }
        });
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /**
     * True when both storage permissions are granted; otherwise requests them and returns false.
     */
    public boolean methodRequiresTwoPermission() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(getActivity(), perm) != PackageManager.PERMISSION_GRANTED) {
                // Both permissions are requested together as soon as either is missing, and false
                // is returned at once, so the caller must try again after the user answers; the
                // answer arrives at this fragment's permission callback.
                requestPermissions(perms, MainScreenActivity.RC_STORAGE_PERMISSIONS);
                return false;
            }
        }
        return true;
    }
}
