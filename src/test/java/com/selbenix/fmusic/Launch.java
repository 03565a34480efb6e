package com.selbenix.fmusic;

import android.widget.TextView;

import com.selbenix.fmusic.activity.MainActivity;
import com.selbenix.fmusic.common.Util;
import com.selbenix.fmusic.fragment.MainFragment;
import com.selbenix.fmusic.model.YoutubeVideoInfo;

import org.junit.Test;

import android.view.ViewGroup;

/**
 * The host's part of a start (Robolectric stands in for the device): starts the launcher against
 * the stand-in server and prints what the home screen shows. Run it with the README's command.
 */
public class Launch extends AppTestBase {

    @Test
    public void start() {
        MainActivity main = openHome();
        MainFragment home = home(main);
        // The tab titles sit two levels into the indicator. Its first child is the navigator, and
        // the navigator's second child holds one title view per tab. These casts fail if that
        // nesting changes.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.magic_indicator)).getChildAt(0)).getChildAt(1);
        StringBuilder out = new StringBuilder("\n== home screen ==\ntabs:");
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView title = (TextView) tabs.getChildAt(i);
            // Brackets mark the tab whose index is the pager's current item.
            out.append(i == home.mPager.getCurrentItem() ? "  [" + title.getText() + "]" : "  " + title.getText());
        }
        out.append("\nchart (").append(home.rankFrag.m_adapter.getCount()).append(" videos):\n");
        // Prints at most ten chart rows, or fewer when the chart is shorter.
        for (int i = 0; i < Math.min(10, home.rankFrag.m_adapter.getCount()); i++) {
            YoutubeVideoInfo info = home.rankFrag.m_adapter.getItem(i);
            out.append(String.format("%3d. %s  [%s, %s]%n", i + 1, info.title, info.category, Util.getYTDuration(info.duration)));
        }
        System.out.println(out);
    }
}
