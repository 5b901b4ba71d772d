/*
 * Keeps one static reference to a result list, replaced each time setImageDataList is called.
 */
package com.ixneno.bestimage.searchtool;

import com.ixneno.bestimage.searchtool.Model.ImageData;

import java.util.ArrayList;

/**
 * Holds the last result list handed to the detail screen, which takes its own copy from the
 * intent extra.
 */
public class SetListClass {
    private static ArrayList<ImageData> imageDataList = new ArrayList<>();

    public static void setImageDataList(ArrayList<ImageData> list) {
        // The caller's list itself is kept, not a copy.
        imageDataList = list;
    }
}
