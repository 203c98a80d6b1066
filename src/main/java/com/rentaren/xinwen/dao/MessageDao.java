/*
 * Fetches messages and updates message status on the server, each through the inherited
 * postRequest with its own relative path and response bean class.
 */
package com.rentaren.xinwen.dao;

import android.content.Context;

import com.rentaren.xinwen.base.BaseDao;
import com.rentaren.xinwen.bean.message.GetMessageReqBean;
import com.rentaren.xinwen.bean.message.GetMessageRespBean;
import com.rentaren.xinwen.bean.message.UpdateMessageReqBean;
import com.rentaren.xinwen.bean.message.UpdateMessageRespBean;
import com.rentaren.xinwen.net.NetCallbackListener;

public class MessageDao extends BaseDao {

	/** 获取所有的IM消息 */
	private static final String GET_ALL_MESSAGE_URL = "/json/message/getMessageByUserid.json";

	/** 更改消息状态 */
	private static final String UPDATE_MESSAGE_STATUS_URL = "/json/message/updateMessage.json";

	/** 获取所有的IM消息 */
	public static void getAllMessage(Context context,
			GetMessageReqBean getMessageReqBean,
			NetCallbackListener netCallbackListener) {

		// Which messages are fetched depends only on the fields of the request bean.
		postRequest(context, getMessageReqBean, GET_ALL_MESSAGE_URL,
				netCallbackListener, GetMessageRespBean.class);
	}

	/** 更改消息状态 */
	public static void updateMessage(Context context,
			UpdateMessageReqBean updateMessageReqBean,
			NetCallbackListener netCallbackListener) {

		// Which messages change, and to what status, is carried entirely by the request bean.
		postRequest(context, updateMessageReqBean, UPDATE_MESSAGE_STATUS_URL, netCallbackListener,
				UpdateMessageRespBean.class);
	}

}
