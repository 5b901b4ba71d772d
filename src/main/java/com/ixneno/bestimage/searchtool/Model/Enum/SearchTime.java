/*
 * Lists the time-range choices, each with a label string resource id and a tbs code fragment;
 * ANY's empty code is skipped, so no time limit is sent.
 */
package com.ixneno.bestimage.searchtool.Model.Enum;

import com.ixneno.bestimage.searchtool.R;

/**
 * Time filter: getKey() is the label's string id, getCode() the tbs code ("" for ANY).
 */
public enum SearchTime {
    ANY(R.string.time_any, ""),
    DAY(R.string.time_day, "qdr:d"),
    WEEK(R.string.time_week, "qdr:w"),
    MONTH(R.string.time_month, "qdr:m"),
    YEAR(R.string.time_year, "qdr:y");

    private final int key;
    private final String code;

    SearchTime(int key, String code) {
        this.key = key;
        this.code = code;
    }

    public int getKey() {
        return key;
    }

    public String getCode() {
        return code;
    }
}
