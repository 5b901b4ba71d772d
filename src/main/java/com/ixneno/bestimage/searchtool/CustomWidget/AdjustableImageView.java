/*
 * Image view whose measured height follows the image's known pixel size: setImageDimensions stores
 * the size and asks for a new layout, and onMeasure then scales the height to the width the parent
 * offers.
 */
package com.ixneno.bestimage.searchtool.CustomWidget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Grid tile that keeps the image's aspect ratio at the width its column gives it.
 */
public class AdjustableImageView extends AppCompatImageView {
    private int imageWidth, imageHeight;

    public AdjustableImageView(Context context) {
        super(context);
    }

    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageDimensions(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (imageWidth > 0 && imageHeight > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The long product keeps large sizes from overflowing int; a 360 px width for a 1200
            // by 800 image gives 360 * 800 / 1200 = 240.
            setMeasuredDimension(width, (int) ((long) width * imageHeight / imageWidth));
        } else {
            // Until both dimensions are positive, including when they were never set, it measures
            // like a plain image view.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
