/*
 * Single callback that receives the new and previous width and height.
 */
package com.miriria.widget.interfaces;

/**
 * 布局尺寸变化监听
 */
public interface OnLayoutSizeChange {
    void changeSize(int w, int h, int oldw, int oldh);
}
