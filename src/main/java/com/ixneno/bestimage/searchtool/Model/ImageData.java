/*
 * Plain result record that crosses screens as a Parcelable: writeToParcel writes the six fields in
 * a fixed order, and CREATOR reads them back through the constructor in that same order.
 */
package com.ixneno.bestimage.searchtool.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One search result: thumbnail and full image address, the full image's size, the page holding it
 * and its file type (used as the file extension).
 */
public class ImageData implements Parcelable {
    public String imageUrl, oImageUrl, openUrl;
    public int width, height;
    private String mimetype;

    public ImageData(String imageUrl, String oImageUrl, int width, int height, String openUrl, String mimetype) {
        this.imageUrl = imageUrl;
        this.oImageUrl = oImageUrl;
        this.width = width;
        this.height = height;
        this.openUrl = openUrl;
        this.mimetype = mimetype;
    }

    public String getMimetype() {
        return mimetype;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the constructor's parameter order used in createFromParcel;
        // swapping two strings would silently swap the addresses.
        dest.writeString(imageUrl);
        dest.writeString(oImageUrl);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(openUrl);
        dest.writeString(mimetype);
    }

    public static final Creator<ImageData> CREATOR = new Creator<ImageData>() {
        @Override
        public ImageData createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads happen in exactly the order
            // they were written.
            return new ImageData(in.readString(), in.readString(), in.readInt(), in.readInt(), in.readString(), in.readString());
        }

        @Override
        public ImageData[] newArray(int size) {
            return new ImageData[size];
        }
    };
}
