package com.selbenix.fmusic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.selbenix.fmusic.activity.MainActivity;
import com.selbenix.fmusic.activity.SplashActivity;
import com.selbenix.fmusic.common.GlobalValues;
import com.selbenix.fmusic.provider.AlwaysOnTopService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Starts the app as its users do, against the stand-in server of stubs/server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void resetSharedState() {
        GlobalValues.gVideoList = new ArrayList<>();
        GlobalValues.gVideoIndex = -1;
        GlobalValues.gIsPlay = false;
        GlobalValues.gIsRepeatAll = true;
        GlobalValues.gIsMini = false;
        GlobalValues.gIsBatterySave = false;
        GlobalValues.gIsEndDialog = false;
        MainActivity.wvVideo = null;
        AlwaysOnTopService.isServiceOn = false;
    }

    /** Idles the main looper, where the HTTP answers arrive, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the launcher until it opens its next screen, and returns that intent. */
    public static Intent runSplash() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
        return next[0];
    }
}
