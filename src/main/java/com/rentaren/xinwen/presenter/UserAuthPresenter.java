/*
 * Sends the user's identity-verification requests through UserDao and maps each reply onto
 * IUserAuthView calls, toasts and event-bus posts. userAuth submits a real name and an institution
 * code. On success it records the returned institution on the shared user info, marks the user as
 * a reporter, sets the upload folder on the OSS manager and posts two events before telling the
 * view. getInstName fills in an institution name from a code, and getAuthInfo chooses between the
 * verification form and existing verification data. Replies arrive through NetCallbackListener
 * callbacks, and a null success reply is ignored by all three requests.
 */
package com.rentaren.xinwen.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.base.BasePresenter;
import com.rentaren.xinwen.bean.entity.UserInfo;
import com.rentaren.xinwen.bean.user.GetAuthInfoReqBean;
import com.rentaren.xinwen.bean.user.GetAuthInfoRespBean;
import com.rentaren.xinwen.bean.user.GetInstNameReqBean;
import com.rentaren.xinwen.bean.user.GetInstNameRespBean;
import com.rentaren.xinwen.bean.user.InstitutionOfUser;
import com.rentaren.xinwen.bean.user.UserAuthReqBean;
import com.rentaren.xinwen.bean.user.UserAuthRespBean;
import com.rentaren.xinwen.dao.UserDao;
import com.rentaren.xinwen.eventbus.UpdateUserInfoEvent;
import com.rentaren.xinwen.eventbus.UserAuthEvent;
import com.rentaren.xinwen.net.NetCallbackListener;
import com.rentaren.xinwen.utils.ToastUtils;
import com.rentaren.xinwen.view.IUserAuthView;

import org.greenrobot.eventbus.EventBus;

public class UserAuthPresenter extends BasePresenter {
    /**
     * Used to send requests, to look up strings and to show toasts.
     */
    private Context context;
    private IUserAuthView iUserAuthView;
    public UserAuthPresenter(Context context,IUserAuthView iUserAuthView){
        this.context=context;
        this.iUserAuthView=iUserAuthView;
    }

    /**
     * 用户认证
     * @param realName 真实姓名
     * @param instituteCode 所在单位
     */
    public void userAuth(String realName,String instituteCode){
        UserAuthReqBean userAuthReqBean=new UserAuthReqBean();
        userAuthReqBean.setInstCode(instituteCode);
        userAuthReqBean.setTrueName(realName);
        UserDao.userAuth(context, userAuthReqBean, new NetCallbackListener() {
            @Override
            public void onSuccessResponse(Object respBean) {
                // With no reply there is nothing to record, so neither the events nor the view
                // callback happen.
                if(respBean==null){
                    return;
                }
                // The cast relies on UserDao handing back a UserAuthRespBean for this request.
                UserAuthRespBean userAuthRespBean= (UserAuthRespBean) respBean;
                InstitutionOfUser institutionOfUser=new InstitutionOfUser();
                institutionOfUser.setInstId(userAuthRespBean.getInstId());
                institutionOfUser.setInstName(userAuthRespBean.getInstName());
                institutionOfUser.setLogoUrl(userAuthRespBean.getInstLogo());
                institutionOfUser.setVerifyStatus(userAuthRespBean.getStatus());
                // userInfo and app are not declared in this class; userInfo is updated only when
                // present, but the events and the view callback still follow.
                if(userInfo!=null){
                    userInfo.setInstitution(institutionOfUser);
                    userInfo.setRole(UserInfo.USER_IDENTYFY_REPORTER);
                }
                if(app.getOssManager()!=null){
                    // The folder from the reply is applied only when an OSS manager exists.
                    app.getOssManager().setFolder(userAuthRespBean.getFolder());
                }
                UserAuthEvent userAuthEvent=new UserAuthEvent();
                userAuthEvent.setInstitutionOfUser(institutionOfUser);
                // UserAuthEvent carries the new institution; UpdateUserInfoEvent is posted after
                // it with no payload.
                EventBus.getDefault().post(userAuthEvent);
                EventBus.getDefault().post(new UpdateUserInfoEvent());
                iUserAuthView.applyAuthSuccess();
            }

            @Override
            public void onFailedResponse(Object respBean) {
                if(respBean==null){
                    return;
                }
                UserAuthRespBean userAuthRespBean= (UserAuthRespBean) respBean;
                // The server error code is appended directly after the localized failure text, so
                // code 1002 shows as that text followed by 1002.
                String notice=context.getString(R.string.notice_user_auth_failed)+userAuthRespBean.getErrorCode();
                ToastUtils.showToast(context, notice);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport error shows the same failure text but with no code.
                ToastUtils.showToast(context, R.string.notice_user_auth_failed);
            }
        });
    }

    /**
     * 获取机构名称
     * @param institudeCode 机构代码
     */
    public void getInstName(String institudeCode){
        GetInstNameReqBean getInstNameReqBean=new GetInstNameReqBean();
        getInstNameReqBean.setInstCode(institudeCode);
        UserDao.getInstName(context, getInstNameReqBean, new NetCallbackListener() {
            @Override
            public void onSuccessResponse(Object respBean) {
                if(respBean==null){
                    return;
                }
                GetInstNameRespBean getInstNameRespBean= (GetInstNameRespBean) respBean;
                // A null or empty name leaves the view untouched, so any name already shown stays.
                if(!TextUtils.isEmpty(getInstNameRespBean.getName())){
                    iUserAuthView.autoSetInstName(getInstNameRespBean.getName());
                }
            }

            @Override
            public void onFailedResponse(Object respBean) {
                // Any failed reply, including a null one, reports the lookup failure, while a
                // transport error is silent.
                iUserAuthView.showGetInstNameFaild();
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * 获取已认证用户信息
     */
    public void getAuthInfo(){
        // The request is sent with no fields set.
        GetAuthInfoReqBean getAuthInfoReqBean=new GetAuthInfoReqBean();

        UserDao.getAuthInfo(context,getAuthInfoReqBean, new NetCallbackListener() {
            @Override
            public void onSuccessResponse(Object respBean) {

                if(respBean==null){
                    return;
                }
                GetAuthInfoRespBean getAuthInfoRespBean= (GetAuthInfoRespBean) respBean;
                if(getAuthInfoRespBean.getVerifyInfoModel()!=null){
                    // Status 1 or 2 shows the stored verification data, and any other status, such
                    // as 0 or 3, shows the form. With no verification model nothing changes.
                    if(getAuthInfoRespBean.getVerifyInfoModel().getStatus()!=1&&getAuthInfoRespBean.getVerifyInfoModel().getStatus()!=2){
                        iUserAuthView.setNeedAuthView();
                    }else {
                        iUserAuthView.setViewData(getAuthInfoRespBean.getVerifyInfoModel());
                    }
                }
            }

            @Override
            public void onFailedResponse(Object respBean) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }
}
