/*
 * Shows the files in the app's download folder as a three-column grid. The list is read and sorted
 * once in onCreate and shared by the nested adapter and its holders, which look entries up by
 * adapter position, so taps and deletes stay matched after removals.
 */
package com.ixneno.bestimage.searchtool.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.ixneno.bestimage.searchtool.CustomWidget.AdjustableImageView;
import com.ixneno.bestimage.searchtool.FileUtils;
import com.ixneno.bestimage.searchtool.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Grid of downloaded image files, newest first. A tap opens the image, a long press deletes it.
 */
public class DownloadedImageActivity extends AppCompatActivity {

    List<File> files;

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar's up arrow through the back behaviour, which finishes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded_image);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setTitle("Downloaded images");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Copied into an ArrayList because Arrays.asList is fixed-size and the long-press handler
        // removes entries.
        files = new ArrayList<>(Arrays.asList(FileUtils.downlodDir(this).listFiles()));
        // Comparing b before a sorts by modification time, newest first, without the overflow a
        // subtraction could cause; files changed at times 200 and 100 end up as 200, 100.
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new FileAdapter());
    }

    class FileAdapter extends RecyclerView.Adapter<FileAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new Holder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_holder, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int i) {
            // Glide loads straight from the file; setImageDimensions is never called here, so
            // tiles measure like a plain image view.
            Glide.with(DownloadedImageActivity.this).load(files.get(i)).into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            AdjustableImageView imageView;

            Holder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageData);
                // The position is read at tap time, so after a deletion the neighbour that moved
                // into this slot opens correctly; the absolute path goes under "imageUrl", with
                // the FromDownloded flag set.
                itemView.setOnClickListener(v -> startActivity(new Intent(DownloadedImageActivity.this, SingleImageViewActivity.class)
                        .putExtra("FromDownloded", true).putExtra("imageUrl", files.get(getAdapterPosition()).getAbsolutePath())));
                itemView.setOnLongClickListener(v -> {
                    int pos = getAdapterPosition();
                    // Removes the entry from the list and deletes its file in one step, then
                    // notifyItemRemoved shifts the later items without rebinding the whole grid.
                    files.remove(pos).delete();
                    notifyItemRemoved(pos);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                });
            }
        }
    }
}
