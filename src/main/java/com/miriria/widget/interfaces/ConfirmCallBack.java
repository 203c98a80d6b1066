package com.miriria.widget.interfaces;

/**
 * 通用确认对话框回调函数
 */
public interface ConfirmCallBack {
    //取消按钮回调
    void onCancel();
    //确认按钮回调
    void onConfirm();
}
