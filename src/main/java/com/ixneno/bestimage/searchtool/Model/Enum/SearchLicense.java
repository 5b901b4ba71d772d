/*
 * Lists the usage-rights choices, each pairing a label string resource id with the code fragment
 * joined into the search's tbs parameter; ANY's empty code adds nothing.
 */
package com.ixneno.bestimage.searchtool.Model.Enum;

import com.ixneno.bestimage.searchtool.R;

/**
 * Usage rights filter: getKey() is the label's string id, getCode() the tbs code ("" for ANY).
 */
public enum SearchLicense {
    ANY(R.string.license_any, ""),
    /**
     * Each value has a single code, so every choice adds exactly one part to the joined list.
     */
    REUSE_WITH_MODIFICATION(R.string.license_reuse_mod, "sur:fmc"),
    REUSE(R.string.license_reuse, "sur:fc"),
    NONCOMMERCIAL_REUSE_WITH_MODIFICATION(R.string.license_noncommercial_mod, "sur:fm"),
    NONCOMMERCIAL_REUSE(R.string.license_noncommercial, "sur:f");

    private final int key;
    private final String code;

    SearchLicense(int key, String code) {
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
