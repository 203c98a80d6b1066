/*
 * Sets up the main screen's three tab fragments and hands them to the view once in the
 * constructor, then switches tabs by hiding all of them and showing one in a single transaction.
 * It also relays EventBus events to the view or to particular tab fragments, relying on the fixed
 * list order: 0 the index tab, 1 messages, 2 the mine tab. registerEventBus and unregisterEventBus
 * must be called as a pair around the period the presenter should receive events.
 */
package com.rentaren.xinwen.presenter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.rentaren.xinwen.base.BasePresenter;
import com.rentaren.xinwen.eventbus.ClickJpushMsgEvent;
import com.rentaren.xinwen.eventbus.JPushEvent;
import com.rentaren.xinwen.eventbus.ScanFilesEvent;
import com.rentaren.xinwen.eventbus.UpdateUserInfoEvent;
import com.rentaren.xinwen.eventbus.UserAuthEvent;
import com.rentaren.xinwen.fragment.IndexFragment;
import com.rentaren.xinwen.fragment.IndexFragment_;
import com.rentaren.xinwen.fragment.MessageFragment_;
import com.rentaren.xinwen.fragment.MineFragment;
import com.rentaren.xinwen.fragment.MineFragment_;
import com.rentaren.xinwen.utils.FileUtils;
import com.rentaren.xinwen.utils.LogUtils;
import com.rentaren.xinwen.view.IMainView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc main界面presenter
 */
public class MainViewPresenter extends BasePresenter {

    private IMainView mView;
    private final List<Fragment> mFragments;

    private Context context;
    /**
     * 构造方法
     *
     * @param mainView
     */
    public MainViewPresenter(IMainView mainView, Context context) {
        this.context = context;
        this.mView = mainView;
        mFragments = getFragments();
        mView.setFragments(mFragments);
    }

    /**
     * This order fixes the tab positions used by onSelectTab and by the event handlers that reach
     * fragments by index.
     */
    private List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(IndexFragment_.builder().build());
        fragments.add(MessageFragment_.builder().build());
        fragments.add(MineFragment_.builder().build());
        return fragments;
    }

    /**
     * 点击指定按钮
     *
     * @param position
     */
    public void onSelectTab(int position) {
        FragmentTransaction transaction = mView.getTransaction();
        // Every fragment is hidden, including the chosen one, and then the chosen one is shown, so
        // only it is visible after the commit.
        for (Fragment fragment : mFragments) {
            transaction.hide(fragment);
        }
        // commitAllowingStateLoss lets the switch run even after state is saved, though the change
        // may then be lost on restore; position must be 0 to 2.
        transaction.show(mFragments.get(position)).commitAllowingStateLoss();
    }

    /**
     * 注册事件监听
     */
    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * 卸载事件监听
     */
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * 收到推送消息，显示消息数
     * @param jPushEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventJpushMessage(JPushEvent jPushEvent) {
        LogUtils.e(TAG, "show message count");
        mView.showMessageCount();
    }

    /**
     * 点击推送通知，显示消息
     * @param clickJpushMsgEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventClickNotification(ClickJpushMsgEvent clickJpushMsgEvent) {
        LogUtils.e(TAG, "show message");
        mView.showMessage();
    }

    /**
     * 更新用户信息
     * @param updateUserInfoEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateUserInfo(UpdateUserInfoEvent updateUserInfoEvent) {
        // Refreshes user info through the mine tab's presenter, and skips it while that presenter
        // is still null.
        if(mFragments.get(2) instanceof MineFragment && (((MineFragment) mFragments.get(2)).getMinePresenter())!=null){
            ((MineFragment) mFragments.get(2)).getMinePresenter().getUserBaseInfo();
        }
    }

    /**
     * 更新文件
     * @param scanFilesEvent
     */
    @Subscribe
    public void onEventRefreshFile(ScanFilesEvent scanFilesEvent) {
        // With no threadMode, EventBus delivers this on the posting thread; null or empty path
        // arrays are ignored.
        if (scanFilesEvent.getFilePaths() != null && scanFilesEvent.getFilePaths().length > 0) {
            FileUtils.displayNewFile(context, scanFilesEvent.getFilePaths());
        }
    }

    /**
     * 更新机构认证信息
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserAuth(UserAuthEvent event) {
        // Forwards the institution auth event to the index tab at position 0.
        if(event != null && (IndexFragment)mFragments.get(0)!=null){
            ((IndexFragment)mFragments.get(0)).showInstInfo(event);
        }
    }
}
