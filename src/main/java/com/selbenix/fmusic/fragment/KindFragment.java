/*
 * Shows the kinds loaded with the app info as a grid of coloured labels. A tap stores that kind as
 * the host's division, clears its keyword and switches the host to the list fragment; both fields
 * are set before the switch.
 */
package com.selbenix.fmusic.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.selbenix.fmusic.R;
import com.selbenix.fmusic.activity.MainActivity;
import com.selbenix.fmusic.common.GlobalValues;
import com.selbenix.fmusic.model.KindInfo;

/** The kind tab: the kinds of the app info; a tap lists that division's videos. */
public class KindFragment extends Fragment {

    MainActivity m_Act;

    public static KindFragment newInstance() {
        return new KindFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kind, container, false);
        m_Act = (MainActivity) getActivity();

        GridView gvKind = (GridView) view.findViewById(R.id.gv_kind);
        // The adapter reads GlobalValues.gKindList directly, so the grid shows whatever the app
        // info loaded; an empty list gives an empty grid.
        gvKind.setAdapter(new ArrayAdapter<KindInfo>(m_Act, R.layout.item_kind, GlobalValues.gKindList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused and only its text and colour are reset; the root of
                // item_kind must be a TextView for this cast.
                TextView tvKind = (TextView) (convertView != null ? convertView
                        : LayoutInflater.from(m_Act).inflate(R.layout.item_kind, parent, false));
                tvKind.setText(getItem(position).kind);
                tvKind.setBackgroundColor(getItem(position).color);
                return tvKind;
            }
        });
        gvKind.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                m_Act.division = GlobalValues.gKindList.get(position).kind;
                // The keyword is emptied so only the division is carried over to the list.
                m_Act.keyword = "";
                m_Act.selectFrag(MainActivity.FRAGMENT_LIST);
            }
        });
        return view;
    }
}
