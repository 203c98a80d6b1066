/*
 * Hosts a single manuscript fragment that lists drafts, passing through the flag extra this screen
 * was started with. For users whose role is not the normal one, it also adds a search button to
 * the title bar.
 */
package com.rentaren.xinwen.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.rentaren.xinwen.R;
import com.rentaren.xinwen.base.BaseActivity;
import com.rentaren.xinwen.bean.entity.UserInfo;
import com.rentaren.xinwen.fragment.ManuscriptFragment;
import com.rentaren.xinwen.fragment.ManuscriptFragment_;
import com.rentaren.xinwen.interfaces.IRightButton;
import com.rentaren.xinwen.view.IMyDraftView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_my_drafts)
public class MyDraftsActivity extends BaseActivity implements IMyDraftView, IRightButton {
    @Extra
    String flag;

    ManuscriptFragment manuscriptFragment;

    @AfterViews
    void initViews() {
        // The third argument registers this activity, which implements IRightButton, as the
        // right-button handler that invokeRight serves.
        setTextTitle(R.string.title_my_draft, null, this);

        // flag comes from the launching intent and may be null when no extra was given; the
        // fragment receives it unchanged.
        manuscriptFragment = ManuscriptFragment_.builder().flag(flag).build();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.flHome, manuscriptFragment);
        // commitAllowingStateLoss lets the replace go through even after state has been saved, at
        // the cost that it may not survive a restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void invokeRight(TextView right, TextView right1) {
        // With no userInfo, or with the normal role, nothing is changed and the right view keeps
        // whatever visibility it already had.
        if (userInfo != null && userInfo.getRole().intValue() != UserInfo.USER_IDENTYFY_NORMAL) {
            right.setVisibility(View.VISIBLE);
            right.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.icon_search), null);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchActivity_.intent(MyDraftsActivity.this).start();
                }
            });
        }
    }
}
