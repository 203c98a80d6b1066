/*
 * Offers set, get, getAll and clear for push message objects, and decides from a message's type
 * whether it must reach the UI.
 */
package com.rentaren.xinwen.jpush;

import android.content.Context;

import java.util.List;
import java.util.UUID;

public class NxJpushMessageManager {

	public NxJpushMessageManager(Context oContext) {

	}

	public void test() {
		// 存储
		for (int i = 0; i < 5; i++) {
			NxJpushMessageObj oObjInfo = new NxJpushMessageObj();
			// Each test message gets a fresh random UUID as its key.
			oObjInfo.strUUID = UUID.randomUUID().toString();
			set(oObjInfo);

		}
		// 取出全部
		getAll();
		clear();
	}

	/**
	 * Null gives false without storing; otherwise the message is stored first, and true comes back
	 * only for nType 10 or 11, whatever set returns.
	 */
	public boolean AddMessageNeedToUI(NxJpushMessageObj oMessageInfo) {
		if (null != oMessageInfo) {
			set(oMessageInfo);
			if (oMessageInfo.nType == 10 || oMessageInfo.nType == 11) {
				return true;
			}
		}

		return false;

	}

	public List<NxJpushMessageObj> getAll() {
		// Returns null, so callers must check before iterating.
		return null;
	}

	public void clear() {

	}

	public boolean set(NxJpushMessageObj oMessageObj) {
		return false;
	}

	public NxJpushMessageObj get(String strKey) {
		return new NxJpushMessageObj();
	}

}
