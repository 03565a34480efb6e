/*
 * Exercises the home screen's tab strip and its side drawer. Taps and pager changes must keep the
 * tab selection and the pager page in step, and a page change may open the middle ad dialog. Each
 * drawer entry either switches page, starts a store or share intent, or switches to the search
 * fragment. The helpers dig tab titles out of the indicator's view tree and build ResolveInfo
 * entries so the shadow package manager can resolve intents.
 */
package com.selbenix.fmusic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.selbenix.fmusic.AppTestBase;
import com.selbenix.fmusic.R;
import com.selbenix.fmusic.common.GlobalValues;
import com.selbenix.fmusic.dialog.MiddlePopupDialog;
import com.selbenix.fmusic.fragment.MainFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends AppTestBase {

    /**
     * Tab titles sit in the second child of the indicator's first child, one TextView per tab in
     * order. The casts depend on exactly this depth.
     */
    private static TextView tabTitle(MainActivity main, int index) {
        ViewGroup navigator = (ViewGroup) ((ViewGroup) main.findViewById(R.id.magic_indicator)).getChildAt(0);
        return (TextView) ((ViewGroup) navigator.getChildAt(1)).getChildAt(index);
    }

    /**
     * Fills only the package and class name, which the shadow package manager hands back for a
     * registered intent. In the share check they become the chooser target's component.
     */
    static ResolveInfo resolveInfo(String packageName, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = name;
        return info;
    }

    @Test
    public void tabsFollowTapsAndSwipesAndPageChangeMayShowFullPageAd() {
        MainActivity main = openHome();
        MainFragment home = home(main);
        assertEquals("장르", tabTitle(main, 1).getText().toString());
        assertTrue(tabTitle(main, 0).isSelected());

        // Slot 1 at 100 makes a page change open the middle dialog, which is checked after the
        // tap.
        GlobalValues.gAdverType.get(1).f_percentage = 100;
        tabTitle(main, 1).performClick();
        assertEquals(1, home.mPager.getCurrentItem());
        assertTrue(tabTitle(main, 1).isSelected());
        assertFalse(tabTitle(main, 0).isSelected());
        assertTrue(ShadowDialog.getLatestDialog() instanceof MiddlePopupDialog);

        // Moving the pager directly stands for a swipe, so the tab strip must follow the pager and
        // not only its own clicks.
        home.mPager.setCurrentItem(2);          // a swipe
        assertTrue(tabTitle(main, 2).isSelected());
    }

    @Test
    public void drawerMenuItems() {
        MainActivity main = openHome();
        MainFragment home = home(main);
        // The drawer animates, so settle is called before checking whether it is open or closed.
        main.findViewById(R.id.iv_menu).performClick();
        settle(home.m_dlDrawerLayout);
        assertTrue(home.m_dlDrawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals("1.0", ((TextView) main.findViewById(R.id.tv_version)).getText().toString());
        // slot 5 is an AdMob banner here
        assertTrue(((RelativeLayout) main.findViewById(R.id.rly_menu_banner)).getChildAt(0) instanceof AdView);

        // The favourites entry switches the pager to page 2 and closes the drawer.
        main.findViewById(R.id.tv_favor).performClick();
        settle(home.m_dlDrawerLayout);
        assertEquals(2, home.mPager.getCurrentItem());
        assertFalse(home.m_dlDrawerLayout.isDrawerOpen(GravityCompat.START));

        main.findViewById(R.id.tv_rate).performClick();
        assertEquals("market://details?id=com.selbenix.fmusic", shadowOf(main).getNextStartedActivity().getDataString());
        // no store app: the web page instead
        String web = "http://play.google.com/store/apps/details?id=com.selbenix.fmusic";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), resolveInfo("browser", "Browser"));
        // With activity checking on, starting the market URI fails because nothing resolves it,
        // and the app falls back to the web address registered just above. Checking is turned off
        // again so that later starts are not rejected.
        shadowOf(main.getApplication()).checkActivities(true);
        main.findViewById(R.id.tv_rate).performClick();
        assertEquals(web, shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(main.getApplication()).checkActivities(false);

        // Share starts a chooser that wraps a send intent whose text is the share_text string.
        main.findViewById(R.id.tv_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getString(R.string.share_text), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Registers a text/plain send handler under a specific package. The dedicated share entry
        // must aim its chooser target at that component directly.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"),
                resolveInfo("com.kakao.talk", "com.kakao.talk.Share"));
        main.findViewById(R.id.tv_share_kakao).performClick();
        Intent target = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(new ComponentName("com.kakao.talk", "com.kakao.talk.Share"), target.getComponent());

        // The search entry switches the activity's selected fragment to search.
        main.findViewById(R.id.tv_search).performClick();
        assertEquals(MainActivity.FRAGMENT_SEARCH, main._selectedFrag);
    }
}
