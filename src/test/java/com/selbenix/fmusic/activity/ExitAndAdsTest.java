/*
 * Drives the back button, the ad slots and the screen-state broadcasts on the home activity, and
 * checks what each leads to: an exit dialog or a process exit, opened links or shares, and pausing
 * or resuming the web player. Tests set f_percentage of a slot in the shared
 * GlobalValues.gAdverType list to 0 or 100, so that a slot shows never or always. Later steps of a
 * test build on the state earlier steps left behind.
 */
package com.selbenix.fmusic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selbenix.fmusic.AppTestBase;
import com.selbenix.fmusic.R;
import com.selbenix.fmusic.common.GlobalValues;
import com.selbenix.fmusic.dialog.EndPopupDialog;
import com.selbenix.fmusic.dialog.MiddlePopupDialog;
import com.selbenix.fmusic.provider.BackServices;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ExitAndAdsTest extends AppTestBase {

    @Test
    public void backOnHomeShowsTheExitAdOrExitsOrKeepsTheVideo() {
        MainActivity main = openHome();
        // Slot 4 at 100 makes back on the home screen open the end dialog, and that dialog's exit
        // button ends the process with status 0, as exitStatus reports.
        GlobalValues.gAdverType.get(4).f_percentage = 100;
        main.onBackPressed();
        EndPopupDialog end = (EndPopupDialog) ShadowDialog.getLatestDialog();
        assertEquals(0, exitStatus(() -> end.findViewById(R.id.tv_exit).performClick()));

        // With slot 4 at 0 no dialog appears, and back exits at once, also with status 0.
        GlobalValues.gAdverType.get(4).f_percentage = 0;
        assertEquals(0, exitStatus(main::onBackPressed));

        // Once a video plays, the first back collapses the expanded player instead of exiting. The
        // second back moves the task to the background rather than ending it.
        play(main, PlayerTest.chart(main), 0);
        main.onBackPressed();
        settle(main.slidingUpPanelLayout);
        assertEquals(PanelState.COLLAPSED, main.slidingUpPanelLayout.getPanelState());
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    /**
     * Slot 3 is set after the start intent is built and before the activity is set up, so the new
     * home screen is created with that banner percentage. mainController is replaced, so later
     * lifecycle calls act on this instance.
     */
    private static MainActivity openHomeWithBottomBanner(int percentage) {
        Intent toHome = startToHome();
        GlobalValues.gAdverType.get(3).f_percentage = percentage;
        mainController = Robolectric.buildActivity(MainActivity.class, toHome).setup();
        return mainController.get();
    }

    @Test
    public void imageAdsFollowTheirLinks() {
        // slot 3 at 0 never shows the bottom banner, at 100 always
        RelativeLayout none = (RelativeLayout) openHomeWithBottomBanner(0).findViewById(R.id.rly_bottom_banner);
        assertEquals(View.GONE, none.getVisibility());
        MainActivity main = openHomeWithBottomBanner(100);
        RelativeLayout banner = (RelativeLayout) main.findViewById(R.id.rly_bottom_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // a valid URL opens
        banner.getChildAt(0).performClick();
        // The banner click starts a view intent whose data is the link of the first image in
        // gAdverImageList4.
        assertEquals(GlobalValues.gAdverImageList4.get(0).link, shadowOf(main).getNextStartedActivity().getDataString());
        // "share" shares the app
        new MiddlePopupDialog(main).findViewById(R.id.iv_photo).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        // anything else is ignored
        new EndPopupDialog(main).findViewById(R.id.iv_photo).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // the start ad: an image of list 1, and its link
        Intent start = new Intent(main, AdverImageActivity.class).putExtra("f_id", 1);
        AdverImageActivity adver = Robolectric.buildActivity(AdverImageActivity.class, start).setup().get();
        ImageView photo = (ImageView) adver.findViewById(R.id.iv_photo);
        // The start ad's image is not set by the time setup returns, so the test polls until a
        // drawable appears before clicking it.
        waitFor(() -> photo.getDrawable() != null);
        photo.performClick();
        assertEquals(GlobalValues.gAdverImageList1.get(0).link, shadowOf(adver).getNextStartedActivity().getDataString());
    }

    @Test
    public void screenOffPausesAndScreenOnResumesWhatWasPlaying() {
        MainActivity main = openHome();
        // Robolectric only records a started service and does not create it, so BackServices is
        // built by hand from the recorded intent before the broadcasts are sent.
        Intent started = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(BackServices.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(BackServices.class, started).create();
        play(main, PlayerTest.chart(main), 0);

        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Broadcasts are delivered through the main looper, so it is idled before the last loaded
        // URL is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("javascript:pauseVideo();", PlayerTest.lastUrl());
        // The page then reports state "2", paused. Screen-on resumes playback because the pause
        // came from the screen going off.
        PlayerTest.pageSays(() -> PlayerTest.page().showPlayerState("2"));
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("javascript:playVideo();", PlayerTest.lastUrl());

        // paused by the user before the screen went off: it stays paused
        PlayerTest.pageSays(() -> PlayerTest.page().showPlayerState("1"));
        main.findViewById(R.id.iv_detail_play).performClick();
        PlayerTest.pageSays(() -> PlayerTest.page().showPlayerState("2"));
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The last URL is still pauseVideo, which shows that screen-on loaded no playVideo call
        // after a pause made by the user.
        assertEquals("javascript:pauseVideo();", PlayerTest.lastUrl());
    }
}
