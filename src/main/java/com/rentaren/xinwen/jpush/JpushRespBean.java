/*
 * Response wrapper that holds one MsgJson payload under the field json.
 */
package com.rentaren.xinwen.jpush;

public class JpushRespBean {
	
	public MsgJson json;
}
