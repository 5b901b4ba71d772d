/*
 * Sends GET requests for a base URL plus an encoded query through one lazily built Volley queue,
 * passing the response text or the error to the caller's listeners.
 */
package com.ixneno.bestimage.searchtool;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Volley GET requests on one app-wide queue.
 */
public class ApiCall {
    private static RequestQueue queue;

    /**
     * Requests url followed by the UTF-8 URL-encoded query.
     */
    public static void make(Context context, String url, String query, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Built from the application context, so the static queue holds no activity.
        if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());
        try {
            // The query is appended with no separator, so url must already end in the parameter
            // name, e.g. "…?q=" plus "red car" gives "…?q=red+car".
            queue.add(new StringRequest(Request.Method.GET, url + URLEncoder.encode(query, "UTF-8"), listener, errorListener));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }
}
