/*
 * Contract for picking images and videos from device media buckets. It switches between a bucket
 * fragment and a media fragment chosen by type and bucket id. Selected clips are tracked through
 * insert, remove, change and swap notifications, with a total count. It opens image or video
 * editing for one clip and returns the selection through onDone.
 */
package com.rentaren.xinwen.view;

import com.rentaren.xinwen.bean.manuscript.LocalClipBean;

import java.util.ArrayList;

public interface ISelectImgAndVideoView {

    void updateTitle(CharSequence bucketDisplayName);

    void shrinkBottomPan();

    void explodeBottomPan();

    void showSelectBucketFragment();

    void showSelectMediaFragment(final int type, final String bucketId);

    void showSelectedClips();

    void updateCountTxt(final int totalCount);

    ArrayList<LocalClipBean> getAllLocalClips();

    void nav2EditImageView(LocalClipBean clipBean);

    void notifyClipSwap(int orgPosition, int targetPosition);

    void nav2EditVideoView(LocalClipBean clipBean);

    void onDone(final ArrayList<LocalClipBean> results);

    void notifyInsertSelectedClip(int position);

    void notifyRemoveClip(int selectIndex);

    void notifyChangeClip(int selectIndex);

    void close();

}
