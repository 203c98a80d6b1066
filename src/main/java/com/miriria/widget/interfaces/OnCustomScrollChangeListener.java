/*
 * Callback contract with three scroll notifications: offset with direction, position change, and
 * top or bottom state.
 */
package com.miriria.widget.interfaces;

/**
 * 滚动监听
 */

public interface OnCustomScrollChangeListener {
    void offset(boolean isUp,float offset,int offsetHeight);
    void ScrollChange(int l, int t, int oldl, int oldt);
    void topOrbottom(boolean istop,boolean isBottom);
}
