/*
 * Sends form POST requests through one shared async HTTP client to endpoints under a server URL
 * from app resources, routing every reply to a single listener. init must run first, because the
 * request methods read the context for the URL and the response handler captures the listener.
 * Only a JSON object with a success status reaches onSuccessResponse; every other outcome shows a
 * toast and calls onFailResponse.
 */
package com.selbenix.fmusic.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.selbenix.fmusic.R;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestHelper {

    private static final String TAG = "HttpRequestHelper";
    /**
     * onSuccessResponse may throw JSONException, which the handler turns into a parse-error toast;
     * onFailResponse receives the error body only when it is a JSON object, otherwise null.
     * onError is not called by this class.
     */
    public static interface OnParseResponseListener
    {
        void onSuccessResponse(JSONObject jsonObject) throws JSONException;
        void onFailResponse(JSONObject jsonObject);
        boolean onError(int code);
    }

    /**
     * Created lazily on the first getInstance call; the public constructor still allows separate
     * instances with their own client.
     */
    private static HttpRequestHelper m_singleTone = null;
    public static HttpRequestHelper getInstance()
    {
        if(m_singleTone == null)
            m_singleTone = new HttpRequestHelper();
        return m_singleTone;
    }
    public HttpRequestHelper()
    {
        m_asyncHttpClient = new AsyncHttpClient();
        m_requestHandle = null;
    }
    private AsyncHttpClient m_asyncHttpClient;
    /**
     * 180 seconds in milliseconds, used as the client timeout and as the retry timeout.
     */
    private static final int MAX_TIMEOUT = 1000 * 180;
    private Context m_context;
    private OnParseResponseListener m_parseResponseListener;
    /**
     * Overwritten by each request method, so it refers only to the latest request.
     */
    private RequestHandle m_requestHandle;

    public void init(Context context, OnParseResponseListener parseResponseListener)
    {
        m_context = context;
        m_parseResponseListener = parseResponseListener;
        setHttpClientProperty();
        setNeedFileTransfer(false);
    }

    public void setNeedFileTransfer(boolean needTransfer)
    {
        m_asyncHttpClient.setTimeout(MAX_TIMEOUT);
    }

    public void cancelHttpRequest(RequestHandle requestHandle)
    {
        if(requestHandle != null)
            requestHandle.cancel(true);
    }

    /**
     * Allows 10 concurrent connections and 5 retries; the Apache parameter lets a redirect chain
     * revisit an already visited URL instead of failing.
     */
    private void setHttpClientProperty() {
        m_asyncHttpClient.setMaxConnections(10);
        m_asyncHttpClient.setMaxRetriesAndTimeout(5, MAX_TIMEOUT);
        m_asyncHttpClient.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
    }

    /**
     * Returns true only for a connected active network of type Wi-Fi, mobile or WiMAX; no active
     * network, any other type, or an exception gives false and a network-error toast. For example,
     * a connected Ethernet link returns false.
     */
    public boolean checkNetworkAvailable(Context context) {
        boolean result = true;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        try {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            result = networkInfo != null && networkInfo.isConnected();

            if (result == true) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    result = true;
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    result = true;
                }
                else if (networkInfo.getType() == ConnectivityManager.TYPE_WIMAX)
                {
                    result = true;
                }
                else {
                    result = false;
                }
            }

        } catch (Exception e) {
            Log.d("HttpRequester", e.getMessage());
            result = false;
        }

        if (!result)
            Toast.makeText(context.getApplicationContext(), context.getString(R.string.network_connect_error), Toast.LENGTH_SHORT).show();

        return result;
    }

    /**
     * Sends the package name and the current Firebase push token; the reply reaches the shared
     * listener like every other request.
     */
    public void registerDevice(String package_name)
    {
        // The endpoint name is appended without a separator, so server_url has to carry its own
        // trailing slash.
        String url = m_context.getString(R.string.server_url) + "registerDevice";
        RequestParams requestParams = new RequestParams();
        requestParams.put("app_package", package_name);
        requestParams.put("push_token", FirebaseInstanceId.getInstance().getToken());
        m_requestHandle = m_asyncHttpClient.post(url, requestParams, getResponseHandler());
    }

    public void getAppInfo(String package_name)
    {
        String url = m_context.getString(R.string.server_url) + "getAppInfo";
        RequestParams requestParams = new RequestParams();
        requestParams.put("app_package", package_name);
        m_requestHandle = m_asyncHttpClient.post(url, requestParams, getResponseHandler());
    }

    /**
     * index is sent as the page field; how pages are sized is left to the server.
     */
    public void getVideoByDivision(String package_name, String division, int index)
    {
        String url = m_context.getString(R.string.server_url) + "getVideoByDivision";
        RequestParams requestParams = new RequestParams();
        requestParams.put("app_package", package_name);
        requestParams.put("division", division);
        requestParams.put("page", index);
        m_requestHandle = m_asyncHttpClient.post(url, requestParams, getResponseHandler());
    }

    public void getVideoByRank(String package_name)
    {
        String url = m_context.getString(R.string.server_url) + "getVideoByRank";
        RequestParams requestParams = new RequestParams();
        requestParams.put("app_package", package_name);
        m_requestHandle = m_asyncHttpClient.post(url, requestParams, getResponseHandler());
    }

    /**
     * Context and listener are copied into finals here, so a handler keeps reporting to the
     * listener current when its request started even if init runs again.
     */
    private ResponseHandlerInterface getResponseHandler() {
        final Context context = m_context;
        final OnParseResponseListener parseResponseListener = m_parseResponseListener;

        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Only a JSONException from the listener is caught, becoming a data-parse
                    // toast.
                    parseResponseListener.onSuccessResponse(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context.getApplicationContext(), R.string.data_parse_error, Toast.LENGTH_SHORT).show();
                }
            }

            // A JSON array or plain-text body counts as a failure even with a success status,
            // because the listener only accepts objects.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                onFailResponse(null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                onFailResponse(null);
            }

            // The only failure overload that forwards the error body; the others pass null.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                onFailResponse(errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onFailResponse(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                onFailResponse(null);
            }

            // Toast first, then the listener, so the fetch-error message appears whatever the
            // listener does.
            public void onFailResponse(JSONObject response) {
                Toast.makeText(context.getApplicationContext(), R.string.data_fetch_error, Toast.LENGTH_SHORT).show();
                parseResponseListener.onFailResponse(response);
            }
        };
    }
}
