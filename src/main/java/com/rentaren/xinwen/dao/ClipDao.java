package com.rentaren.xinwen.dao;

import android.content.Context;

import com.rentaren.xinwen.base.BaseDao;
import com.rentaren.xinwen.bean.clip.AddClipsReqBean;
import com.rentaren.xinwen.bean.clip.AddClipsRespBean;
import com.rentaren.xinwen.net.NetCallbackListener;

public class ClipDao extends BaseDao {
	
	/** 片段请求接口 */
	private static final String ADD_CLIPS_URL = "/json/clip/addClips.json";
	
	
    
    /**
     * The parameter shares its class's name. Inside this method, that name used as a value means
     * the argument, not the type.
     */
    public static void addClips(
			Context context,
			AddClipsReqBean AddClipsReqBean,
			NetCallbackListener netCallbackListener) {

		postRequest(context, AddClipsReqBean, ADD_CLIPS_URL, netCallbackListener,
				AddClipsRespBean.class);
	}
}
