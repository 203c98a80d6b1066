package com.rentaren.xinwen.interfaces;

/**
 * 类功能描述:上传回调接口
 */
public interface IUploadCallBack {
	/**
	 * @param msgIds 上传的消息id
	 * @param isSuccess 是否成功
	 * @param uploadResult 上传结果
	 */
	void onUploaded(String msgIds,boolean isSuccess,Object uploadResult);

}
