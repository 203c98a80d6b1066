/*
 * Implementers receive the button and title views and configure the left-hand button.
 */
package com.rentaren.xinwen.interfaces;

import android.widget.TextView;

public interface ILeftButton {
	void invokeLeft(TextView Objbtn,TextView Objtitle);//显示左边按钮事件
}
