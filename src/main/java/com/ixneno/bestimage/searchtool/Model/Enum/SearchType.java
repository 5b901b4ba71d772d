/*
 * Lists the image-type choices, each pairing a label string resource id with the tbs code fragment
 * that ImageSearchClass adds first when it joins the filter codes; ANY adds nothing.
 */
package com.ixneno.bestimage.searchtool.Model.Enum;

import com.ixneno.bestimage.searchtool.R;

/**
 * Image type filter: getKey() is the label's string id, getCode() the tbs code ("" for ANY).
 */
public enum SearchType {
    ANY(R.string.type_any, ""),
    FACE(R.string.type_face, "itp:face"),
    PHOTO(R.string.type_photo, "itp:photo"),
    CLIPART(R.string.type_clipart, "itp:clipart"),
    LINEART(R.string.type_lineart, "itp:lineart"),
    ANIMATED(R.string.type_animated, "itp:animated");

    private final int key;
    private final String code;

    SearchType(int key, String code) {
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
