/*
 * Single-method callback that hands an integer position to its implementer.
 */
package com.ixneno.bestimage.searchtool.interfaces;

public interface RecyclerClick {
    void onClick(int position);
}
