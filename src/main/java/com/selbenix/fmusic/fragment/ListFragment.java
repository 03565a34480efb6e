/*
 * Shows a list of videos for either a server-side division or a search keyword, both read from the
 * activity; division wins when both are set, and nothing loads when both are empty. The division
 * path asks the app's server through HttpRequestHelper for a page of video links and records each
 * id's division in categoryMap. The keyword path queries the YouTube search endpoint on a
 * background thread. Both paths end in videoDetail, which fetches titles, thumbnails and
 * durations, then appends rows and marks favorites on the UI thread. m_bLockListView, m_nPage and
 * nextPageToken let onScroll fetch the next page only when no load is running. Two tab buttons
 * select every row or send the selected rows to the detail screen.
 */
package com.selbenix.fmusic.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbenix.fmusic.R;
import com.selbenix.fmusic.activity.MainActivity;
import com.selbenix.fmusic.adapter.FavorAdapter;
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
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to list scrolling so that reaching the last row starts the next page of whichever source
 * filled the list.
 */
public class ListFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {

    MainActivity m_Act;
    ListView lvList;

    TextView tvTitle;

    public FavorAdapter m_adapter;
    /**
     * Shared with the adapter, which draws it. parseJSON appends to it for every page, and only
     * getVideoByKeyword clears it.
     */
    ArrayList<YoutubeVideoInfo> m_arrList = new ArrayList<>();

    /**
     * m_nPage is the 1-based server page for the division path, and m_nTotal is the server's
     * total_count. onScroll assumes 50 rows a page: with a total of 120 it loads page 2 (50 < 120)
     * and page 3 (100 < 120), then stops at 150.
     */
    int m_nPage = 1, m_nTotal = 0;

    /**
     * While true, onScroll starts no further load. It is set before every request and cleared in
     * videoDetail after the detail pass, whether that pass succeeded or failed, or when the
     * search pass fails.
     */
    volatile boolean m_bLockListView = false; //현재 로드중인 데이터가 완료됬는가를 나타내는 Flag이다. 로드가 끝난후 false로 설정하여 다시 다음값을 불러오게 한다.

    /**
     * ivTab2 shows and toggles the select-all state; ivTab3 opens the selected rows.
     */
    ImageView ivTab2, ivTab3;

    public static ListFragment newInstance() {
        ListFragment fragment = new ListFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        m_Act = (MainActivity) getActivity();

        initView(view);

        return view;
    }

    private void initView(View view) {

        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.tv_find).setOnClickListener(this);

        //title
        tvTitle = (TextView)view.findViewById(R.id.tv_title);

        //list
        lvList = (ListView)view.findViewById(R.id.lvList);
        lvList.setOnScrollListener(this);
        // The adapter receives the activity's m_bAdver flag and the same list object, so adding
        // rows to m_arrList and notifying is enough to show them.
        m_adapter = new FavorAdapter(m_Act, m_Act.m_bAdver, m_arrList, new FavorAdapter.OnItemListener() {
            @Override
            public void onItemFavored(int nPos) {
            }

            @Override
            public void onItemSelected(int nPos) {
                // Recomputes select-all after any row toggle: the first unselected row clears it.
                // On an empty list the loop never runs and the tab ends up selected.
                boolean bAllChecked = true;
                for(int i=0; i < m_arrList.size(); i++) {
                    if(!m_arrList.get(i).isSelected) {
                        bAllChecked = false;
                        break;
                    }
                }
                if(bAllChecked) {
                    ivTab2.setSelected(true);
                } else {
                    ivTab2.setSelected(false);
                }
            }
        });
        lvList.setAdapter(m_adapter);

        //tab
        ivTab2 = (ImageView) view.findViewById(R.id.iv_tab2);
        ivTab3 = (ImageView) view.findViewById(R.id.iv_tab3);
        ivTab2.setOnClickListener(this);
        ivTab3.setOnClickListener(this);

        //video 추출
        if(!m_Act.division.isEmpty()) getVideoByDivision();
        else if(!m_Act.keyword.isEmpty()) getVideoByKeyword();
    }

    /**
     * When the pager makes this page visible while it is already resumed, onResume is re-run by
     * hand; onResume itself returns early while hidden.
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
     * Locks scrolling and shows progress, then sends one server request for page m_nPage of the
     * activity's division. The callback below parses the reply and hands the ids to videoDetail on
     * a new thread.
     */
    private void getVideoByDivision() {
        tvTitle.setText(m_Act.division);
        m_bLockListView = true;
        m_Act.showProgress();
        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();

        // The listener is passed to init before the request is sent at the end of this method, so
        // the reply for this page reaches this callback.
        httpRequestHelper.init(m_Act, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) throws JSONException {
                m_Act.hideProgress();
                try {
                    int retcode = response.getInt("retcode");
                    String msg = response.getString("retmsg");

                    if(retcode == 0) { //성공
                        // total_count feeds the page check in onScroll.
                        m_nTotal = response.getJSONObject("retdata").getInt("total_count");

                        JSONArray jsonArray = response.getJSONObject("retdata").getJSONArray("video");
                        String strVideos = "";
                        for(int i = 0; i < jsonArray.length(); i++) {
                            String videoId = jsonArray.getJSONObject(i).getString("f_link");

                            String division = jsonArray.getJSONObject(i).getString("f_division");

                            // Keeps only the last path segment of f_link as the video id:
                            // "a/b/XYZ" gives "XYZ", and a link without '/' is used whole.
                            String[] arrVideoId = videoId.split("/");
                            videoId = arrVideoId[arrVideoId.length-1];
                            // categoryMap is never cleared, so ids from all earlier pages stay
                            // mapped; parseJSON later copies the division into each row's
                            // category.
                            categoryMap.put(videoId, division);

                            // Builds "A,B," and the substring below drops the trailing comma to
                            // give "A,B". An empty video array leaves the string empty and no
                            // detail request is made.
                            strVideos += videoId + ",";
                        }
                        if(strVideos.length() > 0) {
                            final String videoIds = strVideos.substring(0, strVideos.length() - 1);
                            // Progress was hidden at the top of this callback, so it is shown
                            // again for the detail request, which videoDetail hides. Network calls
                            // run on a new thread, not on the UI thread.
                            m_Act.showProgress();
                            Thread t = new Thread() {
                                @Override
                                public void run() {
                                    videoDetail(videoIds);
                                }
                            };
                            t.start();
                        }
                    } else { //get category video fail, error msg
                        Toast.makeText(m_Act, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject response) {
                m_Act.hideProgress();
            }

            @Override
            public boolean onError(int error) {
                m_Act.hideProgress();
                return true;
            }
        });
        httpRequestHelper.getVideoByDivision(m_Act.getPackageName(), m_Act.division, m_nPage);
    }

    /**
     * Runs on a background thread with a comma-separated id list. It makes one GET to the YouTube
     * videos endpoint for snippet and contentDetails and posts the parsed JSON to the UI thread.
     * Each checked exception is only logged, so execution always reaches the final two lines.
     */
    private void videoDetail(String videoIds) {
        try {
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet();

            // The base URL and key come from string resources; the ids are appended as given.
            String url  = getString(R.string.youtube_api_url) + "videos?part=snippet,contentDetails&key=" + getString(R.string.youtube_api_key) + "&id=" + videoIds;
            get.setURI(new URI(url));

            HttpResponse response = client.execute(get);
            String strResult = Util.convertStreamToString(response.getEntity().getContent());

            final JSONObject jsonObject = new JSONObject(strResult);

            // The rows go into the adapter's list, so they are added on the UI thread.
            m_Act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    parseJSON(jsonObject);
                    setData();
                }
            });

        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after success or after any caught exception, so progress is hidden and scrolling
        // can load again either way.
        m_Act.hideProgress();
        m_bLockListView = false;
    }

    //json형식으로 얻은 data를 디테일한 리스트에 파싱한다
    private void parseJSON(JSONObject data) {
        try {
            JSONArray jsonArray = data.getJSONArray("items");

            for (int nIndex = 0; nIndex < jsonArray.length(); nIndex++) {
                JSONObject object = jsonArray.getJSONObject(nIndex);

                YoutubeVideoInfo videoInfo = new YoutubeVideoInfo();
                String strKind = object.getString("kind");
                if(strKind.equals("youtube#video")) {
                    videoInfo.videoId = object.getString("id");
                    videoInfo.title = object.getJSONObject("snippet").getString("title");

                    videoInfo.thumbnail = object.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("high").getString("url");
                    videoInfo.duration = object.getJSONObject("contentDetails").getString("duration");

                    videoInfo.category = categoryMap.get(videoInfo.videoId);

                    m_arrList.add(videoInfo);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * "" means no search page has been fetched for the current keyword; "no" means the last
     * response had no nextPageToken. onScroll pages further only when the token is neither.
     */
    volatile String nextPageToken = ""; //다음 페지를 위한 토큰이다
    HashMap<String, String> categoryMap = new HashMap<>();
    /**
     * Starts a new keyword search. It resets the total, the page token and the list, then fetches
     * the first page off the UI thread. The title shows only the part before the first '|'.
     */
    public void getVideoByKeyword() {
        tvTitle.setText(m_Act.keyword.split("\\|")[0]);
        m_nTotal = 0;
        nextPageToken = "";
        m_arrList.clear();

        m_bLockListView = true;

        m_Act.showProgress();
        Thread t = new Thread() {
            @Override
            public void run() {
                videoListByKeyword();
            }
        };
        t.start();
    }

    //키워드별로 데이터를 가져와서 상세정보와 함께 화면에 표시나타낸다
    private void videoListByKeyword() {
        try {
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet();

            String keyword = m_Act.keyword;
            // With a '|' in the keyword, only the first two parts are searched, joined by a space:
            // "a|b|c" becomes "a b". Without a '|', the keyword is used as is.
            if(keyword.split("\\|").length > 1) {
                keyword = m_Act.keyword.split("\\|")[0] + " " + m_Act.keyword.split("\\|")[1];
            }

            // Asks for up to 50 videos per page, filtered by the duration type in GlobalValues,
            // with the query URL-encoded as UTF-8.
            String url  = getString(R.string.youtube_api_url) + "search?part=snippet" +
                    "&type=video" +
                    "&regionCode=KR" +
                    "&videoDuration="+GlobalValues.f_duration_type +
                    "&key=" + getString(R.string.youtube_api_key) +
                    "&maxResults=50" +
                    "&q=" + URLEncoder.encode(keyword, "utf-8");
            // The token is added only after a first page has set it.
            if(!nextPageToken.isEmpty()) {
                url += "&pageToken="+nextPageToken;
            }
            get.setURI(new URI(url));

            HttpResponse response = client.execute(get);
            String strResult = Util.convertStreamToString(response.getEntity().getContent());
            JSONObject jsonObject = new JSONObject(strResult);

            // Stored before the items are read, so the next scroll uses the new token; an absent
            // token becomes "no" and ends paging.
            nextPageToken = jsonObject.optString("nextPageToken", "no");

            //video id로 video상세정보를 요청한다
            JSONArray jsonArray = jsonObject.getJSONArray("items");

            String strVideos = "";
            for (int nIndex = 0; nIndex < jsonArray.length(); nIndex++) {
                JSONObject object = jsonArray.getJSONObject(nIndex);

                // Search results wrap the id in an object holding its own kind and videoId;
                // non-video results are skipped.
                String strKind = object.getJSONObject("id").getString("kind");
                if(strKind.equals("youtube#video")) {
                    strVideos += object.getJSONObject("id").getString("videoId") + ",";
                }
            }

            if(strVideos.length() > 0) {
                strVideos = strVideos.substring(0, strVideos.length() - 1);
                // videoDetail runs on this same background thread and clears the lock when it
                // finishes.
                videoDetail(strVideos);
            } else {
                // When no videos are found videoDetail is not called, so m_bLockListView stays
                // true and scrolling loads nothing more.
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
     * Runs on the UI thread right after parseJSON. It marks each row whose videoId matches a saved
     * favorite, comparing every row with every favorite, then redraws the list. It only ever sets
     * isFavored to true.
     */
    private void setData() {

        //favor
        ArrayList<YoutubeVideoInfo> arrFav = PrefHelper.loadFavoredVideos();
        for(int i=0; i < m_arrList.size(); i++) {
            for(int j=0; j < arrFav.size(); j++) {
                if(m_arrList.get(i).videoId.equals(arrFav.get(j).videoId)) {
                    m_arrList.get(i).isFavored = true;
                    break;
                }
            }
        }

        m_adapter.notifyDataSetChanged();
    }

    /**
     * Back returns through the activity, and find opens the search fragment. tab2 flips select-all
     * and applies it to every row, but only when rows exist. tab3 gathers the selected rows in
     * list order, clears their flags and opens the detail screen at index 0; with nothing selected
     * it does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                m_Act.onBackPressed();
                break;
            case R.id.iv_tab2: {
                if (m_arrList.size() > 0 && m_adapter != null) {
                    ivTab2.setSelected(!ivTab2.isSelected());
                    for (int i = 0; i < m_arrList.size(); i++) {
                        m_arrList.get(i).isSelected = ivTab2.isSelected();
                    }
                    m_adapter.notifyDataSetChanged();
                }
            }
                break;
            case R.id.iv_tab3: {
                ArrayList<YoutubeVideoInfo> arrSelected = new ArrayList<>();
                for (int i = 0; i < m_arrList.size(); i++) {
                    if (m_arrList.get(i).isSelected) {
                        arrSelected.add(m_arrList.get(i));
                        m_arrList.get(i).isSelected = false;
                    }
                }
                if (arrSelected.size() > 0) {
                    m_Act.moveToDetail(arrSelected, 0);
                }
            }
                break;
            case R.id.tv_find:
                m_Act.selectFrag(MainActivity.FRAGMENT_SEARCH);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last row is visible: with 50 rows and 8 visible, a first visible index of
        // 42 satisfies 42 >= 42. A list of exactly one row never triggers a load.
        if(firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount != 1) {
            // The keyword path is tried first: it needs a keyword, a real page token and no
            // running load. It takes the lock here before starting the thread, so repeated scroll
            // events start only one request.
            if(!m_Act.keyword.isEmpty() && !nextPageToken.equals("no") && !nextPageToken.isEmpty() && !m_bLockListView) {
                m_bLockListView = true;
                m_Act.showProgress();
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        videoListByKeyword();
                    }
                };
                t.start();
            } else if(m_nPage * 50 < m_nTotal && !m_bLockListView) {
                //load more
                m_nPage++;
                getVideoByDivision();
            }
        }
    }
}
