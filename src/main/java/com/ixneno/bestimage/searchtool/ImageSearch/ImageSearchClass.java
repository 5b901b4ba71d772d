/*
 * Runs one page of an image search off the main thread: it builds the request URL from the query
 * and the filters' codes, downloads the result page, pulls each result's JSON out of the matching
 * div blocks and turns it into ImageData. The start offset and the next-page URL are stored in
 * fields during doInBackground and read in onPostExecute, which hands them to the listener.
 * setImageData must be called before execute, since onPostExecute calls the listener directly.
 */
package com.ixneno.bestimage.searchtool.ImageSearch;

import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixneno.bestimage.searchtool.Model.ImageData;
import com.ixneno.bestimage.searchtool.Model.SearchOptions;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches one page of image results from the search service (SEARCH_URL setting) for
 * execute(SearchOptions, Integer start) and hands it to GetImageData on the main thread.
 */
public class ImageSearchClass extends AsyncTask<Object, Void, ArrayList<ImageData>> {

    /**
     * DOTALL lets the lazy group span line breaks; each match is the text of one div, up to the
     * first closing tag.
     */
    private static final Pattern META = Pattern.compile("<div class=\"rg_meta\">(.*?)</div>", Pattern.DOTALL);
    private static final OkHttpClient client = new OkHttpClient();
    private GetImageData getImageData;
    private int start;
    private String nextPage;

    public void setImageData(GetImageData getImageData) {
        this.getImageData = getImageData;
    }

    /** A failed request or a page without images gives an empty list. */
    @Override
    protected ArrayList<ImageData> doInBackground(Object... params) {
        SearchOptions o = (SearchOptions) params[0];
        start = (Integer) params[1];
        ArrayList<ImageData> list = new ArrayList<>();
        try {
            StringBuilder tbs = new StringBuilder();
            for (String c : new String[]{o.searchType.getCode(), o.searchColor.getCode(), o.searchSize.getCode(),
                    o.searchTime.getCode(), o.searchLicense.getCode()}) {
                // Empty codes from ANY are skipped and the rest are joined with commas, so PHOTO
                // and RED give "itp:photo,ic:specific,isc:red".
                if (!c.isEmpty()) tbs.append(tbs.length() > 0 ? "," : "").append(c);
            }
            // When the SEARCH_URL environment variable is set, it replaces the default search
            // address.
            String url = System.getenv("SEARCH_URL");
            String base = (url != null ? url : "https://www.google.com/search") + "?tbm=isch&q="
                    + URLEncoder.encode(o.query, "utf-8") + "&start=";
            String tail = "&tbs=" + URLEncoder.encode(tbs.toString(), "utf-8");
            Response re = client.newCall(new Request.Builder().url(base + start + tail).build()).execute();
            String body = re.body().string();
            if (re.isSuccessful()) {
                Matcher m = META.matcher(body);
                while (m.find()) {
                    JsonObject j = new JsonParser().parse(m.group(1)).getAsJsonObject();
                    // The keys map in order to thumbnail address, full image address, width,
                    // height, page address and type; a missing key throws, and the catch then
                    // empties the whole page.
                    list.add(new ImageData(j.get("tu").getAsString(), j.get("ou").getAsString(), j.get("ow").getAsInt(),
                            j.get("oh").getAsInt(), j.get("ru").getAsString(), j.get("ity").getAsString()));
                }
            }
            // Set even when the response failed; with start 0 and 20 results it points at
            // start=20. It stays null when an error came before this line.
            nextPage = base + (start + list.size()) + tail;
        } catch (Exception e) {
            e.printStackTrace();
            // Any error, including one in a partly parsed page, gives the caller an empty list.
            list.clear();
        }
        return list;
    }

    @Override
    protected void onPostExecute(ArrayList<ImageData> list) {
        // searchMax is the offset of the last result: start 0 with 20 results gives 19, and an
        // empty list gives start - 1.
        getImageData.getImageData(list, start + list.size() - 1, nextPage);
    }

    public interface GetImageData {
        void getImageData(ArrayList<ImageData> list, int searchMax, String nextPage);
    }
}
