/*
 * Binds a list of video entries to a RecyclerView, building every row from the item_favor layout.
 * Each bind fills in the title, category, duration and thumbnail. It also marks the row whose
 * video is the current entry of the shared global playlist, and wires the clicks: the heart
 * toggles the favourite and rewrites the saved favourites, and a tap on the row reports its
 * position to the OnItemListener. When ads are on, every thirteenth row also gets a banner, either
 * an ad view or a randomly picked image whose click opens a link or a share action.
 */
package com.selbenix.fmusic.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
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
import com.selbenix.fmusic.activity.BaseActivity;
import com.selbenix.fmusic.common.GlobalValues;
import com.selbenix.fmusic.common.PrefHelper;
import com.selbenix.fmusic.common.Util;
import com.selbenix.fmusic.model.YoutubeVideoInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class OtherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied. getItemCount and bind read it live, so callers must notify
     * the adapter after changing it.
     */
    private List<YoutubeVideoInfo> mList;
    private Context mContext;
    private OnItemListener mListener = null;
    /**
     * Must be non-null, because bind unboxes it for the ad-row test.
     */
    private Boolean mbAdver;

    /**
     * Row callbacks. Each one receives the adapter position captured when the row was bound.
     */
    public interface OnItemListener
    {
        void onItemClick(int position);
        void onItemSelected(int position);
        void onItemFavored(int position);
    }

    public OtherAdapter(Context context, Boolean showAdver, List<YoutubeVideoInfo> arr, OnItemListener listener)
    {
        mList = arr;
        mContext = context;
        mbAdver = showAdver;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favor, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((ItemViewHolder) holder).bind(mList.get(position), position, mListener);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the row's child views once, so rebinding a recycled row only updates their content.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView ivPhoto;
        ImageView ivFavor;
        ImageView ivSelect;
        ImageView ivPlay;
        TextView tvTitle;
        TextView tvTime;
        TextView tvCategory;
        RelativeLayout rlyBanner;
        LinearLayout vView;


        public ItemViewHolder(View view) {
            super(view);

            ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
            ivFavor = (ImageView) view.findViewById(R.id.iv_favor);
            ivSelect = (ImageView) view.findViewById(R.id.iv_select);
            ivPlay = (ImageView)view.findViewById(R.id.iv_play);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvTime  = (TextView) view.findViewById(R.id.tv_time);
            tvCategory = (TextView) view.findViewById(R.id.tv_category);
            rlyBanner = (RelativeLayout)view.findViewById(R.id.rly_banner);
            vView = (LinearLayout) view.findViewById(R.id.rly_container);
        }

        /**
         * Resets every piece of row state on each call, since the holder may still show values
         * from a previous row.
         */
        public void bind(final YoutubeVideoInfo info, final int position, final OnItemListener listener) {
            tvTitle.setText(info.title);
            tvCategory.setText(info.category);
            // An empty duration shows 00:00 instead of being parsed. The duration must be
            // non-null.
            if(!info.duration.isEmpty()) {
                tvTime.setText(Util.getYTDuration(info.duration));
            } else {
                tvTime.setText("00:00");
            }

            ImageLoader.getInstance().displayImage(info.thumbnail, ivPhoto, GlobalValues.display_option);
            // Starts the thumbnail 200 px to the left and slides it back to 0 over 200 ms with
            // deceleration, so every bind replays the slide-in.
            ivPhoto.setTranslationX(-200);
            ivPhoto.animate()
                    .setInterpolator(new DecelerateInterpolator(1.0f))
                    .translationX(0)
                    .setDuration(200)
                    .setStartDelay(0)
                    .setListener(null);

            ivFavor.setSelected(info.isFavored);
            // Both markers are hidden first, so a recycled holder does not keep the play icon from
            // another row.
            ivSelect.setVisibility(View.GONE);
            ivPlay.setVisibility(View.GONE);

            // Shows the play icon only on the row whose videoId matches the current playlist
            // entry, and its selected state follows whether playback is running. gVideoIndex must
            // be a valid index into gVideoList.
            if(GlobalValues.gVideoList.get(GlobalValues.gVideoIndex).videoId.equals(info.videoId)) {
                ivPlay.setVisibility(View.VISIBLE);
                ivPlay.setSelected(GlobalValues.gIsPlay);
            }

            ivFavor.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    // Reads the persisted favourites on each click, edits that list and writes the
                    // whole list back.
                    ArrayList<YoutubeVideoInfo> savedlist = PrefHelper.loadFavoredVideos();

                    info.isFavored = !info.isFavored;
                    ivFavor.setSelected(info.isFavored);

                    // The new selected state decides the edit: unfavouring removes the first saved
                    // entry with the same videoId, and favouring appends this item. Example: saved
                    // [A, B], unfavouring B leaves [A].
                    if(!ivFavor.isSelected())
                    {
                        for(int i = 0 ; i < savedlist.size(); i ++){

                            if(savedlist.get(i).videoId.equals(info.videoId)) {
                                savedlist.remove(i);
                                break;
                            }
                        }
                    } else {
                        savedlist.add(info);
                    }

                    PrefHelper.saveFavoredVideos(savedlist);
                    if (mListener != null) {
                        listener.onItemFavored(position);
                    }

                }
            });

            vView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    listener.onItemClick(position);
                }
            });




            // Ad rows are positions 12, 25, 38 and so on, which is the last row of each block of
            // 13 counting from 0.
            if(mbAdver && position % 13 == 12 ) {
                rlyBanner.setVisibility(View.VISIBLE);
                // a rebound holder may still hold its earlier banner
                rlyBanner.removeAllViews();
                // Entry 2 of the global ad-type list decides the banner kind, so that list needs
                // at least three entries.
                if (GlobalValues.gAdverType.get(2).f_type.equals("admob")) {
                    AdView mAdView = new AdView(mContext);
                    mAdView.setAdSize(AdSize.BANNER);
                    mAdView.setAdUnitId(GlobalValues.f_admob_banner_id);
                    rlyBanner.addView(mAdView);
                    AdRequest adRequest = new AdRequest.Builder().addTestDevice("43E926E541F3FD56E9D09AAFB6E13039").build();
                    mAdView.loadAd(adRequest);
                } else {
                    Random rand = new Random();
                    // A new random index is drawn on every bind, so a row can show a different
                    // image after scrolling away and back. nextInt throws if the image list is
                    // empty.
                    final int m_banner_index = rand.nextInt(GlobalValues.gAdverImageList3.size());

                    ImageView imgBanner= new ImageView(mContext);
                    imgBanner.setAdjustViewBounds(true);
                    imgBanner.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoader.getInstance().displayImage(GlobalValues.gAdverImageList3.get(m_banner_index).image, imgBanner, GlobalValues.display_option);
                    // Full width and a fixed 50 dp tall, converted to pixels for this device.
                    imgBanner.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.dipToPixels(mContext, 50)));
                    imgBanner.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Two special link values call the activity's share actions, so the
                            // context must be a BaseActivity. Any other link opens in a viewer
                            // only if URLUtil accepts it as valid; otherwise the click does
                            // nothing.
                            if (GlobalValues.gAdverImageList3.get(m_banner_index).link.equals("kakao")) {
                                ((BaseActivity)mContext).onKakaoShare();
                            } else if (GlobalValues.gAdverImageList3.get(m_banner_index).link.equals("share")) {
                                ((BaseActivity)mContext).onShare();
                            } else {
                                if(URLUtil.isValidUrl(GlobalValues.gAdverImageList3.get(m_banner_index).link)) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalValues.gAdverImageList3.get(m_banner_index).link));
                                    mContext.startActivity(intent);
                                }
                            }

                        }
                    });

                    rlyBanner.addView(imgBanner);

                }
            } else {
                // Hides the banner area on rows that are not ad rows.
                rlyBanner.setVisibility(View.GONE);
            }
        }
    }
}
