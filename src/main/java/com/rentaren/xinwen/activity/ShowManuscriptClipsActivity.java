/*
 * Lists the clips of one locally stored manuscript in a three-column grid, with a video and image
 * count above it. The manuscript is read through the ORMLite DAO on an RxJava io thread, and its
 * clips are sorted with LocalClipBeanComparator. They are then emitted one at a time, wrapped, and
 * delivered on the main thread. There each wrapper is appended to mClips, the count text is
 * updated and the adapter is told of the insertion. mClips and mVideoCount are filled by the
 * subscriber and read by the adapter and the count text.
 */
package com.rentaren.xinwen.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.base.BaseActivity;
import com.rentaren.xinwen.bean.manuscript.LocalClipBean;
import com.rentaren.xinwen.bean.manuscript.LocalManuscriptBean;
import com.rentaren.xinwen.db.DbHelper;
import com.rentaren.xinwen.libs.imageloader.ImageLoaderUtils;
import com.rentaren.xinwen.utils.DateTimeUtils;
import com.rentaren.xinwen.utils.LocalClipBeanComparator;
import com.rentaren.xinwen.utils.LocalClipWrapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@EActivity(R.layout.activity_show_manuscript_clips)
public class ShowManuscriptClipsActivity extends BaseActivity {

    @ViewById(R.id.rv_clips)
    RecyclerView mClipRV;
    @ViewById(R.id.txt_clip_count)
    TextView mClipsCountDetailTxt;

    /**
     * Id of the LocalManuscriptBean to load, used as the DAO primary key.
     */
    @Extra
    Integer mManuscriptId;

    /**
     * Backing list of the adapter; it is only appended to, in sorted order.
     */
    private ArrayList<LocalClipWrapper> mClips = new ArrayList<LocalClipWrapper>();
    private ClipAdapter mAdapter;
    /**
     * Number of wrappers in mClips whose isVideoClip is true; every other wrapper counts as an
     * image.
     */
    private int mVideoCount;

    @AfterViews
    void init() {
        setTextTitle("");
        mClipRV.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new ClipAdapter();
        mClipRV.setAdapter(mAdapter);

        // load the manuscript's clips off the main thread, then add them one by one
        Observable.create(new Observable.OnSubscribe<List<LocalClipBean>>() {

            @Override
            public void call(
                    Subscriber<? super List<LocalClipBean>> subscriber) {
                Dao<LocalManuscriptBean, Integer> localManuscriptBeanDao;
                try {
                    localManuscriptBeanDao = DbHelper.getInstance(
                            ShowManuscriptClipsActivity.this)
                            .getLocalManuscriptDao();
                    LocalManuscriptBean manuscriptBean = localManuscriptBeanDao
                            .queryForId(mManuscriptId);
                    // Copying into a new list lets the sort reorder the copy without reordering
                    // the manuscript's own clip collection.
                    ArrayList<LocalClipBean> localClips = new ArrayList<LocalClipBean>();
                    localClips.addAll(manuscriptBean.getClips());
                    Collections.sort(localClips, new LocalClipBeanComparator());
                    subscriber.onNext(localClips);
                    subscriber.onCompleted();
                } catch (SQLException | NullPointerException e) {
                    subscriber.onError(e);
                }

            }

        }).flatMap(new Func1<List<LocalClipBean>, Observable<LocalClipBean>>() {

            @Override
            public Observable<LocalClipBean> call(
                    List<LocalClipBean> localClipBeen) {
                // Turns the single sorted list into a stream of clips, so the subscriber receives
                // them one by one in sorted order.
                return Observable.from(localClipBeen);
            }
        }).map(new Func1<LocalClipBean, LocalClipWrapper>() {

            @Override
            public LocalClipWrapper call(LocalClipBean clipBean) {
                return new LocalClipWrapper(clipBean);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LocalClipWrapper>() {

                    @Override
                    public void onCompleted() {
                        // A final refresh sets the text even when the manuscript has no clips and
                        // onNext never ran.
                        updateClipsCountTxt();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(LocalClipWrapper localClipWrapper) {
                        if (localClipWrapper.isVideoClip()) {
                            ++mVideoCount;
                        }
                        // The item is added before notifyItemInserted, so the adapter count
                        // already includes it and size minus one is its position.
                        mClips.add(localClipWrapper);
                        updateClipsCountTxt();
                        mAdapter.notifyItemInserted(mClips.size() - 1);
                    }

                });
    }

    private void updateClipsCountTxt() {
        // With 5 wrappers of which 2 are videos, the string receives 2 and 3.
        mClipsCountDetailTxt.setText(getString(
                R.string.text_create_manuscript_clip_num, mVideoCount,
                mClips.size() - mVideoCount));
    }

    private class ClipAdapter extends RecyclerView.Adapter<ClipItemVH> {

        @Override
        public ClipItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_show_all_clips, parent, false);
            return new ClipItemVH(itemView);
        }

        @Override
        public void onBindViewHolder(ClipItemVH holder, int position) {
            LocalClipWrapper clipWrapper = mClips.get(position);
            LocalClipBean clip = clipWrapper.getClip();
            // The thumbnail path comes from the wrapper and is loaded as a file URI for every clip
            // type.
            ImageLoaderUtils.displayImageForIv(holder.mClipThumb, ImageDownloader.Scheme.FILE.wrap(clipWrapper.getClipThumbUrl()));
            // Visibility is set in both branches because holders are recycled between positions.
            // Only image-typed clips hide the video badge and length; every other type shows the
            // formatted duration.
            if (clip.getType() == LocalClipBean.TYPE_IMAGE) {
                holder.mVideoIv.setVisibility(View.GONE);
                holder.mVideoLength.setVisibility(View.GONE);
            } else {
                holder.mVideoIv.setVisibility(View.VISIBLE);
                holder.mVideoLength.setVisibility(View.VISIBLE);
                holder.mVideoLength.setText(DateTimeUtils.formatVideoDuration(clip.getDuration()));
            }
        }

        @Override
        public int getItemCount() {
            return mClips.size();
        }

    }

    /**
     * Holds the three views of one grid cell, looked up once when the item is inflated.
     */
    private class ClipItemVH extends RecyclerView.ViewHolder {

        private final ImageView mClipThumb;
        private final TextView mVideoLength;
        private final ImageView mVideoIv;

        public ClipItemVH(View itemView) {
            super(itemView);
            mClipThumb = (ImageView) itemView.findViewById(R.id.img_media_thumb);
            mVideoLength = (TextView) itemView.findViewById(R.id.txt_video_length);
            mVideoIv = (ImageView) itemView.findViewById(R.id.iv_type_video);
        }

    }

}
