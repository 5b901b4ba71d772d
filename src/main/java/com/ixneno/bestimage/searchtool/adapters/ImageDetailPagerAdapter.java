/*
 * Supplies a ViewPager with one DetailFragment page per ImageData, each built with the shared
 * SearchOptions. Fragments are tracked in a map by position while they are instantiated, so
 * callers can reach the live page for an index through getFragment.
 */
package com.ixneno.bestimage.searchtool.adapters;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.ixneno.bestimage.searchtool.Model.ImageData;
import com.ixneno.bestimage.searchtool.Model.SearchOptions;
import com.ixneno.bestimage.searchtool.activities.DetailFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageDetailPagerAdapter extends FragmentStatePagerAdapter {
  /**
   * Holds only fragments that are currently instantiated: added in instantiateItem and removed in
   * destroyItem. getFragment therefore returns null for pages the pager is not keeping.
   */
  HashMap<Integer, DetailFragment> mPageReferenceMap;

  ArrayList<ImageData> imageDataList;
  SearchOptions options;

  public ImageDetailPagerAdapter(FragmentManager fm, ArrayList<ImageData> imageDataList, SearchOptions options) {
    super(fm);
    this.imageDataList = imageDataList;
    this.options = options;
    mPageReferenceMap = new HashMap<>();

  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // The entry is dropped before the superclass destroys the fragment, so the map never points at
    // a destroyed page.
    mPageReferenceMap.remove(position);
    super.destroyItem(container, position, object);

  }


  @NonNull
  @Override
  public Object instantiateItem(@NonNull ViewGroup container, int position) {
    // The superclass may return a fragment it already holds instead of calling getItem, so
    // recording it here covers those pages too.
    DetailFragment fragment = (DetailFragment) super.instantiateItem(container, position);
    mPageReferenceMap.put(position, fragment);
    return fragment;
  }

  @Override
  public Fragment getItem(int position) {
    return DetailFragment.callFragment(imageDataList.get(position), options);
  }

  @Override
  public int getCount() {
    return imageDataList.size();
  }

  public DetailFragment getFragment(int key) {
    return mPageReferenceMap.get(key);
  }

  @Override
  public int getItemPosition(Object object) {
    // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so list
    // changes always show.
    return POSITION_NONE;
  }

}
