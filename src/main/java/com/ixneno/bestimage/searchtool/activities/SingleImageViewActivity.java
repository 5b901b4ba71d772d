/*
 * Shows one image in a zoomable PhotoView and offers set-as-wallpaper and share actions from the
 * toolbar menu. onCreate picks the source. When the FromDownloded extra is true, it loads the
 * imageUrl extra directly without a progress bar. Otherwise it takes the full-size URL from the
 * ImageData extra when that extra is present, shows a progress bar until Glide succeeds or fails,
 * and uses the ImageData's imageUrl as a thumbnail. The menu handlers then work from the displayed
 * view, from ImageData when it exists, or from the imageUrl string.
 */
package com.ixneno.bestimage.searchtool.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ixneno.bestimage.searchtool.FileUtils;
import com.ixneno.bestimage.searchtool.ImageSearch.ImageSaveTask;
import com.ixneno.bestimage.searchtool.Model.ImageData;
import com.ixneno.bestimage.searchtool.R;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;

public class SingleImageViewActivity extends AppCompatActivity {

    PhotoView fullImageView;
    RequestOptions options;
    /**
     * onCreate replaces this empty default with the imageUrl extra, which is null when that extra
     * is absent.
     */
    String imageUrl = "";

    /**
     * Stays null for downloaded images or when no ImageData extra was sent; the share action
     * checks it to choose its path.
     */
    ImageData imageData;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_image_view);

        ProgressBar prog = findViewById(R.id.progressBar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setTitleTextColor(getResources().getColor(R.color.darkblue));
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.darkblue));
        setSupportActionBar(toolbar);

        fullImageView = findViewById(R.id.fullImageView);

        options = new RequestOptions();
        // The placeholder is shown while the image loads, in both loading branches.
        options.placeholder(R.drawable.default_image);

        boolean fromDownloded = getIntent().getBooleanExtra("FromDownloded", false);

        imageUrl = getIntent().getStringExtra("imageUrl");
        if (!fromDownloded) {
            imageData = getIntent().getParcelableExtra("imageData");
            // When an ImageData is present, its oImageUrl overrides the imageUrl extra.
            if (imageData != null)
                imageUrl = imageData.oImageUrl;
        }


        if (!fromDownloded) {
            prog.setVisibility(View.VISIBLE);
            // The thumbnail request loads ImageData.imageUrl as a preview until the full image
            // arrives; passing null when there is no ImageData requests no thumbnail.
            Glide.with(getApplicationContext()).load(imageUrl).apply(options).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    prog.setVisibility(View.GONE);
                    // Returning false lets Glide still deliver the result or failure to the
                    // PhotoView; the listener only hides the progress bar.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    prog.setVisibility(View.GONE);
                    return false;
                }
            }).thumbnail(imageData != null ? Glide.with(getApplicationContext()).load(imageData.imageUrl) : null)
                    .into(fullImageView);
        } else {
            // Downloaded images are loaded without a listener, so the progress bar is hidden
            // straight away.
            prog.setVisibility(View.GONE);
            Glide.with(getApplicationContext()).load(imageUrl).apply(options)
                    .into(fullImageView);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.single_image_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.setWallpaper:
                // The wallpaper call is posted with a 500 ms delay on this thread's Handler, so it
                // runs after the menu callback has returned; it reads the image from
                // fullImageView.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.setWallaper(SingleImageViewActivity.this, fullImageView, null);
                    }
                }, 500);
                break;
            case R.id.share:
                if (imageData != null) {
                    // The original image is saved through ImageSaveTask in SHARE mode into the
                    // share directory as image_1 plus the ImageData's mimetype, a file name used
                    // for every share.
                    String imageDir = String.valueOf(FileUtils.shareImageDir(this));
                    String path = File.separator + "image_1." + imageData.getMimetype();
                    new ImageSaveTask(this, FileUtils.SHARE).execute(imageData.oImageUrl, imageDir + path);
                } else {
                    // Without ImageData, the imageUrl string is passed to shareFile unchanged.
                    FileUtils.shareFile(this, imageUrl);
                }
                break;
        }
        // Both handled items also fall through to super, whose return value is used for every menu
        // item.
        return super.onOptionsItemSelected(item);
    }

}
