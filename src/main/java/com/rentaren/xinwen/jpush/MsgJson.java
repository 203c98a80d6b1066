/*
 * Serializable push payload with public fields; createdTime is a boxed Long, so it may be null.
 */
package com.rentaren.xinwen.jpush;

import java.io.Serializable;

public class MsgJson implements Serializable{

	public int types;
	public String id;
	public String url;
	public String title;
	public String content; 
	public Long createdTime;
	public String fromUid;
	public String fromUserName;
	public String fromUserHead; 
	public String parentId;
}
