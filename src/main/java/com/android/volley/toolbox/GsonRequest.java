/*
 * Volley request that sends a string as a UTF-8 JSON body and hands the parsed result to a
 * listener. Subclasses turn the network response into T and may add headers through getNetHeaders,
 * which getHeaders returns unchanged.
 */
package com.android.volley.toolbox;

import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

/**
 * 以 JSON 字符串为请求体的请求基类，响应由子类解析后交给 listener
 */
public abstract class GsonRequest<T> extends Request<T> {
    private static final String PROTOCOL_CHARSET = "utf-8";
    private static final String PROTOCOL_CONTENT_TYPE = "application/json; charset=" + PROTOCOL_CHARSET;

    private final Response.Listener<T> mListener;
    private final String mRequestBody;

    public GsonRequest(int method, String url, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        mRequestBody = requestBody;
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    /**
     * 子类在此提供需要附加的请求头
     */
    protected Map<String, String> getNetHeaders() {
        return Collections.emptyMap();
    }

    @Override
    public Map<String, String> getHeaders() {
        // With no override, the request sends no extra headers, because the empty map is returned.
        return getNetHeaders();
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body sends no body at all; otherwise the string is encoded as UTF-8, which
            // matches the charset named in the content type.
            return mRequestBody == null ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
