/*
 * Loads the current user's messages page by page through MessageDao and keeps two lists in step:
 * the raw server records in messages, and their content parsed into MsgJson in msgList, which the
 * MessageAdapter displays. setRvAdapter is expected to run before getMessageData, because a
 * refresh calls the adapter straight away. The paging cursor fromMsgId goes back to -1 on refresh
 * and moves to the last received msgid after each non-empty page. updateMessageStatus reports
 * every loaded unread record to the server. After registerEventBus, each JPushEvent triggers a
 * full refresh on the main thread.
 */
package com.rentaren.xinwen.presenter;

import android.content.Context;

import com.android.volley.VolleyError;
import com.rentaren.xinwen.adapter.MessageAdapter;
import com.rentaren.xinwen.base.BasePresenter;
import com.rentaren.xinwen.bean.message.GetMessageReqBean;
import com.rentaren.xinwen.bean.message.GetMessageRespBean;
import com.rentaren.xinwen.bean.message.UpdateMessageReqBean;
import com.rentaren.xinwen.bean.message.UpdateMessageRespBean;
import com.rentaren.xinwen.dao.MessageDao;
import com.rentaren.xinwen.eventbus.JPushEvent;
import com.rentaren.xinwen.jpush.MsgJson;
import com.rentaren.xinwen.net.NetCallbackListener;
import com.rentaren.xinwen.utils.GsonUtils;
import com.rentaren.xinwen.view.IMessageView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description :消息列表页面逻辑类
 */
public class MessagePresenter extends BasePresenter {

    /**
     * 已读消息
     */
    public static final int MESSAGE_READ_STATE = 1;

    /**
     * 未读消息
     */
    public static final int MESSAGE_UNREAD_STATE = 0;

    private Context context;
    private IMessageView iMessageView;

    /**
     * Package-visible and created in setRvAdapter; it holds the same msgList object, so appending
     * to msgList and then notifying is enough to show new rows.
     */
    MessageAdapter messageAdapter;

    /**
     * 已拉取的消息列表
     */
    private ArrayList<MsgJson> msgList = new ArrayList<>();

    /**
     * 已拉取的原始消息，用于把未读消息更新为已读
     */
    private ArrayList<GetMessageRespBean.MessageBean> messages = new ArrayList<>();

    /**
     * 获取消息index
     */
    private long fromMsgId = -1;//刷新时这个值需要设置为-1

    public MessagePresenter(Context context, IMessageView iMessageView) {
        this.context = context;
        this.iMessageView = iMessageView;
    }

    /**
     * 拉取当前用户消息
     *
     * @param isHistory 是否是历史消息
     */
    public void getMessageData(final boolean isHistory) {

        GetMessageReqBean messageReqBean = new GetMessageReqBean();

        // A refresh empties both lists and resets the cursor, so the request starts from the top;
        // notifying at once clears the visible rows before the response arrives.
        if(!isHistory){
            msgList.clear();
            messages.clear();
            fromMsgId = -1;
            messageAdapter.notifyDataSetChanged();
        }

        // Example: if the previous page ended with msgid 42, a history call sends fromMsgid 42 and
        // asks for 10 more; a refresh sends -1.
        messageReqBean.setFromMsgid(fromMsgId);
        messageReqBean.setNeedCount(10);

        MessageDao.getAllMessage(context, messageReqBean, new NetCallbackListener() {
            @Override
            public void onSuccessResponse(Object response) {

                // Only refresh calls stop the view's refresh state; history loads leave it alone.
                if (!isHistory) {
                    iMessageView.cancelRefresh();
                }

                if (response != null) {
                    GetMessageRespBean getMessageRespBean = (GetMessageRespBean) response;
                    if ((getMessageRespBean.getMessages() != null) && (getMessageRespBean.getMessages().size() > 0)) {

                        iMessageView.closeEmptyView();

                        messages.addAll(getMessageRespBean.getMessages());

                        // The cursor is taken from the last element of the response, in whatever
                        // order the server returned it.
                        fromMsgId = getMessageRespBean.getMessages().get(getMessageRespBean.getMessages().size() - 1).getMsgid();

                        // Each content string is parsed as JSON into a MsgJson, so msgList grows
                        // in the same order as messages.
                        for (int i = 0; i < getMessageRespBean.getMessages().size(); i++) {
                            String msg = getMessageRespBean.getMessages().get(i).getContent();
                            MsgJson jpushRespBean = new MsgJson();
                            MsgJson msgJson = (MsgJson) GsonUtils.jsonToBean(msg, jpushRespBean);
                            msgList.add(msgJson);
                        }
                        messageAdapter.notifyDataSetChanged();
                    } else {

                        // The empty view appears only when nothing has been loaded at all; an
                        // empty history page keeps the rows already shown.
                        if ((msgList == null) || (msgList.size() <= 0)) {
                            iMessageView.showEmptyView();
                        }
                    }
                }
            }

            @Override
            public void onFailedResponse(Object response) {
                // On failure a refresh keeps the lists it has already cleared; a history load
                // keeps the earlier pages.
                if (!isHistory) {
                    iMessageView.cancelRefresh();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isHistory) {
                    iMessageView.cancelRefresh();
                }
            }
        });
    }

    /**
     * 为recycleView设置适配器
     */
    public void setRvAdapter() {
        messageAdapter = new MessageAdapter(context);
        messageAdapter.setMessageList(msgList);
        iMessageView.setRvAdapter(messageAdapter);
    }

    /**
     * 通知服务端将未读消息的status字段更新为已读
     */
    public void updateMessageStatus() {
        // Scans every loaded record, earlier pages included; local statuses are not changed here,
        // so a second call sends the same ids again.
        if (messages.size() > 0) {
            ArrayList<Long> msgIds = new ArrayList<>();
            long msgId;
            for (int i = 0; i < messages.size(); i++) {
                GetMessageRespBean.MessageBean message = messages.get(i);
                if (message.getStatus() == MESSAGE_UNREAD_STATE) {//未读消息就更新状态
                    msgId = message.getMsgid();
                    msgIds.add(msgId);
                }
            }

            // No request is made when every loaded message is already read.
            if (msgIds.size() > 0) {
                UpdateMessageReqBean updateMessageReqBean = new UpdateMessageReqBean();
                updateMessageReqBean.setMsgids(msgIds);
                MessageDao.updateMessage(context, updateMessageReqBean, new NetCallbackListener() {
                    @Override
                    public void onSuccessResponse(Object response) {

                        if (response != null) {
                            UpdateMessageRespBean updateMessageRespBean = (UpdateMessageRespBean) response;
                        }
                    }

                    @Override
                    public void onFailedResponse(Object response) {

                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            }
        }

    }

    /**
     * 注册消息更新事件
     */
    public void registerEventBus(){
        // Each register call needs a matching unregisterEventBus call so the bus stops delivering
        // events to this presenter.
        EventBus.getDefault().register(this);
    }

    public void unregisterEventBus(){
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any push event reloads the list from the first page, dropping pages loaded with history
     * calls.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventJpushMessage(JPushEvent jPushEvent){
        getMessageData(false);
    }
}
