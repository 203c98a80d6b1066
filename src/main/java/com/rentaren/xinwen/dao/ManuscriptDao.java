/*
 * Groups the manuscript requests the app sends to the server: uploading, fetching by id, listing,
 * searching, recording use, reading categories, and listing adopted or unadopted drafts. Each
 * static method only passes its context, request bean, one fixed relative path and a response bean
 * class to the inherited postRequest. The methods share no state, so they can be called in any
 * order. Each returns nothing, hands the listener on unchanged, and pairs its path with the
 * response class meant for that path.
 */
package com.rentaren.xinwen.dao;

import android.content.Context;

import com.rentaren.xinwen.base.BaseDao;
import com.rentaren.xinwen.base.BaseReqBean;
import com.rentaren.xinwen.bean.manuscript.AddRemoteManuscriptReqBean;
import com.rentaren.xinwen.bean.manuscript.AddRemoteManuscriptRespBean;
import com.rentaren.xinwen.bean.manuscript.GetAcceptDraftReqBean;
import com.rentaren.xinwen.bean.manuscript.GetAcceptDraftRespBean;
import com.rentaren.xinwen.bean.manuscript.GetManuscriptClassRespBean;
import com.rentaren.xinwen.bean.manuscript.GetManuscriptDetailReqBean;
import com.rentaren.xinwen.bean.manuscript.GetManuscriptDetailRespBean;
import com.rentaren.xinwen.bean.manuscript.GetUnacceptDraftReqBean;
import com.rentaren.xinwen.bean.manuscript.GetUnacceptDraftRespBean;
import com.rentaren.xinwen.bean.manuscript.GetUserAllManuReqBean;
import com.rentaren.xinwen.bean.manuscript.GetUserAllManuRespBean;
import com.rentaren.xinwen.bean.manuscript.SearchManuscriptReqBean;
import com.rentaren.xinwen.bean.manuscript.SearchManuscriptRespBean;
import com.rentaren.xinwen.bean.manuscript.UseManuscriptReqBean;
import com.rentaren.xinwen.bean.manuscript.UseManuscriptRespBean;
import com.rentaren.xinwen.net.NetCallbackListener;

/**
 * 
 * 稿件相关请求
 * 
 */
public class ManuscriptDao extends BaseDao {

	/** 上传远程稿件接口 */
	private static final String ADD_MANUSCRIPT_URL = "/json/script/addScript.json";

	/** 根据ID获取稿件信息 */
	private static final String GET_MANUSCRIPT_BYID_URL = "/json/script/getScriptByUniqueid.json";

	/** 获取所有机构上传的所有稿件列表 */
	private static final String GET_USER_ALL_MANU_URL = "/json/script/getAllScriptList.json";

	/** 稿件分类 */
	private static final String GET_MANUSCRIPT_CLASS_URL = "/json/scriptclassify/getScriptclassifyAll.json";
	
	/** 获取采纳稿件 */
	private static final String GET_ACCEPT_DRAFT="/json/script/selectScriptUserAdopted.json";
	
	/** 获取未采纳稿件列表 */
	private static final String GET_UNACCEPT_DRAFT="/json/script/getScriptUnAdapt.json";
	
	
	/** 使用稿件 */
	private static final String USER_USE_MANUSCRIPT_URL = "/json/scriptaction/addScriptaction.json";
	

	/** 搜索模糊稿件接口 */
	private static final String SEARCH_MANUSCRIPT_URL = "/json/script/getScriptByName.json";

	
	/**
	 * Requests the list of unadopted drafts, pairing GET_UNACCEPT_DRAFT with
	 * GetUnacceptDraftRespBean; changing one without the other would mismatch the path and the
	 * reply type.
	 */
	public static void getUnAccetpDraft(
			Context context,
			GetUnacceptDraftReqBean getUnacceptDraftReqBean,
			NetCallbackListener netCallbackListener) {
		postRequest(context, getUnacceptDraftReqBean, GET_UNACCEPT_DRAFT, netCallbackListener,
				GetUnacceptDraftRespBean.class);
	}
	
	
	/**
	 * Counterpart of getUnAccetpDraft for adopted drafts, using GET_ACCEPT_DRAFT and
	 * GetAcceptDraftRespBean.
	 */
	public static void getAccetpDraft(
			Context context,
			GetAcceptDraftReqBean getAcceptDraftReqBean,
			NetCallbackListener netCallbackListener) {
		postRequest(context, getAcceptDraftReqBean, GET_ACCEPT_DRAFT, netCallbackListener,
				GetAcceptDraftRespBean.class);
	}
	
	
	/**
	 * 上传远程稿件
	 * 
	 * @param context
	 * @param addRemoteManuscriptReqBean
	 * @param netCallbackListener
	 */
	public static void addManuscript(
			Context context,
			AddRemoteManuscriptReqBean addRemoteManuscriptReqBean,
			NetCallbackListener netCallbackListener) {

		// Nothing is checked here, so the fields reach postRequest exactly as the caller set them.
		postRequest(context, addRemoteManuscriptReqBean, ADD_MANUSCRIPT_URL,
				netCallbackListener, AddRemoteManuscriptRespBean.class);

	}
	
	/**
	 * 根据ID，获取稿件信息
	 * 
	 * @param context
	 * @param getManuscriptDetailReqBean
	 * @param netCallbackListener
	 */
	public static void getManuscriptById(
			Context context,
			GetManuscriptDetailReqBean getManuscriptDetailReqBean,
			NetCallbackListener netCallbackListener) {

		// Whatever identifies the manuscript travels inside the request bean, which is the only
		// data argument.
		postRequest(context, getManuscriptDetailReqBean,
				GET_MANUSCRIPT_BYID_URL, netCallbackListener,
				GetManuscriptDetailRespBean.class);

	}

	/**
	 * 根据AuthorId，获取该机构所有稿件信息
	 * 
	 * @param context
	 * @param getUserAllManuReqBean
	 * @param netCallbackListener
	 */
	public static void getUserAllManuscriptByUid(Context context,
			GetUserAllManuReqBean getUserAllManuReqBean,
			NetCallbackListener netCallbackListener) {
		// As with the other list calls, the scope of the listing comes only from fields in the
		// request bean.
		postRequest(context, getUserAllManuReqBean,
				GET_USER_ALL_MANU_URL, netCallbackListener,
				GetUserAllManuRespBean.class);

	}
	
	/** 使用稿件 */
	public static void useManuscript(Context context,
			UseManuscriptReqBean useManuscriptReqBean,
			NetCallbackListener netCallbackListener) {
		// Posts a manuscript-use action to USER_USE_MANUSCRIPT_URL, whose reply type is
		// UseManuscriptRespBean.
		postRequest(context, useManuscriptReqBean,
				USER_USE_MANUSCRIPT_URL, netCallbackListener,
				UseManuscriptRespBean.class);
	}
	
	/** 搜索相关稿件 */
	public static void searchManuscriptLikeName(Context context,
			SearchManuscriptReqBean searchManuscriptReqBean,
			NetCallbackListener netCallbackListener) {
		
		// The search terms travel in the request bean; this method adds nothing to them.
		postRequest(context, searchManuscriptReqBean,
				SEARCH_MANUSCRIPT_URL, netCallbackListener,
				SearchManuscriptRespBean.class);

	}
	
	/** 获取稿件分类信息 */
	public static void getManuscriptClasses(Context context, BaseReqBean getManuscriptClassReqBean,
			NetCallbackListener netCallbackListener) {
		// Accepts any BaseReqBean, since no category-specific request type is used here.
		postRequest(context, getManuscriptClassReqBean,
				GET_MANUSCRIPT_CLASS_URL, netCallbackListener,
				GetManuscriptClassRespBean.class);
	}

}
