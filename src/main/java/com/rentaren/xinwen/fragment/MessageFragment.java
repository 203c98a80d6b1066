/*
 * Single message list: MessagePresenter supplies the adapter, loads pages, and drives the refresh
 * spinner and empty text through the IMessageView callbacks. initViews attaches the adapter before
 * registering for events and making the first request, and onDestroyView undoes the event
 * registration.
 */
package com.rentaren.xinwen.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rentaren.xinwen.R;
import com.rentaren.xinwen.adapter.MessageAdapter;
import com.rentaren.xinwen.base.BaseFragment;
import com.rentaren.xinwen.presenter.MessagePresenter;
import com.rentaren.xinwen.view.IMessageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 消息页：下拉刷新，滑到底部加载更多；点击消息由MessageAdapter打开稿件详情
 */
@EFragment(R.layout.fragment_message)
public class MessageFragment extends BaseFragment implements IMessageView {

    @ViewById
    SwipeRefreshLayout srlMessage;

    @ViewById
    RecyclerView rvMessage;

    @ViewById
    TextView tvMessageEmpty;

    private MessagePresenter messagePresenter;

    @AfterViews
    void initViews() {
        messagePresenter = new MessagePresenter(context, this);
        rvMessage.setLayoutManager(new LinearLayoutManager(context));
        // 适配器必须在拉取消息之前创建
        messagePresenter.setRvAdapter();
        srlMessage.setColorSchemeResources(R.color.colorPrimary);
        srlMessage.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh passes false for a reload; the scroll listener passes true for the next
                // page.
                messagePresenter.getMessageData(false);
            }
        });
        rvMessage.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 停止滚动时已到最后一条则加载更多
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Example: with 20 messages the next page is requested when the list settles with
                // position 19 visible; unlike the manuscript lists there is no downward-scroll
                // check.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && layoutManager.findLastVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1) {
                    messagePresenter.getMessageData(true);
                }
            }
        });
        messagePresenter.registerEventBus();
        // The spinner is turned on before the first request, so cancelRefresh from the presenter
        // is what ends it.
        startRefresh();
        messagePresenter.getMessageData(false);
    }

    /**
     * 主页面切换页签时显示或隐藏本页；显示时把已拉取的未读消息标记为已读
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible marks messages; hiding does nothing.
        if (!hidden) {
            messagePresenter.updateMessageStatus();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches registerEventBus in initViews.
        messagePresenter.unregisterEventBus();
    }

    @Override
    public void cancelRefresh() {
        srlMessage.setRefreshing(false);
    }

    @Override
    public void startRefresh() {
        srlMessage.setRefreshing(true);
    }

    @Override
    public void setRvAdapter(MessageAdapter messageAdapter) {
        rvMessage.setAdapter(messageAdapter);
    }

    @Override
    public void showEmptyView() {
        tvMessageEmpty.setVisibility(View.VISIBLE);
        // 刷新时presenter已清空列表但没有通知适配器
        rvMessage.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void closeEmptyView() {
        // Hides the text only; the list keeps whatever the adapter holds.
        tvMessageEmpty.setVisibility(View.GONE);
    }
}
