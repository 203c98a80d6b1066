/*
 * Sends the old and new passwords through UserDao.modifyUserPass and maps the result to one of
 * three view calls: success, old password rejected, or general failure. The new password is kept
 * by the success callback so it can be handed back to the view.
 */
package com.rentaren.xinwen.presenter;

import android.content.Context;

import com.android.volley.VolleyError;
import com.rentaren.xinwen.base.BasePresenter;
import com.rentaren.xinwen.base.BaseRespBean;
import com.rentaren.xinwen.bean.user.ModifyPwdReqBean;
import com.rentaren.xinwen.dao.UserDao;
import com.rentaren.xinwen.net.NetCallbackListener;
import com.rentaren.xinwen.view.IModifyUserPassView;

public class ModifyUserPassPresenter extends BasePresenter {

    private Context context;
    private IModifyUserPassView iModifyUserPassView;

    public ModifyUserPassPresenter(Context context, IModifyUserPassView iModifyUserPassView) {
        this.context = context;
        this.iModifyUserPassView = iModifyUserPassView;
    }

    /**
     * 修改用户密码
     * @param oldPass 当前使用的密码
     * @param newPass 设置的新密码
     */
    public void modifyUserPass(String oldPass, final String newPass){

        ModifyPwdReqBean modifyPwdReqBean = new ModifyPwdReqBean();

        modifyPwdReqBean.setOldPwd(oldPass);
        modifyPwdReqBean.setNewPwd(newPass);

        UserDao.modifyUserPass(context, modifyPwdReqBean, new NetCallbackListener() {
            @Override
            public void onSuccessResponse(Object response) {
                // Passes the new password itself, not the response, to the view.
                iModifyUserPassView.showModifySuccess(newPass);
            }

            @Override
            public void onFailedResponse(Object response) {
                if(response != null){
                    BaseRespBean baseRespBean = (BaseRespBean) response;
                    // Error code -3 gets its own view call for the old password, and the return
                    // keeps showModifyFailed from also firing; other codes and a null response
                    // fall through to the general failure.
                    if(baseRespBean.getErrorCode() == -3){
                        iModifyUserPassView.showValidOldPass();
                        return;
                    }
                }

                iModifyUserPassView.showModifyFailed();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are reported the same way as a general failure.
                iModifyUserPassView.showModifyFailed();
            }
        });
    }

}
