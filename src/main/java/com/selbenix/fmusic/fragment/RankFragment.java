/*
 * Shows a list of videos taken either from a server ranking of video links or from a keyword
 * search, as chosen by GlobalValues.f_rank_type. After an app-version check, getRank starts one of
 * the two fetch paths. Both paths end in videoDetail, which looks up details for at most 50 ids
 * per request and hands the parsed rows to the UI thread, where they are appended to m_arrList and
 * shown by setData. onScroll loads the next page at the bottom of the list: the next 50 keys of
 * categoryMap for the ranking, or the next page token for a search. m_bLockListView is shared by
 * the UI thread and the worker threads, and it keeps onScroll from starting a page while another
 * is loading.
 */
package com.selbenix.fmusic.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.selbenix.fmusic.R;
import com.selbenix.fmusic.activity.MainActivity;
import com.selbenix.fmusic.adapter.RankAdapter;
import com.selbenix.fmusic.common.GlobalValues;
import com.selbenix.fmusic.common.PrefHelper;
import com.selbenix.fmusic.common.Util;
import com.selbenix.fmusic.model.YoutubeVideoInfo;
import com.selbenix.fmusic.network.HttpRequestHelper;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the two tab images and scroll events that drive paging.
 */
public class RankFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {

    MainActivity m_Act;

    ListView lvList;
    public RankAdapter m_adapter;
    /**
     * Backing list that the adapter shares. Rows are only ever appended, and a new keyword search
     * clears it.
     */
    ArrayList<YoutubeVideoInfo> m_arrList = new ArrayList<>();
    /**
     * Maps each ranked video id to its f_division value. Insertion order is kept, so a key's
     * position in keySet is the index used to cut 50-id pages.
     */
    LinkedHashMap<String, String> categoryMap = new LinkedHashMap<>();

    ImageView ivTab2;               // 全部選択
    ImageView ivTab3;               // 選択した動画を再生
    /**
     * m_nPage counts the 50-id pages already requested from categoryMap, starting at 1. m_nTotal
     * is the number of ids that can be paged.
     */
    int m_nPage = 1;
    int m_nTotal = 0;
    /**
     * Set while a page is being fetched, so onScroll starts no second request; setData clears it
     * once the rows are shown, and a failed request as it ends.
     */
    volatile boolean m_bLockListView = false;

    public static RankFragment newInstance() {
        RankFragment fragment = new RankFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank, container, false);
        m_Act = (MainActivity) getActivity();

        initView(view);

        return view;
    }

    private void initView(View view) {
        ivTab2 = (ImageView) view.findViewById(R.id.iv_tab2);
        ivTab3 = (ImageView) view.findViewById(R.id.iv_tab3);

        ivTab2.setOnClickListener(this);
        ivTab3.setOnClickListener(this);

        lvList = (ListView) view.findViewById(R.id.lvList);
        lvList.setOnScrollListener(this);

        // After a row is toggled, the select-all tab is shown as selected only if every row is
        // selected. With an empty list the loop does not run, so the tab becomes selected.
        m_adapter = new RankAdapter(m_Act, m_Act.m_bAdver, m_arrList, new RankAdapter.OnItemListener() {
            @Override
            public void onItemSelected(int pos) {
                for (int i=0;i<m_arrList.size();i++) {
                    if (!m_arrList.get(i).isSelected) {
                        ivTab2.setSelected(false);
                        return;
                    }
                }
                ivTab2.setSelected(true);

            }
        });
        // The adapter must exist before the version check, because that check can start a fetch
        // that ends in setData, and setData calls m_adapter.notifyDataSetChanged.
        lvList.setAdapter(m_adapter);

        // チェックアップデート
        checkAppVersion();

    }

    /**
     * Compares the installed versionCode with GlobalValues.f_app_version_code. For example,
     * installed 5 against 6 shows the dialog: confirming opens the store and fetches nothing,
     * while cancelling fetches the list. If the versions match, or the installed one is newer, the
     * list is fetched at once. If the package lookup fails, nothing is fetched.
     */
    private void checkAppVersion() {
        try {
            PackageInfo info = m_Act.getPackageManager().getPackageInfo(m_Act.getPackageName(), 0);
            int versionNo = info.versionCode;
            if (GlobalValues.f_app_version_code > versionNo) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(m_Act);
                // Setting Dialog Title
                alertDialog.setTitle("업데이트된 최신 버전이 있습니다.");

                // Setting Dialog Message
                alertDialog.setMessage("지금 업데이트 하시겠습니까?");

                // Setting Positive "Yes" Button
                alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String appPackageName = m_Act.getPackageName();
                        try {
                            // Tries the market: scheme first. If no activity handles it,
                            // ActivityNotFoundException is thrown and the web store page is opened
                            // instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                });

                // Setting Negative "NO" Button
                alertDialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getRank();
                    }
                });
                alertDialog.show();
            } else {
                getRank();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A value of 2 selects the ranking, and any other value selects a keyword search. onScroll
     * pages only for 1 and 2.
     */
    private void getRank() {
        if (GlobalValues.f_rank_type == 2) {        // video
            getVideoByRank();
        } else {                                    // keyword
            getVideoByKeyword();
        }
    }

    /**
     * Resets paging and clears the rows, then sets the lock before the thread starts, so a scroll
     * during the first load cannot start a second request.
     */
    public void getVideoByKeyword() {
        m_nTotal = 0;
        nextPageToken = "";
        m_arrList.clear();

        m_bLockListView = true;

        m_Act.showProgress();
        new Thread() {
            public void run() {
                videoListByKeyword();
            }
        }.start();

    }

    /**
     * An empty string means the first page, and "no" means the last response carried no token. Any
     * other value is the token for the next page. It is written by the worker thread and read by
     * onScroll.
     */
    volatile String nextPageToken = "";
    private void videoListByKeyword() {
        try {
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet();

            // "part" property specifies a comma-separated list of one or more search resource properties that the API response will include.
            String urlString = getString(R.string.youtube_api_url) + "search?part=snippet&type=video&regionCode=KR&videoDuration=" + GlobalValues.f_duration_type + "&key=" +
                    getString(R.string.youtube_api_key) + "&maxResults=50&q=" + URLEncoder.encode(GlobalValues.f_rank_keyword, "utf-8");
            if (!nextPageToken.isEmpty()) {
                urlString += "&pageToken=" + nextPageToken;
            }
            get.setURI(new URI(urlString));
            HttpResponse response = client.execute(get);
            String result = Util.convertStreamToString(response.getEntity().getContent());

            JSONObject json = new JSONObject(result);
            // Falls back to "no" when the response has no token, and that value stops further
            // search paging in onScroll.
            nextPageToken = json.optString("nextPageToken", "no");
            JSONArray array = json.getJSONArray("items");
            String videoIds = "";
            for(int i = 0 ; i < array.length(); i++){
                JSONObject info = array.getJSONObject(i);
                if (info.getJSONObject("id").getString("kind").equals("youtube#video")) {
                    videoIds += info.getJSONObject("id").getString("videoId") + ",";
                }
            }

            if (videoIds.length() > 0) {
                videoDetail(videoIds.substring(0, videoIds.length()-1));
            } else {
                m_Act.hideProgress();
            }

        } catch (URISyntaxException | IOException | JSONException e) {
            e.printStackTrace();
            // a failed page hides the progress and unlocks the list, so a later scroll asks again
            m_Act.hideProgress();
            m_bLockListView = false;
        }
    }

    /**
     * Requests the ranking through the HttpRequestHelper singleton. Every callback hides the
     * progress indicator. On retcode 0 the ids are collected into categoryMap, and the first page
     * of details is fetched on a new thread. Any other retcode shows retmsg as a toast.
     */
    private void getVideoByRank() {
        m_Act.showProgress();
        HttpRequestHelper requestHelper = HttpRequestHelper.getInstance();
        requestHelper.init(m_Act, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) throws JSONException {
                m_Act.hideProgress();
                try {
                    int retcode = jsonObject.getInt("retcode");
                    String retmsg = jsonObject.getString("retmsg");

                    if (retcode == 0) {
                        JSONArray array = jsonObject.getJSONObject("retdata").getJSONArray("video");
                        for (int i=0;i<array.length();i++) {
                            String videoUrl = array.getJSONObject(i).getString("f_link");
                            String s_division = array.getJSONObject(i).getString("f_division");
                            String[] arr = videoUrl.split("/");
                            String videoId = arr[arr.length-1];
                            categoryMap.put(videoId, s_division);
                        }
                        if (categoryMap.size() > 0) {
                            m_nPage = 1;
                            // m_nTotal is the number of distinct ids.
                            m_nTotal = categoryMap.size();

                            String videoIds = "";
                            // Takes at most the first 50 keys. With 30 ids all 30 are taken, and
                            // with 120 ids only indexes 0 to 49 are taken; onScroll fetches the
                            // rest.
                            for (int i=0;i<(m_nTotal < 50 ? m_nTotal : 50);i++) {
                                videoIds += categoryMap.keySet().toArray()[i] + ",";
                            }

                            if (videoIds.length() > 0) {
                                final String finalVideoIds = videoIds.substring(0, videoIds.length()-1);
                                // Progress was hidden at the start of this callback, so it is
                                // shown again for the detail request.
                                m_Act.showProgress();
                                new Thread() {
                                    public void run() {
                                        videoDetail(finalVideoIds);
                                    }
                                }.start();
                            }

                        }
                    } else {
                        Toast.makeText(m_Act, retmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailResponse(JSONObject jsonObject) {
                m_Act.hideProgress();

            }

            @Override
            public boolean onError(int code) {
                m_Act.hideProgress();

                return true;
            }
        });
        requestHelper.getVideoByRank(m_Act.getPackageName());
    }

    /**
     * Called off the main thread with up to 50 comma-joined ids. The rows are parsed into m_arrList
     * on the UI thread, with setData, so the list never changes under a layout. Progress is hidden
     * even when the request or parsing fails. In that case setData never runs, and m_bLockListView
     * is cleared here instead.
     */
    private void videoDetail(String _videoIds) {
        try {
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet();

            get.setURI(new URI(getString(R.string.youtube_api_url) + "videos?part=snippet,contentDetails&key=" + getString(R.string.youtube_api_key) + "&id=" + _videoIds));
            HttpResponse response = client.execute(get);
            String result = Util.convertStreamToString(response.getEntity().getContent());

            // The response is parsed on this worker thread, but the rows are built on the UI
            // thread so that m_arrList changes only where the adapter reads it.
            final JSONObject json = new JSONObject(result);

            // update UI
            m_Act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    parseJSON(json);
                    setData();
                }
            });

        } catch (URISyntaxException | IOException | JSONException e) {
            e.printStackTrace();
            m_bLockListView = false;
        }
        m_Act.hideProgress();
    }

    /**
     * Appends one row for each item whose kind is a video, copying its id, title, high thumbnail
     * URL and duration. The category comes from categoryMap, so it is null for ids that are not in
     * that map. A JSONException stops the loop and keeps the rows already added.
     */
    private void parseJSON(JSONObject obj) {
        try {
            JSONArray array = obj.getJSONArray("items");
            for (int i=0;i<array.length();i++) {
                JSONObject info = array.getJSONObject(i);
                YoutubeVideoInfo vInfo = new YoutubeVideoInfo();
                if (info.getString("kind").equals("youtube#video")) {
                    vInfo.videoId = info.getString("id");
                    vInfo.title = info.getJSONObject("snippet").getString("title");
                    vInfo.thumbnail = info.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("high").getString("url");
                    vInfo.duration = info.getJSONObject("contentDetails").getString("duration");

                    vInfo.category = categoryMap.get(vInfo.videoId);

                    m_arrList.add(vInfo);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks each row as favored when its videoId matches a saved favorite, comparing every row
     * against every favorite. It then refreshes the adapter and releases the paging lock. It also
     * runs from onResume, so favorites changed on another screen show up here.
     */
    private void setData() {
        ArrayList<YoutubeVideoInfo> favors = PrefHelper.loadFavoredVideos();

        for (int i=0;i<m_arrList.size();i++) {
            m_arrList.get(i).isFavored = false;
            for (int j=0;j<favors.size();j++) {
                if (m_arrList.get(i).videoId.equals(favors.get(j).videoId)) {
                    m_arrList.get(i).isFavored = true;
                    break;
                }
            }
        }
        m_adapter.notifyDataSetChanged();

        m_bLockListView = false;
    }

    /**
     * A fragment that becomes visible while it is already resumed gets no lifecycle call, so
     * onResume is run by hand to refresh favorites. onResume returns early while the fragment is
     * hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) return;

        // set favor
        setData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_tab2: // All
                if (m_arrList.size() > 0 && m_adapter != null) {
                    // Flips the select-all tab and copies its new state onto every row. Nothing
                    // happens when the list is empty.
                    ivTab2.setSelected(!ivTab2.isSelected());
                    for (int i=0;i<m_arrList.size();i++) {
                        m_arrList.get(i).isSelected = ivTab2.isSelected();
                    }
                    m_adapter.notifyDataSetChanged();
                }
                break;

            case R.id.iv_tab3:   // open selected
                // Collects the selected rows in list order and clears their flags. The detail
                // screen opens at the first collected row, and only if at least one row was
                // selected.
                ArrayList<YoutubeVideoInfo> arr = new ArrayList<>();
                for (int i=0;i<m_arrList.size();i++) {
                    if (m_arrList.get(i).isSelected) {
                        arr.add(m_arrList.get(i));
                        m_arrList.get(i).isSelected = false;
                    }
                }
                if (arr.size() > 0) {
                    m_Act.moveToDetail(arr, 0);
                }

                break;

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last row is visible. For example, with 50 rows and 8 visible,
        // firstVisibleItem must be at least 42. A list with exactly one row never triggers paging.
        if(firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount != 1) {
            if (GlobalValues.f_rank_type == 2) {        // video
                // video list
                if (m_nPage * 50 < m_nTotal && !m_bLockListView) {
                    m_nPage++;
                    String videoIds = "";
                    for (int i=(m_nPage-1) * 50;i<(m_nTotal < m_nPage*50 ? m_nTotal : m_nPage*50);i++) {
                        videoIds += categoryMap.keySet().toArray()[i] + ",";
                    }
                    if (videoIds.length() > 0) {
                        final String finalVideoIds = videoIds.substring(0, videoIds.length() - 1);
                        m_Act.showProgress();
                        // The lock is set on the UI thread before the thread starts, so the next
                        // scroll event sees it at once.
                        m_bLockListView = true;
                        new Thread() {
                            public void run() {
                                videoDetail(finalVideoIds);
                            }
                        }.start();
                    }
                }

            } else if (GlobalValues.f_rank_type == 1) {        // keyword
                // search
                if (!nextPageToken.equals("no") && !nextPageToken.isEmpty() && !m_bLockListView) {
                    m_bLockListView = true;
                    m_Act.showProgress();
                    new Thread() {
                        public void run() {
                            videoListByKeyword();
                        }
                    }.start();
                }
            }

        }
    }
}
