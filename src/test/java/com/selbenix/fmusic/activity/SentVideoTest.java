/*
 * Checks that a video sent in the intent's "videoInfo" extra becomes the one-item play list and is
 * loaded into the player page. Its favourite mark comes from the saved favourites, not from the
 * sent object. A second intent sent while the activity runs replaces the video in the same way.
 */
package com.selbenix.fmusic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selbenix.fmusic.AppTestBase;
import com.selbenix.fmusic.common.GlobalValues;
import com.selbenix.fmusic.common.PrefHelper;
import com.selbenix.fmusic.common.Util;
import com.selbenix.fmusic.model.YoutubeVideoInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;

public class SentVideoTest extends AppTestBase {

    @Test
    public void sentVideoPlaysAloneWithItsSavedFavouriteMark() {
        Intent toHome = startToHome();
        // Granted before the activity is built, as in each test here that expects a video to play.
        ShadowSettings.setCanDrawOverlays(true);
        YoutubeVideoInfo saved = new YoutubeVideoInfo();
        saved.videoId = "FJors_6ILi8";
        saved.title = "Haneul - Night Rain (Official MV)";
        ArrayList<YoutubeVideoInfo> favors = new ArrayList<>();
        favors.add(saved);
        PrefHelper.saveFavoredVideos(favors);

        // saved never has isFavored set, so the true mark checked below must come from the
        // favourites stored just above, matched to the sent video.
        YoutubeVideoInfo sent = YoutubeVideoInfo.decodeFromJSON(saved.encodeToJSON());
        mainController = Robolectric.buildActivity(MainActivity.class, toHome.putExtra("videoInfo", sent)).setup();
        assertEquals(1, GlobalValues.gVideoList.size());
        assertEquals("FJors_6ILi8", GlobalValues.gVideoList.get(0).videoId);
        assertTrue(GlobalValues.gVideoList.get(0).isFavored);
        // The player page is compared with the page Util builds for the same id, so exactly this
        // video was loaded.
        assertEquals(Util.getVideoHTML("FJors_6ILi8"), PlayerTest.lastVideoPage());

        // sent again while the player runs
        YoutubeVideoInfo other = new YoutubeVideoInfo();
        other.videoId = "pTyGJMuHbEL";
        other.isFavored = true;                 // the flag sent along is not trusted
        // newIntent delivers the second extra to the activity already running.
        mainController.newIntent(new Intent().putExtra("videoInfo", other));
        assertEquals("pTyGJMuHbEL", GlobalValues.gVideoList.get(0).videoId);
        assertFalse(GlobalValues.gVideoList.get(0).isFavored);
        assertEquals(Util.getVideoHTML("pTyGJMuHbEL"), PlayerTest.lastVideoPage());
    }
}
