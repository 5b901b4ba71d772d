/*
 * Lists the size choices, each with a label string resource id and a tbs code fragment; ANY's
 * empty code is left out of the request.
 */
package com.ixneno.bestimage.searchtool.Model.Enum;

import com.ixneno.bestimage.searchtool.R;

/**
 * Size filter: getKey() is the label's string id, getCode() the tbs code ("" for ANY).
 */
public enum SearchSize {
    ANY(R.string.size_any, ""),
    LARGE(R.string.size_large, "isz:l"),
    MEDIUM(R.string.size_medium, "isz:m"),
    ICON(R.string.size_icon, "isz:i");

    private final int key;
    private final String code;

    SearchSize(int key, String code) {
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
