// Stand-in for the MagicIndicator tab strip library (not served here): the mark under the
// selected title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

public interface IPagerIndicator {
    /**
     * MagicIndicator passes the selected position here, not the title view.
     */
    void onPageSelected(View title);
}
