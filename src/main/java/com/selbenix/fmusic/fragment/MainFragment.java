/*
 * Builds the main screen: a ViewPager of rank, kind and favorites pages, a MagicIndicator tab
 * strip bound to it, and a navigation drawer with search, favorites, rate, share and version
 * entries. Tab count and titles come from GlobalValues.f_menu. Ad settings come from
 * GlobalValues.gAdverType: entry 1 drives an ad on each page change, and entry 5 drives the drawer
 * banner. Each ad is shown when a random 0–99 roll falls below its f_percentage. Drawer and
 * toolbar clicks go through onClick to the pager or to activity methods.
 */
package com.selbenix.fmusic.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selbenix.fmusic.R;
import com.selbenix.fmusic.activity.MainActivity;
import com.selbenix.fmusic.common.GlobalValues;
import com.selbenix.fmusic.common.Util;
import com.selbenix.fmusic.dialog.MiddlePopupDialog;

import java.util.Random;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class MainFragment extends Fragment implements View.OnClickListener {
    MainActivity m_Act;

    public ViewPager mPager;
    public DrawerLayout m_dlDrawerLayout = null;

    /**
     * getItem reassigns these each time the pager builds a page, so each field points to the most
     * recently created instance for its position.
     */
    public RankFragment rankFrag;
    public KindFragment kindFrag;
    public FavorFragment favorFrag;

    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        m_Act = (MainActivity) getActivity();

        initView(view);

        return view;
    }

    private void initView(View view) {
        //viewpager
        mPager = (ViewPager) view.findViewById(R.id.pager);
        final ItemPagerAdapter adapter = new ItemPagerAdapter(getChildFragmentManager());
        mPager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive, so moving between tabs
        // does not rebuild them.
        mPager.setOffscreenPageLimit(3);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            // Runs on every page change, whether by swipe or by tab click. With f_percentage 30,
            // rolls 0–29 show an ad, about 30% of changes; 0 never shows one and 100 always does.
            // The admob type shows the activity's interstitial only once it has loaded. Any other
            // type opens MiddlePopupDialog, and only when gAdverImageList2 has images.
            @Override
            public void onPageSelected(int i) {
                if(GlobalValues.gAdverType.get(1).f_enable) {
                    int f_percentage = GlobalValues.gAdverType.get(1).f_percentage;
                    int percent_index = new Random().nextInt(100);
                    if (percent_index < f_percentage) {
                        if (GlobalValues.gAdverType.get(1).f_type.equals("admob")) {
                            if (m_Act.mInterstitialAd.isLoaded()) {
                                m_Act.mInterstitialAd.show();
                            }
                        } else {
                            if (GlobalValues.gAdverImageList2.size() > 0) {
                                MiddlePopupDialog middlePopupDialog = new MiddlePopupDialog(m_Act);
                                middlePopupDialog.show();
                            }
                        }
                    }
                }
            }
        });

        //tab
        MagicIndicator magicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(m_Act);
        // Adjust mode spreads the titles evenly across the strip's width instead of letting it
        // scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return GlobalValues.f_menu.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setText(GlobalValues.f_menu[index]);
                simplePagerTitleView.setTextSize(13);
                simplePagerTitleView.setNormalColor(Color.WHITE);
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.colorPrimaryDark));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Match-edge mode draws the line across the full width of the selected title, at
                // the height of the main_tab_height dimension.
                LinePagerIndicator indicator = new LinePagerIndicator(context);

                indicator.setLineHeight(getResources().getDimension(R.dimen.main_tab_height));
                indicator.setMode(LinePagerIndicator.MODE_MATCH_EDGE);
                indicator.setColors(Color.WHITE);

                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        commonNavigator.getTitleContainer().setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        // Binding passes the pager's scroll and selection events to the indicator, so swipes and
        // tab taps stay in sync.
        ViewPagerHelper.bind(magicIndicator, mPager);

        //drawer
        m_dlDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        m_dlDrawerLayout.findViewById(R.id.tv_search).setOnClickListener(this);
        m_dlDrawerLayout.findViewById(R.id.tv_favor).setOnClickListener(this);
        m_dlDrawerLayout.findViewById(R.id.tv_rate).setOnClickListener(this);
        m_dlDrawerLayout.findViewById(R.id.tv_share).setOnClickListener(this);
        m_dlDrawerLayout.findViewById(R.id.tv_share_kakao).setOnClickListener(this);
        TextView tv_version = (TextView) m_dlDrawerLayout.findViewById(R.id.tv_version);
        // A missing package entry is only logged, and the version text keeps whatever the layout
        // gives it.
        try {
            PackageInfo packageInfo = m_Act.getPackageManager().getPackageInfo(m_Act.getPackageName(), 0);
            tv_version.setText(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        view.findViewById(R.id.iv_menu).setOnClickListener(this);
        view.findViewById(R.id.tv_find).setOnClickListener(this);

        //banner
        RelativeLayout rly_menu_banner = (RelativeLayout) m_dlDrawerLayout.findViewById(R.id.rly_menu_banner);
        // The drawer banner uses the same random roll as the page-change ad, but with entry 5.
        // When the ad is off, the roll fails, or no banner images exist, the container is hidden.
        if(GlobalValues.gAdverType.get(5).f_enable) {
            int f_percentage = GlobalValues.gAdverType.get(5).f_percentage;
            int percent_index = new Random().nextInt(100);
            if (percent_index < f_percentage) {
                if (GlobalValues.gAdverType.get(5).f_type.equals("admob")) {
                    // Adds a medium-rectangle AdMob view with the configured banner unit id; the
                    // request builder registers a test device before loading.
                    AdView adView = new AdView(m_Act);
                    adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                    adView.setAdUnitId(GlobalValues.f_admob_banner_id);
                    rly_menu_banner.addView(adView);
                    AdRequest.Builder builder = new AdRequest.Builder();
                    builder.addTestDevice("43E926E541F3FD56E9D09AAFB6E13039");
                    AdRequest adRequest = builder.build();
                    adView.loadAd(adRequest);
                } else {
                    if (GlobalValues.gAdverImageList6.size() > 0) {
                        // The random image index is stored in a field, so the click handler below
                        // reads the same entry that is displayed.
                        m_menu_banner_index = new Random().nextInt(GlobalValues.gAdverImageList6.size());

                        ImageView iv_menu_banner = new ImageView(m_Act);
                        iv_menu_banner.setAdjustViewBounds(true);
                        iv_menu_banner.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ImageLoader.getInstance().displayImage(GlobalValues.gAdverImageList6.get(m_menu_banner_index).image, iv_menu_banner, GlobalValues.display_option);
                        // The banner fills the width at a fixed 200dp height, converted to pixels
                        // for this device.
                        iv_menu_banner.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.dipToPixels(m_Act, 200)));
                        iv_menu_banner.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The link "kakao" starts the Kakao share, "share" starts the
                                // normal share, and any other link opens in a viewer only if
                                // URLUtil accepts it as a URL; otherwise the tap does nothing.
                                if (GlobalValues.gAdverImageList6.get(m_menu_banner_index).link.equals("kakao")) {
                                    m_Act.onKakaoShare();
                                } else if (GlobalValues.gAdverImageList6.get(m_menu_banner_index).link.equals("share")) {
                                    m_Act.onShare();
                                } else {
                                    if (URLUtil.isValidUrl(GlobalValues.gAdverImageList6.get(m_menu_banner_index).link)) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalValues.gAdverImageList6.get(m_menu_banner_index).link));
                                        startActivity(intent);
                                    }
                                }
                            }
                        });

                        rly_menu_banner.addView(iv_menu_banner);
                    } else {
                        rly_menu_banner.setVisibility(View.GONE);
                    }
                }
            } else {
                rly_menu_banner.setVisibility(View.GONE);
            }
        } else {
            rly_menu_banner.setVisibility(View.GONE);
        }
    }

    /**
     * Page count and titles both come from f_menu. Position 0 is ranks, 1 is kinds, and every
     * other position gets a new favorites page. The state adapter may call getItem again for a
     * position whose fragment was dropped.
     */
    public class ItemPagerAdapter extends FragmentStatePagerAdapter {
        public ItemPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return GlobalValues.f_menu[position];
        }

        @Override
        public int getCount() {
            return GlobalValues.f_menu.length;
        }

        @Override
        public Fragment getItem(int position) {
            if(position == 0) {
                rankFrag = RankFragment.newInstance();
                return rankFrag;
            } else if(position == 1) {
                kindFrag = KindFragment.newInstance();
                return kindFrag;
            } else {
                favorFrag = FavorFragment.newInstance();
                return favorFrag;
            }
        }
    }

    /**
     * Re-runs onResume when the page becomes visible while already resumed, the same pattern as
     * the list screen.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser) {
            if(isResumed()) {
                onResume();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(!getUserVisibleHint()) return;
    }

    /**
     * Search and favorites close the drawer before switching; favorites jumps to index 2, which
     * getItem maps to FavorFragment. Rate and both share entries leave the drawer open, and the
     * menu icon opens it from the start edge.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_search:
            case R.id.tv_find:
                m_dlDrawerLayout.closeDrawers();
                m_Act.selectFrag(MainActivity.FRAGMENT_SEARCH);
                break;
            case R.id.tv_favor:
                m_dlDrawerLayout.closeDrawers();
                mPager.setCurrentItem(2);
                break;
            case R.id.tv_rate:
                m_Act.onRate();
                break;
            case R.id.tv_share:
                m_Act.onShare();
                break;
            case R.id.tv_share_kakao:
                m_Act.onKakaoShare();
            break;
            case R.id.iv_menu:
                m_dlDrawerLayout.openDrawer(Gravity.START);
                break;
        }
    }

    /**
     * Index into gAdverImageList6 chosen when the banner is built; read later by the banner's
     * click handler.
     */
    private int m_menu_banner_index = 0;
}
