package com.rentaren.xinwen.adapter.helper;

    /**
     * 拖动移动接口  recyclerview拖动效果的需要
     */
    public  interface ItemTouchDragAdapter {

        /**
         * 拖动移动数据改变回调接口
         * @param fromPosition 移动条目起始Position
         * @param toPosition 移动条目结束position
         */
        void onItemMove(int fromPosition, int toPosition);

    }
