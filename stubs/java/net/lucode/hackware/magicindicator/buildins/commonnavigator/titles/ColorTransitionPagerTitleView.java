// Stand-in for the MagicIndicator tab strip library (not served here): the title kind MainFragment
// picks; its colours switch with the selection.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;

/**
 * Switches colour at once, while MagicIndicator blends the two colours during a scroll.
 */
public class ColorTransitionPagerTitleView extends SimplePagerTitleView {
    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }
}
