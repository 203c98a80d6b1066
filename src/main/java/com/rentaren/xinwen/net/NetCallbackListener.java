package com.rentaren.xinwen.net;

import com.android.volley.VolleyError;

/**
 * BaseRespBean is a type variable here, so each caller gets its own concrete response type.
 */
public interface NetCallbackListener<BaseRespBean> {

    void onSuccessResponse(BaseRespBean response);

    /**
     * Callers in this package check the response for null before they use it.
     */
    void onFailedResponse(BaseRespBean response);

    /**
     * Volley request errors arrive here, with no response bean.
     */
    void onErrorResponse(VolleyError error);
}
