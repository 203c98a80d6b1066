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
     * @param thumbKey
     */
    void onSuccess(String objectKey, String thumbKey);

    /**
     * 上传失败
     */
    void onFailure();

    /**
     * 开启分块上传
     *
     * @param uploadId
     * @param objectKey
     */
    void onNewMultipartUploadStart(String uploadId, String objectKey);
}
