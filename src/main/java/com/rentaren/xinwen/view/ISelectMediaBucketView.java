package com.rentaren.xinwen.view;

import com.rentaren.xinwen.libs.album.AlbumInfo;

/**
 * 选择相册文件夹View面板
 */
public interface ISelectMediaBucketView {
    /**
     * 选择Tab
     * @param position 位置
     */
    void selectTab(int position);

    /**
     * 显示ImageBucket列表
     */
    void showImageBucketRV();


    /**
     * 显示VideoBucket列表
     */
    void showVideoBucketRV();


    /**
     * 刷新照片文件夹列表
     */
    void refreshImageBucketRV();


    /**
     * 刷新视频文件夹列表
     */
    void refreshVideoBucketRV();

    /**
     * 选择了某一个文件夹
     * @param position 位置
     * @param albumInfo 被选中的AlbumInfo
     */
    void onBucketSelected(int position, AlbumInfo albumInfo);
}
