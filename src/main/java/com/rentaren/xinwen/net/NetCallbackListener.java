package com.rentaren.xinwen.net;

import com.android.volley.VolleyError;

/**
 * T is the response type, so each caller gets its own concrete response type.
 */
public interface NetCallbackListener<T> {

    void onSuccessResponse(T response);

    /**
     * Callers in this package check the response for null before they use it.
     */
    void onFailedResponse(T response);

    /**
     * Volley request errors arrive here, with no response bean.
     */
    void onErrorResponse(VolleyError error);
}
