/*
 * Push message record whose string fields default to empty, with a numeric creation time used for
 * newest-first sorting.
 */
package com.rentaren.xinwen.jpush;

import java.io.Serializable;

/**
 * The base class is not Serializable, so Java serialization skips the inherited json field, which
 * comes back null through the base class's implicit no-arg constructor.
 */
public class NxJpushMessageObj extends NxJpushBaseMessage implements
		Serializable,Comparable {

	private static final long serialVersionUID = 1L;

	public String curUserId;
	public String strUserId = "";
	public String strUserName = "";
	public int nType = -1;// 消息类型
	public String strCreatTime = "";
	public String strTitle = "";
	public String strDescrip = "";
	public String strDesc;
	public String strId = "";
	public String strThumbs = "";

	public String strHeaderIcon = ""; // 头像图标的URL
	public String strMessageKind = ""; // 设置好的消息类型
	public String parentId = "";

	public String strApplyAgre = "";
	public String strUUID = ""; // 对应1个UUID，每条消息都有1个，便于查询
	public String strUnRead = "";

	public long lCreatTime = 0;

	public NxJpushMessageObj() {
		super();
	}

	/**
	 * Only strType and strShowInfo are kept; strExt is ignored.
	 */
	public void SetMessageInfo(String strType, String strExt, String strShowInfo) {
		strMessageKind = strType;
		strTitle = strShowInfo;
	}

	// 按创建时间倒序排列
	@Override
	public int compareTo(Object o) {
		// The cast means comparing with any other type throws ClassCastException; a message at
		// time 200 against one at 100 gives Long.compare(100, 200) = -1, so it sorts first.
		NxJpushMessageObj other = (NxJpushMessageObj) o;
		return Long.compare(other.lCreatTime, lCreatTime);
	}
	
}
