/*
 * Feeds a list of video entries through an ArrayAdapter, building each row from item_rank and
 * caching its child views in a Holder stored as the row's tag. Each getView refreshes the text,
 * thumbnail and both toggles, then wires the clicks. The heart toggles the favourite and rewrites
 * the saved favourites, and the tick flips the entry's selection and reports it to the listener.
 * Tapping the row clears all selections and opens the detail screen with a copy of the whole list.
 * When ads are on, every thirteenth row also shows a banner.
 */
package com.selbenix.fmusic.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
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
import com.selbenix.fmusic.activity.MainActivity;
import com.selbenix.fmusic.common.GlobalValues;
import com.selbenix.fmusic.common.PrefHelper;
import com.selbenix.fmusic.common.Util;
import com.selbenix.fmusic.model.YoutubeVideoInfo;

import java.util.ArrayList;
import java.util.Random;

public class RankAdapter extends ArrayAdapter<YoutubeVideoInfo> {

    private LayoutInflater mInflater;
    private OnItemListener mListener = null;
    private Context mContext;
    /**
     * Must be non-null, because getView unboxes it for the ad-row test.
     */
    private Boolean mbAdver;

    public interface OnItemListener
    {
        void onItemSelected(int position);
    }

    private class Holder
    {
        ImageView ivPhoto;
        ImageView ivFavor;
        ImageView ivSelect;
        TextView tvTitle;
        TextView tvTime;
        TextView tvCategory;
        RelativeLayout rlyBanner;
        LinearLayout vView;
    }

    public RankAdapter(Context context, Boolean showAdver, ArrayList<YoutubeVideoInfo> arr, OnItemListener listener)
    {
        super(context, R.layout.item_rank, arr);
        mContext = context;
        mbAdver = showAdver;
        mListener = listener;
        // Taken once from the adapter's context and reused for every newly inflated row.
        mInflater =  (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    // Called after a row's favourite mark is toggled and saved.
    protected void onItemFavored(int position) {
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A null convertView means there is no row to recycle, so a row is inflated and its views
        // cached in a new Holder. Otherwise the Holder stored in the tag is reused.
        if(convertView == null) {
            convertView  = mInflater.inflate(R.layout.item_rank, parent, false);
            holder = new Holder();
            holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
            holder.ivFavor = (ImageView) convertView.findViewById(R.id.iv_favor);
            holder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvTime  = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvCategory = (TextView) convertView.findViewById(R.id.tv_category);
            holder.rlyBanner = (RelativeLayout)convertView.findViewById(R.id.rly_banner);
            holder.vView = (LinearLayout) convertView.findViewById(R.id.rly_container);
            convertView.setTag(holder);
        }
        else
        {
            holder =(Holder)convertView.getTag();
        }
        // Everything below also runs for recycled rows, so each view is reset from this item.
        final YoutubeVideoInfo info = getItem(position);
        holder.tvTitle.setText(info.title);
        holder.tvCategory.setText(info.category);
        // An empty duration shows 00:00 without being parsed.
        if(!info.duration.isEmpty()) {
            holder.tvTime.setText(Util.getYTDuration(info.duration));
        } else {
            holder.tvTime.setText("00:00");
        }

        ImageLoader.getInstance().displayImage(info.thumbnail, holder.ivPhoto, GlobalValues.display_option);
        // Replays the 200 ms slide-in from 200 px to the left on every getView, recycled rows
        // included.
        holder.ivPhoto.setTranslationX(-200);
        holder.ivPhoto.animate()
                .setInterpolator(new DecelerateInterpolator(1.0f))
                .translationX(0)
                .setDuration(200)
                .setStartDelay(0)
                .setListener(null);
        holder.ivFavor.setSelected(info.isFavored);
        holder.ivSelect.setSelected(info.isSelected);
        // Effectively final copy of the holder for the click listeners below.
        final Holder holderRef =  holder;
        holder.ivFavor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reloads the saved favourites on each click. Unfavouring removes the first entry
                // with the same videoId and favouring appends the item; then the whole list is
                // saved and the onItemFavored hook runs.
                ArrayList<YoutubeVideoInfo> savedlist = PrefHelper.loadFavoredVideos();

                info.isFavored = !info.isFavored;
                holderRef.ivFavor.setSelected(info.isFavored);

                if(!holderRef.ivFavor.isSelected())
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
                onItemFavored(position);
            }
        });

        holder.ivSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                    // Only the tapped entry flips. The listener is told afterwards, so it can read
                    // the new isSelected value.
                    info.isSelected = !info.isSelected;
                    holderRef.ivSelect.setSelected(info.isSelected);

                    if (mListener != null) {
                        mListener.onItemSelected(position);
                    }

            }
        });
        holder.vView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears every selection before leaving, and notifyDataSetChanged redraws all the
                // ticks unchecked.
                for(int i = 0; i< getCount(); i++) {
                    getItem(i).isSelected = false;
                }
                notifyDataSetChanged();

                // A new list with the same entries in adapter order, so position still points at
                // the tapped entry. The context must be a MainActivity.
                ArrayList<YoutubeVideoInfo> videolist = new ArrayList<>();


                for(int i = 0; i< getCount(); i++) {
                    videolist.add(getItem(i));
                }

                ((MainActivity)mContext).moveToDetail(videolist, position);
            }
        });


        // Positions 12, 25, 38 and so on carry a banner. gAdverType must have at least three
        // entries.
        if(mbAdver && position % 13 == 12 ) {
            holder.rlyBanner.setVisibility(View.VISIBLE);
            // a recycled row may still hold its earlier banner
            holder.rlyBanner.removeAllViews();
            if (GlobalValues.gAdverType.get(2).f_type.equals("admob")) {
                AdView mAdView = new AdView(mContext);
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId(GlobalValues.f_admob_banner_id);
                holder.rlyBanner.addView(mAdView);
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("43E926E541F3FD56E9D09AAFB6E13039").build();
                mAdView.loadAd(adRequest);
            } else {
                Random rand = new Random();
                // Drawn again on every getView, so a row's banner may change on scroll. nextInt
                // throws if the image list is empty.
                final int m_banner_index = rand.nextInt(GlobalValues.gAdverImageList3.size());

                ImageView imgBanner= new ImageView(mContext);
                imgBanner.setAdjustViewBounds(true);
                imgBanner.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage(GlobalValues.gAdverImageList3.get(m_banner_index).image, imgBanner, GlobalValues.display_option);
                imgBanner.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.dipToPixels(mContext, 50)));
                imgBanner.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Two special link values call the activity's share actions, so the
                        // context must be a BaseActivity. Other links open only when URLUtil
                        // accepts them as valid.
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

                holder.rlyBanner.addView(imgBanner);

            }
        } else {
            holder.rlyBanner.setVisibility(View.GONE);
        }
        // Returns the recycled or newly inflated row, now fully rebound.
        return convertView;
    }
}
