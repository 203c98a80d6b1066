/*
 * Lazily builds one Volley request queue over an OkHttp3Stack with a new OkHttpClient, then
 * returns that same queue to later callers.
 */
package com.rentaren.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import okhttp3.OkHttpClient;

public class VolleyManager {

    private static RequestQueue instance;

    public static RequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = Volley.newRequestQueue(context,
                    new OkHttp3Stack(new OkHttpClient()));
        }
        return instance;
    }
}
