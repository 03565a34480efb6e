/*
 * Tests the search screen reached from home: it shows four recommended keywords, and an empty
 * query does nothing. A search opens the list fragment and pages by token to 62 rows, and the
 * history is kept newest first with the box prefilled. A recommended two-part keyword must match
 * both words, a query with no hits leaves the list empty, and a failed search hides the progress
 * and unlocks the list.
 */
package com.selbenix.fmusic.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.nex3z.flowlayout.FlowLayout;
import com.selbenix.fmusic.AppTestBase;
import com.selbenix.fmusic.R;
import com.selbenix.fmusic.activity.MainActivity;
import com.selbenix.fmusic.common.GlobalValues;
import com.selbenix.fmusic.common.PrefHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SearchTest extends AppTestBase {

    /**
     * Taps the main screen's search button and runs the pending transaction, so the fragment can
     * be found by its tag right away.
     */
    static SearchFragment openSearch(MainActivity main) {
        main.findViewById(R.id.tv_find).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        return (SearchFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_SEARCH);
    }

    /**
     * Fires the IME search action as the keyboard's search key would, then returns whatever list
     * fragment the manager holds under its tag.
     */
    static ListFragment search(MainActivity main, SearchFragment search, String keyword) {
        search.edtSearch.setText(keyword);
        search.edtSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        main.getSupportFragmentManager().executePendingTransactions();
        return (ListFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_LIST);
    }

    @Test
    public void searchListsResultsPagedByTokenAndKeepsHistory() {
        MainActivity main = openHome();
        SearchFragment search = openSearch(main);
        assertEquals(4, search.recommendFlowLayout.getChildCount());
        assertEquals("Official MV", ((TextView) search.recommendFlowLayout.getChildAt(0)).getText().toString());

        // an empty query does nothing
        search(main, search, "");
        // With an empty query the search screen stays selected and no keyword is saved.
        assertEquals(MainActivity.FRAGMENT_SEARCH, main._selectedFrag);
        assertEquals(0, PrefHelper.loadKeywords().size());

        ListFragment list = search(main, search, "Official MV");
        assertEquals("Official MV", main.keyword);
        // a layout of the still empty list may already ask for the second page
        waitFor(() -> list.m_adapter.getCount() >= 50 && !list.m_bLockListView);
        RankTest.scrollToEnd(list.lvList);
        // 62 rows come in two pages; the token "no" then marks the end, and the next scroll asks
        // for nothing.
        waitFor(() -> list.m_adapter.getCount() == 62 && !list.m_bLockListView);
        assertEquals("no", list.nextPageToken);
        RankTest.scrollToEnd(list.lvList);
        assertEquals(62, list.m_adapter.getCount());

        // history, newest first, and the box prefilled with the newest
        search = openSearch(main);
        search(main, search, "Live");
        // The earlier list fragment is reused, so its count drops below 62 once the new results
        // load.
        waitFor(() -> list.m_adapter.getCount() > 0 && list.m_adapter.getCount() < 62 && !list.m_bLockListView);
        assertEquals("Live", list.tvTitle.getText().toString());
        search = openSearch(main);
        FlowLayout history = search.myFlowLayout;
        // History is newest first, and the box is prefilled with the newest keyword.
        assertEquals("Live", ((TextView) history.getChildAt(0)).getText().toString());
        assertEquals("Official MV", ((TextView) history.getChildAt(1)).getText().toString());
        assertEquals("Live", search.edtSearch.getText().toString());
        // The clear button lives in the main activity's layout and empties the box.
        main.findViewById(R.id.iv_clear).performClick();
        assertEquals("", search.edtSearch.getText().toString());
        // Refresh fills the box again with the newest keyword and rebuilds both flow layouts
        // without duplicates.
        search.getView().findViewById(R.id.iv_refresh).performClick();
        assertEquals("Live", search.edtSearch.getText().toString());
        assertEquals(2, history.getChildCount());
        assertEquals(4, search.recommendFlowLayout.getChildCount());
        search.getView().findViewById(R.id.iv_back).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // Back from search returns to the list it came from, and back again returns home.
        assertEquals(MainActivity.FRAGMENT_LIST, main._selectedFrag);
        main.onBackPressed();
        assertEquals(MainActivity.FRAGMENT_HOME, main._selectedFrag);
    }

    @Test
    public void twoPartKeywordSearchesBothWordsAndNoHitsLeavesAnEmptyList() {
        MainActivity main = openHome();
        SearchFragment search = openSearch(main);
        search.recommendFlowLayout.getChildAt(2).performClick();     // "Night|Rain"
        main.getSupportFragmentManager().executePendingTransactions();
        ListFragment list = (ListFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_LIST);
        // The title shows only the first word of the pair.
        assertEquals("Night", list.tvTitle.getText().toString());
        waitFor(() -> list.m_adapter.getCount() > 0);
        for (int i = 0; i < list.m_adapter.getCount(); i++) {
            String title = list.m_adapter.getItem(i).title;
            // The title is the failure message, so a failing row names itself.
            assertTrue(title, title.contains("Night") && title.contains("Rain"));
        }

        search = openSearch(main);
        search(main, search, "nothing matches this");
        // A query with no hits ends with the token "no" and no rows.
        waitFor(() -> list.nextPageToken.equals("no"));
        assertEquals(0, list.m_adapter.getCount());

        // a failed search hides the progress and unlocks the list
        GlobalValues.f_duration_type = "unknown";
        search(main, openSearch(main), "Live");
        // The same list fragment must unlock and its progress dialog hide after the failure.
        waitFor(() -> !list.m_bLockListView && !ShadowDialog.getLatestDialog().isShowing());
    }
}
