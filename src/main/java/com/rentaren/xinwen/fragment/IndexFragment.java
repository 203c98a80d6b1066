/*
 * Home screen that shows editor or reporter actions by user role, shows the institution name, and
 * opens drafts, live recording, the camera or manuscript creation on click. View fields and click
 * bindings come from AndroidAnnotations: IndexFragment_ fills them and then calls initViews. An
 * IndexPresenter is built with this fragment as its IIndexView, and showInstInfo updates the name
 * from a UserAuthEvent.
 */
package com.rentaren.xinwen.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentaren.xinwen.R;
import com.rentaren.xinwen.activity.CreateManuscriptActivity_;
import com.rentaren.xinwen.activity.LiveRecordActivity_;
import com.rentaren.xinwen.activity.MyDraftsActivity_;
import com.rentaren.xinwen.base.BaseFragment;
import com.rentaren.xinwen.bean.entity.UserInfo;
import com.rentaren.xinwen.eventbus.UserAuthEvent;
import com.rentaren.xinwen.presenter.IndexPresenter;
import com.rentaren.xinwen.utils.ToastUtils;
import com.rentaren.xinwen.view.IIndexView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_index)
public class IndexFragment extends BaseFragment implements IIndexView {

    @ViewById
    LinearLayout llReporterActions, llEditerActions, llPendingApprovalDraft, llManagerLive, llCreateDraft, llStartRecord,
            llStartLive;

    @ViewById
    TextView tvInstName;

    @ViewById
    ImageView ivInstBg;

    @ViewById
    RelativeLayout rlMyDrafts, rlMyLives, rlAuditedDrafts;

    //打开过相机时, 返回页面后提示拍摄完成
    private boolean useCamera;

    //处理IIndex的接口
    private IndexPresenter indexPresenter;

    @AfterViews
    void initViews() {
        // Built again each time the view is set up, after the views are bound.
        indexPresenter = new IndexPresenter(context, this);

        if (isNotNullUser()) {
            // A null role is treated like a commissioning editor: the editor actions show and the
            // reporter actions hide, and every other role gets the reporter actions.
            if (userInfo.getRole() == null || userInfo.getRole() == UserInfo.USER_IDENTYFY_COMMMISSIONING_EDITOR) {
                llReporterActions.setVisibility(View.GONE);
                llEditerActions.setVisibility(View.VISIBLE);
            } else {
                llEditerActions.setVisibility(View.GONE);
                llReporterActions.setVisibility(View.VISIBLE);
            }
            // The institution's own name shows only for a non-null role other than
            // USER_IDENTYFY_NORMAL with a non-empty institution name; a null role or an empty name
            // falls back to R.string.inst_baoxinwen.
            if (userInfo != null && userInfo.getRole() != null && userInfo.getRole() != UserInfo.USER_IDENTYFY_NORMAL) {
                if (userInfo.getInstitution() != null && !TextUtils.isEmpty(userInfo.getInstitution().getInstName())) {
                    tvInstName.setText(userInfo.getInstitution().getInstName());
                } else {
                    tvInstName.setText(R.string.inst_baoxinwen);
                }
            } else {
                tvInstName.setText(R.string.inst_baoxinwen);
            }
        }
    }

    @Click
    void rlMyDrafts() {
        MyDraftsActivity_.intent(this).start();
    }

    @Click
    void rlMyLives() {
    }

    /**
     * 开始直播
     */
    @Click
    void llStartLive() {
        LiveRecordActivity_.intent(this).start();
    }

    /**
     * 审核通过的稿件
     */
    @Click
    void rlAuditedDrafts() {
        // Opens the same drafts screen as llPendingApprovalDraft, but with the "Audited" flag.
        MyDraftsActivity_.intent(context).flag("Audited").start();
    }

    /**
     * 待审核稿件
     */
    @Click
    void llPendingApprovalDraft() {
        MyDraftsActivity_.intent(context).start();
    }

    /**
     * 打开照相机
     */
    @Click
    void llStartRecord() {
        Intent intent = new Intent();
        intent.setAction("android.media.action.STILL_IMAGE_CAMERA");
        startActivity(intent);
        // Set after launch so onResume shows the finished toast on return.
        useCamera = true;
    }

    /**
     * 创建稿件
     */
    @Click
    void llCreateDraft() {
        CreateManuscriptActivity_.intent(this).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Toasts at most once per camera launch, since the flag is cleared on every resume.
        if (useCamera) {
            ToastUtils.showToast(context, R.string.record_finish);
        }
        useCamera = false;
    }

    @Override
    public void showInstInfo(UserAuthEvent userAuthEvent) {
        // An empty name leaves the current text unchanged; getInstitutionOfUser is used without a
        // check, so the event must carry an institution.
        if (!TextUtils.isEmpty(userAuthEvent.getInstitutionOfUser().getInstName())) {
            tvInstName.setText(userAuthEvent.getInstitutionOfUser().getInstName());
        }
    }
}
