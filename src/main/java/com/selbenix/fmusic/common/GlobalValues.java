package com.selbenix.fmusic.common;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selbenix.fmusic.model.AdverImageInfo;
import com.selbenix.fmusic.model.AdverTypeInfo;
import com.selbenix.fmusic.model.KindInfo;
import com.selbenix.fmusic.model.YoutubeVideoInfo;

import java.util.ArrayList;

/**
 * Shared state: the app info that the start loads from the app server (the f_ settings, the six
 * ad slots and their image lists, the kinds), and the playback state of the player.
 */
public class GlobalValues {
    // app info
    public static int f_app_version_code = 0;
    public static String f_admob_banner_id = "";
    public static String f_admob_fullpage_id = "";
    public static int f_rank_type = 2;              // 2: chart from the app server, else keyword
    public static String f_rank_keyword = "";
    public static String f_duration_type = "any";
    /**
     * These hold empty arrays until the app info loads.
     */
    public static String[] f_menu = new String[0];
    public static String[] f_recommend = new String[0];
    /**
     * Each load of the app info clears and refills gKindList and gAdverType in place, so code
     * holding these lists sees the new contents.
     */
    public static ArrayList<KindInfo> gKindList = new ArrayList<>();

    // ad slots 0 to 5: start, page change, list rows, bottom banner, exit, menu
    public static ArrayList<AdverTypeInfo> gAdverType = new ArrayList<>();
    /**
     * gAdverImageList1 to gAdverImageList6 take the images whose type is 1 to 6.
     */
    public static ArrayList<AdverImageInfo> gAdverImageList1 = new ArrayList<>();
    public static ArrayList<AdverImageInfo> gAdverImageList2 = new ArrayList<>();
    public static ArrayList<AdverImageInfo> gAdverImageList3 = new ArrayList<>();
    public static ArrayList<AdverImageInfo> gAdverImageList4 = new ArrayList<>();
    public static ArrayList<AdverImageInfo> gAdverImageList5 = new ArrayList<>();
    public static ArrayList<AdverImageInfo> gAdverImageList6 = new ArrayList<>();

    // player
    public static ArrayList<YoutubeVideoInfo> gVideoList = new ArrayList<>();
    public static int gVideoIndex = -1;             // -1: nothing loaded
    public static boolean gIsPlay = false;
    public static boolean gIsRepeatAll = true;      // false while the repeat button is selected
    public static boolean gIsMini = false;
    public static boolean gIsBatterySave = false;
    public static boolean gIsEndDialog = false;

    /**
     * This is set in FMusicApp.onCreate and is null before that.
     */
    public static DisplayImageOptions display_option;
}
