package com.selbenix.fmusic.adapter;

import android.content.Context;

import com.selbenix.fmusic.model.YoutubeVideoInfo;

import java.util.ArrayList;

/**
 * The rows of the division, search and favourite lists: the rank rows, whose listener also hears
 * of each favourite toggle.
 */
public class FavorAdapter extends RankAdapter {

    /**
     * Adds the favourite toggle to the rank listener, so one object serves as both.
     */
    public interface OnItemListener extends RankAdapter.OnItemListener {
        void onItemFavored(int position);
    }

    private OnItemListener mFavorListener;

    public FavorAdapter(Context context, Boolean showAdver, ArrayList<YoutubeVideoInfo> arr, OnItemListener listener) {
        super(context, showAdver, arr, listener);
        mFavorListener = listener;
    }

    /**
     * RankAdapter calls this on a toggle, and it is passed on to the listener given to the
     * constructor.
     */
    @Override
    protected void onItemFavored(int position) {
        mFavorListener.onItemFavored(position);
    }
}
