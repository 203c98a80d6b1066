/*
 * Implementers receive the button and title views and configure the right-hand button.
 */
package com.rentaren.xinwen.interfaces;

import android.widget.TextView;

public interface IRightButton {
	void invokeRight(TextView Objbtn,TextView Objtitle);//显示右边按钮事件
}
