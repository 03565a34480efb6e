/*
 * Serializable video record that round-trips through JSON: decodeFromJSON reads five string keys
 * into fields and encodeToJSON writes the same five keys back. The selection and favorite flags
 * are in neither direction, so a decoded instance always starts with both false.
 */
package com.selbenix.fmusic.model;

import java.io.Serializable;

import org.json.JSONObject;

public class YoutubeVideoInfo implements Serializable {
    public String videoId = "";
    public String title = "";
    public String thumbnail = "";
    public String duration = "";
    public String category = "";

    /**
     * Per-instance UI state, kept out of the JSON form.
     */
    public boolean isSelected = false;
    public boolean isFavored = false;

    public static YoutubeVideoInfo decodeFromJSON(JSONObject jsonObject)
    {
        YoutubeVideoInfo videoInfo = new YoutubeVideoInfo();

        // Separate tries mean a missing key keeps the empty-string default instead of aborting the
        // whole decode.
        try {
            videoInfo.videoId = jsonObject.getString("videoId");
        }catch(Exception e){e.printStackTrace();}
        try {
            videoInfo.title = jsonObject.getString("title");
        }catch(Exception e){e.printStackTrace();}
        try {
            videoInfo.thumbnail = jsonObject.getString("thumbnail");
        }catch(Exception e){e.printStackTrace();}
        try {
            videoInfo.duration = jsonObject.getString("duration");
        }catch(Exception e){e.printStackTrace();}
        try {
            videoInfo.category = jsonObject.getString("category");
        }catch(Exception e){e.printStackTrace();}

        return videoInfo;
    }

    public JSONObject encodeToJSON()
    {
        JSONObject jsonObject = new JSONObject();

        // Each put is guarded on its own, so one failing key does not drop the keys after it.
        try {
            jsonObject.put("videoId", videoId);
        }catch(Exception e){e.printStackTrace();}
        try {
            jsonObject.put("title", title);
        }catch(Exception e){e.printStackTrace();}
        try {
            jsonObject.put("thumbnail", thumbnail);
        }catch(Exception e){e.printStackTrace();}
        try {
            jsonObject.put("duration", duration);
        }catch(Exception e){e.printStackTrace();}
        try {
            jsonObject.put("category", category);
        }catch(Exception e){e.printStackTrace();}

        return jsonObject;
    }
}
