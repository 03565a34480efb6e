/*
 * Serializable settings record built from a JSON object. Each key is read in its own try, so a
 * missing or mistyped key leaves only that field at its default while the others still load.
 */
package com.selbenix.fmusic.model;

import java.io.Serializable;

import org.json.JSONObject;

public class AdverTypeInfo implements Serializable {
    public int f_id = 0;
    public boolean f_enable = false;
    public String f_type = "";
    public int f_percentage = 0;

    public static AdverTypeInfo decodeFromJSON(JSONObject jsonObject)
    {
        AdverTypeInfo advertype = new AdverTypeInfo();

        // Failures are printed and swallowed; a null jsonObject makes every read throw and be
        // caught, returning an all-default instance.
        try {
            advertype.f_id = jsonObject.getInt("f_id");
        }catch(Exception e){e.printStackTrace();}
        try {
            advertype.f_enable = jsonObject.getBoolean("f_enable");
        }catch(Exception e){e.printStackTrace();}
        try {
            advertype.f_type = jsonObject.getString("f_type");
        }catch(Exception e){e.printStackTrace();}
        try {
            advertype.f_percentage = jsonObject.getInt("f_percentage");
        }catch(Exception e){e.printStackTrace();}

        return advertype;
    }
}
