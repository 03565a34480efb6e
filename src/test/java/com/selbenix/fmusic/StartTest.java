package com.selbenix.fmusic;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.selbenix.fmusic.activity.MainActivity;
import com.selbenix.fmusic.common.GlobalValues;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void startLoadsAppInfoAndOpensHome() {
        Intent next = runSplash();
        assertEquals(6, GlobalValues.gAdverType.size());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(MainActivity.FRAGMENT_HOME, main._selectedFrag);
    }
}
