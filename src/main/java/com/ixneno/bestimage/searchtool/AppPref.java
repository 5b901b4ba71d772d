/*
 * Keeps the search history as one JSON string in a private SharedPreferences file and rewrites it
 * whole on every change: each public history method loads the list, edits it in memory and saves
 * it back. The rate flag lives in the same file, read and written through static methods that need
 * only a Context.
 */
package com.ixneno.bestimage.searchtool;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Search history (a JSON array, newest first) and the rate-us flag, kept in SharedPreferences.
 */
public class AppPref {
    private static final String PREFS = "app_pref", HISTORY = "history", RATE_US = "is_rate_us";
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public AppPref(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private ArrayList<String> load() {
        // A missing key reads as "[]"; Gson gives null for a stored "null", which the next line
        // turns into an empty list.
        ArrayList<String> list = gson.fromJson(prefs.getString(HISTORY, "[]"), new TypeToken<ArrayList<String>>() {
        }.getType());
        return list != null ? list : new ArrayList<>();
    }

    private void save(ArrayList<String> list) {
        // apply() writes to disk in the background but updates the in-memory values at once, so a
        // following load already sees the change.
        prefs.edit().putString(HISTORY, gson.toJson(list)).apply();
    }

    /**
     * Stores a new non-empty query as the newest entry and returns it; returns "" if nothing was stored.
     */
    public String addHistory(String query) {
        ArrayList<String> list = load();
        // Blank means empty after trim, but the untrimmed query is what gets stored; the duplicate
        // check is exact, so "cat" and "cat " are both kept. query must not be null.
        if (query.trim().isEmpty() || list.contains(query)) return "";
        list.add(0, query);
        save(list);
        return query;
    }

    /**
     * Newest first; type 1 gives only the five newest.
     */
    public ArrayList<String> getHistory(int type) {
        ArrayList<String> list = load();
        // Copying the sub-list detaches it from the loaded list; with seven entries, type 1 gives
        // indexes 0 to 4 and any other type gives all seven.
        return type == 1 && list.size() > 5 ? new ArrayList<>(list.subList(0, 5)) : list;
    }

    public void removeHistory(String query) {
        ArrayList<String> list = load();
        // Removes only the first equal entry and writes nothing when it was absent.
        if (list.remove(query)) save(list);
    }

    public static boolean IsRateUS(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(RATE_US, false);
    }

    public static void setIsRateUS(Context context, boolean value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(RATE_US, value).apply();
    }
}
