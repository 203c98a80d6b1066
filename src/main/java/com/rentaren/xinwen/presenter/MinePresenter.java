/*
 * Fetches the signed-in user's basic profile through UserDao and hands it to IMineView for
 * display. The user comes from the userInfo and isNotNullUser members inherited from
 * BasePresenter. Failed and error responses are ignored, so the view keeps whatever it showed
 * before.
 */
package com.rentaren.xinwen.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.rentaren.xinwen.base.BasePresenter;
import com.rentaren.xinwen.bean.user.GetUserBaseReqBean;
import com.rentaren.xinwen.bean.user.UserBaseInfoRespBean;
import com.rentaren.xinwen.dao.UserDao;
import com.rentaren.xinwen.net.NetCallbackListener;
import com.rentaren.xinwen.view.IMineView;

public class MinePresenter extends BasePresenter{

    private Context context;
    private IMineView iMineView;

    public MinePresenter(Context context, IMineView iMineView) {
        this.context = context;
        this.iMineView = iMineView;
    }

    /**
     * 获取用户基本信息
     */
    public void getUserBaseInfo(){
        // A request is sent only when there is a user whose id is non-empty; otherwise the method
        // returns without calling the view.
        if(isNotNullUser()) {
            if (!TextUtils.isEmpty(userInfo.getUserId())) {
                GetUserBaseReqBean getUserBaseReqBean = new GetUserBaseReqBean();
                getUserBaseReqBean.setUserId(userInfo.getUserId());

                UserDao.getUserBaseInfo(context, getUserBaseReqBean, new NetCallbackListener() {
                    @Override
                    public void onSuccessResponse(final Object response) {
                        if (response != null) {
                            UserBaseInfoRespBean userBaseInfo = (UserBaseInfoRespBean) response;
                            // The response is cast to UserBaseInfoRespBean; a null response leaves
                            // the view unchanged.
                            iMineView.showUserBaseInfo(userBaseInfo);
                        }
                    }

                    @Override
                    public void onFailedResponse(Object response) {

                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            }
        }
    }
}
