/*
 * Downloads one URL to one file path with OkHttp in the background, then on the main thread shows
 * a toast and runs a media scan, or opens the share chooser. The path is kept in a field between
 * doInBackground and onPostExecute, and type picks the follow-up.
 */
package com.ixneno.bestimage.searchtool.ImageSearch;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixneno.bestimage.searchtool.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads execute(url, path) into path, then saves it (DOWNLOAD) or shares it (SHARE).
 */
public class ImageSaveTask extends AsyncTask<String, Void, Boolean> {
    /**
     * One static client for all tasks, so they share its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final Context context;
    private final int type;
    private String path;

    public ImageSaveTask(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        path = params[1];
        try (Response response = client.newCall(new Request.Builder().url(params[0]).build()).execute()) {
            // An HTTP error status returns before any file is opened, so nothing is written.
            if (!response.isSuccessful()) return false;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(path)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            // Removes a partly written file; if the failure came before the file was created, the
            // delete has no effect.
            new File(path).delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (!ok) {
            Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
        } else if (type == FileUtils.DOWNLOAD) {
            Toast.makeText(context, "Image saved", Toast.LENGTH_SHORT).show();
            // The scan adds the new file to the media store so galleries can list it.
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        } else {
            // Any type other than DOWNLOAD ends here, not only SHARE.
            FileUtils.shareFile(context, path);
        }
    }
}
