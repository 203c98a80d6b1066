/*
 * Keeps two album lists, one for video and one for images, filled from AlbumManager, and serves
 * them to a bucket-picker view according to the selected tab. Attaching a view loads both lists,
 * registers for album changes and tells the view which tab to show. Each change notice reloads
 * both lists, and each load callback refreshes the matching list in the view. Index lookups and
 * the reported size follow the last selected tab, which starts as video. Detaching unregisters the
 * listener and drops the view.
 */
package com.rentaren.xinwen.presenter;

import android.content.Context;

import com.rentaren.xinwen.libs.album.AlbumInfo;
import com.rentaren.xinwen.libs.album.AlbumManager;
import com.rentaren.xinwen.view.ISelectMediaBucketView;

import java.util.ArrayList;
import java.util.List;

public class SelectMediaBucketPresenter extends IPresenter<ISelectMediaBucketView> implements AlbumManager.OnAlbumChangedListener {
    private final AlbumManager mAlbumManager;
    private ISelectMediaBucketView mView;
    private List<AlbumInfo> mImgAlbums = new ArrayList<>();
    private List<AlbumInfo> mVideoAlbums = new ArrayList<>();
    private Context mContext;
    /**
     * Starts as VIDEO and is changed only by onTabSelected, and only to one of the two Position
     * values.
     */
    private int tabPosition = Position.VIDEO;

    public SelectMediaBucketPresenter(Context context) {
        super(context);
        mContext = context;
        mAlbumManager = AlbumManager.getInstance(mContext);
    }

    @Override
    public void OnChanged(List<AlbumInfo> albums) {
        // The changed list passed in is not used; both kinds are queried again instead.
        loadBucket();
    }

    public void selectBucket(int position) {
        // position indexes the current tab's list, so it must be below getAlbumSize(); the view
        // gets both the tab and the chosen album.
        mView.onBucketSelected(tabPosition, tabPosition == Position.VIDEO ? mVideoAlbums.get(position) : mImgAlbums.get(position));
    }

    @Override
    public void onTakeView(ISelectMediaBucketView view) {
        mView = view;
        // Loads both lists before registering for changes, then shows the remembered tab.
        loadBucket();
        mAlbumManager.addOnAlbumChangedListener(this);
        mView.selectTab(tabPosition);
    }

    private void loadBucket() {
        mAlbumManager.getAllVideoMedia(new AlbumManager.OnGetAlbumListListener() {
            @Override
            public void OnFinished(List<AlbumInfo> albums) {
                // The existing list object is emptied and refilled rather than replaced, so
                // getAlbumItem and getAlbumSize read the new contents.
                mVideoAlbums.clear();
                mVideoAlbums.addAll(albums);
                mView.refreshVideoBucketRV();
            }
        });
        mAlbumManager.getAllImgMedia(new AlbumManager.OnGetAlbumListListener() {
            @Override
            public void OnFinished(List<AlbumInfo> albums) {
                mImgAlbums.clear();
                mImgAlbums.addAll(albums);
                mView.refreshImageBucketRV();
            }
        });
    }

    public void onTabSelected(int position) {
        // Values other than VIDEO and IMAGE are ignored, leaving both the tab and the visible list
        // unchanged.
        if (position == Position.VIDEO) {
            tabPosition = position;
            mView.showVideoBucketRV();
        } else if (position == Position.IMAGE) {
            tabPosition = position;
            mView.showImageBucketRV();
        }
    }

    public int getAlbumSize() {
        // Any tab value other than VIDEO counts as the image list here and in getAlbumItem.
        return tabPosition == Position.VIDEO ? mVideoAlbums.size() : mImgAlbums.size();
    }

    @Override
    public void unTakeView() {
        mAlbumManager.removeOnAlbumChangedListener(this);
        mView = null;
    }

    public AlbumInfo getAlbumItem(int position) {
        return tabPosition == Position.VIDEO ? mVideoAlbums.get(position) : mImgAlbums.get(position);
    }

    public interface Position {
        int VIDEO = 0;
        int IMAGE = 1;
    }
}
