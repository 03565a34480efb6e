/*
 * Static helpers used across the app: the HTML page that hosts the video player, seconds and ISO
 * 8601 durations as clock text, dip to pixels, a stream read into a string, and hiding the
 * keyboard.
 */
package com.selbenix.fmusic.common;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

    /**
     * The player page: a YouTube IFrame player for the video. The app drives it through
     * playVideo(), pauseVideo(), onSeek(seconds) and onTime(), and it reports back through the
     * "Interface" bridge: showPlayerState(state), onTime(duration, current), showPlayerError(code).
     */
    public static String getVideoHTML(String videoId) {
        // videoId goes unchanged into a single-quoted script string. Playback starts through
        // autoplay and again in onReady; every state change and error comes back as a string
        // through the bridge.
        return "<html><body style=\"margin:0;background:black\"><div id=\"player\"></div>"
                + "<script src=\"https://www.youtube.com/iframe_api\"></script><script>"
                + "var player;"
                + "function onYouTubeIframeAPIReady(){player=new YT.Player('player',{width:'100%',height:'100%',"
                + "videoId:'" + videoId + "',playerVars:{autoplay:1,controls:0,playsinline:1,rel:0,showinfo:0},"
                + "events:{onReady:function(e){e.target.playVideo();},"
                + "onStateChange:function(e){Interface.showPlayerState(String(e.data));},"
                + "onError:function(e){Interface.showPlayerError(String(e.data));}}});}"
                + "function playVideo(){player.playVideo();}"
                + "function pauseVideo(){player.pauseVideo();}"
                + "function onSeek(s){player.seekTo(s,true);}"
                + "function onTime(){if(player&&player.getDuration)"
                + "Interface.onTime(String(player.getDuration()),String(player.getCurrentTime()));}"
                + "</script></body></html>";
    }

    /** 253 gives "04:13", 3723 gives "01:02:03". */
    public static String getTime(int seconds) {
        // Hours appear only from 3600 seconds on; below that the minutes are shown without hours,
        // so 3599 gives "59:59".
        if (seconds >= 3600)
            return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** An ISO 8601 duration such as "PT4M13S" shown as "04:13". */
    public static String getYTDuration(String duration) {
        // Each part is optional: "PT1H2M3S" fills groups 1, 2 and 3 and "PT45S" only group 3; days
        // or fractional seconds make the match fail.
        Matcher m = Pattern.compile("PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?").matcher(duration);
        if (!m.matches())
            return "00:00";
        int seconds = 0;
        // Folds hours, minutes and seconds in turn, a missing group counting as 0: for "PT1H2M3S",
        // 0*60+1=1, 1*60+2=62, 62*60+3=3723, shown as "01:02:03".
        for (int i = 1; i <= 3; i++) {
            seconds = seconds * 60 + (m.group(i) == null ? 0 : Integer.parseInt(m.group(i)));
        }
        return getTime(seconds);
    }

    public static int dipToPixels(Context context, float dipValue) {
        // applyDimension multiplies by the display density and the cast drops the fraction: at
        // density 1.5, 10 dip gives 15 and 3 dip gives 4 (4.5 truncated).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }

    public static String convertStreamToString(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        is.close();
        // The bytes are decoded as UTF-8 only after all are collected, so a multibyte character
        // split across two buffer reads stays whole.
        return out.toString("UTF-8");
    }

    public static void hideKeyPad(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to hide from, so nothing happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
