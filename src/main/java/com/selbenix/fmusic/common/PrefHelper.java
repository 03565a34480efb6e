/*
 * Keeps the app's persistent data in one private preferences file: favourite videos and search
 * keywords are stored as JSON array strings and read back into new lists, beside boolean flags.
 * init must run first, since every method uses the preferences it stores.
 */
package com.selbenix.fmusic.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.selbenix.fmusic.model.YoutubeVideoInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The app's SharedPreferences: the favourite videos and the search keywords as JSON arrays, and
 * boolean values.
 */
public class PrefHelper {
    private static SharedPreferences m_pref;

    public static void init(Context context) {
        m_pref = context.getSharedPreferences("fmusic", Context.MODE_PRIVATE);
    }

    public static ArrayList<YoutubeVideoInfo> loadFavoredVideos() {
        ArrayList<YoutubeVideoInfo> list = new ArrayList<>();
        try {
            // A missing key reads as "[]", giving an empty list; a JSONException stops the loop
            // and the entries read before it are returned.
            JSONArray array = new JSONArray(m_pref.getString("favored_videos", "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(YoutubeVideoInfo.decodeFromJSON(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void saveFavoredVideos(ArrayList<YoutubeVideoInfo> list) {
        JSONArray array = new JSONArray();
        for (YoutubeVideoInfo info : list) {
            array.put(info.encodeToJSON());
        }
        // The whole list overwrites the old value each time; apply writes to disk in the
        // background.
        m_pref.edit().putString("favored_videos", array.toString()).apply();
    }

    public static ArrayList<String> loadKeywords() {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(m_pref.getString("keywords", "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void saveKeywords(ArrayList<String> list) {
        // new JSONArray(list) keeps the keywords in order, so loadKeywords reads them back in the
        // same order.
        m_pref.edit().putString("keywords", new JSONArray(list).toString()).apply();
    }

    public static boolean getPrefValueBoolean(String key) {
        // An unset key reads as false.
        return m_pref.getBoolean(key, false);
    }

    public static void setPrefValueBoolean(String key, boolean value) {
        m_pref.edit().putBoolean(key, value).apply();
    }
}
