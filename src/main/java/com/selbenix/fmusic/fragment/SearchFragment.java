/*
 * Search screen whose three entry points are keyboard submit, recommended tags and saved keyword
 * tags. Each one sets m_Act.division to "" and m_Act.keyword, then calls m_Act.searchResult. A
 * keyword submitted from the keyboard is saved at the front of the PrefHelper keyword list. When
 * the tags are built, the newest saved keyword is placed in the search box.
 */
package com.selbenix.fmusic.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.nex3z.flowlayout.FlowLayout;
import com.selbenix.fmusic.R;
import com.selbenix.fmusic.activity.MainActivity;
import com.selbenix.fmusic.common.GlobalValues;
import com.selbenix.fmusic.common.PrefHelper;
import com.selbenix.fmusic.common.Util;

import java.util.ArrayList;

public class SearchFragment extends Fragment implements View.OnClickListener {

    MainActivity m_Act;

    EditText edtSearch;

    FlowLayout recommendFlowLayout;
    FlowLayout myFlowLayout;

    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        m_Act = (MainActivity) getActivity();

        initView(view);

        return view;
    }

    private void initView(View view) {
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.iv_clear).setOnClickListener(this);
        view.findViewById(R.id.iv_refresh).setOnClickListener(this);

        // search box
        edtSearch = (EditText) view.findViewById(R.id.edt_search);
        // Handles only the keyboard search action, and returning true consumes it. If the text is
        // empty, the keypad is hidden and nothing is searched or saved.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Util.hideKeyPad(m_Act);
                    if (edtSearch.getText().toString().isEmpty()) return true;
                    m_Act.division = "";
                    m_Act.keyword = edtSearch.getText().toString();
                    // search function in mainact
                    m_Act.searchResult();

                    // save keywords
                    ArrayList<String> arrTag = PrefHelper.loadKeywords();
                    // Inserted at index 0, so the newest keyword comes first and is the one
                    // initData puts in the box. Repeated keywords are stored again. The tag list
                    // does not show the new keyword until refresh is tapped.
                    arrTag.add(0, edtSearch.getText().toString());
                    PrefHelper.saveKeywords(arrTag);
                    return true;
                }
                return false;
            }
        });

        recommendFlowLayout = (FlowLayout) view.findViewById(R.id.recommendflowLayout);
        myFlowLayout = (FlowLayout) view.findViewById(R.id.myflowLayout);
        initData();
    }

    /**
     * Rebuilds both tag groups, so the views are removed first to avoid duplicate tags. It runs
     * from initView and again from the refresh button, so keywords saved while the view exists
     * appear when refresh is tapped.
     */
    private void initData() {
        //recommend
        recommendFlowLayout.removeAllViewsInLayout();

        // Builds one tag for each recommended term, with the same size, padding and colors as the
        // saved-keyword tags. A click searches the tag's own text.
        for (int i=0;i<GlobalValues.f_recommend.length;i++) {
            TextView tvTag = new TextView(m_Act);
            tvTag.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.search_tag_height)));
            tvTag.setGravity(Gravity.CENTER);
            tvTag.setTextSize(16);
            tvTag.setPadding((int) getResources().getDimension(R.dimen.search_tag_padding), 0, (int) getResources().getDimension(R.dimen.search_tag_padding), 0);
            tvTag.setBackgroundResource(R.drawable.tag_bg);
            tvTag.setTextColor(getResources().getColor(R.color.colorSearch));

            tvTag.setText(GlobalValues.f_recommend[i]);
            tvTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_Act.division = "";
                    m_Act.keyword = tvTag.getText().toString();

                    // search function in mainact
                    m_Act.searchResult();
                }
            });

            recommendFlowLayout.addView(tvTag);
        }

        // my keywords
        ArrayList<String> arrTag = PrefHelper.loadKeywords();
        // With no saved keywords the box keeps its current text.
        if (arrTag.size() > 0) {
            edtSearch.setText(arrTag.get(0));
        }
        myFlowLayout.removeAllViewsInLayout();
        for (int i=0;i<arrTag.size();i++) {

            TextView tvTag = new TextView(m_Act);
            tvTag.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.search_tag_height)));
            tvTag.setGravity(Gravity.CENTER);
            tvTag.setTextSize(16);
            tvTag.setPadding((int) getResources().getDimension(R.dimen.search_tag_padding), 0, (int) getResources().getDimension(R.dimen.search_tag_padding), 0);
            tvTag.setBackgroundResource(R.drawable.tag_bg);
            tvTag.setTextColor(getResources().getColor(R.color.colorSearch));

            tvTag.setText(arrTag.get(i));
            tvTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_Act.division = "";
                    m_Act.keyword = tvTag.getText().toString();

                    // search function in mainact
                    m_Act.searchResult();
                }
            });

            myFlowLayout.addView(tvTag);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    /**
     * Beyond the visibility check nothing is done here, so the tags change only when refresh is
     * tapped.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) return;


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                m_Act.onBackPressed();
                break;
            case R.id.iv_clear:
                // Clears only the box; saved keywords and tags stay as they are.
                edtSearch.setText("");
                break;
            case R.id.iv_refresh:
                initData();
                break;
        }
    }

}
