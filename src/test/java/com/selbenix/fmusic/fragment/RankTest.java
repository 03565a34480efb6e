/*
 * Tests the chart on the home pager's first tab: its rows come in the server's order, and
 * favourite marks are refreshed on returning to the tab. A higher server version code shows an
 * update dialog, and the keyword chart pages by a token until the token reads "no". scrollToEnd
 * and countFavored are shared with the other fragment tests.
 */
package com.selbenix.fmusic.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.selbenix.fmusic.AppTestBase;
import com.selbenix.fmusic.activity.MainActivity;
import com.selbenix.fmusic.common.GlobalValues;
import com.selbenix.fmusic.common.PrefHelper;
import com.selbenix.fmusic.model.YoutubeVideoInfo;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

public class RankTest extends AppTestBase {

    @Test
    public void chartComesInTheServersOrderWithFavouriteMarks() throws Exception {
        MainActivity main = openHome();
        RankFragment rank = home(main).rankFrag;
        // The expected order is read from the same server answer the app loads.
        JSONArray chart = appServer("getVideoByRank", "app_package=com.selbenix.fmusic").getJSONObject("retdata").getJSONArray("video");
        assertEquals(chart.length(), rank.m_arrList.size());
        for (int i = 0; i < chart.length(); i++) {
            // Each row's videoId is the part of f_link after the youtu.be prefix.
            assertEquals(chart.getJSONObject(i).getString("f_link"), "https://youtu.be/" + rank.m_arrList.get(i).videoId);
            assertEquals(chart.getJSONObject(i).getString("f_division"), rank.m_arrList.get(i).category);
        }

        ArrayList<YoutubeVideoInfo> favors = new ArrayList<>();
        favors.add(rank.m_arrList.get(3));
        PrefHelper.saveFavoredVideos(favors);
        home(main).mPager.setCurrentItem(1);
        home(main).mPager.setCurrentItem(0);    // coming back to the tab marks the favourites
        assertTrue(rank.m_arrList.get(3).isFavored);
        // Only the saved row is marked, so a mark left on any other row would fail here.
        assertEquals(1, countFavored(rank.m_arrList));
    }

    /**
     * Counts rows whose isFavored is set; an empty list gives 0.
     */
    static int countFavored(ArrayList<YoutubeVideoInfo> list) {
        int n = 0;
        for (YoutubeVideoInfo info : list) n += info.isFavored ? 1 : 0;
        return n;
    }

    private static MainActivity openWithNewerVersion() {
        android.content.Intent toHome = startToHome();
        // Set to 2 after the start-up values are in place and before MainActivity is built, so the
        // version check sees a newer code and shows the update dialog.
        GlobalValues.f_app_version_code = 2;
        return Robolectric.buildActivity(MainActivity.class, toHome).setup().get();
    }

    @Test
    public void newerVersionOffersUpdateAndCancelLoadsTheChart() {
        MainActivity main = openWithNewerVersion();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The chart stays empty while the dialog is up.
        assertEquals(0, home(main).rankFrag.m_adapter.getCount());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the button's click runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Update opens the store page for the app's own package.
        assertEquals("market://details?id=com.selbenix.fmusic", shadowOf(main).getNextStartedActivity().getDataString());

        main = openWithNewerVersion();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        RankFragment rank = home(main).rankFrag;
        // Cancel goes on to load the chart's 30 rows.
        waitFor(() -> rank.m_adapter.getCount() == 30);
    }

    @Test
    public void keywordChartPagesUntilTheLastPage() {
        android.content.Intent toHome = startToHome();
        // Rank type 1 turns the chart into a keyword search paged by nextPageToken.
        GlobalValues.f_rank_type = 1;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toHome).setup().get();
        RankFragment rank = home(main).rankFrag;
        waitFor(() -> rank.lvList.getCount() > 0);
        scrollToEnd(rank.lvList);
        // 62 rows end the search; the token then reads "no" and a further scroll adds nothing.
        waitFor(() -> rank.lvList.getCount() == 62 && rank.nextPageToken.equals("no"));
        scrollToEnd(rank.lvList);
        assertEquals(62, rank.m_adapter.getCount());
        assertTrue(rank.m_arrList.get(61).title.contains("Official MV"));

        // a failed search hides the progress and unlocks the list
        GlobalValues.f_duration_type = "unknown";
        rank.getVideoByKeyword();
        // Both must hold, or the list would stay locked behind a showing progress dialog.
        waitFor(() -> !rank.m_bLockListView && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Scrolls a list to its last row, as a fling does. */
    static void scrollToEnd(android.widget.ListView list) {
        // Jumps to the last row, then advances the main looper by five 16 ms frames so the scroll
        // listener and any page request it starts can run.
        list.setSelection(list.getCount() - 1);
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
    }
}
