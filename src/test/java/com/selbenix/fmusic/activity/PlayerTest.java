/*
 * Drives the player inside the activity. Starting a chart list expands the sliding panel and loads
 * a video page into the shared web view. The page reports back through its JavaScript interface,
 * which updates buttons, times and the seekbar, and the app's controls answer by loading
 * javascript: URLs. Helpers read the last page or URL the shadow web view received and call
 * interface methods the way page script would. Further tests cover recreation, the ends of the
 * list, permission requests, battery saving and the media notification.
 */
package com.selbenix.fmusic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selbenix.fmusic.AppTestBase;
import com.selbenix.fmusic.R;
import com.selbenix.fmusic.common.GlobalValues;
import com.selbenix.fmusic.common.PrefHelper;
import com.selbenix.fmusic.common.Util;
import com.selbenix.fmusic.dialog.PermissionDialog;
import com.selbenix.fmusic.model.YoutubeVideoInfo;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

public class PlayerTest extends AppTestBase {

    /**
     * Takes the first three videos held by the chart adapter, so tests rely on the chart holding
     * at least three.
     */
    static ArrayList<YoutubeVideoInfo> chart(MainActivity main) {
        ArrayList<YoutubeVideoInfo> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            list.add(home(main).rankFrag.m_adapter.getItem(i));
        }
        return list;
    }

    /**
     * Control calls reach the web view as javascript: URLs and show up here. Video pages go
     * through loadData and show up in lastVideoPage instead.
     */
    static String lastUrl() {
        return shadowOf(MainActivity.wvVideo).getLastLoadedUrl();
    }

    static String lastVideoPage() {
        return shadowOf(MainActivity.wvVideo).getLastLoadData().data;
    }

    /** A call of the player page; it reaches the app through the main looper. */
    static void pageSays(Runnable call) {
        call.run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the object the app registered on the web view under the name Interface. Tests call
     * it directly in place of page script.
     */
    static MainActivity.WebAppInterface page() {
        return (MainActivity.WebAppInterface) shadowOf(MainActivity.wvVideo).getJavascriptInterface("Interface");
    }

    @Test
    public void playerControlsAndPageCallbacks() {
        MainActivity main = openHome();
        ArrayList<YoutubeVideoInfo> list = chart(main);
        play(main, list, 0);
        // play expands the panel, and the next-up list receives all three videos.
        assertEquals(PanelState.EXPANDED, main.slidingUpPanelLayout.getPanelState());
        assertEquals(Util.getVideoHTML(list.get(0).videoId), lastVideoPage());
        assertEquals(3, main.rvOther.getAdapter().getItemCount());
        assertEquals(list.get(0).title, ((TextView) main.findViewById(R.id.tv_mini_title)).getText().toString());

        // State "1" means playing and selects the play button. A tap asks the page to pause, but
        // only the page's state "2" clears gIsPlay, so the next tap asks it to play.
        pageSays(() -> page().showPlayerState("1"));
        assertTrue(main.findViewById(R.id.iv_detail_play).isSelected());
        main.findViewById(R.id.iv_detail_play).performClick();
        assertEquals("javascript:pauseVideo();", lastUrl());
        pageSays(() -> page().showPlayerState("2"));
        assertFalse(GlobalValues.gIsPlay);
        main.findViewById(R.id.iv_detail_play).performClick();
        assertEquals("javascript:playVideo();", lastUrl());

        // Fractions are dropped: a total of 213.7 gives a seekbar max of 213, shown as 03:33, and
        // a current time of 10.2 shows as 00:10.
        pageSays(() -> page().onTime("213.7", "10.2"));
        assertEquals(213, main.seekbar.getMax());
        assertEquals("03:33", main.tvMax.getText().toString());
        assertEquals("00:10", main.tvMin.getText().toString());
        SeekBar.OnSeekBarChangeListener seek = shadowOf(main.seekbar).getOnSeekBarChangeListener();
        // A user-driven progress change to 100 is sent to the page as an onSeek call with that
        // second.
        seek.onProgressChanged(main.seekbar, 100, true);
        assertEquals("javascript:onSeek(100);", lastUrl());

        // the end of a video plays the next one (repeat all), or the same again (repeat one)
        pageSays(() -> page().showPlayerState("0"));
        assertEquals(1, GlobalValues.gVideoIndex);
        assertEquals(Util.getVideoHTML(list.get(1).videoId), lastVideoPage());
        // One tap turns repeat all off and changes the button text. The next end then replays the
        // same video by loading playVideo, and the index stays at 1.
        main.findViewById(R.id.iv_repeat).performClick();
        assertFalse(GlobalValues.gIsRepeatAll);
        assertEquals("반복재생", ((TextView) main.findViewById(R.id.iv_repeat)).getText().toString());
        pageSays(() -> page().showPlayerState("0"));
        assertEquals(1, GlobalValues.gVideoIndex);
        assertEquals("javascript:playVideo();", lastUrl());

        // rows have an iv_favor too: this is the player's
        main.findViewById(R.id.appBarLayout).findViewById(R.id.iv_favor).performClick();
        // Favoring stores the current video, index 1, as the first saved favourite.
        assertEquals(list.get(1).videoId, PrefHelper.loadFavoredVideos().get(0).videoId);
        main.findViewById(R.id.iv_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());

        // back collapses the player into the mini bar, which opens it again
        main.onBackPressed();
        // settle lets the panel animation finish before its state is read.
        settle(main.slidingUpPanelLayout);
        assertEquals(PanelState.COLLAPSED, main.slidingUpPanelLayout.getPanelState());
        main.findViewById(R.id.lly_mini_bar).performClick();
        settle(main.slidingUpPanelLayout);
        assertEquals(PanelState.EXPANDED, main.slidingUpPanelLayout.getPanelState());
    }

    @Test
    public void recreatedScreenShowsItsOwnTabsAndTakesThePlayerOver() {
        openHome();
        // Recreation builds new fragments, so the test waits for the new chart to load. It then
        // checks that the new rank fragment sits in the new pager, that playing moves the shared
        // web view into the new activity's playerView, and that page callbacks reach the new
        // activity.
        mainController.recreate();
        MainActivity main = mainController.get();
        waitFor(() -> home(main).rankFrag != null && home(main).rankFrag.m_adapter.getCount() > 0);
        assertSame(home(main).mPager, home(main).rankFrag.getView().getParent());
        play(main, chart(main), 0);
        assertSame(main.playerView, MainActivity.wvVideo.getParent());
        pageSays(() -> page().showPlayerState("1"));
        assertTrue(main.findViewById(R.id.iv_detail_play).isSelected());
    }

    @Test
    public void previousAndNextStopAtTheEnds() {
        MainActivity main = openHome();
        ArrayList<YoutubeVideoInfo> list = chart(main);
        play(main, list, 0);
        // At index 0, previous stays put. Three nexts from 0 stop at the last index, 2, of the
        // three-video list.
        main.findViewById(R.id.iv_detail_prev).performClick();
        assertEquals(0, GlobalValues.gVideoIndex);
        main.findViewById(R.id.iv_detail_next).performClick();
        main.findViewById(R.id.iv_detail_next).performClick();
        main.findViewById(R.id.iv_detail_next).performClick();
        assertEquals(2, GlobalValues.gVideoIndex);
        assertEquals(Util.getVideoHTML(list.get(2).videoId), lastVideoPage());
        main.findViewById(R.id.iv_detail_prev).performClick();
        assertEquals(1, GlobalValues.gVideoIndex);
    }

    @Test
    public void permissionsAreAskedForAndRefusalsReported() {
        MainActivity main = openHome();
        main.moveToDetail(chart(main), 0);
        // Here moveToDetail does not start playback: the index stays at -1 and a permission dialog
        // opens instead.
        assertEquals(-1, GlobalValues.gVideoIndex);
        PermissionDialog overlay = (PermissionDialog) ShadowDialog.getLatestDialog();
        // The positive button opens the system overlay-permission screen. A cancelled result from
        // that screen makes the app show the denial toast.
        overlay.getButton(PermissionDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.str_permission_denied), ShadowToast.getTextOfLatestToast());

        play(main, chart(main), 0);
        // With write-settings refused through app ops, the battery button leaves the cover hidden
        // and opens a dialog that leads to the write-settings screen instead.
        setCanWriteSettings(main, false);
        main.findViewById(R.id.iv_battery).performClick();
        assertEquals(View.GONE, main.rlyBattery.getVisibility());
        ((PermissionDialog) ShadowDialog.getLatestDialog()).getButton(PermissionDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    /**
     * Sets the write-settings app-op for this app's uid and package to allowed or to errored.
     */
    static void setCanWriteSettings(Context context, boolean allowed) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, android.os.Process.myUid(), context.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void batterySaveDimsAndCancelRestores() throws Exception {
        MainActivity main = openHome();
        play(main, chart(main), 0);
        setCanWriteSettings(main, true);
        // Brightness starts at 120 so that the value restored on cancel can be told apart from the
        // dimmed values.
        Settings.System.putInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        main.findViewById(R.id.iv_battery).performClick();
        assertEquals(View.VISIBLE, main.rlyBattery.getVisibility());
        assertSame(main.playerView2, MainActivity.wvVideo.getParent());
        // Battery mode first sets the brightness to 50, then to 10 after one second of looper
        // time.
        assertEquals(50, Settings.System.getInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(10, Settings.System.getInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // Back does not leave battery mode. Only its cancel button does, which restores brightness
        // 120 and moves the web view back to playerView.
        main.onBackPressed();
        assertEquals(View.VISIBLE, main.rlyBattery.getVisibility());

        main.findViewById(R.id.tv_cancel_save_mode).performClick();
        assertEquals(View.GONE, main.rlyBattery.getVisibility());
        assertSame(main.playerView, MainActivity.wvVideo.getParent());
        assertEquals(120, Settings.System.getInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void notificationButtonsPressThePlayersAndItsPhotoOpensThePlayer() {
        MainActivity main = openHome();
        ArrayList<YoutubeVideoInfo> list = chart(main);
        play(main, list, 0);
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The media notification, id 100, is not posted by the time play returns, so the test
        // polls for it.
        waitFor(() -> shadowOf(manager).getNotification(100) != null);
        Notification notification = shadowOf(manager).getNotification(100);

        // Each notification action is a broadcast handled on the main looper. Next and previous
        // move gVideoIndex, and play_pause here loads playVideo.
        main.sendBroadcast(new Intent("next_intent"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, GlobalValues.gVideoIndex);
        main.sendBroadcast(new Intent("previous_intent"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, GlobalValues.gVideoIndex);
        main.sendBroadcast(new Intent("play_pause"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:playVideo();", lastUrl());

        // The notification's remote views are inflated into a real view so that their click
        // intents can be fired. The photo opens MainActivity, and close removes every
        // notification.
        View bar = notification.contentView.apply(main, new FrameLayout(main));
        bar.findViewById(R.id.iv_photo).performClick();
        Intent open = shadowOf(main.getApplication()).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        bar.findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(manager).size());
    }
}
