/*
 * Lists the favourite videos saved in preferences and lets the user pick some of them to play. The
 * list held here is the adapter's data, so each change is followed by notifyDataSetChanged. It is
 * rebuilt from storage on creation, on resume while visible and after each favourite toggle; one
 * header control selects or clears all rows, another passes the selected rows to the host
 * activity.
 */
package com.selbenix.fmusic.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.selbenix.fmusic.R;
import com.selbenix.fmusic.activity.MainActivity;
import com.selbenix.fmusic.adapter.FavorAdapter;
import com.selbenix.fmusic.common.PrefHelper;
import com.selbenix.fmusic.model.YoutubeVideoInfo;

import java.util.ArrayList;

/**
 * The favourites tab: the saved favourite videos, with the same row actions and tabs as the
 * other lists.
 */
public class FavorFragment extends Fragment implements View.OnClickListener {

    /**
     * The host; the cast in onCreateView fails if the fragment sits in any other activity.
     */
    MainActivity m_Act;

    public FavorAdapter m_adapter;
    /**
     * The same list object the adapter shows; it is cleared and refilled, never replaced, so the
     * adapter keeps seeing it.
     */
    ArrayList<YoutubeVideoInfo> m_arrList = new ArrayList<>();

    ImageView ivTab2, ivTab3;

    public static FavorFragment newInstance() {
        return new FavorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favor, container, false);
        m_Act = (MainActivity) getActivity();

        ivTab2 = (ImageView) view.findViewById(R.id.iv_tab2);
        ivTab3 = (ImageView) view.findViewById(R.id.iv_tab3);
        ivTab2.setOnClickListener(this);
        ivTab3.setOnClickListener(this);

        m_adapter = new FavorAdapter(m_Act, m_Act.m_bAdver, m_arrList, new FavorAdapter.OnItemListener() {
            @Override
            public void onItemFavored(int nPos) {
                // an unfavoured video leaves this tab
                fetchData();
            }

            @Override
            public void onItemSelected(int nPos) {
                // The select-all control turns on only when every row is selected; an empty list
                // leaves bAllChecked true.
                boolean bAllChecked = true;
                for (int i = 0; i < m_arrList.size(); i++) {
                    if (!m_arrList.get(i).isSelected) {
                        bAllChecked = false;
                        break;
                    }
                }
                ivTab2.setSelected(bAllChecked);
            }
        });
        ((ListView) view.findViewById(R.id.lvList)).setAdapter(m_adapter);

        fetchData();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible while already resumed brings no new onResume, so it is called here to
        // reload.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden page skips the reload until it becomes visible.
        if (!getUserVisibleHint()) return;

        fetchData();
    }

    /** Reloads the saved favourites into the list. */
    public void fetchData() {
        m_arrList.clear();
        for (YoutubeVideoInfo info : PrefHelper.loadFavoredVideos()) {
            info.isFavored = true;
            m_arrList.add(info);
        }
        // The select-all control is cleared on every reload.
        ivTab2.setSelected(false);
        m_adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_tab2:
                if (m_arrList.size() > 0) {
                    // Toggles first, then copies the new state to every row: pressed with both of
                    // two rows selected, it clears both.
                    ivTab2.setSelected(!ivTab2.isSelected());
                    for (int i = 0; i < m_arrList.size(); i++) {
                        m_arrList.get(i).isSelected = ivTab2.isSelected();
                    }
                    m_adapter.notifyDataSetChanged();
                }
                break;
            case R.id.iv_tab3:
                // Selected rows are collected in list order and unselected as they go; index 0
                // passes the first of them as the starting row.
                ArrayList<YoutubeVideoInfo> arr = new ArrayList<>();
                for (int i = 0; i < m_arrList.size(); i++) {
                    if (m_arrList.get(i).isSelected) {
                        arr.add(m_arrList.get(i));
                        m_arrList.get(i).isSelected = false;
                    }
                }
                // With no row selected nothing opens.
                if (arr.size() > 0) {
                    m_Act.moveToDetail(arr, 0);
                }
                break;
        }
    }
}
