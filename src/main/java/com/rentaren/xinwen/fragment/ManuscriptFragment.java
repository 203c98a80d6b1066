/*
 * Shows two manuscript tabs, each a SwipeRefreshLayout around a RecyclerView, and lets
 * ManuscriptPresenter fill them. Setup order matters: the presenter builds the adapters and hands
 * each back through one of the set*Adapter callbacks, and only then are empty-view observers
 * attached and the event bus registered. Pull-to-refresh and reaching the last row both go through
 * loadData, with false meaning a fresh load and true the next page. The presenter reports progress
 * through the start/cancelLoading callbacks, and finished loads and adapter changes recompute the
 * empty text from the adapter's item count.
 */
package com.rentaren.xinwen.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.miriria.widget.interfaces.ConfirmCallBack;
import com.miriria.widget.utils.DialogUtils;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.adapter.EditerManuscriptAdapter;
import com.rentaren.xinwen.adapter.LocalManuscriptAdapter;
import com.rentaren.xinwen.adapter.RemoteManuscriptAdapter;
import com.rentaren.xinwen.base.BaseFragment;
import com.rentaren.xinwen.bean.entity.UserInfo;
import com.rentaren.xinwen.bean.manuscript.LocalManuscriptBean;
import com.rentaren.xinwen.bean.manuscript.RemoteManuscriptBean;
import com.rentaren.xinwen.presenter.ManuscriptPresenter;
import com.rentaren.xinwen.utils.ToastUtils;
import com.rentaren.xinwen.view.ILocalManuscriptView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

/**
 * 稿件列表：两个页签，记者（角色0、1）为本地草稿和已上传稿件，编辑（角色2）为待采用和已采用稿件。
 * 下拉刷新，滑到底部加载更多。
 */
@EFragment(R.layout.fragment_manuscript)
public class ManuscriptFragment extends BaseFragment implements ILocalManuscriptView {

    /**
     * 首页"审核通过"入口传入，打开时显示第二个页签
     */
    public static final String FLAG_AUDITED = "Audited";

    /**
     * A null flag or any value other than FLAG_AUDITED opens on the first tab, because equals is
     * called on the constant.
     */
    @FragmentArg
    String flag;

    @ViewById
    TextView tvUnfinishTab, tvFinishTab, tvUnfinishEmpty, tvFinishEmpty;

    @ViewById
    View flUnfinish, flFinish;

    @ViewById
    SwipeRefreshLayout srlUnfinish, srlFinish;

    @ViewById
    RecyclerView rvUnfinish, rvFinish;

    /**
     * Created at the start of initViews, before any listener is attached, so the listeners always
     * find it set.
     */
    private ManuscriptPresenter manuscriptPresenter;

    @AfterViews
    void initViews() {
        manuscriptPresenter = new ManuscriptPresenter(context, this);
        // 适配器必须在加载数据和注册事件之前创建
        manuscriptPresenter.initRvAdapter();
        // A missing user or a null role keeps the default labels; only the editor role switches
        // the tab titles to unaccepted and accepted.
        if (isNotNullUser() && userInfo.getRole() != null && userInfo.getRole() == UserInfo.USER_IDENTYFY_COMMMISSIONING_EDITOR) {
            tvUnfinishTab.setText(R.string.text_unaccept_manuscript);
            tvFinishTab.setText(R.string.text_accept_manuscript);
        }
        initList(srlUnfinish, rvUnfinish, false);
        initList(srlFinish, rvFinish, true);
        // Adapters must be attached before watchEmpty, which calls getAdapter() on each list and
        // would fail on null.
        manuscriptPresenter.setRvUnfinishAdapter();
        manuscriptPresenter.setRvFinishAdapter();
        watchEmpty(rvUnfinish, tvUnfinishEmpty);
        watchEmpty(rvFinish, tvFinishEmpty);
        manuscriptPresenter.registerEventBus();
        // Picks the starting tab only; both tabs still load below, so switching later shows data
        // without another request.
        showTab(FLAG_AUDITED.equals(flag));

        // Each spinner is started before its request, so the matching cancelLoading* callback is
        // what turns it off.
        startLoadingUnfinish();
        manuscriptPresenter.getUnfinishData(false);
        startLoadingFinish();
        manuscriptPresenter.getFinishData(false);
    }

    private void initList(SwipeRefreshLayout refreshLayout, RecyclerView recyclerView, final boolean isFinish) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always reloads from the start, never the next page.
                loadData(isFinish, false);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Becomes true on any downward movement since the list last went idle.
            private boolean scrolledDown;

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                scrolledDown |= dy > 0;
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // 向下滚动后停在最后一条时加载更多。下拉刷新的手势不算：短列表上它同时触发的加载更多
                // 会和刷新同时改本地草稿的offset，刷新可能从第二页读起
                LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
                // Example: with 10 rows the last visible position must be 9. With no rows
                // findLastVisibleItemPosition returns NO_POSITION (-1), which equals 0 - 1, so
                // only scrolledDown keeps an empty list from requesting more.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolledDown
                        && layoutManager.findLastVisibleItemPosition() == rv.getAdapter().getItemCount() - 1) {
                    loadData(isFinish, true);
                }
                // Reset at every idle, whether or not a page was requested, so the next gesture is
                // judged on its own.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrolledDown = false;
                }
            }
        });
    }

    /**
     * isHistory true asks the presenter for the next page and false for a reload; isFinish picks
     * the second tab's list.
     */
    private void loadData(boolean isFinish, boolean isHistory) {
        if (isFinish) {
            manuscriptPresenter.getFinishData(isHistory);
        } else {
            manuscriptPresenter.getUnfinishData(isHistory);
        }
    }

    /**
     * 编辑的两个列表和角色0的已上传列表，presenter不调用showEmpty*，所以空视图随适配器刷新和加载结束按条目数更新
     */
    private void watchEmpty(final RecyclerView recyclerView, final TextView emptyView) {
        // Only onChanged is handled, so item-range notifications such as notifyItemRemoved leave
        // the empty text as it was; paths that change rows that way call showEmpty themselves.
        recyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                showEmpty(recyclerView, emptyView);
            }
        });
    }

    private static void showEmpty(RecyclerView recyclerView, TextView emptyView) {
        // Zero items shows the empty text and any item hides it; the list must already have an
        // adapter.
        emptyView.setVisibility(recyclerView.getAdapter().getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Click
    void tvUnfinishTab() {
        showTab(false);
    }

    @Click
    void tvFinishTab() {
        showTab(true);
    }

    private void showTab(boolean isFinish) {
        // Exactly one frame is visible; the selected tab label takes the primary colour and the
        // other gray.
        flUnfinish.setVisibility(isFinish ? View.GONE : View.VISIBLE);
        flFinish.setVisibility(isFinish ? View.VISIBLE : View.GONE);
        tvUnfinishTab.setTextColor(getResources().getColor(isFinish ? R.color.color_gray2 : R.color.colorPrimary));
        tvFinishTab.setTextColor(getResources().getColor(isFinish ? R.color.colorPrimary : R.color.color_gray2));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerEventBus in initViews, so the presenter stops receiving events once
        // the views are gone.
        manuscriptPresenter.unregisterEventBus();
    }

    @Override
    public void setAcceptAdapter(EditerManuscriptAdapter acceptAdapter) {
        // This and setRemoteManuscriptAdapter both target rvFinish; whichever runs last decides
        // the adapter.
        rvFinish.setAdapter(acceptAdapter);
    }

    @Override
    public void setUnAcceptAdapter(EditerManuscriptAdapter unAcceptAdapter) {
        rvUnfinish.setAdapter(unAcceptAdapter);
    }

    @Override
    public void setLocalManuscriptAdapter(LocalManuscriptAdapter localManuscriptAdapter) {
        // Shares rvUnfinish with setUnAcceptAdapter; the last call wins.
        rvUnfinish.setAdapter(localManuscriptAdapter);
    }

    @Override
    public void setRemoteManuscriptAdapter(RemoteManuscriptAdapter remoteManuscriptAdapter) {
        rvFinish.setAdapter(remoteManuscriptAdapter);
    }

    @Override
    public void showEmptyLocalView(ArrayList<LocalManuscriptBean> localManuscripts) {
        // presenter在列表为空时不刷新适配器，这里刷新以免显示已清空的旧条目；空视图随之更新
        rvUnfinish.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void showEmptyRemoteView(ArrayList<RemoteManuscriptBean> remoteManuscripts) {
        // Same as the local case, for the second list.
        rvFinish.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void startLoadingFinish() {
        srlFinish.setRefreshing(true);
    }

    @Override
    public void startLoadingUnfinish() {
        srlUnfinish.setRefreshing(true);
    }

    @Override
    public void cancelLoadingFinish() {
        // Besides clearing the spinner, recomputes the empty text from the final item count, which
        // covers the lists whose presenter never calls showEmpty*.
        srlFinish.setRefreshing(false);
        showEmpty(rvFinish, tvFinishEmpty);
    }

    @Override
    public void cancelLoadingUnfinish() {
        srlUnfinish.setRefreshing(false);
        showEmpty(rvUnfinish, tvUnfinishEmpty);
    }

    /**
     * 参数是稿件id（不是列表位置），用户确认后交回presenter
     */
    @Override
    public void showCancelUpload(final int manuscriptId) {
        // Cancelling leaves the upload as it is; only confirming passes the id back to the
        // presenter.
        DialogUtils.showConfirmDialog(context, getString(R.string.notice_confirm_cancel_upload), true, new ConfirmCallBack() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                manuscriptPresenter.cancelUploadById(manuscriptId);
            }
        });
    }

    @Override
    public void showDelManuscript(final int manuscriptId) {
        // Same confirm flow as cancelling an upload, routed to confirmDelManuscript.
        DialogUtils.showConfirmDialog(context, getString(R.string.notice_confirm_delete_manuscript), true, new ConfirmCallBack() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                manuscriptPresenter.confirmDelManuscript(manuscriptId);
            }
        });
    }

    @Override
    public void deleteLocalManuscriptSuccess() {
        // Recomputes the empty text after a deletion, in case the removed draft was the last one.
        showEmpty(rvUnfinish, tvUnfinishEmpty);
    }

    @Override
    public void deleteLocalManuscriptFailed() {
        // Only a toast; the list is left unchanged.
        ToastUtils.showToast(context, R.string.notice_delete_failed);
    }
}
