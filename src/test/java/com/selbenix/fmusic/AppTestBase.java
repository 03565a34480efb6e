package com.selbenix.fmusic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.selbenix.fmusic.activity.AdverImageActivity;
import com.selbenix.fmusic.activity.MainActivity;
import com.selbenix.fmusic.activity.SplashActivity;
import com.selbenix.fmusic.common.GlobalValues;
import com.selbenix.fmusic.common.Util;
import com.selbenix.fmusic.fragment.MainFragment;
import com.selbenix.fmusic.model.YoutubeVideoInfo;
import com.selbenix.fmusic.provider.AlwaysOnTopService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Starts the app as its users do, against the stand-in server of stubs/server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The build starts the stand-in server just before the tests: wait until it listens. */
    @BeforeClass
    public static void waitForServer() throws InterruptedException {
        // Tries 200 times, 100 ms apart. After about 20 seconds it gives up silently, and the
        // tests then fail on their own.
        for (int i = 0; i < 200; i++) {
            try (Socket socket = new Socket("127.0.0.1", 8765)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
    }

    @Before
    public void resetSharedState() {
        // GlobalValues is static and outlives each test's application, so the player state is
        // reset before every test.
        GlobalValues.gVideoList = new ArrayList<>();
        GlobalValues.gVideoIndex = -1;
        GlobalValues.gIsPlay = false;
        GlobalValues.gIsRepeatAll = true;
        GlobalValues.gIsMini = false;
        GlobalValues.gIsBatterySave = false;
        GlobalValues.gIsEndDialog = false;
        // wvVideo is static. If left set, it would point at a previous test's activity.
        MainActivity.wvVideo = null;
        AlwaysOnTopService.isServiceOn = false;
    }

    /**
     * Lets the app's worker threads (HTTP, image loading) end and runs what they post to the main
     * looper, so that none of it runs while the next test sets up its application.
     */
    @After
    public void finishBackgroundWork() {
        // Daemon threads and waiting threads are ignored. Only running or blocked non-daemon
        // threads count as unfinished work.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> !thread.isDaemon()
                && thread != Thread.currentThread()
                && (thread.getState() == Thread.State.RUNNABLE || thread.getState() == Thread.State.BLOCKED))
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Idles the main looper, where the HTTP answers arrive, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Allows 15 seconds in all, idling the looper 16 ms at a time. After that the test fails
        // with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                // The sleep gives worker threads time to post their answers.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Idles until the activity starts another one, and returns that intent. */
    public static Intent nextStarted(Activity activity) {
        // This is an array because the lambda can only capture effectively final locals.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The start as users see it: the launcher, the start ad when it is drawn (left with back), then home. */
    public static MainActivity startApp() {
        mainController = Robolectric.buildActivity(MainActivity.class, startToHome()).setup();
        return mainController.get();
    }

    /** The controller of the last home that startApp opened, for the host's lifecycle calls. */
    public static ActivityController<MainActivity> mainController;

    /** Runs code that ends the app with System.exit, and returns the exit status instead. */
    @SuppressWarnings("removal")
    public static int exitStatus(Runnable ending) {
        // System.exit would end the test JVM. This manager turns the exit into a SecurityException
        // and records the status.
        SecurityManager previous = System.getSecurityManager();
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            ending.run();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(previous);
        }
        // Returns -1 when the code ends without calling exit.
        return status[0];
    }

    /** Runs the start up to the intent that opens home; the screens it leaves are stopped, as the host does. */
    public static Intent startToHome() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextStarted(splash.get());
        // The start ad opens only on some starts, as f_percentage decides, and both paths reach
        // home.
        if (next.getComponent().getClassName().equals(AdverImageActivity.class.getName())) {
            ActivityController<AdverImageActivity> adver = Robolectric.buildActivity(AdverImageActivity.class, next).setup();
            // Back leaves the ad. Its result is handed to the launcher by hand because the two run
            // under separate controllers.
            adver.get().onBackPressed();
            shadowOf(splash.get()).receiveResult(next, shadowOf(adver.get()).getResultCode(), null);
            adver.pause().stop().destroy();
            next = nextStarted(splash.get());
        }
        // Stopping the launcher leaves Foreground counting only home as started.
        splash.pause().stop().destroy();
        return next;
    }

    /** Lets views that only move while drawn (the sliding panel, the drawer) settle. */
    public static void settle(View view) {
        for (int i = 0; i < 60; i++) {
            view.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Fetches an answer of the stand-in app server, as the app would get it. */
    public static JSONObject appServer(String method, String form) throws Exception {
        // Same path and form post as the app. Port 8765 must match the one waitForServer waits
        // for.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:8765/api/WebService.php/" + method).openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(Util.convertStreamToString(conn.getInputStream()));
    }

    /**
     * Plays the list from index as a row tap does, with the overlay permission granted. The
     * once-a-second onTime() poll of the player page is stopped, so that what the test loads into
     * the page stays the last thing loaded.
     */
    public static void play(MainActivity main, ArrayList<YoutubeVideoInfo> list, int index) {
        ShadowSettings.setCanDrawOverlays(true);
        main.moveToDetail(list, index);
        try {
            // Reflection is used because the fields are not public.
            Field poll = MainActivity.class.getDeclaredField("mStatusChecker");
            Field timer = MainActivity.class.getDeclaredField("timerHandler");
            poll.setAccessible(true);
            timer.setAccessible(true);
            ((Handler) timer.get(main)).removeCallbacks((Runnable) poll.get(main));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The panel only moves while drawn, so it is settled for the detail page to show.
        settle(main.slidingUpPanelLayout);
    }

    public static MainFragment home(MainActivity main) {
        return (MainFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_HOME);
    }

    /** The app started, with the chart of the rank tab loaded. */
    public static MainActivity openHome() {
        MainActivity main = startApp();
        // The chart loads over HTTP after home starts, so a count above zero means it has loaded.
        waitFor(() -> home(main).rankFrag != null && home(main).rankFrag.m_adapter.getCount() > 0);
        return main;
    }
}
