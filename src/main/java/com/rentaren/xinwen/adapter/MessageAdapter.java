/*
 * Shows push messages (MsgJson) as rows whose look and tap behaviour depend on the message type.
 * The header is either a fixed system icon and name, the sender's avatar image, or a text avatar
 * on a colour picked from the sender uid. Institution review messages put their content in the
 * title view and ignore taps; other messages show content and title separately and open the remote
 * manuscript detail when they carry a parentId. setMessageList supplies the data, and a null list
 * means no rows.
 */
package com.rentaren.xinwen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miriria.widget.RoundImageView;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.activity.RemoteManuscriptDetailActivity_;
import com.rentaren.xinwen.constant.EIMMsgTypes;
import com.rentaren.xinwen.fragment.MineFragment;
import com.rentaren.xinwen.jpush.MsgJson;
import com.rentaren.xinwen.libs.imageloader.ImageLoaderUtils;
import com.rentaren.xinwen.utils.CommonUtils;
import com.rentaren.xinwen.utils.DateTimeUtils;
import com.rentaren.xinwen.utils.DeviceUtils;
import com.rentaren.xinwen.utils.StringUtil;

import java.util.ArrayList;

/**
 * 消息展示列表适配器
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    ArrayList<MsgJson> messageList;

    Context            context;

    private static final int TYPE_ITEM   = 0;

    private static final int TYPE_FOOTER = 1;

    /**
     * Only the context is kept; messageList stays null until it is set.
     */
    public MessageAdapter(Context context)
    {
        this.context = context;
    }

    /**
     * Every row is an ItemViewHolder inflated from message_item, whatever viewType is.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.message_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof ItemViewHolder)
        {
            final ItemViewHolder tempHolder = (ItemViewHolder) holder;
            final MsgJson msgJson = messageList.get(position);
            // 类型1和4按系统消息展示
            if (msgJson.types == EIMMsgTypes.SCRIPT_PUBLISHED_TO_REPORTER || msgJson.types == EIMMsgTypes.SCRIPT_DOWNLOADED)
            {
                // Both header views are toggled on every bind because a recycled row may have
                // shown the other one; the sender name becomes the system-message string resource.
                tempHolder.msgUserHead.setVisibility(View.VISIBLE);
                tempHolder.stvTextHead.setVisibility(View.GONE);
                tempHolder.msgUserHead.setImageResource(R.mipmap.icon_system_msg);
                tempHolder.tvMsgSenderName.setText(R.string.text_system_message);
            }
            else
            {
                // A non-empty avatar URL loads into the round image; otherwise the text avatar
                // shows StringUtil.getShowStr of the sender name on a colour from
                // MineFragment.RANDOMCOLOR at the index CommonUtils.getIndex gives for fromUid,
                // which must fall inside that array.
                if (!TextUtils.isEmpty(msgJson.fromUserHead))
                {
                    tempHolder.msgUserHead.setVisibility(View.VISIBLE);
                    tempHolder.stvTextHead.setVisibility(View.GONE);
                    ImageLoaderUtils.displayImageForDefaultHead(tempHolder.msgUserHead,
                            msgJson.fromUserHead);

                }else{
                    tempHolder.stvTextHead.setVisibility(View.VISIBLE);
                    tempHolder.msgUserHead.setVisibility(View.GONE);
                    tempHolder.stvTextHead.setText(StringUtil.getShowStr(msgJson.fromUserName));
                    tempHolder.stvTextHead.setBackgroundDrawable(DeviceUtils.getBackgroundDrawable(
                            1, MineFragment.RANDOMCOLOR[CommonUtils.getIndex(msgJson.fromUid)]));

                }
                // The sender name is written only when it is non-empty.
                if (!TextUtils.isEmpty(msgJson.fromUserName))
                {
                    tempHolder.tvMsgSenderName.setText(msgJson.fromUserName);
                }
            }

            // 类型5、6、7不展示提示内容，item不可点击
            if (EIMMsgTypes.INSTITUTION_VERIFIED_USER == msgJson.types || EIMMsgTypes.INSTITUTION_REFUSE_VERIFY_USER == msgJson.types || EIMMsgTypes.INSTITUTION_CHANGE_USER_ROLE_TO_EDITOR == msgJson.types)
            {
                // Content is cleared and the listener removed so a recycled row neither shows old
                // content nor navigates; a non-empty content string goes to the title view
                // instead.
                tempHolder.tvMsgContent.setText("");
                tempHolder.llMsg.setOnClickListener(null);
                if (!TextUtils.isEmpty(msgJson.content))
                {
                    tempHolder.tvMsgManuTitle.setText(msgJson.content);
                }
            }
            else
            {
                // Non-empty content and title each fill their own view.
                if (!TextUtils.isEmpty(msgJson.content))
                {
                    tempHolder.tvMsgContent.setText(msgJson.content);
                }

                if (!TextUtils.isEmpty(msgJson.title))
                {
                    tempHolder.tvMsgManuTitle.setText(msgJson.title);
                }
                // The listener captures this bind's msgJson, replacing any listener the recycled
                // row had.
                tempHolder.llMsg.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // 有关联稿件时跳转到稿件详情
                        if (!TextUtils.isEmpty(msgJson.parentId) && msgJson.types != EIMMsgTypes.INSTITUTION_CHANGE_USER_ROLE_TO_EDITOR && msgJson.types != EIMMsgTypes.INSTITUTION_REFUSE_VERIFY_USER&& msgJson.types != EIMMsgTypes.INSTITUTION_VERIFIED_USER)
                        {
                            // The outer branch already excluded the three institution types, so
                            // those tests always pass here and a non-empty parentId alone decides
                            // whether the detail screen opens with that id.
                            RemoteManuscriptDetailActivity_.intent(context)
                                    .manuscriptId(msgJson.parentId).start();
                        }
                    }
                });
            }
            // createdTime is unboxed with longValue, so it must be non-null; formatDayNoTime
            // formats that value.
            tempHolder.tvMsgCreateTime.setText(DateTimeUtils.formatDayNoTime(msgJson.createdTime.longValue()));
        }

    }

    @Override
    public int getItemCount()
    {
        // A null list shows no rows.
        return messageList == null ? 0 : messageList.size();
    }

    public ArrayList<MsgJson> getMessageList()
    {
        return messageList;
    }

    public void setMessageList(ArrayList<MsgJson> messageList)
    {
        this.messageList = messageList;
    }

    /**
     * Fields are read directly by onBindViewHolder; each is looked up once in the constructor.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder
    {
        // 头像
        public RoundImageView msgUserHead;

        // 头像文字
        public TextView stvTextHead;

        // 发送人
        public TextView tvMsgSenderName;

        // 消息内容
        public TextView tvMsgContent;

        // 消息创建时间
        public TextView tvMsgCreateTime;

        // 消息标题
        public TextView tvMsgManuTitle;

        // item布局
        public LinearLayout llMsg;

        public ItemViewHolder(View itemView)
        {
            super(itemView);
            this.msgUserHead = (RoundImageView) itemView.findViewById(R.id.msgUserHead);
            this.tvMsgSenderName = (TextView) itemView.findViewById(R.id.tvMsgSenderName);
            this.tvMsgContent = (TextView) itemView.findViewById(R.id.tvMsgContent);
            this.tvMsgCreateTime = (TextView) itemView.findViewById(R.id.tvMsgCreateTime);
            this.tvMsgManuTitle = (TextView) itemView.findViewById(R.id.tvMsgManuTitle);
            this.llMsg = (LinearLayout) itemView.findViewById(R.id.llMsg);
            this.stvTextHead = (TextView) itemView.findViewById(R.id.stvTextHead);
        }
    }
}
