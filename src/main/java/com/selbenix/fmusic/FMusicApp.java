/*
 * Sets up process-wide services once, before any activity runs: the image loader with its default
 * configuration, one shared display option that caches images in memory and on disk, the
 * preference store, and the foreground tracker.
 */
package com.selbenix.fmusic;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selbenix.fmusic.common.GlobalValues;
import com.selbenix.fmusic.common.PrefHelper;
import com.selbenix.fmusic.provider.Foreground;

public class FMusicApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        GlobalValues.display_option = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        PrefHelper.init(this);
        Foreground.init(this);
    }
}
