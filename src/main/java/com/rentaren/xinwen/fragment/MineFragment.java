/*
 * Runs the user profile ("mine") screen. initViews runs once the views are bound. It fills in the
 * name and head from the inherited userInfo, then creates a MinePresenter and asks it for the
 * user's base info. The presenter answers through showUserBaseInfo, which overwrites the counters,
 * authentication state, level, name, avatar and role badge from the response. Four click handlers
 * each start one activity with the inherited context. getMinePresenter returns null until
 * initViews has run.
 */
package com.rentaren.xinwen.fragment;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miriria.widget.RoundImageView;
import com.rentaren.xinwen.MainActivity;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.activity.FeedbackActivity_;
import com.rentaren.xinwen.activity.PerfectUserInfoActivity_;
import com.rentaren.xinwen.activity.SettingActivity_;
import com.rentaren.xinwen.activity.UserAuthenticationActivity_;
import com.rentaren.xinwen.base.BaseFragment;
import com.rentaren.xinwen.bean.entity.UserInfo;
import com.rentaren.xinwen.bean.user.UserBaseInfoRespBean;
import com.rentaren.xinwen.libs.imageloader.ImageLoaderUtils;
import com.rentaren.xinwen.presenter.MinePresenter;
import com.rentaren.xinwen.utils.CommonUtils;
import com.rentaren.xinwen.utils.DeviceUtils;
import com.rentaren.xinwen.utils.OSSThumbUtils;
import com.rentaren.xinwen.utils.StringUtil;
import com.rentaren.xinwen.view.IMineView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_my)
public class MineFragment extends BaseFragment implements IMineView {

    /**
     * Assigned only in initViews, so it stays null before the views are bound.
     */
    MinePresenter minePresenter;

    public MinePresenter getMinePresenter() {
        return minePresenter;
    }

    /**
     * Background colors for the text avatar, indexed by CommonUtils.getIndex on the cached user id
     * in showUserBaseInfo. That index must stay within 0 to 9, since the array has ten entries.
     */
    public static final String[] RANDOMCOLOR = {"#FFF6BF26", "#FF78C06E", "#FF5C6BC0", "#FF78919D", "#FFFF943E", "#FF5EC9F6", "#FFBD84CD", "#FFFF8E6B", "#FF6BB5CE", "#FFF65E8D"};
    /**
     * A head URL equal to this string counts as having no custom photo. showUserBaseInfo then
     * shows the text avatar instead of the image, unless the name is empty.
     */
    public static final String DEFAULT_USER_HEAD_URL= "http://img.newsapp.example/default/head_laucher1.png";


    @ViewById
    RelativeLayout rlUser;
    @ViewById
    RoundImageView rivHeadImg;
    @ViewById
    TextView tvUserName;

    @ViewById
    TextView tvAuthInst;
    @ViewById
    TextView tvUserRole;
    @ViewById
    TextView tvManuscriptCount;
    @ViewById
    TextView tvAdoptedCount;
    @ViewById
    TextView tvExperienceCount;
    @ViewById
    TextView stvTextHead;

    @ViewById
    TextView tvUserLevel;

    @ViewById
    ImageView ivInstIcon;

    @ViewById
    TextView tvUserAuthFlag;

    @ViewById
    TextView tvUserAuthStatus;

    @ViewById
    LinearLayout llRoleInfo;

    @ViewById
    View viTitleHeader;

    /**
     * Fills the screen from cached data first so it is not blank while the request runs. The
     * presenter's reply later replaces these values.
     */
    @AfterViews
    void initViews() {
        // The SDK string is parsed as an integer. On API 19 (KITKAT) and below the title header
        // view is hidden, and on later versions it is shown.
        if (Integer.parseInt(Build.VERSION.SDK) <= Build.VERSION_CODES.KITKAT) {
            viTitleHeader.setVisibility(View.GONE);
        } else {
            viTitleHeader.setVisibility(View.VISIBLE);
        }
        if (isNotNullUser()) {
            tvUserName.setText(userInfo.getName());
            ImageLoaderUtils.displayImageForDefaultHead(rivHeadImg, userInfo.getHead());
        }
        // Passing this as the IMineView is what routes the presenter's result back into
        // showUserBaseInfo.
        minePresenter = new MinePresenter(context, this);
        minePresenter.getUserBaseInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Click
    void rlSetting() {
        SettingActivity_.intent(context).start();
    }

    @Click
    void rlUserAuth() {
        UserAuthenticationActivity_.intent(context).start();
    }


    @Click
    void rlUser() {
        // The "perfect" flag is passed to the profile-editing activity through its intent builder.
        PerfectUserInfoActivity_.intent(context).useFlag("perfect").start();
    }

    @Click
    void rlFeedback() {
        FeedbackActivity_.intent(context).start();
    }


    /**
     * A null response, user or detail makes the method return without touching any view, so the
     * values from initViews remain.
     */
    @Override
    public void showUserBaseInfo(UserBaseInfoRespBean userBaseInfo) {
        if (userBaseInfo != null) {
            if (userBaseInfo.getUser() != null) {
                if (userBaseInfo.getUser().getDetail() != null) {
                    if ((userInfo != null) && (userBaseInfo.getUser().getDetail().getSex() != null)) {
                        // Updates the shared userInfo object in place rather than any view.
                        userInfo.setSex(userBaseInfo.getUser().getDetail().getSex());
                    }
                    if (userBaseInfo.getUser().getDetail().getScriptCount() != null) {
                        // The count and label go on separate lines; for example, a script count of
                        // 12 becomes "12", a newline, a space, then the label text.
                        tvManuscriptCount.setText(userBaseInfo.getUser().getDetail().getScriptCount() + "\n " + getResources().getString(R.string.text_mine_manuscript));
                    }

                    if (userBaseInfo.getUser().getDetail().getScriptUsedCount() != null) {
                        // The label is chosen from the cached userInfo role, not from the role in
                        // this response. Editors get text_use_manuscript and everyone else gets
                        // text_manuscript_used.
                        if ((userInfo != null) && (userInfo.getRole() != null) && (userInfo.getRole() == UserInfo.USER_IDENTYFY_COMMMISSIONING_EDITOR)) {
                            tvAdoptedCount.setText(userBaseInfo.getUser().getDetail().getScriptUsedCount() + "\n " + getResources().getString(R.string.text_use_manuscript));
                        } else {
                            tvAdoptedCount.setText(userBaseInfo.getUser().getDetail().getScriptUsedCount() + "\n " + getResources().getString(R.string.text_manuscript_used));

                        }

                    }
                    if (userBaseInfo.getUser().getDetail().getExperience() != null) {
                        tvExperienceCount.setText(userBaseInfo.getUser().getDetail().getExperience() + "\n " + getResources().getString(R.string.text_mine_experience));
                    }
                    // Only verify status 1 or 2 takes the authenticated branch. A null institution
                    // or any other status takes the else branch, which shows the unauthenticated
                    // flag.
                    if ((userBaseInfo.getUser().getDetail().getInstitution() != null) && ((userBaseInfo.getUser().getDetail().getInstitution().getVerifyStatus() == 1) || (userBaseInfo.getUser().getDetail().getInstitution().getVerifyStatus() == 2))) {
                       //显示媒体号
                        if (!TextUtils.isEmpty(userBaseInfo.getUser().getDetail().getInstitution().getInstName())){
                            // The institution name is shown only when it is non-empty; otherwise
                            // tvAuthInst keeps its layout visibility.
                            tvAuthInst.setVisibility(View.VISIBLE);
                            tvAuthInst.setText(userBaseInfo.getUser().getDetail().getInstitution().getInstName());
                        }

                        ImageLoaderUtils.displayImageForIv(ivInstIcon, OSSThumbUtils.getHeadThumb(userBaseInfo.getUser().getDetail().getInstitution().getLogoUrl()));
                        // Hides MainActivity's badge on this tab when the user is authenticated,
                        // and shows it otherwise. This is skipped when the host is not
                        // MainActivity.
                        if (getActivity() instanceof MainActivity)
                            ((MainActivity) context).showMineBageItem(false);
                        tvUserAuthFlag.setVisibility(View.GONE);
                        tvUserAuthStatus.setText(R.string.txt_user_authed);

                    } else {
                        tvUserAuthFlag.setVisibility(View.VISIBLE);
                        tvUserAuthStatus.setText(R.string.txt_user_unauth);
                        if (getActivity() instanceof MainActivity)
                            ((MainActivity) context).showMineBageItem(true);

                    }
                    if (userBaseInfo.getUser().getDetail().getLevel() != null) {
                        // For example, level 3 gives the level label followed by "3", and a null
                        // level gives the label followed by "0".
                        tvUserLevel.setText(getResources().getString(R.string.text_mine_level) + userBaseInfo.getUser().getDetail().getLevel());
                    } else {
                        tvUserLevel.setText(getResources().getString(R.string.text_mine_level) + "0");
                    }

                    // When getOften is null, the name, avatar and role badge keep whatever was
                    // shown before.
                    if (userBaseInfo.getUser().getDetail().getOften() != null) {
                        String userName = userBaseInfo.getUser().getDetail().getOften().getName().trim();
                        String userHeadUrl =  userBaseInfo.getUser().getDetail().getOften().getHead().trim();
                        if(!TextUtils.isEmpty(userName)){
                            tvUserName.setText(userName);
                        }
                        // Because && binds tighter than ||, this reads as (URL non-empty and not
                        // the default) or name empty. So URL "" with name "abc" shows the text
                        // avatar, while an empty name always takes the image branch.
                        if (!TextUtils.isEmpty(userHeadUrl) && !DEFAULT_USER_HEAD_URL.equals(userHeadUrl)   || TextUtils.isEmpty(userName)) {
                            stvTextHead.setVisibility(View.GONE);
                            rivHeadImg.setVisibility(View.VISIBLE);
                            ImageLoaderUtils.displayImageForDefaultHead(rivHeadImg, OSSThumbUtils.getHeadThumb(userHeadUrl));
                        }else {
                            stvTextHead.setVisibility(View.VISIBLE);
                            rivHeadImg.setVisibility(View.GONE);
                            stvTextHead.setText(StringUtil.getShowStr(userName));
                            // The circle shows StringUtil.getShowStr of the name. Its color comes
                            // from the cached user id, or from null when userInfo is missing.
                            stvTextHead.setBackgroundDrawable(DeviceUtils.getBackgroundDrawable(1, RANDOMCOLOR[CommonUtils.getIndex(userInfo == null ? null : userInfo.getUserId())]));
                        }

                        // The role badge compares the role from this response. Reporter and
                        // commissioning editor get their own text, and any other role hides the
                        // badge.
                        if (UserInfo.USER_IDENTYFY_REPORTER == userBaseInfo.getUser().getDetail().getOften().getRole()) {
                            tvUserRole.setVisibility(View.VISIBLE);
                            tvUserRole.setText(R.string.user_role_reporter);
                        } else if (UserInfo.USER_IDENTYFY_COMMMISSIONING_EDITOR == userBaseInfo.getUser().getDetail().getOften().getRole()) {
                            tvUserRole.setVisibility(View.VISIBLE);
                            tvUserRole.setText(R.string.user_role_editor);
                        } else {
                            tvUserRole.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }
}
