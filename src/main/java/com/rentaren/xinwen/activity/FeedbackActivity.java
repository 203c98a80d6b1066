/*
 * Screen for sending user feedback. The title bar's right-hand text becomes the send action
 * through invokeRight. sendFeedback checks the typed text, wraps it in a FeedBackReqBean and hands
 * it to UserDao. The NetCallbackListener then reports the outcome by toast. Only success closes
 * the screen; both failure paths leave it open so the user can retry.
 */
package com.rentaren.xinwen.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.base.BaseActivity;
import com.rentaren.xinwen.base.BaseRespBean;
import com.rentaren.xinwen.bean.user.FeedBackReqBean;
import com.rentaren.xinwen.dao.UserDao;
import com.rentaren.xinwen.interfaces.IRightButton;
import com.rentaren.xinwen.net.NetCallbackListener;
import com.rentaren.xinwen.utils.DeviceUtils;
import com.rentaren.xinwen.utils.ToastUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity implements IRightButton {

    @ViewById
    EditText etUserFeedBack;

    @AfterViews
    void initViews() {
        // Passes this activity, which implements IRightButton, so the title bar can hand its
        // right-hand view to invokeRight.
        setTextTitle(R.string.feed_back,null,this);
        // Sizes the input box once, after the views are injected.
        layout();
    }

    @Override
    public void invokeRight(TextView tvTitleRight, TextView tvTitle) {
        tvTitleRight.setVisibility(View.VISIBLE);
        tvTitleRight.setText(R.string.text_send_feedback);
        tvTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
    }

    /**
     * 提交反馈
     */
    private void sendFeedback() {
        // replaceAll removes every space, including those between words, so "a b" is sent as "ab".
        // Input made only of spaces becomes empty and is rejected below.
        String content = etUserFeedBack.getText().toString().replaceAll(" ", "");
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(this, R.string.notice_activity_feed_input_text);
        } else {
            FeedBackReqBean feedBackReqBean = new FeedBackReqBean();
            feedBackReqBean.uReviewText = content;
            UserDao.sendFeedback(this, feedBackReqBean, new NetCallbackListener() {
                @Override
                public void onSuccessResponse(Object obj) {
                    ToastUtils.showToast(FeedbackActivity.this, R.string.notice_activity_feed_success);
                    finish();
                }

                @Override
                public void onFailedResponse(Object obj) {
                    if (obj != null) {
                        // The failure object is cast to BaseRespBean so its error code can be
                        // appended to the failure text. A null object shows nothing at all.
                        BaseRespBean bean = (BaseRespBean) obj;
                        String noticeInfo = getResources().getString(R.string.notice_activity_feed_failed)
                                + bean.getErrorCode();
                        ToastUtils.showToast(FeedbackActivity.this, noticeInfo);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Transport-level errors carry no server error code, so only the plain failure
                    // text is shown.
                    ToastUtils.showToast(FeedbackActivity.this, R.string.notice_activity_feed_failed);
                }
            });
        }

    }

    private void layout() {
        LinearLayout.LayoutParams mParam = (LinearLayout.LayoutParams) etUserFeedBack.getLayoutParams();
        // The box height is set to one third of the screen height; for example, a 1920-pixel-high
        // screen gives 640.
        mParam.height = DeviceUtils.getScreenSize(this).y / 3;
    }

}
