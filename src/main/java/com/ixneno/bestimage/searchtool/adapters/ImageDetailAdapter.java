/*
 * Extends the image grid with a full-width header at position 0. The header shows one selected
 * image with download, share, menu and related-images actions. Every other position is shifted
 * down by one and handed to ImageDataAdapter, so the grid and its progress footer still work
 * beneath the header. Some header actions run here: saving files, opening the source page and
 * setting a wallpaper. Taps on the header image and on related images are reported through
 * RecyclerClick with the codes -1 and -2.
 */
package com.ixneno.bestimage.searchtool.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.ixneno.bestimage.searchtool.activities.DetailFragment;
import com.ixneno.bestimage.searchtool.interfaces.RecyclerClick;

import java.io.File;
import java.util.ArrayList;

public class ImageDetailAdapter extends ImageDataAdapter {
  /**
   * The same Context that is given to the superclass, used here for Glide, file paths, save tasks
   * and the popup menu.
   */
  Context context;
  ImageData imageData;
  RequestOptions requestOptions;
  DetailFragment detailFragment;

  public ImageDetailAdapter(ImageData imageData, ArrayList<ImageData> list, Context context, DetailFragment detailFragment, RecyclerClick recyclerClick) {
    super(list, context, recyclerClick);
    this.imageData = imageData;
    this.context = context;
    this.detailFragment = detailFragment;
    // Separate options for the header image: only a placeholder is set, none of the grid's cache
    // or animation settings.
    requestOptions = new RequestOptions();
    requestOptions.placeholder(R.drawable.default_image);
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
    // Type 3 is the header; types 1 and 2 fall through to the superclass footer and image cells.
    if (i == 3) {
      return new DetailViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_detail_holder, viewGroup, false));
    } else {
      return super.onCreateViewHolder(viewGroup, i);
    }

  }


  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder imageDataViewHolder, int i) {
    if (imageDataViewHolder instanceof DetailViewHolder) {
      DetailViewHolder holder = ((DetailViewHolder) imageDataViewHolder);
      holder.setData();

    } else {
      // Grid rows are bound with the position shifted down by one, so the superclass indexes its
      // list from 0.
      super.onBindViewHolder(imageDataViewHolder, i - 1);
    }

  }

  @Override
  public int getItemViewType(int position) {
    // Example with 10 images: 0 is the header, 1–10 map to super(0–9) image cells, and 11 maps to
    // super(10), the footer.
    return position == 0 ? 3 : super.getItemViewType(position - 1);
  }

  @Override
  public int getItemCount() {
    // One row more than the superclass, for the header; 10 images give 12 rows.
    return super.getItemCount() + 1;
  }

  public class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ImageView imageView;
    LinearLayout download, share, menu, relatedImage;
    TextView text, downloadtext, relatedtext;
    ProgressBar progressBar;

    public DetailViewHolder(@NonNull View itemView) {
      super(itemView);
      imageView = itemView.findViewById(R.id.imageData);
      progressBar = itemView.findViewById(R.id.progressBar);
      download = itemView.findViewById(R.id.download);
      share = itemView.findViewById(R.id.share);
      menu = itemView.findViewById(R.id.menu);
      relatedImage = itemView.findViewById(R.id.relatedImage);
      relatedtext = itemView.findViewById(R.id.relatedtext);
      text = itemView.findViewById(R.id.text);
      downloadtext = itemView.findViewById(R.id.downloadtext);
      download.setOnClickListener(this::onClick);
      share.setOnClickListener(this::onClick);
      menu.setOnClickListener(this::onClick);
      relatedImage.setOnClickListener(this::onClick);
      imageView.setOnClickListener(this::onClick);

      // The cast works because inflating with the parent RecyclerView gives layout-manager params,
      // so a StaggeredGridLayoutManager must be attached. Full span stretches the header across
      // all columns.
      StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
      layoutParams.setFullSpan(true);
      itemView.setLayoutParams(layoutParams);
    }

    public void setData() {
      // Loads oImageUrl with the imageUrl version as a thumbnail shown until it arrives. The
      // listener hides the spinner whether the load succeeds or fails, and returning false leaves
      // Glide to set the result on the view itself.
      Glide.with(context).load(imageData.oImageUrl).apply(requestOptions).listener(new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
          progressBar.setVisibility(View.GONE);
          return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
          progressBar.setVisibility(View.GONE);
          return false;
        }
      }).thumbnail(Glide.with(context).load(imageData.imageUrl)).into(imageView);
    }

    @Override
    public void onClick(View v) {
      switch (v.getId()) {

        // -1 and -2 can never be grid positions, so the callback can tell header taps apart from
        // cell taps.
        case R.id.imageData:

          recyclerClick.onClick(-1);
          break;
        case R.id.download:
          // Saving runs only when the fragment's permission check returns true; otherwise the tap
          // does nothing here.
          if (detailFragment.methodRequiresTwoPermission()) {
            StringBuilder imageBuild = new StringBuilder();
            // The path is image_<current millis>.<getMimetype()> in the download folder, so
            // downloads made in different milliseconds get different names.
            imageBuild.append(FileUtils.downlodDir(context)).append(File.separator).append("image_").append(System.currentTimeMillis()).append(".").append(imageData.getMimetype());
            new ImageSaveTask(context, FileUtils.DOWNLOAD).execute(imageData.oImageUrl, imageBuild.toString());
          }
          break;
        case R.id.share:

          StringBuilder shareBuild = new StringBuilder();
          // Sharing uses the fixed name image_1, so each share of the same type reuses one file
          // path.
          shareBuild.append(FileUtils.shareImageDir(context)).append(File.separator).append("image_").append("1").append(".").append(imageData.getMimetype());
          new ImageSaveTask(context, FileUtils.SHARE).execute(imageData.oImageUrl, shareBuild.toString());
          break;
        case R.id.menu:
          PopupMenu popup = new PopupMenu(context, v);
          popup.inflate(R.menu.popup_menu);
          popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
              case R.id.open:
                // Opening the source page can throw, for example when no app can handle the URL;
                // the exception is only printed.
                try {
                  Intent intent = new Intent(Intent.ACTION_VIEW,
                      Uri.parse(imageData.openUrl));
                  context.startActivity(intent);
                } catch (Exception e) {
                  e.printStackTrace();
                }
                break;
              case R.id.setWallpaper:
                FileUtils.setWallaper(itemView.getContext(), imageView, null);
                break;
            }
            // Returning true marks every menu click as handled, including ids that match no case.
            return true;
          });
          popup.show();

          break;
        case R.id.relatedImage:
          recyclerClick.onClick(-2);
          break;
      }
    }
  }
}
