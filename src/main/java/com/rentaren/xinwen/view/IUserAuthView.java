package com.rentaren.xinwen.view;

import com.rentaren.xinwen.bean.user.GetAuthInfoRespBean;

/**
 * 用户认证，View接口
 */
public interface IUserAuthView {
    /**
     * 将获取到的认证信息设置到View对象里
     * @param authInfo 认证信息对象
     */
    void setViewData(GetAuthInfoRespBean.AuthInfo authInfo);

    /**
     * 自动查询机构名称成功，设置认证机构至View上
     * @param instName 机构名称
     */
    void autoSetInstName(String instName);

    /**
     * 查询机构名称失败，显示给用户
     */
    void showGetInstNameFaild();

    /**
     * 认证信息提交成功
     */
    void applyAuthSuccess();

    /**
     * 设置当前View为需要认证的状态
     */
    void setNeedAuthView();
}
