package com.ixneno.bestimage.searchtool;

import com.ixneno.bestimage.searchtool.Model.ImageData;

import java.util.ArrayList;

/**
 * Holds the result list that MainActivity hands to the detail screen.
 */
public class SetListClass {
    private static ArrayList<ImageData> imageDataList = new ArrayList<>();

    public static void setImageDataList(ArrayList<ImageData> list) {
        imageDataList = list;
    }

    public static ArrayList<ImageData> getImageDataList() {
        return imageDataList;
    }
}
