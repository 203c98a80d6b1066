/*
 * Lists local album buckets in two RecyclerViews, one for videos and one for images, switched by a
 * TabLayout. A SelectMediaBucketPresenter holds the bucket data and drives this fragment through
 * the ISelectMediaBucketView callbacks, which refresh or show a list, select a tab or report a
 * chosen bucket. Both adapters read rows from the presenter at bind time, and a row click goes
 * back to the presenter through selectBucket. The presenter is bound in init and unbound in
 * onDestroyView, and the host must implement OnBucketSelectedListener, which receives tab names
 * and chosen buckets.
 */
package com.rentaren.xinwen.fragment;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.base.BaseFragment;
import com.rentaren.xinwen.libs.album.AlbumInfo;
import com.rentaren.xinwen.libs.album.LocalMediaInfo;
import com.rentaren.xinwen.libs.imageloader.ImageLoaderUtils;
import com.rentaren.xinwen.presenter.SelectMediaBucketPresenter;
import com.rentaren.xinwen.utils.ListUtils;
import com.rentaren.xinwen.view.ISelectMediaBucketView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_select_album_bucket)
public class SelectAlbumBucketFragment extends BaseFragment implements TabLayout.OnTabSelectedListener, ISelectMediaBucketView {
    @ViewById(R.id.rv_video_bucket)
    RecyclerView mVideoBucketRV;
    @ViewById(R.id.rv_image_bucket)
    RecyclerView mImgBucketRV;
    @ViewById(R.id.tab_layout)
    TabLayout mTabLayout;

    /**
     * Both adapters query the same presenter, so what each list shows depends on what getAlbumItem
     * and getAlbumSize return when rows are bound.
     */
    private MediaBucketAdapter mVideoBucketAdapter;
    private MediaBucketAdapter mImgBucketAdapter;
    private SelectMediaBucketPresenter mPresenter;

    private OnBucketSelectedListener mListener;

    @AfterViews
    void init() {
        mTabLayout.setOnTabSelectedListener(this);
        mVideoBucketAdapter = new MediaBucketAdapter();
        mImgBucketAdapter = new MediaBucketAdapter();
        mVideoBucketRV.setLayoutManager(new LinearLayoutManager(getContext()));
        mImgBucketRV.setLayoutManager(new LinearLayoutManager(getContext()));
        mVideoBucketRV.setAdapter(mVideoBucketAdapter);
        mImgBucketRV.setAdapter(mImgBucketAdapter);

        mPresenter = new SelectMediaBucketPresenter(getContext());
        mPresenter.onTakeView(this); //绑定
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view bound in init so the presenter stops calling into this fragment after
        // its views are gone.
        mPresenter.unTakeView(); //解绑
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host lacks the listener, so later calls on mListener are
        // not null while attached.
        if (context instanceof OnBucketSelectedListener) {
            mListener = (OnBucketSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The presenter gets the tab index and the host gets the tab's text.
        mPresenter.onTabSelected(tab.getPosition());
        mListener.onTabSelected(tab.getText());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void refreshImageBucketRV() {
        mImgBucketAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshVideoBucketRV() {
        mVideoBucketAdapter.notifyDataSetChanged();
    }

    @Override
    public void showVideoBucketRV() {
        mImgBucketRV.setVisibility(View.GONE);
        mVideoBucketRV.setVisibility(View.VISIBLE);
    }

    @Override
    public void showImageBucketRV() {
        mVideoBucketRV.setVisibility(View.GONE);
        mImgBucketRV.setVisibility(View.VISIBLE);
    }

    @Override
    public void selectTab(int tabPosition) {
        // getTabAt returns null for a position outside the tabs, so the presenter must pass a
        // valid index.
        TabLayout.Tab tab = mTabLayout.getTabAt(tabPosition);
        tab.select();
        mListener.onTabSelected(tab.getText());
    }

    @Override
    public void onBucketSelected(int tabPosition, AlbumInfo albumInfo) {
        // Passes the bucket's id and name on to the host with the tab position.
        mListener.onAlbumBucketSelected(tabPosition, albumInfo.id, albumInfo.albumName);
    }

    /**
     * Host-activity contract checked in onAttach.
     */
    public interface OnBucketSelectedListener {
        void onTabSelected(CharSequence name);

        void onAlbumBucketSelected(int position, String bucketID, String bucketName);
    }

    /**
     * Row count and contents come from the presenter rather than from a list held here.
     */
    private class MediaBucketAdapter extends RecyclerView.Adapter<AlbumItemVH> {

        @Override
        public AlbumItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_media_bucket, parent, false);
            return new AlbumItemVH(itemView);
        }

        @Override
        public void onBindViewHolder(final AlbumItemVH holder, int position) {
            AlbumInfo item = mPresenter.getAlbumItem(position);
            // Only a bucket with media gets a thumbnail; it comes from the first item in the
            // bucket.
            if (!ListUtils.isEmpty(item.mediaList)){
                LocalMediaInfo mediaInfo = item.mediaList.get(0);
                // mimeType 0: image, shown from its own file; otherwise use the thumbnail file
                if (mediaInfo.mimeType == LocalMediaInfo.MIME_TYPE_IMAGE) {
                    // wrap turns the local path into a file-scheme URI for the image loader.
                    ImageLoaderUtils.displayImageForIv(holder.bucketThumb,
                            ImageDownloader.Scheme.FILE.wrap(mediaInfo.dataPath));
                } else {
                    ImageLoaderUtils.displayImageForIv(holder.bucketThumb,
                            ImageDownloader.Scheme.FILE.wrap(mediaInfo.thumbnailPath));
                }
            }

            holder.bucketNameTxt.setText(item.albumName);
            holder.bucketItemCountTxt.setText(String.valueOf(item.count));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position when clicked rather than at bind time, since rows may
                    // have moved; it can be RecyclerView.NO_POSITION while a layout is pending.
                    mPresenter.selectBucket(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mPresenter.getAlbumSize();
        }
    }

    /**
     * Looks up the three row views once per holder so binding does not search the layout again.
     */
    private class AlbumItemVH extends RecyclerView.ViewHolder {
        private final ImageView bucketThumb;
        private final TextView bucketNameTxt;
        private final TextView bucketItemCountTxt;

        public AlbumItemVH(View itemView) {
            super(itemView);
            bucketThumb = (ImageView) itemView.findViewById(R.id.img_media_bucket_thumb);
            bucketNameTxt = (TextView) itemView.findViewById(R.id.album_list_item_name);
            bucketItemCountTxt = (TextView)itemView.findViewById(R.id.album_list_item_count);
        }
    }
}
