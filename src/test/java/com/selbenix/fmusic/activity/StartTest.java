/*
 * Drives the splash start-up against the app server answers: the app info fills the global menu,
 * ad slot and kind lists. The start ad screen opens when its slot is enabled, and home follows
 * once that screen returns OK. The other tests cover an answer with the start ad turned off, an
 * error answer whose message is toasted, and a missing network, after which nothing is started.
 */
package com.selbenix.fmusic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.selbenix.fmusic.AppTestBase;
import com.selbenix.fmusic.common.GlobalValues;
import com.selbenix.fmusic.network.HttpRequestHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

    @Test
    public void startLoadsAppInfoShowsStartAdThenHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Takes the activity the splash started once its app info load finished.
        Intent next = nextStarted(splash);
        // the server's slot 0 is on at 100% with one image in list 1
        assertEquals(AdverImageActivity.class.getName(), next.getComponent().getClassName());
        // The extra carries the image list number, 1 here.
        assertEquals(1, next.getIntExtra("f_id", 0));
        assertEquals("인기차트", GlobalValues.f_menu[0]);
        // Six ad slots come from the answer's adver_type array.
        assertEquals(6, GlobalValues.gAdverType.size());
        assertEquals(1, GlobalValues.gAdverImageList4.size());
        assertEquals("발라드", GlobalValues.gKindList.get(0).kind);

        AdverImageActivity adver = Robolectric.buildActivity(AdverImageActivity.class, next).setup().get();
        // Back on the ad screen must finish it with RESULT_OK, which is then handed back to the
        // splash by hand.
        adver.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(adver).getResultCode());
        // Robolectric does not pass results between separately built activities, so receiveResult
        // stands in for the ad screen returning.
        shadowOf(splash).receiveResult(next, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

        // A MainActivity built with no extras opens on the home fragment.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(MainActivity.FRAGMENT_HOME, main._selectedFrag);
    }

    @Test
    public void startWithoutStartAdOpensHomeAtOnce() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The start from the splash's own load is taken first, so the one checked below comes from
        // the edited answer.
        nextStarted(splash);
        JSONObject answer = appServer("getAppInfo", "app_package=com.selbenix.fmusic");
        // Slot 0, the start ad, is switched off before the answer goes straight to the splash's
        // response handler.
        answer.getJSONObject("retdata").getJSONArray("adver_type").getJSONObject(0).put("f_enable", false);
        splash.onSuccessResponse(answer);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void errorAnswerShowsItsMessageAndStops() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        nextStarted(splash);
        // The request helper is pointed at the splash again before asking for an unknown package.
        HttpRequestHelper.getInstance().init(splash, splash);
        HttpRequestHelper.getInstance().getAppInfo("com.unknown.app");
        // The error text reaches a toast asynchronously, so the test waits for it before checking
        // that nothing was started.
        waitFor(() -> "unknown app_package".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void noNetworkShowsToastAndStaysPut() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // A null active network makes the splash see no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(splash.getString(com.selbenix.fmusic.R.string.network_connect_error), ShadowToast.getTextOfLatestToast());
        // Two seconds of the main looper are run so that any delayed start would have happened
        // before the check.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
