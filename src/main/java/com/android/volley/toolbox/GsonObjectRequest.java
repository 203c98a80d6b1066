/*
 * Volley request that turns the response body into an instance of the class given at construction,
 * using Gson, and attaches a session cookie to its headers. The constructor without a method picks
 * GET or POST from the body. parseNetworkResponse decodes the bytes with the charset named in the
 * response headers and wraps any failure as a ParseError. getNetHeaders reads the sessionId field,
 * so setSessionId has to be called before the headers are built.
 */
package com.android.volley.toolbox;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Gson传输类
 */
public class GsonObjectRequest<T> extends GsonRequest<T> {
    private final String TAG = getClass().getSimpleName();

    private Gson gson;

    private Class<T> mClass;

    private Response.Listener mListener;

    private String sessionId;


    public GsonObjectRequest(int method, String url, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener, Class<T> pClass) {
        super(method, url, requestBody, listener, errorListener);
        this.mListener = listener;
        this.gson = new Gson();
        this.mClass = pClass;
    }

    /**
     * 请求体为空时使用GET请求，否则使用POST请求
     *
     * @param url
     * @param requestBody
     * @param listener
     * @param errorListener
     * @param pClass
     */
    public GsonObjectRequest(String url, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener, Class<T> pClass) {
        // TextUtils.isEmpty is true for both null and "", so either gives GET; any other body,
        // even a single space, gives POST.
        this(TextUtils.isEmpty(requestBody) ? Method.GET : Method.POST, url, requestBody, listener, errorListener, pClass);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonStr = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            Log.e(TAG, jsonStr);

            T data = gson.fromJson(jsonStr, mClass);
            return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (Exception e) {
            // Gson failures such as malformed JSON end up here and reach the error listener as a
            // ParseError instead of propagating.
            Log.e(TAG, "gson translate failed");
            e.printStackTrace();

            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected Map<String, String> getNetHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        // If setSessionId was never called, string concatenation yields "JSESSIONID=null"; a fresh
        // map is built on each call, so the current sessionId is always the one sent.
        headers.put("Cookie", "JSESSIONID=" + sessionId);

        return headers;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
