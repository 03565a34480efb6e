/*
 * Covers the floating player service that takes over the video when the home activity goes to the
 * background. It checks the service's buttons, the notification actions, resizing and dragging,
 * closing, and the return of the video to the activity when it comes back. The shared
 * MainActivity.wvVideo web view is the state that moves, and the tests check which container is
 * its parent after each step. Robolectric only records service starts, so the service under test
 * is built by hand from the intent the activity issued.
 */
package com.selbenix.fmusic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.selbenix.fmusic.AppTestBase;
import com.selbenix.fmusic.R;
import com.selbenix.fmusic.common.GlobalValues;
import com.selbenix.fmusic.common.Util;
import com.selbenix.fmusic.dialog.EndPopupDialog;
import com.selbenix.fmusic.provider.AlwaysOnTopService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

public class OverlayTest extends AppTestBase {

    /** Home, playing the first chart videos, then sent to the background: the overlay player it starts. */
    static ServiceController<AlwaysOnTopService> toBackground(MainActivity main) {
        play(main, PlayerTest.chart(main), 0);
        // Stopping the activity while a video plays is what issues the overlay service start.
        mainController.pause().stop();
        Intent service = shadowOf(main.getApplication()).getNextStartedService();    // BackServices, at the start
        // Started-service intents are queued in order, so the second read yields the overlay's
        // intent.
        service = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(AlwaysOnTopService.class.getName(), service.getComponent().getClassName());
        return Robolectric.buildService(AlwaysOnTopService.class, service).create();
    }

    /**
     * Builds a single-pointer event at view-local x and y with no meta state and dispatches it
     * straight to the view.
     */
    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void videoMovesToTheOverlayPlayerAndBack() {
        MainActivity main = openHome();
        AlwaysOnTopService overlay = toBackground(main).get();
        View player = overlay.rlPopPlayer;
        assertTrue(AlwaysOnTopService.isServiceOn);
        // While the overlay runs, the shared web view is moved into the overlay's large container,
        // playView1.
        assertSame(player.findViewById(R.id.playView1), MainActivity.wvVideo.getParent());

        // Next moves gVideoIndex from 0 to 1 and loads the page for the second chart video.
        player.findViewById(R.id.iv_pop_next).performClick();
        assertEquals(1, GlobalValues.gVideoIndex);
        assertEquals(Util.getVideoHTML(GlobalValues.gVideoList.get(1).videoId), PlayerTest.lastVideoPage());
        main.sendBroadcast(new Intent("previous_intent"));     // the notification's button
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, GlobalValues.gVideoIndex);
        // After previous brings the index back to 0, the page reports state "1", playing, which
        // selects the play button. Tapping that button then asks the page to pause.
        PlayerTest.pageSays(() -> PlayerTest.page().showPlayerState("1"));
        assertTrue(player.findViewById(R.id.iv_pop_play).isSelected());
        player.findViewById(R.id.iv_pop_play).performClick();
        assertEquals("javascript:pauseVideo();", PlayerTest.lastUrl());
        // onTime takes the total and then the current seconds as strings, so a current time of 42
        // sets the seekbar progress to 42.
        PlayerTest.pageSays(() -> PlayerTest.page().onTime("100", "42"));
        assertEquals(42, overlay.seekbar.getProgress());
        player.findViewById(R.id.iv_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main.getApplication()).getNextStartedActivity().getAction());

        // small and big, and a drag that moves the window
        player.findViewById(R.id.iv_resize).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.lly_small).getVisibility());
        assertSame(player.findViewById(R.id.playView2), MainActivity.wvVideo.getParent());
        View handle = player.findViewById(R.id.dragView3);
        // The move is 80 pixels down from the touch-down point, and the window's y ends at 80.
        touch(handle, MotionEvent.ACTION_DOWN, 10, 10);
        touch(handle, MotionEvent.ACTION_MOVE, 40, 90);
        assertEquals(80, ((WindowManager.LayoutParams) player.getLayoutParams()).y);
        // released over the remove target: the app ends
        assertEquals(1, exitStatus(() -> touch(handle, MotionEvent.ACTION_UP, 40, 90)));

        // back in the foreground, the video returns to the activity
        mainController.restart().resume();
        // Resuming stops the overlay service and puts the web view back into the activity's
        // playerView.
        assertEquals(AlwaysOnTopService.class.getName(), shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertSame(main.playerView, MainActivity.wvVideo.getParent());
    }

    @Test
    public void closeAndBatteryButtonsActOnceTheAppIsBack() {
        MainActivity main = openHome();
        AlwaysOnTopService overlay = toBackground(main).get();
        // With slot 4 at 100, close does not exit. It sets gIsEndDialog, and the end dialog
        // appears only once the activity resumes.
        GlobalValues.gAdverType.get(4).f_percentage = 100;
        overlay.rlPopPlayer.findViewById(R.id.iv_close).performClick();
        assertTrue(GlobalValues.gIsEndDialog);
        mainController.restart().resume();
        assertTrue(ShadowDialog.getLatestDialog() instanceof EndPopupDialog);

        mainController.pause().stop();
        // A second overlay is built with no intent, standing for the next trip to the background.
        // Write-settings is allowed so the battery button can enter saving mode.
        overlay = Robolectric.buildService(AlwaysOnTopService.class).create().get();
        PlayerTest.setCanWriteSettings(main, true);
        overlay.rlPopPlayer.findViewById(R.id.iv_battery).performClick();
        mainController.restart().resume();
        // Battery mode requested from the overlay takes effect on return: the battery cover is
        // shown and the web view sits in playerView2.
        assertEquals(View.VISIBLE, main.rlyBattery.getVisibility());
        assertSame(main.playerView2, MainActivity.wvVideo.getParent());

        mainController.pause().stop();
        AlwaysOnTopService again = Robolectric.buildService(AlwaysOnTopService.class).create().get();
        // Going to the background again hides the battery cover.
        assertEquals(View.GONE, main.rlyBattery.getVisibility());
        GlobalValues.gAdverType.get(4).f_enable = false;
        // With slot 4 disabled outright, close exits at once with status 1 instead of deferring to
        // the end dialog.
        assertEquals(1, exitStatus(() -> again.rlPopPlayer.findViewById(R.id.iv_close).performClick()));
    }
}
