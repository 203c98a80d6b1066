/*
 * Sends the app's JSON POST requests through a Volley queue and routes each reply to a
 * NetCallbackListener. postRequest checks the network, prefixes SERVER_DOMAIN to relative URLs,
 * stamps the app token on the request and serializes it with Gson; the reply is parsed into pClass
 * and sorted by its error code into success, failure or, on an expired session, a relogin that
 * resends the same request. getOssKey sends a single request and blocks on a RequestFuture for its
 * reply. requestQueue and gsonObjectRequest are static fields shared by every caller and
 * overwritten on each call.
 */
package com.rentaren.xinwen.base;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.miriria.widget.CustomProgress;
import com.rentaren.net.VolleyManager;
import com.rentaren.xinwen.App;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.activity.LoginActivity_;
import com.rentaren.xinwen.bean.user.GetOssKeyRespBean;
import com.rentaren.xinwen.constant.EJsonErrorCodes;
import com.rentaren.xinwen.eventbus.ToastEvent;
import com.rentaren.xinwen.net.NetCallbackListener;
import com.rentaren.xinwen.presenter.ReloginPresenter;
import com.rentaren.xinwen.utils.DeviceUtils;
import com.rentaren.xinwen.utils.LogUtils;
import com.rentaren.xinwen.utils.ToastUtils;
import com.rentaren.xinwen.view.IReloginView;

import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;

public class BaseDao {
    private static final String TAG = BaseDao.class.getSimpleName();
    /**
     * Shared by all callers and reassigned from VolleyManager on every request.
     */
    private static RequestQueue requestQueue;
    private static GsonObjectRequest gsonObjectRequest;
    public final static String SERVER_DOMAIN_REMOTE = "http://www.portal.example";
    public final static String SERVER_DOMAIN_LOCAL_ZHANG = "http://10.7.21.10:8080";
    public final static String SERVER_DOMAIN_LOCAL_JIANG = "http://10.7.21.3:8080";
    public final static String SERVER_DOMAIN_LOCAL_WANG = "http://10.7.21.19:8080";
    /**
     * Not final, so it can be switched to another entry of serverIps at runtime; every later
     * request and the prefix check in postRequest use the new value.
     */
    public static String SERVER_DOMAIN = SERVER_DOMAIN_REMOTE;//线上服务器
    public static String serverIps[] = new String[]{//用于后台测试的服务器ip地址
            BaseDao.SERVER_DOMAIN_REMOTE,
            BaseDao.SERVER_DOMAIN_LOCAL_ZHANG,
            BaseDao.SERVER_DOMAIN_LOCAL_JIANG,
            BaseDao.SERVER_DOMAIN_LOCAL_WANG
    };

    public static void postRequest(final Context mContext, final BaseReqBean req,
                                   final String url, final NetCallbackListener<BaseRespBean> callbackListener,
                                   final Class pClass) {
        //不可用，提示并回调
        if (!DeviceUtils.isNetworkAvailable(mContext)) {
            // A Toast needs the main thread, so a call from another thread posts a ToastEvent on
            // EventBus for a subscriber to show instead.
            if (!DeviceUtils.isMainThread()) {
                EventBus.getDefault().post(new ToastEvent(mContext.getResources().getString(R.string.net_error)));
            }else {
                ToastUtils.showToast(mContext, R.string.net_error);
            }

            // Runs before postRequest returns and passes null, so onFailedResponse implementations
            // must accept a null response.
            callbackListener.onFailedResponse(null);
        } else {
            requestQueue = VolleyManager.getInstance(mContext);
            if (requestQueue != null) {
                String reqUrl = url;
                // A relative url such as "/json/user/login.json" becomes SERVER_DOMAIN followed by
                // that path; a url that already contains SERVER_DOMAIN, like the one a relogin
                // resends, is used unchanged.
                if (!url.contains(SERVER_DOMAIN)) {
                    reqUrl = SERVER_DOMAIN + url;
                }
                LogUtils.e(TAG, reqUrl);

                // The token is written into the caller's req object before serializing, so a
                // resend after relogin picks up the fresh token.
                req.setToken(App.getInstance().getToken());
                String reqStr = new Gson().toJson(req);

                requestQueue.add(getGsonObjectRequest(mContext, reqUrl, reqStr, callbackListener, pClass, req));

            }
        }
    }

    private static GsonObjectRequest getGsonObjectRequest(final Context mContext, final String reqUrl, String reqStr, final NetCallbackListener<BaseRespBean> callbackListener, final Class pClass, final BaseReqBean req) {
        gsonObjectRequest = new GsonObjectRequest<BaseRespBean>(//定义一个volley请求
                Request.Method.POST,
                reqUrl,
                reqStr,
                new Response.Listener<BaseRespBean>() {
                    @Override
                    public void onResponse(BaseRespBean response) {
                        // An expired session is handled here rather than passed to the listener;
                        // the listener hears only the outcome of the resent request or of the
                        // relogin.
                        if (response.getErrorCode() == EJsonErrorCodes.LOGIN_ERROR.ToInt()) {//sessionId已过期
                            // A login request that gets this code is reported as a failure, so a
                            // failed login does not start another relogin.
                            if (!reqUrl.contains("/json/user/login.json")) {//登录请求sessionId过期不用做处理
                                //重新登陆
                                App.getInstance().setToken("");
                                relogin(mContext, reqUrl, req, callbackListener, pClass);
                            }else {
                                callbackListener.onFailedResponse(response);
                            }
                        } else if (response.getErrorCode() == EJsonErrorCodes.NO_ERROR.ToInt()) {
                            if (callbackListener != null)
                                callbackListener.onSuccessResponse(response);
                        } else {
                            callbackListener.onFailedResponse(response);

                        }
                    }
                },
                new Response.ErrorListener() {
                    // Volley calls this for transport failures, HTTP error statuses and parse
                    // failures, which the listener sees separately from error codes in a parsed
                    // body.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                        }
                        //通信错误或服务器返回结果不正常;具体错误在error中
                        callbackListener.onErrorResponse(error);
                    }
                },
                pClass
        );

        // The session id is read when the request is built, so a request resent after relogin
        // carries the session id current at that moment.
        gsonObjectRequest.setSessionId(App.getInstance().getSessionId());
        return gsonObjectRequest;
    }

    private static void relogin(final Context mContext, final String reqUrl, final BaseReqBean req, final NetCallbackListener<BaseRespBean> callbackListener, final Class pClass) {
        ReloginPresenter reloginPresenter = new ReloginPresenter(mContext, new IReloginView() {
            @Override
            public void telLoginSuccess() {
                // Resends with the original url, req and listener; the url already contains
                // SERVER_DOMAIN, so it is not prefixed again.
                CustomProgress.close();
                //重新请求服务器
                BaseDao.postRequest(mContext, req, reqUrl, callbackListener, pClass);
            }

            @Override
            public void showTelLoginFailed(int errCode) {
                // On failure the listener gets null, then the login screen starts;
                // FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity, and
                // CLEAR_TASK drops the back stack.
                ToastUtils.showToast(mContext, R.string.notice_login_failed);
                callbackListener.onFailedResponse(null);

                //这里跳转到登录界面
                LoginActivity_.intent(mContext).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
            }

            @Override
            public void showLoading() {
            }

            @Override
            public void hideLoading() {
                CustomProgress.close();
            }
        });
        reloginPresenter.relogin();
    }

    /**
     * Blocks the calling thread in requestFuture.get() with no timeout, so it must not run on the
     * main thread; it skips the network check, the error-code handling and the relogin that
     * postRequest applies.
     */
    public static GetOssKeyRespBean getOssKey(Context mContext, Class pClass) {
        GetOssKeyRespBean bean = null;
        requestQueue = VolleyManager.getInstance(mContext);
        if (requestQueue != null) {
            BaseReqBean reqBean = new BaseReqBean();
            reqBean.setToken(App.getInstance().getToken());
            RequestFuture<GetOssKeyRespBean> requestFuture = RequestFuture.newFuture();
            String reqStr = new Gson().toJson(reqBean);
            GsonObjectRequest gsonObjectRequest = new GsonObjectRequest(//定义一个volley请求，并且发出请求
                    Request.Method.POST,
                    SERVER_DOMAIN + "/json/user/getKey.json",
                    reqStr,
                    requestFuture,
                    requestFuture,
                    pClass);
            gsonObjectRequest.setSessionId(App.getInstance().getSessionId());
            // Passing the queued request to the future lets cancelling the future cancel the
            // request.
            requestFuture.setRequest(requestQueue.add(gsonObjectRequest));
            try {
                bean = requestFuture.get();
            } catch (InterruptedException e) {
                LogUtils.e(TAG, "Refresh OssInfo Failed ");
                e.printStackTrace();
            } catch (ExecutionException e) {
                LogUtils.e(TAG, "Refresh OssInfo Failed ");
                e.printStackTrace();
            }
        }

        // Null when the queue is missing, the wait is interrupted or the request fails.
        return bean;
    }

}
