/*
 * Shows a three-column grid of local media from one album bucket and reports taps to the host
 * activity. The mPosition argument picks videos or images; the fragment asks AlbumManager for that
 * album list, copies the media of the bucket whose id matches mBucketId into mMediaList and
 * redraws the adapter. The same load runs again whenever AlbumManager reports an album change,
 * from init until onDestroyView. Taps go to the host's OnMediaSelectListener, which onAttach
 * requires, and every detach reports a cancel.
 */
package com.rentaren.xinwen.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miriria.widget.CustomRatioImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.base.BaseFragment;
import com.rentaren.xinwen.libs.album.AlbumInfo;
import com.rentaren.xinwen.libs.album.AlbumManager;
import com.rentaren.xinwen.libs.album.LocalMediaInfo;
import com.rentaren.xinwen.libs.imageloader.ImageLoaderUtils;
import com.rentaren.xinwen.utils.BitmapUtils;
import com.rentaren.xinwen.utils.DateTimeUtils;
import com.rentaren.xinwen.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_select_media)
public class SelectMediaFragment extends BaseFragment implements AlbumManager.OnAlbumChangedListener {

    /**
     * The fragment owns this list and refills it in place, so the adapter keeps reading the same
     * list object.
     */
    ArrayList<LocalMediaInfo> mMediaList = new ArrayList<>();
    private MediaAdapter mAdapter;

    /**
     * 0 loads video albums and 1 loads image albums; any other value leaves the grid empty.
     */
    @FragmentArg
    Integer mPosition;

    /**
     * Album id to show, matched against AlbumInfo.id ignoring case.
     */
    @FragmentArg
    String mBucketId;

    @ViewById(R.id.rv_media)
    RecyclerView mMediaRV;

    private OnMediaSelectListener mListener;

    @AfterViews
    void init() {
        mMediaRV.setLayoutManager(new GridLayoutManager(this.getContext(), 3));
        // The adapter must exist before loading, because the load callback calls
        // mAdapter.notifyDataSetChanged.
        mAdapter = new MediaAdapter();
        mMediaRV.setAdapter(mAdapter);
        loadMediaByBucket();
        // Pairs with the removal in onDestroyView, so change callbacks only reload while the views
        // exist.
        AlbumManager.getInstance(getContext()).addOnAlbumChangedListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AlbumManager.getInstance(getContext()).removeOnAlbumChangedListener(this);
    }

    private void loadMediaByBucket() {
        AlbumManager albumManager = AlbumManager.getInstance(this.getContext());
        if (mPosition == 0) {
            albumManager.getAllVideoMedia(new AlbumManager.OnGetAlbumListListener() {
                @Override
                public void OnFinished(List<AlbumInfo> albumList) {
                    loadMediaInfo(albumList);
                }
            });
        } else if (mPosition == 1) {
            albumManager.getAllImgMedia(new AlbumManager.OnGetAlbumListListener() {
                @Override
                public void OnFinished(List<AlbumInfo> albumList) {
                    loadMediaInfo(albumList);
                }
            });
        }
    }

    /**
     * Takes the first album whose id matches mBucketId and replaces the list with its media; if
     * none matches, the previous contents and display stay as they were.
     */
    private void loadMediaInfo(List<AlbumInfo> albumList) {
        for (AlbumInfo album : albumList) {
            if (album.id.equalsIgnoreCase(mBucketId)) {
                mMediaList.clear();
                mMediaList.addAll(album.mediaList);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity itself must be the listener; attaching to any other context fails at
        // once with a RuntimeException.
        if (!(context instanceof OnMediaSelectListener)) {
            throw new RuntimeException(context.toString() + " must implement OnMediaSelectListener");
        }
        mListener = (OnMediaSelectListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancel is reported on every detach, before the reference is cleared.
        mListener.onCancelSelectMedia();
        mListener = null;
    }

    @Override
    public void OnChanged(List<AlbumInfo> list) {
        // The passed list is ignored; the bucket is reloaded through the same path as init, so the
        // video or image choice still applies.
        loadMediaByBucket();
    }

    public interface OnMediaSelectListener {
        void onImageSelected(LocalMediaInfo info);
        void onVideoSelected(LocalMediaInfo info);
        void onCancelSelectMedia();
    }

    private class MediaItemVH extends RecyclerView.ViewHolder {
        private final CustomRatioImageView mediaThumb;
        private final TextView videoLengthTxt;

        public MediaItemVH(View itemView) {
            super(itemView);
            mediaThumb = (CustomRatioImageView) itemView.findViewById(R.id.img_media_thumb);
            videoLengthTxt = (TextView) itemView.findViewById(R.id.txt_video_length);
        }
    }

    private class MediaAdapter extends RecyclerView.Adapter<MediaItemVH> {

        @Override
        public MediaItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_media, parent, false);
            return new MediaItemVH(itemView);
        }

        @Override
        public void onBindViewHolder(MediaItemVH holder, int position) {
            // Holders are recycled, so both branches below reset the duration label's visibility
            // and replace the click listener with one for the current item.
            final LocalMediaInfo item = mMediaList.get(position);

            // mimeType 1: video
            if (item.mimeType == LocalMediaInfo.MIME_TYPE_VIDEO) {
                holder.videoLengthTxt.setVisibility(View.VISIBLE);
                holder.videoLengthTxt.setText(DateTimeUtils.formatVideoDuration(item.duration));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onVideoSelected(item);
                    }
                });
            } else {
                holder.videoLengthTxt.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onImageSelected(item);
                    }
                });
            }

            // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4; the default image covers
            // loading, failure and empty URIs.
            DisplayImageOptions imgOps = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .showImageOnFail(R.mipmap.default_img).showImageForEmptyUri(R.mipmap.default_img).showImageOnLoading(R.mipmap.default_img)
                    .bitmapConfig(Bitmap.Config.RGB_565).preProcessor(new BitmapProcessor() {
                        @Override
                        public Bitmap process(Bitmap bitmap) {
                            // Shrinks the decoded bitmap so its longer side fits a quarter of the
                            // screen width: on a 1080-pixel-wide screen maxWidth is 270, so a
                            // 1920x1080 frame is scaled by 270/1920 ≈ 0.14 to about 270x152, while
                            // a 200x150 bitmap comes back unchanged.
                            int maxWidth = (DeviceUtils.getScreenSize(SelectMediaFragment.this.getContext()).x) / 4;
                            int maxSideLength = Math.max(bitmap.getWidth(), bitmap.getHeight());
                            if (maxSideLength > maxWidth) {
                                return BitmapUtils.createScaledBitmap(bitmap, maxWidth * 1.0f / maxSideLength, BitmapUtils.ScalingLogic.FIT);
                            } else {
                                return bitmap;
                            }
                        }
                    }).build();
            // The thumbnail path is wrapped with the file scheme so the loader reads it from local
            // storage.
            ImageLoaderUtils.displayImageForIv(holder.mediaThumb, ImageDownloader.Scheme.FILE.wrap(item.getClipThumbUrl()), imgOps);
        }

        @Override
        public int getItemCount() {
            return mMediaList == null ? 0 : mMediaList.size();
        }
    }
}
