/*
 * Feeds a staggered image grid. Each ImageData becomes an image cell loaded with Glide, and one
 * extra row after the list holds a progress bar. The footer's view type and its index both come
 * from list.size(), and setLoadFinished toggles the spinner by rebinding that index. Taps on image
 * cells are forwarded to RecyclerClick with the adapter position.
 */
package com.ixneno.bestimage.searchtool.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixneno.bestimage.searchtool.CustomWidget.AdjustableImageView;
import com.ixneno.bestimage.searchtool.Model.ImageData;
import com.ixneno.bestimage.searchtool.R;
import com.ixneno.bestimage.searchtool.interfaces.RecyclerClick;

import java.util.ArrayList;

public class ImageDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  ArrayList<ImageData> list;
  Context context;
  RecyclerClick recyclerClick;
  /**
   * Starts true, so the footer's spinner stays hidden until a caller reports that loading is in
   * progress.
   */
  boolean loadFinished=true;
  String TAG="ImageAdpter";
  RequestOptions options;

  public ImageDataAdapter(ArrayList<ImageData> list, Context context, RecyclerClick recyclerClick) {
    this.recyclerClick = recyclerClick;
    this.list = list;
    this.context=context;
    // Shared Glide options for every cell: dontAnimate, a placeholder while the image loads, and
    // nothing written to the disk cache.
    options=new RequestOptions();
    options.dontAnimate();

    options.placeholder(R.drawable.default_image);
    options.diskCacheStrategy(DiskCacheStrategy.NONE);


  }

  public ArrayList<ImageData> getList() {
    return list;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
    // View type 1 is the progress footer; any other type (2 here) gets an image cell.
    if (i==1){
      return new ProgressBarHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progress_item_holder, viewGroup, false));
    }else {
      return new ImageDataViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_holder, viewGroup, false));
    }
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder imageDataViewHolder, int i) {

    if (imageDataViewHolder instanceof ImageDataViewHolder){
      ImageData data = list.get(i);
      ImageDataViewHolder holder=((ImageDataViewHolder)imageDataViewHolder);
      // The item's width and height are handed to the view before the Glide load starts, so they
      // apply while the placeholder is shown.
      holder.setImageViewHeightWidth(data.width,data.height);

      Glide.with(context).load(data.imageUrl).apply(options).into(holder.imageView);
    }else {
      ProgressBarHolder holder=((ProgressBarHolder)imageDataViewHolder);
      holder.setData();
    }

  }

  @Override
  public int getItemCount() {


    // One row more than the list, for the footer: 10 images give 11 rows, and a null list gives
    // only the footer.
    return list!=null?1+list.size():1;
  }

  @Override
  public int getItemViewType(int position) {
    // Example with 10 images: position 10 is the footer (type 1), and positions 0–9 are images
    // (type 2).
    if (position==list.size()){
      return 1;
    }else {
      return 2;
    }
  }

  @Override
  public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
    super.onViewAttachedToWindow(holder);
    // Clears any animation still on the image view each time its cell is attached.
    if (holder instanceof ImageDataViewHolder){
      ((ImageDataViewHolder)holder).imageView.clearAnimation();
    }
  }

  public class ImageDataViewHolder extends RecyclerView.ViewHolder {
    AdjustableImageView imageView;

    public ImageDataViewHolder(@NonNull View itemView) {
      super(itemView);
      imageView = itemView.findViewById(R.id.imageData);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Reports the adapter position, which also counts any rows a subclass inserts before the
          // images.
          recyclerClick.onClick(getAdapterPosition());
        }
      });
    }

    public void setImageViewHeightWidth(int width, int height) {
      imageView.setImageDimensions(width, height);
    }
  }
  public class ProgressBarHolder extends RecyclerView.ViewHolder {
    ProgressBar progressBar;
    public ProgressBarHolder(@NonNull View itemView) {
      super(itemView);
      progressBar=itemView.findViewById(R.id.progressBar);
    }

    public void setData(){
      StaggeredGridLayoutManager.LayoutParams layoutParams=new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      // Full span stretches the footer across every column of the staggered grid instead of
      // placing it in a single column.
      layoutParams.setFullSpan(true);
      itemView.setLayoutParams(layoutParams);
      if (loadFinished){
        progressBar.setVisibility(View.GONE);
      }else {
        progressBar.setVisibility(View.VISIBLE);
      }
    }
  }

  public boolean isLoadFinished() {
    return loadFinished;
  }

  public void setLoadFinished(boolean loadFinished) {
    // Rebinds only the row at index list.size() (the footer here), so the spinner updates without
    // redrawing the images.
    this.loadFinished = loadFinished;
    notifyItemChanged(list.size());
  }
}
