/*
 * Runs the app's main screen: a fragment area for the home, list and search pages, and a sliding
 * panel that holds a WebView playing videos from a player page. moveToDetail stores the chosen
 * list and index in GlobalValues, builds the list adapter and calls playYoutubeVideo, which loads
 * the page's HTML for the current videoId. A timer asks the page for its position every second.
 * The page reports back through the "Interface" bridge (WebAppInterface), which posts each report
 * to the UI thread to update the seekbar, the play buttons, and either the always-on-top mini
 * player or the notification. Playback state lives in static GlobalValues fields shared with the
 * fragments and services, and the ad choices are drawn at random in onCreate.
 */
package com.selbenix.fmusic.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selbenix.fmusic.R;
import com.selbenix.fmusic.adapter.OtherAdapter;
import com.selbenix.fmusic.adapter.OtherDividerItemDecoration;
import com.selbenix.fmusic.common.GlobalValues;
import com.selbenix.fmusic.common.PrefHelper;
import com.selbenix.fmusic.common.Util;
import com.selbenix.fmusic.dialog.EndPopupDialog;
import com.selbenix.fmusic.dialog.PermissionDialog;
import com.selbenix.fmusic.fragment.ListFragment;
import com.selbenix.fmusic.fragment.MainFragment;
import com.selbenix.fmusic.fragment.SearchFragment;
import com.selbenix.fmusic.model.YoutubeVideoInfo;
import com.selbenix.fmusic.provider.AlwaysOnTopService;
import com.selbenix.fmusic.provider.BackServices;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The panel starts HIDDEN and is EXPANDED by moveToDetail. Its state decides whether the mini
     * bar or the full controls are visible and how wide the WebView is.
     */
    public SlidingUpPanelLayout slidingUpPanelLayout;
    LinearLayout llyMinibar;
    View vBackground;
    /**
     * These four sizes are the end points that onPanelSlide interpolates between. The full width
     * is the screen width in pixels, and the other three come from dp values set in onCreate.
     */
    public int fullWidth;
    public int fullHeight;
    public int minWidth;
    public int minHeight;
    public SeekBar seekbar;
    public TextView tvMin, tvMax;
    public String division = "";
    public String keyword = "";

    public final static String FRAGMENT_HOME = "FRAGMENT_HOME";
    public final static String FRAGMENT_LIST = "FRAGMENT_LIST";
    public final static String FRAGMENT_SEARCH = "FRAGMENT_SEARCH";
    /**
     * Holds the tag of the fragment on top. It starts empty, so the first
     * selectFrag(FRAGMENT_HOME) call in initView is not skipped as a repeat.
     */
    public String _selectedFrag = "";
    MainFragment mainFrag;
    ListFragment listFrag;
    SearchFragment searchFrag;
    /**
     * showBatterySave saves the brightness in these two fields before it dims the screen, and
     * hideBatterySave writes the saved value back.
     */
    int mCurrentBrightnessValue = 0;
    int mCurrentBrightnessMode = 0;

    public RelativeLayout playerView;
    AppBarLayout appbarLayout;

    RelativeLayout rlyBattery, playerView2;
    RecyclerView rvOther;
    OtherAdapter m_other_adapter;

    /**
     * This Handler is created with the activity on the main thread. The bridge posts its work to
     * it because its methods are called off the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Delay in milliseconds between two position requests sent to the player page.
     */
    private int mInterval = 1000; // 1 second
    private Handler timerHandler;
    /**
     * Each run queues the next one on timerHandler, so one call to run() from initView starts a
     * chain that repeats until onDestroy removes it. timerHandler must be assigned before the
     * first run, because the finally block uses it.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {

                // Calls the page's onTime function. The position comes back through the bridge
                // method of the same name, which sets the seekbar.
                wvVideo.loadUrl("javascript:onTime();");

            } finally {
                // 100% guarantee that this always happens, even if
                // your update method throws an exception
                timerHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };

    /**
     * This field is static, so the WebView outlives the activity. initView builds it only when it
     * is null, which means a recreated activity moves the old view and its player page into its
     * own layout and binds the page to itself. The view is built on the application context, so
     * it does not hold a reference to the activity that created it.
     */
    public static WebView wvVideo;
    /**
     * Created only when ad type 1 is enabled and of type "admob"; otherwise it stays null.
     */
    public InterstitialAd mInterstitialAd;
    /**
     * The index in gAdverImageList4 of the banner shown. It is kept in a field so the click
     * listener reads the same image that was displayed.
     */
    private int m_bottom_banner_index = 0;
    /**
     * Passed to OtherAdapter when the video list is built. onCreate sets it once from the type-2
     * ad settings.
     */
    public boolean m_bAdver = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // BackServices is started before any view is set up, so it runs whether or not a video is
        // played.
        startService(new Intent(this, BackServices.class));
        // display.getSize fills the Point with the display width in pixels, and that width becomes
        // the expanded player width.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        fullWidth = size.x;

        // The expanded player height and the mini player size are fixed in dp and converted to
        // pixels for the current screen.
        fullHeight = Util.dipToPixels(this, 177);
        minWidth = Util.dipToPixels(this, 123);
        minHeight = Util.dipToPixels(this, 69);
        // initView must come before the ad setup and the intent check. It creates the WebView,
        // starts the position timer and adds the home fragment, all of which moveToDetail relies
        // on.
        initView();

        // The interstitial is prepared only when the type-1 ad entry is enabled and of type
        // "admob". Nothing in this class shows it.
        if (GlobalValues.gAdverType.get(1).f_enable && GlobalValues.gAdverType.get(1).f_type.equals("admob")){
            // setup mInterstitialAd
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(GlobalValues.f_admob_fullpage_id);
            mInterstitialAd.loadAd(new AdRequest.Builder().build());

            // When an ad is closed, a new one is loaded, so a filled ad is ready for the next
            // show.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
        }

        final RelativeLayout rly_adview = (RelativeLayout) findViewById(R.id.rly_bottom_banner);
        // The bottom banner uses the type-3 ad entry. It appears only if it is enabled and passes
        // the percentage draw below.
        if (GlobalValues.gAdverType.get(3).f_enable)
        {
            int act_percent = GlobalValues.gAdverType.get(3).f_percentage;
            Random rand = new Random();
            // nextInt(100) returns 0 to 99, so the banner shows when the draw is below
            // f_percentage. For example, 30 succeeds for draws 0 to 29, which is 30 of 100. A
            // value of 0 never shows it, and 100 or more always does.
            int percent_index = rand.nextInt(100);
            if (percent_index < act_percent){
                if (GlobalValues.gAdverType.get(3).f_type.equals("admob")) {
                    final AdView adView = new AdView(this);
                    adView.setAdSize(AdSize.BANNER);
                    adView.setAdUnitId(GlobalValues.f_admob_banner_id);
                    rly_adview.addView(adView);
                    // The request is built with a registered test device id.
                    AdRequest adRequest = new AdRequest.Builder().addTestDevice("43E926E541F3FD56E9D09AAFB6E13039").build();
                    adView.loadAd(adRequest);
                }else{
                    // custom ad
                    if (GlobalValues.gAdverImageList4.size() > 0) {
                        Random r = new Random();
                        // One custom banner is picked at random from the list, which is known to
                        // be non-empty here.
                        m_bottom_banner_index = r.nextInt(GlobalValues.gAdverImageList4.size());
                        ImageView imageView = new ImageView(this);
                        imageView.setAdjustViewBounds(true);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ImageLoader.getInstance().displayImage(GlobalValues.gAdverImageList4.get(m_bottom_banner_index).image, imageView, GlobalValues.display_option);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, Util.dipToPixels(this, 50));
                        imageView.setLayoutParams(lp);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The link strings "kakao" and "share" start a share action
                                // instead of opening a page.
                                if (GlobalValues.gAdverImageList4.get(m_bottom_banner_index).link.equals("kakao")) {
                                    onKakaoShare();
                                } else if (GlobalValues.gAdverImageList4.get(m_bottom_banner_index).link.equals("share")) {
                                    onShare();
                                }
                                else
                                {
                                    // Only a link that URLUtil accepts as valid opens a viewer.
                                    // Any other link makes the tap do nothing.
                                    if (URLUtil.isValidUrl(GlobalValues.gAdverImageList4.get(m_bottom_banner_index).link)) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalValues.gAdverImageList4.get(m_bottom_banner_index).link));
                                        startActivity(intent);
                                    }
                                }
                            }
                        });
                        rly_adview.addView(imageView);
                    }else{
                        // With no custom images there is nothing to show, so the container is
                        // removed from the layout.
                        rly_adview.setVisibility(View.GONE);
                    }
                }
            }else{
                // When the draw fails, the banner container is hidden.
                rly_adview.setVisibility(View.GONE);
            }
        }else{
            rly_adview.setVisibility(View.GONE);
        }

        //Determine whether an advertisement is shown in the video list when starting the media.

        if (GlobalValues.gAdverType.get(2).f_enable) {
            // The same percentage draw, on the type-2 entry, sets m_bAdver. A custom ad type also
            // needs at least one image in gAdverImageList3.
            int act_percent2 = GlobalValues.gAdverType.get(2).f_percentage;
            Random rand2 = new Random();
            int percent_index2 = rand2.nextInt(100);
            if (percent_index2 < act_percent2){
                if (GlobalValues.gAdverType.get(2).f_type.equals("admob")) {
                    m_bAdver = true;
                }
                else{
                    if (GlobalValues.gAdverImageList3.size() > 0) {
                        m_bAdver = true;
                    }else{
                        m_bAdver = false;
                    }
                }
            }else{
                m_bAdver = false;
            }
        }else{
            m_bAdver = false;
        }

        // The launch intent may carry a video to play. onNewIntent handles intents that arrive
        // later.
        checkPushNotification(getIntent());


    }

    /**
     * If the intent has a "videoInfo" extra, that video is played as a one-item list at index 0.
     * isFavored is first recomputed by comparing videoId with the stored favourites, so the heart
     * matches what is saved. moveToDetail may show a permission dialog instead of playing.
     */
    private void checkPushNotification(Intent intent) {
        if (intent.hasExtra("videoInfo")){
            YoutubeVideoInfo gVideoInfo = (YoutubeVideoInfo) intent.getSerializableExtra("videoInfo");
            Log.d("videoId", gVideoInfo.videoId);
            // The flag is cleared first and set only on the first matching videoId, where the loop
            // stops.
            gVideoInfo.isFavored = false;
            ArrayList<YoutubeVideoInfo> list = PrefHelper.loadFavoredVideos();
            for (int i = 0; i < list.size(); i++) {
                if (gVideoInfo.videoId.equals(list.get(i).videoId)) {
                    gVideoInfo.isFavored = true;
                    break;
                }
            }

            ArrayList<YoutubeVideoInfo> gVideoList = new ArrayList<>();
            gVideoList.add(gVideoInfo);
            moveToDetail(gVideoList, 0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to this running instance goes through the same check, so a video in
        // it is still played.
        checkPushNotification(intent);
    }

    private void initView() {
        vBackground = findViewById(R.id.v_background);
        llyMinibar = (LinearLayout) findViewById(R.id.lly_mini_bar);
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        tvMax = (TextView) findViewById(R.id.tv_max);
        tvMin = (TextView) findViewById(R.id.tv_min);

        slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // The panel stays hidden until a video is opened.
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // slideOffset runs from 0 (collapsed) to 1 (expanded). The mini bar fades out as
                // the seekbar and time labels fade in.
                llyMinibar.setAlpha(1 - slideOffset);
                seekbar.setAlpha(slideOffset);
                tvMin.setAlpha(slideOffset);
                tvMax.setAlpha(slideOffset);
                // Linear interpolation between the mini and full sizes. For example, with minWidth
                // 246, fullWidth 1080 and an offset of 0.5, the width is 246 + (int)(834 × 0.5) =
                // 663.
                int width = minWidth + (int) ((fullWidth - minWidth) * slideOffset);
                int height = minHeight + (int) ((fullHeight - minHeight) * slideOffset);
                // The player container and the background take the interpolated height. Only the
                // WebView's width is set here, so its height follows its MATCH_PARENT setting.
                RelativeLayout.LayoutParams playerParams = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
                playerParams.height = height;
                playerView.setLayoutParams(playerParams);

                RelativeLayout.LayoutParams vParams = (RelativeLayout.LayoutParams) wvVideo.getLayoutParams();
                vParams.width = width;
                wvVideo.setLayoutParams(vParams);

                AppBarLayout.LayoutParams vParams1 = (AppBarLayout.LayoutParams) vBackground.getLayoutParams();
                vParams1.height = height;
                vBackground.setLayoutParams(vParams1);
            }

            @Override
            public void onPanelStateChanged(View panel, com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // While the panel is expanded it cannot be dragged by touch, and onBackPressed
                // collapses it. Touch dragging comes back once it is collapsed.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    slidingUpPanelLayout.setTouchEnabled(false);
                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    slidingUpPanelLayout.setTouchEnabled(true);

                    //update listview
                    updateSubListView();
                } else if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {

                }
            }
        });

        // Each of these controls is handled by the switch in onClick.
        findViewById(R.id.iv_repeat).setOnClickListener(this);
        findViewById(R.id.iv_detail_prev).setOnClickListener(this);
        findViewById(R.id.iv_detail_play).setOnClickListener(this);
        findViewById(R.id.iv_detail_next).setOnClickListener(this);
        findViewById(R.id.iv_battery).setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        findViewById(R.id.iv_favor).setOnClickListener(this);

        rlyBattery = (RelativeLayout) findViewById(R.id.rly_battery_save);
        rlyBattery.setOnClickListener(this);
        playerView2 = (RelativeLayout) findViewById(R.id.playView2);

        findViewById(R.id.tv_cancel_save_mode).setOnClickListener(this);

        playerView = (RelativeLayout) findViewById(R.id.playView);
        appbarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        appbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // per is the share of the app bar scrolled away. For example, a range of 400 and
                // an offset of -100 give 0.25 and an alpha of 0.75. At 1 the player is removed
                // from the layout.
                float per = (float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange();
                playerView.setAlpha(1 - per);
                if (per == 1){
                    playerView.setVisibility(View.GONE);
                }else{
                    playerView.setVisibility(View.VISIBLE);
                }
            }
        });

        rvOther = (RecyclerView) findViewById(R.id.rvList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvOther.setLayoutManager(mLayoutManager);
        // Adds a white divider between the rows of the list below the player.
        OtherDividerItemDecoration m_other_divider = new OtherDividerItemDecoration(this, Color.WHITE, 14.0F);
        rvOther.addItemDecoration(m_other_divider);

        // The WebView is built only on the first creation. On API 19 and up its contents can also
        // be inspected by remote debugging.
        if (wvVideo == null){
            // Built on the application context, so the view can outlive this activity, as the
            // static field needs.
            wvVideo = new WebView(getApplicationContext());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
            wvVideo.setWebChromeClient(new WebChromeClient());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // On API 17 and up, media may start without a tap, so the page can begin playing
                // as soon as it loads.
                wvVideo.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }
            // The page is requested with a desktop browser user agent string.
            wvVideo.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.2; Win64; x64; rv:21.0.0) Gecko/20121011 Firefox/21.0.0");
            wvVideo.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // block all navigation away from the player page
                    return true;
                }

            });

            // JavaScript must be on, both for the player page and for the javascript: calls this
            // class sends.
            wvVideo.getSettings().setJavaScriptEnabled(true);
            // The bridge holds the MainActivity that created the view, until a recreated one
            // binds itself below.
            wvVideo.addJavascriptInterface(new WebAppInterface(MainActivity.this), "Interface");
            wvVideo.setBackgroundColor(Color.TRANSPARENT);
            // Every touch is consumed, so the page never receives taps. Playback is driven only by
            // the javascript: calls.
            wvVideo.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });

            // The new view fills playerView. onPanelSlide and hideBatterySave later change its
            // width.
            playerView.addView(wvVideo);
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) wvVideo.getLayoutParams();
            layoutParam.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParam.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            wvVideo.setLayoutParams(layoutParam);
        } else if (!AlwaysOnTopService.isServiceOn) {
            // A recreated activity takes the view and its bridge over from the one before it.
            ((ViewGroup) wvVideo.getParent()).removeView(wvVideo);
            // When AlwaysOnTopService.isServiceOn is true, neither branch runs: the view stays in
            // its current parent with its earlier bridge. A bridge added under the same name
            // replaces the old one for the next page load, which playYoutubeVideo performs.
            playerView.addView(wvVideo);
            wvVideo.addJavascriptInterface(new WebAppInterface(MainActivity.this), "Interface");
        }

        // These controls are raised so the WebView added to the layout does not cover them.
        // hideBatterySave does the same after moving the view back.
        seekbar.bringToFront();
        tvMin.bringToFront();
        tvMax.bringToFront();
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Both labels are reformatted by Util.getTime on every change, including the
                // once-a-second updates from onTime.
                tvMin.setText(Util.getTime(progress));
                tvMax.setText(Util.getTime(seekbar.getMax()));
                // fromUser is true only for a user drag. Without this check, progress set by onTime
                // would be sent back to the page as a seek every second.
                if (fromUser)
                    wvVideo.loadUrl("javascript:onSeek(" + progress + ");");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // The handler is created before the first run because that run's finally block uses it.
        // The direct run() call sends the first request at once.
        timerHandler = new Handler();
        mStatusChecker.run();
        // The home page is added last, once the player views exist.
        selectFrag(FRAGMENT_HOME);
    }

    /**
     * Refreshes only the list the user can see. On the home page that is pager item 0 (rank) or
     * item 2 (favourites); other items are left alone. On the list page the list adapter is
     * refreshed. It returns early while the home pager does not exist yet.
     */
    public void updateSubListView() {
        if (_selectedFrag.equals(FRAGMENT_HOME)){
            if (mainFrag.mPager == null){
                return;
            }
            if (mainFrag.mPager.getCurrentItem() == 0){
                mainFrag.rankFrag.m_adapter.notifyDataSetChanged();
            }else if (mainFrag.mPager.getCurrentItem() == 2){
                mainFrag.favorFrag.m_adapter.notifyDataSetChanged();
            }
        }else if(_selectedFrag.equals(FRAGMENT_LIST)){
            listFrag.m_adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling chain. The static WebView itself is not released here.
        timerHandler.removeCallbacks(mStatusChecker);
    }

    /**
     * Adds a new instance of the chosen fragment on top of the fragment_place container, tagged
     * with its constant. Any earlier fragment stays underneath. Asking for the fragment already on
     * top does nothing. No back stack entry is added, so onBackPressed and searchResult remove
     * fragments themselves. Callers pass one of the three constants.
     */
    public void selectFrag(String fragStr) {
        if (fragStr.equals(_selectedFrag)){
            return;
        }

        _selectedFrag = fragStr;
        Fragment currentFrag = null;

        if (fragStr.equals(FRAGMENT_HOME)) {
            mainFrag = MainFragment.newInstance();
            currentFrag = this.mainFrag;
        }
        else if (fragStr.equals(FRAGMENT_LIST)) {
            listFrag = ListFragment.newInstance();
            currentFrag = this.listFrag;
        } else if (fragStr.equals(FRAGMENT_SEARCH)) {
            searchFrag = SearchFragment.newInstance();
            currentFrag = this.searchFrag;
        }

        getSupportFragmentManager().beginTransaction().add(R.id.fragment_place, currentFrag, fragStr).commit();
    }

    /**
     * Removes the search page and then acts on the fragment found in the container. Over the home
     * page it opens the list page, and over a list page it reloads that list by keyword.
     */
    public void searchResult() {
        getSupportFragmentManager().beginTransaction().remove(searchFrag).commit();
        // popBackStackImmediate also runs pending transactions, so the removal above is done
        // before the lookup below.
        getSupportFragmentManager().popBackStackImmediate();

        Fragment currentFrag = getSupportFragmentManager().findFragmentById(R.id.fragment_place);
        if (currentFrag instanceof MainFragment){
            selectFrag(FRAGMENT_LIST);
        }else if (currentFrag instanceof ListFragment){
            _selectedFrag = FRAGMENT_LIST;
            listFrag.getVideoByKeyword();
        }
    }

    /**
     * Writes the system brightness setting, which needs the write-settings permission checked in
     * showBatterySave. It also sets this window's brightness as a fraction of 255: for example, 50
     * gives about 0.196 and 10 about 0.039.
     */
    public void setBrightnessValue(int value){
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = value / 255.0f;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel_save_mode:
                hideBatterySave();
                break;
            case R.id.rly_battery_save:
                setBrightness();
                break;
            case R.id.iv_repeat:
                // The selected state and gIsRepeatAll are always opposite. Selected means the
                // current video is replayed when it ends; unselected means playback moves on to
                // the next video.
                view.setSelected(!view.isSelected());
                GlobalValues.gIsRepeatAll = !view.isSelected();
                ((TextView) view).setText(view.isSelected() ? "반복재생" : "연속재생");
                break;
            case R.id.iv_battery:
                showBatterySave();
                break;
            case R.id.iv_share:
                onShare();
                break;
            case R.id.iv_detail_next:
                // Stops at the last item. For a list of five, index 4 returns without playing.
                // Otherwise the list scrolls to the new index, is refreshed, and the new video
                // plays.
                if (GlobalValues.gVideoIndex == GlobalValues.gVideoList.size() - 1) return;
                GlobalValues.gVideoIndex++;

                LinearLayoutManager manager = (LinearLayoutManager) rvOther.getLayoutManager();
                manager.scrollToPositionWithOffset(GlobalValues.gVideoIndex, 0);

                m_other_adapter.notifyDataSetChanged();
                updateSubListView();
                appbarLayout.setExpanded(true);
                playYoutubeVideo();
                break;
            case R.id.iv_detail_play:
                // The button's selected state is set by showPlayerState from the page, so selected
                // means playing, and a tap pauses.
                if (view.isSelected()) {
                    wvVideo.loadUrl("javascript:pauseVideo();");
                } else {
                    wvVideo.loadUrl("javascript:playVideo();");
                }
                break;
            case R.id.iv_detail_prev:
                // Stops at the first item and otherwise mirrors the next button.
                if (GlobalValues.gVideoIndex == 0) return;
                GlobalValues.gVideoIndex--;

                LinearLayoutManager manager2 = (LinearLayoutManager) rvOther.getLayoutManager();
                manager2.scrollToPositionWithOffset(GlobalValues.gVideoIndex, 0);

                m_other_adapter.notifyDataSetChanged();
                updateSubListView();
                appbarLayout.setExpanded(true);
                playYoutubeVideo();
                break;
            case R.id.iv_favor:
                onFavor();
                break;
        }
    }

    /**
     * Needs the write-settings permission; without it, a PermissionDialog of kind 2 is shown
     * instead. The WebView moves into the overlay's playerView2 and fills it, so the video stays
     * visible while the screen is dimmed.
     */
    public void showBatterySave() {
        if (checkSystemWritePermission()) {
            rlyBattery.setVisibility(View.VISIBLE);
            playerView.removeView(wvVideo);
            playerView2.addView(wvVideo);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) wvVideo.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            wvVideo.setLayoutParams(layoutParams);

            // The current mode and value are read before dimming, with MANUAL and 0 as defaults.
            // They must be saved first, because setBrightness below overwrites the value.
            mCurrentBrightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            mCurrentBrightnessValue = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);

            setBrightness();
        } else {
            PermissionDialog dialog = new PermissionDialog(this, 2);
            dialog.show();
        }
    }

    /**
     * Dims to 50 at once, then to 10 a second later, but only if the overlay is still visible by
     * then. Cancelling within that second skips the second step. Tapping the overlay runs this
     * again.
     */
    private void setBrightness() {
        setBrightnessValue(50);

        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rlyBattery.getVisibility() == View.VISIBLE){
                    setBrightnessValue(10);
                }
            }
        }, 1000);
    }

    /**
     * Moves the WebView back into playerView and raises the seek controls above it. The width
     * follows the panel: full width when EXPANDED, otherwise minWidth to match the mini player.
     * The saved brightness value is then restored.
     */
    private void hideBatterySave() {
        rlyBattery.setVisibility(View.GONE);
        playerView2.removeView(wvVideo);
        playerView.addView(wvVideo);
        seekbar.bringToFront();
        tvMin.bringToFront();
        tvMax.bringToFront();

        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED){
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) wvVideo.getLayoutParams();
            layoutParam.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParam.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            wvVideo.setLayoutParams(layoutParam);
        }else{
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) wvVideo.getLayoutParams();
            layoutParam.width = minWidth;
            layoutParam.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            wvVideo.setLayoutParams(layoutParam);
        }

        setBrightnessValue(mCurrentBrightnessValue);
    }

    /**
     * Requires overlay permission; without it, a PermissionDialog of kind 1 is shown and nothing
     * plays. The list is stored in GlobalValues by reference, so the adapter and the globals share
     * one list. The index must be set before playYoutubeVideo reads it. Expanding the panel
     * triggers onPanelSlide, which resizes the player.
     */
    public void moveToDetail(ArrayList<YoutubeVideoInfo> gVideoList, int gVideoIndex) {
        if (checkOverlayPermission()) {
            GlobalValues.gVideoList = gVideoList;
            GlobalValues.gVideoIndex = gVideoIndex;

            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

            // A new adapter is built on each call. A tap on a row makes that row current and plays
            // it, just as the next and previous buttons do.
            m_other_adapter = new OtherAdapter(this, m_bAdver, GlobalValues.gVideoList, new OtherAdapter.OnItemListener() {
                @Override
                public void onItemSelected(int index) {

                }

                @Override
                public void onItemClick(int index) {
                    GlobalValues.gVideoIndex = index;

                    LinearLayoutManager manager = (LinearLayoutManager) rvOther.getLayoutManager();
                    manager.scrollToPositionWithOffset(index, 0);

                    m_other_adapter.notifyDataSetChanged();
                    updateSubListView();
                    appbarLayout.setExpanded(true);
                    playYoutubeVideo();
                }

                @Override
                public void onItemFavored(int index) {

                }
            });

            rvOther.setAdapter(m_other_adapter);
            appbarLayout.setExpanded(true);
            rvOther.scrollToPosition(GlobalValues.gVideoIndex);

            playYoutubeVideo();
        } else {
            PermissionDialog dialog = new PermissionDialog(this, 1);
            dialog.show();
        }
    }

    private void playYoutubeVideo() {
        // gIsPlay is set before the page reports anything. showPlayerState later corrects it from
        // the real player state.
        GlobalValues.gIsPlay = true;
        makeNotification();
        setupBottomPlayerBar();
        updateSubListView();

        // Replaces the page with player HTML for the current videoId, so gVideoIndex must be a
        // valid index into gVideoList.
        wvVideo.loadData(Util.getVideoHTML(GlobalValues.gVideoList.get(GlobalValues.gVideoIndex).videoId), "text/html", "utf-8");
    }

    //showing the bottom bar
    public void setupBottomPlayerBar() {
        // Sets the mini bar's title and play state from the current video. The listeners are set
        // again on each call.
        TextView playerTitle = (TextView) findViewById(R.id.tv_mini_title);
        ImageView playerPlay = (ImageView) findViewById(R.id.iv_mini_play);

        playerTitle.setText(GlobalValues.gVideoList.get(GlobalValues.gVideoIndex).title);
        playerPlay.setSelected(GlobalValues.gIsPlay);

        playerPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards to the detail play button, which sends play or pause to the page. The
                // selected state set next comes from gIsPlay as it is at that moment;
                // showPlayerState updates both buttons when the page reports.
                MainActivity.this.findViewById(R.id.iv_detail_play).performClick();
                view.setSelected(GlobalValues.gIsPlay);
            }
        });

        llyMinibar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });
    }

    //setting the favored list
    private void onFavor() {
        // Toggles isFavored on the current video and refreshes its row. If it is now unfavoured,
        // the first stored entry with the same videoId is removed; otherwise the video is
        // appended. The stored list is then saved back.
        ArrayList<YoutubeVideoInfo> list = PrefHelper.loadFavoredVideos();
        GlobalValues.gVideoList.get(GlobalValues.gVideoIndex).isFavored = !GlobalValues.gVideoList.get(GlobalValues.gVideoIndex).isFavored;

        m_other_adapter.notifyItemChanged(GlobalValues.gVideoIndex);
        updateSubListView();

        if (!GlobalValues.gVideoList.get(GlobalValues.gVideoIndex).isFavored) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).videoId.equals(GlobalValues.gVideoList.get(GlobalValues.gVideoIndex).videoId)) {
                    list.remove(i);
                    break;
                }
            }
        } else {
            list.add(GlobalValues.gVideoList.get(GlobalValues.gVideoIndex));
        }
        PrefHelper.saveFavoredVideos(list);

    }


    @Override
    protected void onPause() {
        // gIsMini records whether a video was playing when the activity left the foreground.
        GlobalValues.gIsMini = GlobalValues.gIsPlay;
        super.onPause();
    }

    /**
     * Back is handled in this order: a visible battery overlay, an expanded panel, an open drawer,
     * then the page on top. Each step returns once it acts.
     */
    @Override
    public void onBackPressed() {

        if (rlyBattery.getVisibility() == View.VISIBLE) // back is ignored while battery save mode is shown
        {
            return;
        }
        // pannel status sliding
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            // The app bar is expanded before collapsing the panel, so the player is not left
            // scrolled away.
            appbarLayout.setExpanded(true);
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return;
        }

        // menu
        if (mainFrag.m_dlDrawerLayout.isDrawerOpen(Gravity.START)){
            mainFrag.m_dlDrawerLayout.closeDrawers();
            return;
        }

        if (_selectedFrag.equals(FRAGMENT_LIST)){
            _selectedFrag = FRAGMENT_HOME;
            // The list page is removed and home becomes current. Favourites are then fetched
            // again, since they may have changed while the list was open.
            getSupportFragmentManager().beginTransaction().remove(listFrag).commit();
            getSupportFragmentManager().popBackStackImmediate();

            mainFrag.favorFrag.fetchData();
        }else if(_selectedFrag.equals(FRAGMENT_SEARCH)) {
            getSupportFragmentManager().beginTransaction().remove(searchFrag).commit();
            getSupportFragmentManager().popBackStackImmediate();

            // After the search page is removed, _selectedFrag is set from the fragment now in the
            // container.
            Fragment currentFrag = getSupportFragmentManager().findFragmentById(R.id.fragment_place);
            if (currentFrag instanceof MainFragment){
                _selectedFrag = FRAGMENT_HOME;
            }else if (currentFrag instanceof ListFragment){
                _selectedFrag = FRAGMENT_LIST;
            }

        } else if (_selectedFrag.equals(FRAGMENT_HOME)) {
            //Home fragment
            if (GlobalValues.gVideoIndex > -1) // a video is loaded -> keep it in the background
            {
                // An index above -1 means a video is loaded. The task moves to the back instead of
                // finishing, so playback can continue.
                GlobalValues.gIsMini = GlobalValues.gIsPlay;
                moveTaskToBack(true);
            } else{   //exit
                // When leaving, the type-4 ad entry gets the same percentage draw. The popup shows
                // only if there are images for it; every other path ends the process with
                // System.exit(0).
                if (GlobalValues.gAdverType.get(4).f_enable){
                    int act_percent = GlobalValues.gAdverType.get(4).f_percentage;
                    Random rand = new Random();
                    int percent_index = rand.nextInt(100);
                    if (percent_index < act_percent){
                        if (GlobalValues.gAdverImageList5.size() > 0){
                            new EndPopupDialog(this).show(); // exit popup
                        }else {
                            System.exit(0);
                        }
                    }else{
                        System.exit(0);
                    }
                }else{
                    System.exit(0);
                }
            }
        }
    }

    // JavaScript bridge for the player page
    public class WebAppInterface {
        /**
         * Every callback casts this to MainActivity, so it must be one. After a recreation, the
         * bridge added last refers to the new activity.
         */
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Called by the player page when the player state changes */

        @JavascriptInterface
        public void showPlayerState(final String state) {
            // A state of "1" marks both play buttons as playing and sets gIsPlay; any other value
            // marks them paused. The current row and the sub list are refreshed. If the
            // always-on-top service is on, the state is forwarded to it. Otherwise the
            // notification is rebuilt, and on "0" playback either moves to the next video
            // (repeat-all) or restarts the current one through playVideo.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (state.equals("1")) {
                        ((MainActivity)(mContext)).findViewById(R.id.iv_detail_play).setSelected(true);
                        ((MainActivity)(mContext)).findViewById(R.id.iv_mini_play).setSelected(true);
                        GlobalValues.gIsPlay = true;
                    } else {
                        ((MainActivity)(mContext)).findViewById(R.id.iv_detail_play).setSelected(false);
                        ((MainActivity)(mContext)).findViewById(R.id.iv_mini_play).setSelected(false);
                        GlobalValues.gIsPlay = false;
                    }

                    ((MainActivity)mContext).m_other_adapter.notifyItemChanged(GlobalValues.gVideoIndex);
                    ((MainActivity)mContext).updateSubListView();

                    if (AlwaysOnTopService.isServiceOn){
                        AlwaysOnTopService.miniPlayService.showPlayerState(state);
                    }else{
                        ((MainActivity)mContext).makeNotification();
                        if (state.equals("0")){
                            if (GlobalValues.gIsRepeatAll){
                                ((MainActivity)mContext).findViewById(R.id.iv_detail_next).performClick();
                            }else{
                                MainActivity.wvVideo.loadUrl("javascript:playVideo();");
                            }
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void showPlayerError(final String state) {
            // JavaScript interface calls arrive on a background thread, so the work is posted to the UI thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The error is logged. Without repeat-all nothing else happens.
                    Log.d("Video123, Error=", state);
                    if (!GlobalValues.gIsRepeatAll) {//non-repeat
                        return;
                    }

                    // With repeat-all, the next video is chosen after 5 seconds, by clicking next
                    // on the popup player if the service is on, or else on the main player.
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (AlwaysOnTopService.isServiceOn){
                                AlwaysOnTopService.miniPlayService.rlPopPlayer.findViewById(R.id.iv_pop_next).performClick();
                            }else{
                                ((MainActivity)mContext).findViewById(R.id.iv_detail_next).performClick();
                            }
                        }
                    }, 5000);
                }
            });
        }

        @JavascriptInterface
        public void onTime(final String duration, final String current) {
            // Duration and position arrive as strings. They are parsed as floats and truncated for
            // the seekbar, so "215.7" and "12.9" give a max of 215 and a progress of 12. Because
            // the progress is set in code, fromUser is false and no seek is sent back. The raw
            // strings are passed to the popup player when the service is on.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((MainActivity)mContext).seekbar.setMax((int) Float.parseFloat(duration));
                    ((MainActivity)mContext).seekbar.setProgress((int) Float.parseFloat(current));

                    if (AlwaysOnTopService.isServiceOn){
                        AlwaysOnTopService.miniPlayService.onTime(duration, current);
                    }
                }
            });
        }
    }
}
