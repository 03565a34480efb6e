/*
 * Tests the kind grid on the home pager's second page and the favourites tab on its third. Opening
 * a kind shows a list fragment that loads its division fifty rows at a time and stops at the last
 * page. Favouring rows in the chart, in a list or in the tab itself keeps the tab and the saved
 * favourites in step, and a tap in the tab plays from that row.
 */
package com.selbenix.fmusic.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.fmusic.AppTestBase;
import com.selbenix.fmusic.R;
import com.selbenix.fmusic.activity.MainActivity;
import com.selbenix.fmusic.common.GlobalValues;
import com.selbenix.fmusic.common.PrefHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

public class KindFavorTest extends AppTestBase {

    /**
     * Switches the pager to the kind page, taps the cell at position and runs the pending
     * transaction, so the list fragment can be found by its tag at once. position also serves as
     * the child index, so it must be a cell already laid out.
     */
    static ListFragment openKind(MainActivity main, int position) {
        home(main).mPager.setCurrentItem(1);
        GridView kinds = (GridView) main.findViewById(R.id.gv_kind);
        // The grid is settled first so it has child views to click.
        settle(kinds);
        kinds.performItemClick(kinds.getChildAt(position), position, position);
        main.getSupportFragmentManager().executePendingTransactions();
        return (ListFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_LIST);
    }

    @Test
    public void kindOpensItsDivisionInPagesOfFifty() {
        MainActivity main = openHome();
        GridView kinds = (GridView) main.findViewById(R.id.gv_kind);
        assertEquals(4, kinds.getCount());
        ListFragment list = openKind(main, 0);
        assertEquals(MainActivity.FRAGMENT_LIST, main._selectedFrag);
        assertEquals("발라드", main.division);
        // A kind list has no search keyword.
        assertEquals("", main.keyword);
        // the loading thread unlocks the list just after the rows show
        waitFor(() -> list.m_adapter.getCount() >= 50 && !list.m_bLockListView);
        assertEquals("발라드", list.tvTitle.getText().toString());
        // 56 rows in the division means two pages: 50, then the last 6.
        assertEquals(56, list.m_nTotal);
        assertEquals("발라드", list.m_arrList.get(0).category);
        assertEquals("발라드", list.m_arrList.get(49).category);

        RankTest.scrollToEnd(list.lvList);
        waitFor(() -> list.m_adapter.getCount() == 56 && !list.m_bLockListView);
        RankTest.scrollToEnd(list.lvList);        // the last page: nothing more is asked for
        // m_nPage stays 2 after the extra scroll, so no third page was requested.
        assertEquals(2, list.m_nPage);
    }

    @Test
    public void favouritesTabShowsSavedOnesAndRefreshesOnReturn() {
        MainActivity main = openHome();
        RankFragment rank = home(main).rankFrag;
        settle(rank.lvList);
        // Two chart rows are favoured; the tab, shown afterwards, lists both.
        RowActionsTest.row(rank.lvList, 0).findViewById(R.id.iv_favor).performClick();
        RowActionsTest.row(rank.lvList, 1).findViewById(R.id.iv_favor).performClick();
        FavorFragment favor = home(main).favorFrag;
        home(main).mPager.setCurrentItem(2);
        assertEquals(2, favor.m_adapter.getCount());
        assertTrue(favor.m_adapter.getItem(0).isFavored);

        // unfavouring in the tab takes the row out
        settle(favor.getView());
        ListView rows = (ListView) favor.getView().findViewById(R.id.lvList);
        RowActionsTest.row(rows, 0).findViewById(R.id.iv_favor).performClick();
        assertEquals(1, favor.m_adapter.getCount());
        // Unfavouring in the tab also removes the video from the stored favourites, leaving one.
        assertEquals(1, PrefHelper.loadFavoredVideos().size());

        // a favourite added in a list shows when the user comes back
        ListFragment list = openKind(main, 1);
        waitFor(() -> list.m_adapter.getCount() > 0);
        settle(list.lvList);
        RowActionsTest.row(list.lvList, 0).findViewById(R.id.iv_favor).performClick();
        // Back from the list returns home, and the tab counts again: one left plus the one just
        // added.
        main.onBackPressed();
        assertEquals(MainActivity.FRAGMENT_HOME, main._selectedFrag);
        assertEquals(2, favor.m_adapter.getCount());

        // playing from the tab
        ShadowSettings.setCanDrawOverlays(true);
        settle(rows);
        // Tapping the second tab row plays it: gVideoIndex is its position and the play list is
        // the tab's two rows.
        RowActionsTest.row(rows, 1).findViewById(R.id.rly_container).performClick();
        assertEquals(1, GlobalValues.gVideoIndex);
        assertEquals(2, GlobalValues.gVideoList.size());
    }
}
