/*
 * Single no-argument callback for the pull-down refresh event.
 */
package com.miriria.widget.interfaces;

/**
 * 下滑刷新监听
 */
public interface OnRefreshHeadListener {
     void headRefresh();//下滑刷新
}
