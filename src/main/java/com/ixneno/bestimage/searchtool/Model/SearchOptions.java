/*
 * Mutable holder for the query and five filters, passed between screens as a Serializable extra. A
 * new instance means an empty query with every filter at ANY, which adds no filter codes.
 */
package com.ixneno.bestimage.searchtool.Model;

import com.ixneno.bestimage.searchtool.Model.Enum.SearchColor;
import com.ixneno.bestimage.searchtool.Model.Enum.SearchLicense;
import com.ixneno.bestimage.searchtool.Model.Enum.SearchSize;
import com.ixneno.bestimage.searchtool.Model.Enum.SearchTime;
import com.ixneno.bestimage.searchtool.Model.Enum.SearchType;

import java.io.Serializable;

/**
 * The query and the five filters of a search.
 */
public class SearchOptions implements Serializable {
    public String query = "";
    public SearchType searchType = SearchType.ANY;
    public SearchColor searchColor = SearchColor.ANY;
    public SearchSize searchSize = SearchSize.ANY;
    public SearchTime searchTime = SearchTime.ANY;
    public SearchLicense searchLicense = SearchLicense.ANY;
}
