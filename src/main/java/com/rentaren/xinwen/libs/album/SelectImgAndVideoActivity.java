/*
 * Lets the user pick images and videos from device albums into an ordered, draggable grid of
 * selected clips, then returns that list to the caller under EXTRA_SELECTED_CLIPS. The activity
 * acts as a passive view. Clicks, fragment callbacks and activity results are passed to
 * SelectImgAndVideoPresenter, which holds the selected clips. The presenter calls back through the
 * ISelectImgAndVideoView methods to refresh the grid, open the edit or cut screens, expand or
 * collapse the bottom pan, or finish. Views are built only once the storage write permission
 * question is settled, and the presenter receives the view only after the first layout pass.
 */
package com.rentaren.xinwen.libs.album;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miriria.widget.CustomRatioImageView;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.activity.CutVideoActivity_;
import com.rentaren.xinwen.activity.EditImageActivity_;
import com.rentaren.xinwen.activity.EditVideoClipActivity_;
import com.rentaren.xinwen.adapter.SelectedClipsDragCallback;
import com.rentaren.xinwen.adapter.helper.ItemTouchDragAdapter;
import com.rentaren.xinwen.adapter.helper.ItemTouchHelperViewHolder;
import com.rentaren.xinwen.base.BaseActivity;
import com.rentaren.xinwen.bean.manuscript.LocalClipBean;
import com.rentaren.xinwen.fragment.SelectAlbumBucketFragment;
import com.rentaren.xinwen.fragment.SelectAlbumBucketFragment_;
import com.rentaren.xinwen.fragment.SelectMediaFragment;
import com.rentaren.xinwen.fragment.SelectMediaFragment_;
import com.rentaren.xinwen.interfaces.ILeftButton;
import com.rentaren.xinwen.interfaces.IRightButton;
import com.rentaren.xinwen.libs.imageloader.ImageLoaderUtils;
import com.rentaren.xinwen.presenter.SelectImgAndVideoPresenter;
import com.rentaren.xinwen.utils.DateTimeUtils;
import com.rentaren.xinwen.utils.DeviceUtils;
import com.rentaren.xinwen.utils.ViewObjectWrapper;
import com.rentaren.xinwen.view.ISelectImgAndVideoView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_select_photo)
public class SelectImgAndVideoActivity extends BaseActivity implements
        ILeftButton, IRightButton, ISelectImgAndVideoView,
        SelectAlbumBucketFragment.OnBucketSelectedListener,
        SelectMediaFragment.OnMediaSelectListener {

    /**
     * Key of the result extra that holds the final clip list written by onDone(ArrayList).
     */
    public static final String EXTRA_SELECTED_CLIPS = "selected_clips";
    /**
     * Request codes for screens started for a result. onActivityResult routes on them, so each
     * must stay distinct from the others, from REQUEST_CODE_EDIT_VIDEO (1004) and from
     * REQUEST_ASK_WRITE_MEDIA_PERMISSION (2000).
     */
    public static final int REQUEST_CODE_EDIT_IMAGE = 1000;
    public static final int REQUEST_CODE_ADD_IMAGE = 1001;
    public static final int REQUEST_CODE_CUT_VIDEOS = 1002;
    public static final int REQUEST_CODE_CAPTURE_CLIPS = 1003;
    @ViewById(R.id.bottom_pan)
    View mBottomPan;
    @ViewById(R.id.content)
    View mContent;
    @ViewById(R.id.txt_done)
    TextView mDoneTxt;
    @ViewById(R.id.rv_clips)
    RecyclerView mClipsRV;
    @ViewById(R.id.shadow)
    View mBottomPanShadow;

    /**
     * Clips handed in by the caller. This extra may be absent, and getAllLocalClips covers that
     * case.
     */
    @Extra
    ArrayList<LocalClipBean> mClips;
    @ViewById(R.id.iv_explode_bottom_pan)
    View mUpArrowView;
    @ViewById(R.id.txt_shot_count)
    TextView mShotCountTxt;

    private ObjectAnimator mExplodeBottomPanAnimator;
    private SelectImgAndVideoPresenter mPresenter;
    private SelectedClipAdapter mSelectClipsAdapter;
    private ObjectAnimator mRotateDownArrow;
    private ObjectAnimator mRotateUpArrow;
    /**
     * Pixel heights of the clip grid when the bottom pan is expanded and collapsed. initViews sets
     * them from 480dp and 168dp, and updateShadow divides by their difference.
     */
    private int mBottomPanMaxHeight;
    private ObjectAnimator mShrinkPanAnimator;
    private int mBottomPanMinHeight;

    @AfterViews
    void init() {
        // The result is marked as cancelled up front, so any exit other than onDone(ArrayList)
        // reports RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
        // On Android 6.0 and later, if the permission is missing, the views are not built here;
        // initViews then runs from onRequestPermissionsResult instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int res = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (res != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_ASK_WRITE_MEDIA_PERMISSION);
                return;
            }
        }
        initViews();
    }

    public static final int REQUEST_ASK_WRITE_MEDIA_PERMISSION = 2000;

    /**
     * The presenter decides whether selection is complete and answers through onDone(ArrayList).
     */
    @Click(R.id.txt_done)
    void onDone() {
        mPresenter.onDone();
    }

    /**
     * Builds the grid, its adapter, drag support and the presenter. It is reached either from init
     * or from the permission callback.
     */
    private void initViews() {
        setTextTitle("", this, this);
        mSelectClipsAdapter = new SelectedClipAdapter();
        mClipsRV.setLayoutManager(new GridLayoutManager(this, 4));
        mBottomPanMinHeight = DeviceUtils.dp2px(168f, this);
        mBottomPanMaxHeight = DeviceUtils.dp2px(480f, this);
        // Drag reordering: the callback drives the adapter, whose onItemMove forwards each move to
        // the presenter.
        new ItemTouchHelper(new SelectedClipsDragCallback(mSelectClipsAdapter)).attachToRecyclerView(mClipsRV);
        mPresenter = new SelectImgAndVideoPresenter(this);
        // Deferred until after layout so that mBottomPan.getHeight() returns the measured height.
        // The content's bottom margin is set to that height so the pan does not cover it, and only
        // then is the presenter given the view.
        mClipsRV.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mContent.getLayoutParams();
                lp.bottomMargin = mBottomPan.getHeight();
                mContent.setLayoutParams(lp);
                mPresenter.onTakeView(SelectImgAndVideoActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mPresenter is still null if the activity is destroyed before the permission request is
        // answered.
        if (mPresenter != null)
            mPresenter.unTakeView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // initViews runs for this request code whatever grantResults contain.
            case REQUEST_ASK_WRITE_MEDIA_PERMISSION:
                initViews();
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch acts only on RESULT_OK, so cancelled returns are ignored. Single images come
        // back under "edited_image" and an edited video under "extra_video_clip". Cut videos and
        // captured clips arrive as lists under "extra_video_clips" and "clips_data".
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_ADD_IMAGE) {
            mPresenter.addClip((LocalClipBean) data.getSerializableExtra("edited_image"));
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_EDIT_IMAGE) {
            mPresenter.onEditDone((LocalClipBean) data.getSerializableExtra("edited_image"));
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_EDIT_VIDEO) {
            mPresenter.onEditDone((LocalClipBean) data.getSerializableExtra("extra_video_clip"));
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CUT_VIDEOS) {
            mPresenter.addClips((ArrayList<LocalClipBean>) data.getSerializableExtra("extra_video_clips"));
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CAPTURE_CLIPS) {
            mPresenter.addClips((ArrayList<LocalClipBean>) data.getSerializableExtra("clips_data"));
        }
    }

    @Override
    public void invokeRight(TextView right, TextView right1) {
        mDoneTxt = right;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDoneTxt.getLayoutParams();
        params.width = DeviceUtils.dp2px(22f, this);
        // Keeps the icon at a 24:19 aspect. For example, a width of 44px (22dp at density 2) gives
        // 44*19/24 = 34 after int truncation.
        params.height = (int) (1f * params.width * 19f / 24f);
        params.rightMargin = DeviceUtils.dp2px(12f, this);
        mDoneTxt.setBackgroundDrawable(getResources().getDrawable(R.mipmap.ic_camera));
        mDoneTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            startActivity(intent);
            }
        });
    }

    @Override
    public void updateCountTxt(int count) {
        // The count is formatted into the string resource, and the result is parsed as HTML so the
        // resource can style the number.
        mShotCountTxt.setText(Html.fromHtml(getString(R.string.text_selected_shot_count, count)));
    }

    @Click(R.id.iv_explode_bottom_pan)
    void onExplodeViewAction() {
        mPresenter.onExplodeViewAction();
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void showSelectBucketFragment() {
        // The bucket list is added without a back stack entry, so back does not pop it, unlike the
        // media fragments added above it.
        getSupportFragmentManager().beginTransaction().add(R.id.content,
                SelectAlbumBucketFragment_.builder().build()).commit();
    }

    @Override
    public void onTabSelected(CharSequence text) {
        mPresenter.onTabSelect(text);
    }


    @Override
    public void updateTitle(CharSequence text) {
        setTextTitle(text.toString(), this, this);
    }

    @Override
    public ArrayList<LocalClipBean> getAllLocalClips() {
        // Never returns null. When mClips is absent, a new empty list is returned on each call, so
        // changes made to it are not kept.
        return (mClips == null) ? new ArrayList<LocalClipBean>() : mClips;
    }

    @Override
    public void showSelectedClips() {
        mClipsRV.setAdapter(mSelectClipsAdapter);
    }

    @Override
    public void notifyInsertSelectedClip(int position) {
        mSelectClipsAdapter.notifyItemInserted(position);
    }

    @Override
    public void onDone(ArrayList<LocalClipBean> mSelectClips) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SELECTED_CLIPS, mSelectClips);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void explodeBottomPan() {
        // Animates the grid height from its current value to mBottomPanMaxHeight. The update
        // listener writes each value into the layout params, relayouts, and dims the shadow in
        // step.
        ViewObjectWrapper wrapper = new ViewObjectWrapper(mClipsRV);
        mExplodeBottomPanAnimator = ObjectAnimator.ofInt(wrapper, "height",
                mClipsRV.getHeight(), mBottomPanMaxHeight);
        mExplodeBottomPanAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mExplodeBottomPanAnimator.setDuration(EXPLODE_DURATION);
        mExplodeBottomPanAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // For the duration of the animation, the shadow is stretched to full screen height
                // and its click listener removed, so taps on it do nothing.
                mBottomPanShadow.getLayoutParams().height =
                        DeviceUtils.getScreenSize(SelectImgAndVideoActivity.this).y;
                mBottomPanShadow.setOnClickListener(null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end, the height is pinned to the exact maximum and the shadow set to full
                // density. Tapping the shadow then acts like tapping the arrow.
                mClipsRV.getLayoutParams().height = mBottomPanMaxHeight;
                mClipsRV.requestLayout();
                mBottomPanShadow.setBackgroundColor(Color.argb(MAX_SHADOW_DENSE, 0, 0, 0));
                mBottomPanShadow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.onExplodeViewAction();
                    }
                });
            }
        });
        mExplodeBottomPanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mClipsRV.getLayoutParams().height = ((Integer) animation.getAnimatedValue());
                mClipsRV.requestLayout();
                updateShadow(animation);
            }
        });
        mExplodeBottomPanAnimator.start();
        // The arrow flips about the X axis over the same duration as the pan.
        mRotateDownArrow = ObjectAnimator.ofFloat(mUpArrowView, "rotationX",
                0.0F, -180f);
        mRotateDownArrow.setInterpolator(new AccelerateDecelerateInterpolator());
        mRotateDownArrow.setDuration(EXPLODE_DURATION);
        mRotateDownArrow.start();
    }

    @Override
    public void shrinkBottomPan() {
        // Mirrors explodeBottomPan, animating toward mBottomPanMinHeight.
        ViewObjectWrapper wrapper = new ViewObjectWrapper(mClipsRV);
        mShrinkPanAnimator = ObjectAnimator.ofInt(wrapper, "height",
                mClipsRV.getHeight(), mBottomPanMinHeight);
        mShrinkPanAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mShrinkPanAnimator.setDuration(EXPLODE_DURATION);
        mShrinkPanAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Setting the shadow height to 0 stops it from overlaying the screen and catching
                // taps.
                mBottomPanShadow.getLayoutParams().height = 0;
                mClipsRV.getLayoutParams().height = mBottomPanMinHeight;
                mClipsRV.requestLayout();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                mBottomPanShadow.setOnClickListener(null);
            }
        });
        mShrinkPanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mClipsRV.getLayoutParams().height = ((Integer) animation.getAnimatedValue());
                mClipsRV.requestLayout();
                updateShadow(animation);
            }
        });
        mShrinkPanAnimator.start();
        // Flips the arrow back from -180 to 0 degrees.
        mRotateUpArrow = ObjectAnimator.ofFloat(mUpArrowView, "rotationX",
                -180f, 0.0F);
        mRotateUpArrow.setInterpolator(new AccelerateDecelerateInterpolator());
        mRotateUpArrow.setDuration(EXPLODE_DURATION);
        mRotateUpArrow.start();
    }

    @Override
    public void notifyRemoveClip(int position) {
        mSelectClipsAdapter.notifyItemRemoved(position);
    }

    @Override
    public void nav2EditImageView(LocalClipBean clip) {
        EditImageActivity_.intent(this).mLocalImageInfo(clip).startForResult(REQUEST_CODE_EDIT_IMAGE);
    }

    @Override
    public void notifyChangeClip(int index) {
        mSelectClipsAdapter.notifyItemChanged(index);
    }

    @Override
    public void notifyClipSwap(int fromPosition, int toPosition) {
        mSelectClipsAdapter.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void nav2EditVideoView(LocalClipBean mToEditedclip) {
        EditVideoClipActivity_.intent(this).mVideoClip(mToEditedclip).startForResult(REQUEST_CODE_EDIT_VIDEO);
    }

    private static final int REQUEST_CODE_EDIT_VIDEO = 1004;

    @Override
    public void showSelectMediaFragment(int position, String id) {
        // Each media fragment goes on the back stack, so back removes it whenever the presenter's
        // handleBackAction does not consume the key.
        getSupportFragmentManager().beginTransaction().add(R.id.content, SelectMediaFragment_.builder().mPosition(position).mBucketId(id).build())
                .addToBackStack(null).commit();
    }


    /**
     * The adapter holds no data of its own. Count, types, thumbnails and durations are all read
     * from the presenter by position, so the presenter must call the notify methods after changing
     * its list.
     */
    private class SelectedClipAdapter extends RecyclerView.Adapter<SelectedClipsVH>
            implements ItemTouchDragAdapter {

        @Override
        public SelectedClipsVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_selected_local_clips, parent, false);
            return new SelectedClipsVH(itemView);
        }

        @Override
        public void onBindViewHolder(final SelectedClipsVH holder, int position) {
            int itemViewType = getItemViewType(position);
            if (itemViewType == LocalClipBean.TYPE_IMAGE) {// 图片
                holder.videoLengthTxt.setVisibility(View.GONE);
                // Listeners read holder.getAdapterPosition() at click time instead of capturing
                // position, so after moves or removals they act on the item's current place.
                ImageLoaderUtils.displayImageForIv(holder.mediaThumbIv, ImageDownloader.Scheme.FILE.wrap(mPresenter.getClipThumbUrl(position)));
                holder.mediaThumbIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.onEditClip(holder.getAdapterPosition());
                    }
                });

            } else if (itemViewType == LocalClipBean.TYPE_VIDEO) {// 视频
                // Videos show their formatted duration and images hide it, so a recycled holder
                // never keeps a stale length.
                holder.videoLengthTxt.setVisibility(View.VISIBLE);
                holder.videoLengthTxt.setText(DateTimeUtils.
                        formatVideoDuration(mPresenter.getClipDuration(position)));
                // The thumbnail path is wrapped as a file-scheme URI for the image loader.
                ImageLoaderUtils.displayImageForIv(holder.mediaThumbIv, ImageDownloader.Scheme.FILE.wrap(mPresenter.getClipThumbUrl(position)));
                holder.mediaThumbIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.onEditClip(holder.getAdapterPosition());
                    }
                });
            }
            holder.delIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPresenter.onDelClip(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mPresenter.getSelectMediaCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mPresenter.getSelectedClipType(position);
        }

        @Override
        public void onItemMove(int fromPosition, int position) {
            mPresenter.onSelectClipsMove(fromPosition, position);
        }
    }

    /**
     * The item dims to 0.7 while it is dragged and returns to full opacity when the drag ends.
     */
    private class SelectedClipsVH extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        private static final float ALPHA_FULL = 1.0F;
        private final CustomRatioImageView mediaThumbIv;
        private final TextView videoLengthTxt;
        private final ImageView delIv;

        public SelectedClipsVH(View itemView) {
            super(itemView);
            mediaThumbIv = (CustomRatioImageView)
                    itemView.findViewById(R.id.img_media_thumb);
            videoLengthTxt = (TextView)
                    itemView.findViewById(R.id.txt_video_length);
            delIv = (ImageView) itemView.findViewById(R.id.iv_del);
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.7f);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(ALPHA_FULL);
        }
    }

    /**
     * Duration in milliseconds, shared by the pan and arrow animations.
     */
    public static final int EXPLODE_DURATION = 300;
    /**
     * Shadow alpha, out of 255, reached at full expansion.
     */
    public static final int MAX_SHADOW_DENSE = 178;

    private void updateShadow(ValueAnimator animation) {
        // Alpha grows linearly with height between the two bounds, using integer arithmetic. For
        // example, with min 168, max 480 and a current height of 324: (324-168)*178/312 = 89.
        int alpha = ((Integer) animation.getAnimatedValue() - mBottomPanMinHeight)
                * MAX_SHADOW_DENSE / (mBottomPanMaxHeight - mBottomPanMinHeight);
        int shadowColor = Color.argb(alpha, 0, 0, 0);
        mBottomPanShadow.setBackgroundColor(shadowColor);
    }

    @Override
    public void onAlbumBucketSelected(int position, String bucketId, String bucketName) {
        mPresenter.onBucketSelected(position, bucketId, bucketName);
    }

    @Override
    public void onImageSelected(LocalMediaInfo image) {
        // A picked image becomes a virtual image clip carrying its original path and pixel size,
        // and it is added directly without opening the editor.
        LocalClipBean clip = new LocalClipBean(null, LocalClipBean.TYPE_IMAGE);
        clip.setOriginalLocalPath(image.dataPath);
        clip.setFlag(LocalClipBean.FLAG_VIRTUAL);
        clip.setWidth(image.width);
        clip.setHeight(image.height);

        mPresenter.addClip(clip);
    }

    @Override
    public void onVideoSelected(LocalMediaInfo video) {
        // Videos go through the cut screen first, and the resulting clips return under
        // REQUEST_CODE_CUT_VIDEOS.
        CutVideoActivity_.intent(this).mSrcVideo(video).startForResult(REQUEST_CODE_CUT_VIDEOS);
    }

    @Override
    public void onCancelSelectMedia() {
        mPresenter.onCancelSelectMedia();
    }

    @Override
    public void invokeLeft(TextView left, TextView left1) {//标题栏的
        // The title bar's left button behaves like the back key.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // The presenter gets the first chance to consume back. When it returns false, the default
        // handling pops the back stack or finishes the activity.
        if (!mPresenter.handleBackAction()) {
            super.onBackPressed();
        }
    }
}
