/*
 * Hosts the manuscript editor: a title, a body, a five-column grid of image and video clips, a
 * type tag, a location and a date, with preview and upload buttons in the title bar. It works as a
 * passive view for CreateManuscriptPresenter, which is built in initViews from the intent extras
 * and then calls the ICreateManuscriptView methods here to fill fields, toggle buttons and open
 * other screens. ClipAdapter holds no data of its own and asks the presenter for counts, view
 * types and thumbnails. Clicks, drags and child-screen results are handed back to the presenter,
 * and onDestroy detaches the view from it.
 */
package com.rentaren.xinwen.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miriria.widget.CustomProgress;
import com.miriria.widget.wheeldialog.WheelDialog;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.adapter.ManuscriptClipsDragCallback;
import com.rentaren.xinwen.adapter.helper.ItemTouchDragAdapter;
import com.rentaren.xinwen.adapter.helper.ItemTouchHelperViewHolder;
import com.rentaren.xinwen.base.BaseActivity;
import com.rentaren.xinwen.bean.entity.UserInfo;
import com.rentaren.xinwen.bean.manuscript.LocalClipBean;
import com.rentaren.xinwen.bean.manuscript.ManuscriptClass;
import com.rentaren.xinwen.interfaces.ILeftButton;
import com.rentaren.xinwen.interfaces.IRightButton;
import com.rentaren.xinwen.libs.album.SelectImgAndVideoActivity;
import com.rentaren.xinwen.libs.album.SelectImgAndVideoActivity_;
import com.rentaren.xinwen.libs.imageloader.ImageLoaderUtils;
import com.rentaren.xinwen.presenter.CreateManuscriptPresenter;
import com.rentaren.xinwen.utils.CommonUtils;
import com.rentaren.xinwen.utils.DeviceUtils;
import com.rentaren.xinwen.utils.ToastUtils;
import com.rentaren.xinwen.view.ICreateManuscriptView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_create_manuscript)
public class CreateManuscriptActivity
        extends BaseActivity
        implements IRightButton, ICreateManuscriptView, ILeftButton {

    /**
     * Request codes let onActivityResult tell which child screen returned; only the clip-picker
     * code is public.
     */
    private final int REQUEST_CODE_EDIT_VIDEO = 1001;
    private final int REQUEST_CODE_EDIT_IMAGE = 1002;
    public static final int REQUEST_CODE_EDIT_CLIPS = 1000;

    /**
     * Stays 0 when no extra is supplied; it is passed to the presenter and returned again by
     * getLocalManuscriptId.
     */
    @Extra
    Integer mLocalManuscriptId = 0;
    /**
     * Passed to the presenter as it is, so it may be null when the caller supplies no clips.
     */
    @Extra
    ArrayList<LocalClipBean> mLocalClips;

    @ViewById(R.id.edt_title)
    EditText mTitleEdt;
    @ViewById(R.id.txt_clip_count)
    TextView mClipCountDetailTxt;
    @ViewById(R.id.rv_clips)
    RecyclerView mClipsRV;
    @ViewById(R.id.edt_manuscript_body)
    EditText mManuscriptBodyEdt;
    @ViewById(R.id.txt_date)
    TextView mDateTxt;
    @ViewById(R.id.txt_location)
    TextView mLocationTxt;
    @ViewById(R.id.txt_author)
    TextView mAuthorTxt;
    @ViewById(R.id.txt_type)
    TextView mManuscriptTag;

    private CreateManuscriptPresenter mPresenter;
    private TextView mSave2DraftBtn;
    private TextView mUploadBtn;
    private ClipAdapter mAdapter;
    private WheelDialog mTagsDialog;

    @AfterViews
    void initViews() {
        // Passes the activity twice, so that it can act as both the right- and left-button handler
        // it implements.
        setTextTitle("", this, this);

        mClipsRV.setLayoutManager(new GridLayoutManager(this, 5));

        // The presenter is built here because @Extra and @ViewById fields are only filled once
        // @AfterViews runs; onTakeView follows so the presenter can call back into this view.
        mPresenter = new CreateManuscriptPresenter(this, mLocalManuscriptId, mLocalClips);
        mPresenter.onTakeView(this);
    }

    @Override
    public void invokeRight(TextView right, TextView right1) {

        // The secondary button right1 is labelled as preview and calls onPreviewManuscript, yet
        // disableSaveBtn and enableSaveBtn toggle this same view, so it is null until this method
        // runs.
        mSave2DraftBtn = right1;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSave2DraftBtn
                .getLayoutParams();
        // Only the right margin changes, to 24dp, which keeps this button apart from the upload
        // button beside it.
        lp.setMargins(lp.leftMargin, lp.topMargin, DeviceUtils.dp2px(24.0F, this), lp.bottomMargin);
        mSave2DraftBtn.setLayoutParams(lp);
        mSave2DraftBtn.setText(R.string.text_preview);
        mSave2DraftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onPreviewManuscript();
            }
        });

        mUploadBtn = right;
        mUploadBtn.setText(R.string.text_upload);
        mUploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a logged-in user may upload only with role 1
                if (!(isNotNullUser() && UserInfo.USER_IDENTYFY_REPORTER != userInfo.getRole())) {
                    mPresenter.uploadManuscript();
                } else {
                    ToastUtils.showToast(CreateManuscriptActivity.this, R.string.have_no_upload_permission);
                }

            }
        });
    }

    @Click
    void rlManuscriptTags() {
        mPresenter.showTags();
    }

    @Override
    public String getManuscriptTitle() {
        return mTitleEdt.getText().toString().trim();
    }

    @Override
    public String getManuscriptBody() {
        return mManuscriptBodyEdt.getText().toString().trim();
    }

    @Override
    public void setClipCountDetail(int imgCount, int videoCount) {
        // The format arguments go video count first and image count second, the reverse of this
        // method's parameter order.
        mClipCountDetailTxt.setText(getString(
                R.string.text_create_manuscript_clip_num, videoCount, imgCount));
    }

    @Override
    public void disableSaveBtn() {
        mSave2DraftBtn.setEnabled(false);
    }

    @Override
    public void disableUploadBtn() {
        mUploadBtn.setEnabled(false);
    }

    @Override
    public void refreshClipsRV() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLocalClips() {
        // The adapter only exists after this call, so refreshClipsRV, notifyClipSwap and
        // removeClipItem depend on it having run first.
        mAdapter = new ClipAdapter(mPresenter);
        mClipsRV.setAdapter(mAdapter);

        // A drag is reported through ManuscriptClipsDragCallback to ClipAdapter.onItemMove and
        // from there to the presenter.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
                new ManuscriptClipsDragCallback(mAdapter));
        itemTouchHelper.attachToRecyclerView(mClipsRV);
    }

    @Override
    public void showEmptyTitleError() {
        // Shows the error on the title field and moves focus there so the user lands on the field
        // to fix.
        mTitleEdt.setError(getString(R.string.error_empty_manuscript_title));
        mTitleEdt.requestFocus();
    }

    @Override
    public void showIME() {
        CommonUtils.showIME(this, mTitleEdt);
    }

    @Override
    public void enableUploadBtn() {
        mUploadBtn.setEnabled(true);
    }

    @Override
    public void enableSaveBtn() {
        mSave2DraftBtn.setEnabled(true);
    }

    @Override
    public void showSaveDraftDialog() {
        // The progress dialog stays up until cancelDialog closes it.
        CustomProgress.show(this, getString(R.string.text_saving), false, null);
    }

    @Override
    public void cancelDialog() {
        CustomProgress.close();
    }

    @Override
    public int getLocalManuscriptId() {
        return mLocalManuscriptId;
    }

    @Override
    public void setManuscriptTitle(String title) {
        mTitleEdt.setText(title);
    }

    @Override
    public void setManuscriptBody(String text) {
        mManuscriptBodyEdt.setText(text);
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void nav2SelectImgAndVideoView(ArrayList<LocalClipBean> clips) {
        // The picker receives the current clips and returns under REQUEST_CODE_EDIT_CLIPS, where
        // onActivityResult reads EXTRA_SELECTED_CLIPS.
        SelectImgAndVideoActivity_.intent(this).mClips(clips)
                .startForResult(REQUEST_CODE_EDIT_CLIPS);
    }

    @Override
    public void showUploadErrorForNoClips() {
        ToastUtils.showToast(this,R.string.error_no_clip_for_upload_manuscript);
    }

    @Override
    public void showLocationMessage(String location) {
        mLocationTxt.setText(location);
    }

    @Override
    public void createTags(final ArrayList<ManuscriptClass> scriptclassifies, int selectIndex) {
        // selectIndex is matched against class ids, not list positions: with ids [3, 7, 9] and
        // selectIndex 7 the wheel opens at position 1, and when no id matches it opens at 0.
        List<String> tags = new ArrayList<>();
        int index=0;
        for (int i = 0; i < scriptclassifies.size(); i++) {
            int tagId = scriptclassifies.get(i).getClassid();
            if(tagId == selectIndex){
                index = i;
            }
            String name = scriptclassifies.get(i).getName();
            tags.add(name);
        }
        mTagsDialog = WheelDialog.newInstance(this,
                tags, index, new WheelDialog.OnActionDoneListener() {
                    @Override
                    public void onActionDone(int selectedIndex, String selectedString) {
                        mManuscriptTag.setText(selectedString);
                        // Maps the wheel position back to the class id, so the presenter stores an
                        // id while the label shows the name.
                        mPresenter
                                .setManuscriptType(scriptclassifies.get(selectedIndex).getClassid());
                    }
                });
        mTagsDialog.onAction();
    }

    @Override
    public void showTagsView() {
        // Does nothing until createTags has built the dialog.
        if (mTagsDialog != null)
            mTagsDialog.show();
    }


    @Override
    public String getManuscriptTypeName() {
        // Returns the label text, which is whatever the layout shows until a tag has been picked.
        return mManuscriptTag.getText().toString();
    }

    @Override
    public void showSaveDraftError() {

        ToastUtils.showToast(this, getString(R.string.toast_save_failed));
    }

    @Override
    public void showSaveDraftSuccess() {
        Toast.makeText(this, R.string.toast_save_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void toEditVideoClip(LocalClipBean localClipBean) {
        EditVideoClipActivity_.intent(this).mVideoClip(localClipBean)
                .startForResult(REQUEST_CODE_EDIT_VIDEO);
    }

    @Override
    public void toEditImageClip(LocalClipBean localClipBean) {
        EditImageActivity_.intent(this).mLocalImageInfo(localClipBean).startForResult(REQUEST_CODE_EDIT_IMAGE);
    }

    @Override
    public void nav2LocalPreviewView(int id) {
        PreviewActivity_.intent(this)
                .mManuscriptId(id).start();
    }

    @Override
    public void showManuscriptTypeError() {
        ToastUtils.showToast(this,R.string.select_draft_type);
    }

    @Override
    public void notifyClipSwap(int fromPosition, int toPosition) {
        // Only animates the row move; the clip list itself is held by the presenter.
        mAdapter.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void removeClipItem(int position) {
        mAdapter.notifyItemRemoved(position);
    }

    @Override
    public void nav2DraftList() {
        MyDraftsActivity_.intent(this).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored; each branch passes the returned clip data to
        // the presenter.
        if (Activity.RESULT_OK == resultCode
                && REQUEST_CODE_EDIT_CLIPS == requestCode) {
            mPresenter.refreshClips((ArrayList<LocalClipBean>) data
                    .getSerializableExtra(SelectImgAndVideoActivity.EXTRA_SELECTED_CLIPS));
        } else if (Activity.RESULT_OK == resultCode
                && REQUEST_CODE_EDIT_VIDEO == requestCode) {
            // The two edit branches skip the update when no result intent comes back.
            if (data != null) {
                mPresenter.changClips((LocalClipBean) data
                        .getSerializableExtra(EditVideoClipActivity.EXTRA_VIDEO_CLIP));
            }

        } else if (Activity.RESULT_OK == resultCode
                && REQUEST_CODE_EDIT_IMAGE == requestCode) {
            if (data != null) {
                mPresenter.changClips((LocalClipBean) data
                        .getSerializableExtra(EditImageActivity.EXTRA_EDITED_IMAGE));
            }

        }
    }

    @Override
    public void invokeLeft(TextView left, TextView left1) {
        // The left title button and the back key both go through presenter.exit, which can end the
        // screen via close().
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.exit();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the view after the activity is torn down, so the presenter stops calling back
        // into it.
        mPresenter.unTakeView();
    }

    @Override
    public void onBackPressed() {
        mPresenter.exit();
    }

    /**
     * Holder for a clip tile; during a drag it dims to 0.7 alpha and is restored to full alpha
     * when the drag ends.
     */
    private static class ClipItemVH extends RecyclerView.ViewHolder
            implements ItemTouchHelperViewHolder {

        private static final float ALPHA_FULL = 1.0f;
        private final ImageView clipThumbIv;
        private final ImageView playIconIv;
        private final ImageView delClipIv;

        public ClipItemVH(View itemView) {
            super(itemView);
            this.clipThumbIv = (ImageView) itemView.findViewById(R.id.iv_clip_thumb);
            this.playIconIv = (ImageView) itemView.findViewById(R.id.iv_play_icon);
            this.delClipIv = (ImageView) itemView.findViewById(R.id.iv_del_clip);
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
     * Holder for the add-clip tile, which needs no view references of its own.
     */
    private static class AddClipVH extends RecyclerView.ViewHolder {

        public AddClipVH(View itemView) {
            super(itemView);
        }
    }

    /**
     * Keeps no clip list; every count, type and thumbnail comes from the presenter, whose
     * getItemViewType must return the three type constants below.
     */
    public static class ClipAdapter extends RecyclerView.Adapter implements ItemTouchDragAdapter {

        public static final int ITEM_TYPE_ADD_CLIP = 0;
        public static final int ITEM_TYPE_CLIP_IMG = 1;
        public static final int ITEM_TYPE_CLIP_VIDEO = 2;
        private CreateManuscriptPresenter mPresenter;

        public ClipAdapter(CreateManuscriptPresenter presenter) {
            this.mPresenter = presenter;
        }

        @Override
        public int getItemViewType(int position) {
            return mPresenter.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int
                viewType) {
            RecyclerView.ViewHolder holder;

            // Any view type other than ITEM_TYPE_ADD_CLIP gets the clip layout, for images and
            // videos alike.
            if (ITEM_TYPE_ADD_CLIP == viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate
                        (R.layout.item_create_manuscript_add_clip, parent, false);
                holder = new AddClipVH(itemView);
            } else {
                View itemView = LayoutInflater.from(parent.getContext()).inflate
                        (R.layout.item_create_manuscript_clip, parent, false);
                holder = new ClipItemVH(itemView);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // The type is fetched again from the presenter to decide how to bind the row: 0 gives
            // the add tile, 1 an image, 2 a video.
            final int itemViewType = getItemViewType(position);
            if (itemViewType == ITEM_TYPE_ADD_CLIP) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the add tile asks the presenter to open the clip picker.
                        mPresenter.onEditClips();
                    }
                });

            } else {
                ClipItemVH itemVH = (ClipItemVH) holder;
                // The presenter gives a local file path; wrapping it with the FILE scheme gives
                // the URI form the image loader expects.
                ImageLoaderUtils.displayImageForIv(itemVH.clipThumbIv, ImageDownloader.Scheme.FILE.wrap(mPresenter.getClipThumbUrl(position)));
                if (itemViewType == ITEM_TYPE_CLIP_IMG) {
                    // Play icons are reset in both branches because recycled holders can carry the
                    // other type's visibility.
                    itemVH.playIconIv.setVisibility(View.GONE);
                } else if (itemViewType == ITEM_TYPE_CLIP_VIDEO) {
                    itemVH.playIconIv.setVisibility(View.VISIBLE);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition is read at click time, so after drags or deletions
                        // the click still reaches the clip now at this row.
                        mPresenter.editClip(holder.getAdapterPosition());
                    }
                });

                itemVH.delClipIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion is also resolved by the current adapter position; the presenter
                        // then updates the grid through removeClipItem.
                        mPresenter.delClip(holder.getAdapterPosition());
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            // The row count comes from the presenter, so it changes whenever the presenter's clip
            // data changes.
            return mPresenter.getClipItemCount();
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Drag moves are forwarded to the presenter, which reorders its clip data and reports
            // back through notifyClipSwap.
            mPresenter.onSelectClipsMove(fromPosition, toPosition);
        }
    }

}
