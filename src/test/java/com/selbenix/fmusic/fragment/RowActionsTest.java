/*
 * Tests the actions on chart rows and on banner rows. The favourite toggle saves and unsaves at
 * once, the select-all tab follows the per-row select marks, and the play tab and a row tap fill
 * the global play list. Every thirteenth row (positions 12, 25, ...) shows one banner, even when a
 * view or holder is bound again.
 */
package com.selbenix.fmusic.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selbenix.fmusic.AppTestBase;
import com.selbenix.fmusic.R;
import com.selbenix.fmusic.activity.MainActivity;
import com.selbenix.fmusic.common.GlobalValues;
import com.selbenix.fmusic.common.PrefHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

public class RowActionsTest extends AppTestBase {

    /**
     * ListView children are only the visible rows, counted from the first visible one, so position
     * 5 with row 3 first on screen is child 2; a position off screen gives null.
     */
    static View row(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void favouriteSelectAndPlayRows() {
        MainActivity main = openHome();
        RankFragment rank = home(main).rankFrag;
        settle(rank.lvList);

        // favourite toggle, saved at once, and removed again
        row(rank.lvList, 1).findViewById(R.id.iv_favor).performClick();
        // The toggled row becomes the first saved favourite.
        assertEquals(rank.m_arrList.get(1).videoId, PrefHelper.loadFavoredVideos().get(0).videoId);
        row(rank.lvList, 1).findViewById(R.id.iv_favor).performClick();
        assertEquals(0, PrefHelper.loadFavoredVideos().size());

        // the select-all tab follows the rows
        row(rank.lvList, 0).findViewById(R.id.iv_select).performClick();
        // Selecting one row leaves select-all off; tapping the tab then selects every row.
        assertTrue(rank.m_arrList.get(0).isSelected);
        assertFalse(rank.ivTab2.isSelected());
        rank.ivTab2.performClick();
        assertTrue(rank.ivTab2.isSelected());
        settle(rank.lvList);
        row(rank.lvList, 2).findViewById(R.id.iv_select).performClick();
        // Unselecting any row turns select-all off, and selecting it again turns it back on.
        assertFalse(rank.ivTab2.isSelected());
        row(rank.lvList, 2).findViewById(R.id.iv_select).performClick();
        assertTrue(rank.ivTab2.isSelected());

        // play the selected ones
        ShadowSettings.setCanDrawOverlays(true);
        rank.ivTab3.performClick();
        // The play tab plays all 30 selected rows from index 0 and clears the selection.
        assertEquals(30, GlobalValues.gVideoList.size());
        assertEquals(0, GlobalValues.gVideoIndex);
        assertFalse(rank.m_arrList.get(0).isSelected);

        // a tap on a row plays the list from that row
        row(rank.lvList, 2).findViewById(R.id.rly_container).performClick();
        assertEquals(2, GlobalValues.gVideoIndex);
        // The play list holds the chart's own objects, not copies.
        assertSame(rank.m_arrList.get(2), GlobalValues.gVideoList.get(2));
    }

    @Test
    public void everyThirteenthRowCarriesABanner() {
        MainActivity main = openHome();
        RankFragment rank = home(main).rankFrag;
        // slot 2 is an image banner at 100% with one image in list 3
        assertTrue(main.m_bAdver);
        // getView is called with no old view, so each call inflates a new row.
        View row12 = rank.m_adapter.getView(12, null, rank.lvList);
        RelativeLayout banner = (RelativeLayout) row12.findViewById(R.id.rly_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof ImageView);
        banner.getChildAt(0).performClick();    // its link is "kakao": nothing to share with here
        // Row 11 is not a banner row.
        assertEquals(View.GONE, rank.m_adapter.getView(11, null, rank.lvList).findViewById(R.id.rly_banner).getVisibility());
        // row 12's view bound again for row 25 holds one banner
        assertSame(row12, rank.m_adapter.getView(25, row12, rank.lvList));
        // Binding row 12's view again for row 25 must not add a second banner child.
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());

        // so does a holder of the player's up-next list
        ShadowSettings.setCanDrawOverlays(true);
        // Opening the player detail with the chart shows its up-next list.
        main.moveToDetail(rank.m_arrList, 0);
        RecyclerView upNext = (RecyclerView) main.findViewById(R.id.rvList);
        RecyclerView.ViewHolder holder = upNext.getAdapter().createViewHolder(upNext, 0);
        upNext.getAdapter().bindViewHolder(holder, 12);
        upNext.getAdapter().bindViewHolder(holder, 25);
        // One holder bound to 12 and then to 25 still holds a single banner view.
        assertEquals(1, ((RelativeLayout) holder.itemView.findViewById(R.id.rly_banner)).getChildCount());
    }
}
