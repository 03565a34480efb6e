/*
 * Static registry of activities; finishAllActivity finishes each in list order without removing
 * them.
 */
package com.selbenix.fmusic.provider;

import android.app.Activity;

import java.util.ArrayList;

public class ActivityManager {

    public static ArrayList<Activity> actList = new ArrayList<Activity>();

    public static void finishAllActivity(){
        for(Activity act:actList){
            act.finish();
        }
    }
}
