/*
 * Single no-argument callback for the pull-up refresh event.
 */
package com.miriria.widget.interfaces;

/**
 * 上滑刷新监听
 */
public interface OnRefreshFooterListener {
    void refreshFooter();//上滑刷新
}
