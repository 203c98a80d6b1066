/*
 * Keeps two lists of local clips: mAllLocalClips, taken from the view and returned in onDone, and
 * mSelectClips, its shown subset without FLAG_REMOVED clips. Adding appends to both lists;
 * deleting drops a FLAG_VIRTUAL clip from both but only flags other clips and drops them from the
 * selection. Edits and moves find each clip by its place in both lists so the lists stay in step.
 * onTakeView must run first, as it sets mView and mAllLocalClips; a separate toggle tracks whether
 * the bottom pane is expanded.
 */
package com.rentaren.xinwen.presenter;

import android.content.Context;

import com.rentaren.xinwen.bean.manuscript.LocalClipBean;
import com.rentaren.xinwen.utils.ListUtils;
import com.rentaren.xinwen.utils.LocalClipWrapper;
import com.rentaren.xinwen.view.ISelectImgAndVideoView;

import java.util.ArrayList;

public class SelectImgAndVideoPresenter extends IPresenter<ISelectImgAndVideoView> {
    private Context mContext;
    private ISelectImgAndVideoView mView;
    private ArrayList<LocalClipBean> mAllLocalClips;
    private ArrayList<LocalClipBean> mSelectClips = new ArrayList<>();
    private boolean mExploded;
    private LocalClipBean mToEditedclip;
    private CharSequence mLastTitle;

    public SelectImgAndVideoPresenter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void onTakeView(ISelectImgAndVideoView iView) {
        mView = iView;

        mView.showSelectBucketFragment();

        mAllLocalClips = mView.getAllLocalClips();

        mSelectClips.clear();
        // 标志为5的剪辑已被删除，不显示在已选列表中
        for (LocalClipBean clip : mAllLocalClips) {
            if (clip.getFlag() != LocalClipBean.FLAG_REMOVED) {
                mSelectClips.add(clip);
            }
        }
        mView.showSelectedClips();
        mView.updateCountTxt(mSelectClips.size());
    }

    @Override
    public void unTakeView() {
        mView = null;
        mContext = null;
    }

    public void addClip(LocalClipBean clip) {
        // The new clip's order is its index at the end of the selection: with 3 clips selected it
        // gets order 3 and the view is told to insert at position 3.
        clip.setOrder(mSelectClips.size());

        mAllLocalClips.add(clip);
        mSelectClips.add(clip);

        mView.notifyInsertSelectedClip(mSelectClips.size() - 1);
        mView.updateCountTxt(mSelectClips.size());

    }

    public void onBucketSelected(int position, String id, String bucketName) {
        mView.updateTitle(bucketName);
        mView.showSelectMediaFragment(position, id);
    }

    public int getSelectMediaCount() {
        return mSelectClips.size();
    }

    public LocalClipBean getSelectedClip(int position) {
        return mSelectClips.get(position);
    }

    /**
     * Duration is end minus start seek index, e.g. 1000 and 4000 give 3000; a position out of
     * range throws from ArrayList.get.
     */
    public long getClipDuration(int position) {
        LocalClipBean localClipBean = mSelectClips.get(position);
        return localClipBean.getEndSeekIndex() - localClipBean.getStartSeekIndex();
    }

    public int getSelectedClipType(int position) {
        return mSelectClips.get(position).getType();
    }

    public String getClipThumbUrl(int position) {
        return new LocalClipWrapper(mSelectClips.get(position)).getClipThumbUrl();
    }

    public void onDone() {
        mView.onDone(mAllLocalClips);
    }

    public void onExplodeViewAction() {
        if (!mExploded) {
            mView.explodeBottomPan();
            mExploded = true;
        } else {
            mView.shrinkBottomPan();
            mExploded = false;
        }
    }

    /**
     * Returns true only when the pane was expanded and has now been shrunk, so the caller knows
     * the back press was used.
     */
    public boolean handleBackAction() {
        boolean handled = false;
        if (mExploded) {
            mView.shrinkBottomPan();
            mExploded = false;
            handled = true;
        }
        return handled;
    }

    public void onDelClip(int position) {
        // Negative positions are ignored; a position at or past the selection size throws from
        // ArrayList.get.
        if (position >= 0) {
            LocalClipBean clip = mSelectClips.get(position);
            // 标志为1的剪辑直接移除，其余剪辑标记为5
            if (clip.getFlag() == LocalClipBean.FLAG_VIRTUAL) {
                mAllLocalClips.remove(clip);
                mSelectClips.remove(clip);
            } else {
                clip.setFlag(LocalClipBean.FLAG_REMOVED);

                mSelectClips.remove(clip);
            }
            // Orders are renumbered from the removed position on: removing position 1 of four
            // clips gives the old clips at 2 and 3 the orders 1 and 2, and earlier clips keep
            // theirs.
            for (int i = position; i < mSelectClips.size(); i++) {
                mSelectClips.get(i).setOrder(i);
            }
            mView.notifyRemoveClip(position);
            mView.updateCountTxt(mSelectClips.size());
        }
    }

    public void onEditClip(int adapterPosition) {
        mToEditedclip = mSelectClips.get(adapterPosition);
        // 类型1为图片，类型0为视频
        if (mToEditedclip.getType() == LocalClipBean.TYPE_IMAGE) {
            mView.nav2EditImageView(mToEditedclip);
        } else if (mToEditedclip.getType() == LocalClipBean.TYPE_VIDEO) {
            mView.nav2EditVideoView(mToEditedclip);
        }
    }

    /**
     * Needs onEditClip to have run first; the edited copy takes the old clip's place in both
     * lists, and if the old clip is not found indexOf returns -1 and set throws.
     */
    public void onEditDone(LocalClipBean serializableExtra) {
        // 更新编辑好的剪辑
        mAllLocalClips.set(mAllLocalClips.indexOf(mToEditedclip), serializableExtra);
        int index = mSelectClips.indexOf(mToEditedclip);
        mSelectClips.set(index, serializableExtra);
        mView.notifyChangeClip(index);
    }

    public void onSelectClipsMove(int fromPosition, int toPosition) {
        // Both full-list positions are looked up before anything moves, since moving the selection
        // first would change which clips sit at those positions.
        int originalFromPosition = mAllLocalClips.indexOf(mSelectClips.get(fromPosition));
        int originalToPosition = mAllLocalClips.indexOf(mSelectClips.get(toPosition));

        ListUtils.relocationItem(mSelectClips, fromPosition, toPosition);
        ListUtils.relocationItem(mAllLocalClips, originalFromPosition, originalToPosition);

        mView.notifyClipSwap(fromPosition, toPosition);
    }

    public void addClips(ArrayList<LocalClipBean> clips) {
        for (LocalClipBean clip : clips) {
            addClip(clip);
        }
    }

    /**
     * The tab title is kept so onCancelSelectMedia can put it back after onBucketSelected has
     * replaced it with a bucket name.
     */
    public void onTabSelect(CharSequence text) {
        mLastTitle = text;
        mView.updateTitle(mLastTitle);
    }

    public void onCancelSelectMedia() {
        mView.updateTitle(mLastTitle);
    }
}
