/*
 * Posts clip data: addClips passes the request bean, the add-clips path, the caller's listener and
 * AddClipsRespBean as the reply type to the inherited postRequest.
 */
package com.rentaren.xinwen.dao;

import android.content.Context;

import com.rentaren.xinwen.base.BaseDao;
import com.rentaren.xinwen.bean.clip.AddClipsReqBean;
import com.rentaren.xinwen.bean.clip.AddClipsRespBean;
import com.rentaren.xinwen.net.NetCallbackListener;

public class ClipDao extends BaseDao {
	
	/** 片段请求接口 */
	private static final String ADD_CLIPS_URL = "/json/clip/addClips.json";
	
	
    
    public static void addClips(
			Context context,
			AddClipsReqBean addClipsReqBean,
			NetCallbackListener netCallbackListener) {

		postRequest(context, addClipsReqBean, ADD_CLIPS_URL, netCallbackListener,
				AddClipsRespBean.class);
	}
}
