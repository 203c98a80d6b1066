/*
 * Handles two push broadcasts and ignores any other action. A custom message is parsed from JSON,
 * stored as an unread row in the local message table and announced with a JPushEvent. Opening a
 * notification posts ClickJpushMsgEvent and brings the main activity forward.
 */
package com.rentaren.xinwen.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.rentaren.xinwen.App;
import com.rentaren.xinwen.MainActivity_;
import com.rentaren.xinwen.bean.entity.LocalMessageInfo;
import com.rentaren.xinwen.db.DbHelper;
import com.rentaren.xinwen.eventbus.ClickJpushMsgEvent;
import com.rentaren.xinwen.eventbus.JPushEvent;
import com.rentaren.xinwen.presenter.MessagePresenter;
import com.rentaren.xinwen.utils.GsonUtils;
import com.rentaren.xinwen.utils.LogUtils;

import java.sql.SQLException;

import org.greenrobot.eventbus.EventBus;

/**
 * 极光推送广播接收：自定义消息存入本地消息表并通知刷新消息，点击通知时打开消息页
 */
public class NxJpushReceiver extends BroadcastReceiver {
    private static final String TAG = NxJpushReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // 消息内容为 {"json":{MsgJson}}
            String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
            // The null checks cover both a failed parse and a body without the json member; either
            // case skips storage.
            JpushRespBean respBean = (JpushRespBean) GsonUtils.jsonToBean(message, new JpushRespBean());
            if (respBean != null && respBean.json != null) {
                saveMessage(context, respBean.json);
            }
            // Posted whether or not a row was stored, so listeners refresh even after a parse or
            // database failure.
            EventBus.getDefault().post(new JPushEvent());
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // The event goes out before the activity starts. FLAG_ACTIVITY_NEW_TASK is required to
            // start an activity from a receiver's non-activity context, and REORDER_TO_FRONT
            // reuses a running MainActivity instead of stacking a new one.
            EventBus.getDefault().post(new ClickJpushMsgEvent());
            // 主页面切到消息页，并把它带到前台
            MainActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).start();
        }
    }

    private void saveMessage(Context context, MsgJson msg) {
        LocalMessageInfo info = new LocalMessageInfo();
        // 发送者
        info.setCurUserId(msg.fromUid);
        info.setUserName(msg.fromUserName);
        info.setUserHeadUrl(msg.fromUserHead);
        // 接收者为当前用户
        if (App.getInstance().getUserInfo() != null) {
            // Set only when someone is logged in; otherwise the receiver id stays unset on the
            // row.
            info.setUserId(App.getInstance().getUserInfo().getUserId());
        }
        info.setMsgType(msg.types);
        info.setEventId(msg.parentId);
        info.setEventName(msg.title);
        info.setUserActionContent(msg.content);
        info.setThumb(msg.url);
        // Stored as text, the decimal form of the received number.
        info.setCreateTime(String.valueOf(msg.createdTime));
        // Marked unread so the message page can later switch it to read.
        info.setStatus(MessagePresenter.MESSAGE_UNREAD_STATE);
        try {
            DbHelper.getInstance(context).getLocalMessageDao().create(info);
        } catch (SQLException e) {
            // A database failure is only logged, and onReceive still posts JPushEvent afterwards.
            LogUtils.e(TAG, "save jpush message failed");
        }
    }
}
