/*
 * Static helpers around image files: two folder getters that create their folder on demand, a
 * share launcher that exposes a file through a FileProvider content URI, and a wallpaper setter
 * that turns whatever an ImageView shows into a bitmap. DOWNLOAD and SHARE are the task types
 * ImageSaveTask checks after its download.
 */
package com.ixneno.bestimage.searchtool;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Download and share folders, sharing a file and setting the wallpaper.
 */
public class FileUtils {
    public static final int DOWNLOAD = 1, SHARE = 2;

    private static File dir(File dir) {
        // Creates missing parent folders too; an existing folder is left as it is.
        dir.mkdirs();
        return dir;
    }

    /** The app's folder in the public Downloads directory of external storage. */
    public static File downlodDir(Context context) {
        // Resolves to an ImageSearch folder inside Downloads at the external storage root.
        return dir(new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS), "ImageSearch"));
    }

    /** Where images are copied before sharing (external cache). */
    public static File shareImageDir(Context context) {
        return dir(new File(context.getExternalCacheDir(), "shared"));
    }

    /** Opens the share chooser for the image file at path, through the FileProvider. */
    public static void shareFile(Context context, String path) {
        // The authority is the package name plus ".provider", which must match the app's declared
        // FileProvider, and the file must lie under one of its configured paths or getUriForFile
        // throws.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path)))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // NEW_TASK lets the chooser start from a context that is not an activity.
        context.startActivity(Intent.createChooser(send, "Share image").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Sets bitmap, or when null what imageView shows, as the wallpaper. */
    public static void setWallaper(Context context, ImageView imageView, Bitmap bitmap) {
        if (bitmap == null) {
            Drawable d = imageView.getDrawable();
            if (d instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) d).getBitmap();
            } else {
                // Drawables without an intrinsic size report -1, and createBitmap rejects sizes
                // below 1, so each side is clamped to at least 1 pixel before the drawable is
                // drawn to fill it.
                bitmap = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                d.draw(canvas);
            }
        }
        try {
            WallpaperManager.getInstance(context).setBitmap(bitmap);
            Toast.makeText(context, "Wallpaper set", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(context, "Could not set wallpaper", Toast.LENGTH_SHORT).show();
        }
    }
}
