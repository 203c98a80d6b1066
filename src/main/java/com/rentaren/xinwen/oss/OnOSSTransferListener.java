package com.rentaren.xinwen.oss;

public interface OnOSSTransferListener {

    /**
     * 上传中
     *
     * @param currentSize
     */
    void onProgress(long currentSize);

    /**
     * 上传成功
     *
     * @param objectKey
     * @param url
     */
    void onSuccess(String objectKey, String url);

    /**
     * 上传失败
     */
    void onFailure();

    /**
     * 开启分块上传
     *
     * @param objectKey
     * @param uploadId
     */
    void onNewMultipartUploadStart(String objectKey, String uploadId);
}
