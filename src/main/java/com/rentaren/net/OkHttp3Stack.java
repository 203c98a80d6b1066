/*
 * Runs a Volley request over OkHttp and turns the answer back into Volley's HttpResponse. For each
 * call it derives a client carrying the request's timeout. It then copies the request's own
 * headers followed by Volley's extra headers, maps the Volley method code onto the matching OkHttp
 * builder call, and executes synchronously on the calling thread. Response headers are copied
 * entry by entry, and the body stream is handed over unread.
 */
package com.rentaren.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 用 OkHttp 3 执行 Volley 请求的 HttpStack
 */
public class OkHttp3Stack extends BaseHttpStack {

    private final OkHttpClient mClient;

    public OkHttp3Stack(OkHttpClient client) {
        mClient = client;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // One value sets the connect, read and write timeouts alike; newBuilder keeps the base
        // client's connection pool and other settings, so only these limits differ per call. For
        // example, a getTimeoutMs of 2500 gives 2500 ms to each phase.
        int timeoutMs = request.getTimeoutMs();
        OkHttpClient client = mClient.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        // addHeader appends rather than replaces, so a name present in both maps is sent twice:
        // first the request's value, then the additional one.
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }

        // Only POST, PUT and PATCH take a body from createBody; an unknown method code throws
        // IllegalStateException before any network call.
        switch (request.getMethod()) {
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.POST:
                builder.post(createBody(request));
                break;
            case Request.Method.PUT:
                builder.put(createBody(request));
                break;
            case Request.Method.DELETE:
                builder.delete();
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.PATCH:
                builder.patch(createBody(request));
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }

        Response response = client.newCall(builder.build()).execute();

        List<Header> headers = new ArrayList<>();
        Headers responseHeaders = response.headers();
        // Walking by index keeps repeated names, such as several Set-Cookie lines, as separate
        // Header entries.
        for (int i = 0; i < responseHeaders.size(); i++) {
            headers.add(new Header(responseHeaders.name(i), responseHeaders.value(i)));
        }

        ResponseBody body = response.body();
        if (body == null) {
            // Without a body, only the status code and headers are returned.
            return new HttpResponse(response.code(), headers);
        }
        return new HttpResponse(response.code(), headers, (int) body.contentLength(), body.byteStream());
    }

    /**
     * OkHttp requires a non-null body for POST, PUT and PATCH, so a null Volley body becomes an
     * empty byte array; the content type comes from getBodyContentType.
     */
    private static RequestBody createBody(Request<?> request) throws AuthFailureError {
        byte[] body = request.getBody();
        if (body == null) {
            body = new byte[0];
        }
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
    }
}
