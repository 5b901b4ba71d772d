/*
 * Lists the colour choices, each pairing a string resource id for its label with the code fragment
 * ImageSearchClass joins into the tbs parameter.
 */
package com.ixneno.bestimage.searchtool.Model.Enum;

import com.ixneno.bestimage.searchtool.R;

/**
 * Colour filter: getKey() is the label's string id, getCode() the tbs code ("" for ANY).
 */
public enum SearchColor {
    /**
     * ANY's empty code is skipped when the codes are joined, so it adds no colour filter.
     */
    ANY(R.string.color_any, ""),
    BLACK_AND_WHITE(R.string.color_gray_scale, "ic:gray"),
    TRANSPARENT(R.string.color_trans, "ic:trans"),
    /**
     * Each specific colour carries two comma-separated parts, so it adds two entries to the joined
     * list.
     */
    RED(R.string.color_red, "ic:specific,isc:red"),
    ORANGE(R.string.color_orange, "ic:specific,isc:orange"),
    YELLOW(R.string.color_yellow, "ic:specific,isc:yellow"),
    GREEN(R.string.color_green, "ic:specific,isc:green"),
    TEAL(R.string.color_teal, "ic:specific,isc:teal"),
    BLUE(R.string.color_blue, "ic:specific,isc:blue"),
    PURPLE(R.string.color_purple, "ic:specific,isc:purple"),
    PINK(R.string.color_pink, "ic:specific,isc:pink"),
    WHITE(R.string.color_white, "ic:specific,isc:white"),
    GRAY(R.string.color_gray, "ic:specific,isc:gray"),
    BLACK(R.string.color_black, "ic:specific,isc:black"),
    BROWN(R.string.color_brown, "ic:specific,isc:brown");

    private final int key;
    private final String code;

    SearchColor(int key, String code) {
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
