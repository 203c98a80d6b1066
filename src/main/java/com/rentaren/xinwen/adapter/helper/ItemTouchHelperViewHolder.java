package com.rentaren.xinwen.adapter.helper;

/**
 * 对recyclerview长按选中效果的设置
 */
public interface ItemTouchHelperViewHolder {

    /**
     * 当选中条目时回调该接口
     */
    void onItemSelected();


    /**
     * 当条目手指拖动移动完成后是否
     * 取消回调该接口
     */
    void onItemClear();
}
