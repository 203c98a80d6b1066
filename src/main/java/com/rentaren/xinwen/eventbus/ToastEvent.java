/*
 * Event carrying one toast message, fixed at construction.
 */
package com.rentaren.xinwen.eventbus;

/**
 * 在主线程显示的提示文字
 */
public class ToastEvent {
    private String toastStr;

    public ToastEvent(String toastStr) {
        this.toastStr = toastStr;
    }

    public String getToastStr() {
        return toastStr;
    }
}
