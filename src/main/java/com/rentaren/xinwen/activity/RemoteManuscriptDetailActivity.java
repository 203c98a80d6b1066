/*
 * Shows the details of one remote manuscript, identified by the manuscriptId extra, and lets a
 * user whose role matches the commissioning-editor constant use it. initViews creates the
 * presenter before the swipe-refresh and recycler setup, because both of them call into it. The
 * presenter then drives the screen through the view interface. It loads the manuscript, hands back
 * the clip and user adapters, fills the fields through setViewData, and switches loading, the
 * empty panel and the used or unused state of the use button.
 */
package com.rentaren.xinwen.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentaren.xinwen.R;
import com.rentaren.xinwen.adapter.ManuscriptUserAdapter;
import com.rentaren.xinwen.adapter.RemoteClipAdapter;
import com.rentaren.xinwen.base.BaseActivity;
import com.rentaren.xinwen.bean.entity.UserInfo;
import com.rentaren.xinwen.bean.manuscript.GetManuscriptDetailRespBean;
import com.rentaren.xinwen.bean.manuscript.RemoteManuscriptBean;
import com.rentaren.xinwen.presenter.RemoteManuDetailPresenter;
import com.rentaren.xinwen.utils.DateTimeUtils;
import com.rentaren.xinwen.view.IRemoteManuDetailView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_remote_manuscript_detail)
public class RemoteManuscriptDetailActivity extends BaseActivity implements IRemoteManuDetailView {
    @Extra
    String manuscriptId;

    @ViewById
    LinearLayout llDraftInfo;

    @ViewById
    LinearLayout llEmptyDraftView;

    @ViewById
    SwipeRefreshLayout manuDetailSwipeRefreshLayout;

    @ViewById
    TextView tvRemoteManuDetailName;

    @ViewById
    TextView tvRemoteManuDetailTime;

    @ViewById
    TextView tvRemoteManuDetailAuthor;

    @ViewById
    TextView tvRemoteManuLocation;

    @ViewById
    TextView tvRemoteManuUserCount;

    @ViewById
    TextView tvRemoteManuClassify;

    @ViewById
    TextView tvRemoteManuDesc;

    @ViewById
    TextView tvClipsCount;

    @ViewById
    RecyclerView rvRemoteManuClips;

    @ViewById
    RecyclerView rvRemoteManuUsers;

    @ViewById
    TextView tvUseRemoteManu;

    RemoteManuDetailPresenter remoteManuDetailPresenter;

    TextView rightButton;

    @AfterViews
    void initViews() {
        setTextTitle("");

        // Must come before initSwipeRefresh and initRecyclerView, since initRecyclerView calls
        // setAdapter on this field right away and the posted refresh calls getRemoteManuById on
        // it.
        remoteManuDetailPresenter = new RemoteManuDetailPresenter(this, this);

        initSwipeRefresh();
        initRecyclerView();
        checkUser();
    }

    // only role 2 may use a remote manuscript
    private void checkUser() {
        // When isNotNullUser is false neither branch runs, so the use button keeps the visibility
        // the layout gives it.
        if (isNotNullUser()) {
            if (UserInfo.USER_IDENTYFY_COMMMISSIONING_EDITOR == userInfo.getRole()) {
                tvUseRemoteManu.setVisibility(View.VISIBLE);
            }else {
                tvUseRemoteManu.setVisibility(View.GONE);
            }
        }
    }

    private void initRecyclerView() {
        // Clips are laid out five per row in a grid, while users are listed one per row.
        rvRemoteManuClips.setLayoutManager(new GridLayoutManager(this, 5));
        rvRemoteManuUsers.setLayoutManager(new LinearLayoutManager(this));
        // The adapters are not returned here; the presenter delivers them through setClipsAdapter
        // and setManuscriptUserAdapter.
        remoteManuDetailPresenter.setAdapter();
    }

    private void initSwipeRefresh() {
        manuDetailSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // Posting runs the first load from the view's message queue once the layout is attached,
        // so the spinner switched on here is actually drawn.
        manuDetailSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                manuDetailSwipeRefreshLayout.setRefreshing(true);
                remoteManuDetailPresenter.getRemoteManuById(manuscriptId);
            }
        });

        manuDetailSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down gesture reloads the same id; the layout has already turned its own
                // spinner on, and showLoading leaves it that way.
                remoteManuDetailPresenter.getRemoteManuById(manuscriptId);
            }
        });
    }

    @Click
    void tvScanRemoteManu() {
    }


    @Click
    void tvUseRemoteManu(){
        remoteManuDetailPresenter.useManuscript();
    }

    @Override
    public void showLoading() {
        // Checking isRefreshing avoids setting the spinner again when a pull gesture already
        // started it; hideLoading mirrors this.
        if (!manuDetailSwipeRefreshLayout.isRefreshing()) {
            manuDetailSwipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void hideLoading() {
        if (manuDetailSwipeRefreshLayout.isRefreshing()) {
            manuDetailSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void setViewData(
            GetManuscriptDetailRespBean getManuscriptDetailRespBean) {
        // A null script leaves every field unchanged. Each text field below is likewise only
        // overwritten when its value is non-empty, so earlier or layout text survives missing
        // values.
        if (getManuscriptDetailRespBean.getScript() != null) {
            RemoteManuscriptBean script = getManuscriptDetailRespBean.getScript();

            if (!TextUtils.isEmpty(script.getName())) {
                tvRemoteManuDetailName.setText(getManuscriptDetailRespBean
                        .getScript().getName());
            }

            if (!TextUtils.isEmpty(String.valueOf(script.getCreatedtime()))) {
                tvRemoteManuDetailTime.setText(DateTimeUtils
                        .formatTime(script.getCreatedtime()));
            }

            if (!TextUtils.isEmpty(script.getUserName())) {
                String authorName = getString(R.string.text_author_name)
                        + script.getUserName();
                tvRemoteManuDetailAuthor.setText(authorName);
            }

            if (!TextUtils.isEmpty(script.getPosition())) {
                tvRemoteManuLocation.setText(script.getPosition());
            }

            if (!TextUtils.isEmpty(script.getClassifiName())) {
                tvRemoteManuClassify.setText(script.getClassifiName());
            }

            if (!TextUtils.isEmpty(script.getDescription())) {
                tvRemoteManuDesc.setText(script.getDescription());
            }

            // The second count is the clips that are not videos. For 7 clips of which 3 are
            // videos, the string receives 3 and 4.
            tvClipsCount.setText(getString(R.string.text_create_manuscript_clip_num,
                    script.getClipVideoCount(),script.getClipcount() - script.getClipVideoCount()));

            // A null user list is shown as zero users rather than left unset.
            if (script.getUseroftens() != null) {
                tvRemoteManuUserCount.setText(getString(R.string.text_remote_manuscript_user_count, script.getUseroftens().size()));
            }else {
                tvRemoteManuUserCount.setText(getString(R.string.text_remote_manuscript_user_count, 0));
            }

        }
    }

    @Override
    public void setClipsAdapter(RemoteClipAdapter remoteClipAdapter) {
        rvRemoteManuClips.setAdapter(remoteClipAdapter);
    }

    @Override
    public void setManuscriptUserAdapter(
            ManuscriptUserAdapter manuscriptUserAdapter) {
        rvRemoteManuUsers.setAdapter(manuscriptUserAdapter);
    }

    @Override
    public void disableUseView() {
        // Once the manuscript is used, the button stops taking clicks and loses its compound
        // drawables. enableUseView restores clickability, background and text, but not those
        // drawables.
        tvUseRemoteManu.setClickable(false);
        tvUseRemoteManu.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_remote_manuscript_use_state));
        tvUseRemoteManu.setText(R.string.text_used);
        tvUseRemoteManu.setCompoundDrawables(null, null, null, null);
    }

    @Override
    public void enableUseView() {
        tvUseRemoteManu.setClickable(true);
        tvUseRemoteManu.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_remote_manuscript_unuse_state));
        tvUseRemoteManu.setText(R.string.text_to_use);
    }

    @Override
    public void showEmptyView() {
        // The info and empty panels are switched as a pair, so exactly one of them is visible.
        llDraftInfo.setVisibility(View.GONE);
        llEmptyDraftView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyView() {
        llDraftInfo.setVisibility(View.VISIBLE);
        llEmptyDraftView.setVisibility(View.GONE);
    }

}
