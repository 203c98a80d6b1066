/*
 * Carries one push payload in json; Json is an inner class, so each instance needs an enclosing
 * NxJpushBaseMessage.
 */
package com.rentaren.xinwen.jpush;

import java.io.Serializable;

public class NxJpushBaseMessage {
	
	public Json json;
	
	public class Json implements Serializable {
		
		public int types;
		public String id; 
		public String url;
		public String title;
		public Long createdTime;
		public String fromUid;
		public String fromUserName;
		public String fromUserHead; 
		public String parentId;
	}
}
