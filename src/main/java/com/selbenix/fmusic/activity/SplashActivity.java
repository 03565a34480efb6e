/*
 * Drives the launch over two server calls that share one response listener: the device is
 * registered, then the app info is fetched and copied into GlobalValues, and only then does the
 * start ad or the main screen open. A boolean field tells the two answers apart, so the calls must
 * come in that order. The ad is opened for a result and hands control back here, which leads on to
 * the main screen whatever that result is.
 */
package com.selbenix.fmusic.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.selbenix.fmusic.R;
import com.selbenix.fmusic.common.GlobalValues;
import com.selbenix.fmusic.model.AdverImageInfo;
import com.selbenix.fmusic.model.AdverTypeInfo;
import com.selbenix.fmusic.model.KindInfo;
import com.selbenix.fmusic.network.HttpRequestHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The launcher: registers the device, loads the app info into GlobalValues, shows the start ad
 * (slot 0, image list 1) when it is drawn, then opens MainActivity.
 */
public class SplashActivity extends FragmentActivity implements HttpRequestHelper.OnParseResponseListener {

    /**
     * Request code of the ad screen; onActivityResult opens the main screen only for this code.
     */
    private static final int REQUEST_ADVER = 100;
    /**
     * False until the first successful answer, the registration; the next successful answer is
     * read as the app info.
     */
    private boolean m_bRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        HttpRequestHelper requestHelper = HttpRequestHelper.getInstance();
        // With no network no request is made, so the splash stays up and nothing else opens.
        if (!requestHelper.checkNetworkAvailable(this))
            return;
        // Both arguments are this activity, which implements the response listener; this init
        // comes before the first request.
        requestHelper.init(this, this);
        requestHelper.registerDevice(getPackageName());
    }

    @Override
    public void onSuccessResponse(JSONObject jsonObject) throws JSONException {
        // A nonzero retcode shows retmsg and stops the launch at either step, leaving the splash
        // on screen.
        if (jsonObject.getInt("retcode") != 0) {
            Toast.makeText(this, jsonObject.getString("retmsg"), Toast.LENGTH_SHORT).show();
            return;
        }
        // the device is registered first, then the app info is asked for
        if (!m_bRegistered) {
            m_bRegistered = true;
            HttpRequestHelper.getInstance().getAppInfo(getPackageName());
            return;
        }
        setAppInfo(jsonObject.getJSONObject("retdata"));

        // Slot 0 is the start ad; gAdverType must hold at least one entry here or get(0) throws.
        AdverTypeInfo startAdver = GlobalValues.gAdverType.get(0);
        // nextInt(100) draws 0 to 99, so f_percentage 30 shows the ad for draws 0 to 29, 30 draws
        // out of 100; 0 never shows it and 100 or more always does, provided slot 0 is enabled and
        // image list 1 has an image.
        if (startAdver.f_enable && new Random().nextInt(100) < startAdver.f_percentage && GlobalValues.gAdverImageList1.size() > 0) {
            startActivityForResult(new Intent(this, AdverImageActivity.class).putExtra("f_id", 1), REQUEST_ADVER);
        } else {
            openMain();
        }
    }

    /**
     * Replaces the shared app info with the server's retdata; a missing key throws JSONException
     * up through onSuccessResponse before any screen opens.
     */
    private void setAppInfo(JSONObject data) throws JSONException {
        GlobalValues.f_app_version_code = data.getInt("f_app_version_code");
        GlobalValues.f_admob_banner_id = data.getString("f_admob_banner_id");
        GlobalValues.f_admob_fullpage_id = data.getString("f_admob_fullpage_id");
        GlobalValues.f_rank_type = data.getInt("f_rank_type");
        GlobalValues.f_rank_keyword = data.getString("f_rank_keyword");
        GlobalValues.f_duration_type = data.getString("f_duration_type");
        GlobalValues.f_menu = toStrings(data.getJSONArray("f_menu"));
        GlobalValues.f_recommend = toStrings(data.getJSONArray("f_recommend"));

        // Clearing first keeps a repeated load from adding duplicates.
        GlobalValues.gAdverType.clear();
        JSONArray types = data.getJSONArray("adver_type");
        for (int i = 0; i < types.length(); i++) {
            GlobalValues.gAdverType.add(AdverTypeInfo.decodeFromJSON(types.getJSONObject(i)));
        }

        // Arrays.asList wraps the six shared lists themselves, so clearing and adding through this
        // view changes GlobalValues.
        List<ArrayList<AdverImageInfo>> imageLists = Arrays.asList(GlobalValues.gAdverImageList1, GlobalValues.gAdverImageList2,
                GlobalValues.gAdverImageList3, GlobalValues.gAdverImageList4, GlobalValues.gAdverImageList5, GlobalValues.gAdverImageList6);
        for (ArrayList<AdverImageInfo> list : imageLists) {
            list.clear();
        }
        JSONArray images = data.getJSONArray("adver_image");
        for (int i = 0; i < images.length(); i++) {
            AdverImageInfo info = new AdverImageInfo();
            info.type = images.getJSONObject(i).getInt("type");
            info.image = images.getJSONObject(i).getString("image");
            info.link = images.getJSONObject(i).getString("link");
            // type is 1-based: type 1 goes to gAdverImageList1 at index 0 and type 6 to
            // gAdverImageList6; a type outside 1 to 6 throws IndexOutOfBoundsException.
            imageLists.get(info.type - 1).add(info);
        }

        GlobalValues.gKindList.clear();
        JSONArray kinds = data.getJSONArray("kind");
        for (int i = 0; i < kinds.length(); i++) {
            KindInfo kind = new KindInfo();
            kind.kind = kinds.getJSONObject(i).getString("kind");
            // Color.parseColor accepts forms such as "#RRGGBB" and throws
            // IllegalArgumentException, not JSONException, on text it can't parse.
            kind.color = Color.parseColor(kinds.getJSONObject(i).getString("color"));
            GlobalValues.gKindList.add(kind);
        }
    }

    /**
     * Copies a JSON array of strings into a Java array of the same length; an empty JSON array
     * gives an empty array.
     */
    private static String[] toStrings(JSONArray array) throws JSONException {
        String[] strings = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            strings[i] = array.getString(i);
        }
        return strings;
    }

    @Override
    public void onFailResponse(JSONObject jsonObject) {
    }

    @Override
    public boolean onError(int code) {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code, a cancel by back included, leads on to the main screen.
        if (requestCode == REQUEST_ADVER)
            openMain();
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // finish removes the splash, so back from the main screen does not return to it.
        finish();
    }
}
