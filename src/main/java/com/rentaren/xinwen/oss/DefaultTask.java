/*
 * Uploads one local file to one OSS key, on a new thread per call. Initialise must supply the
 * OSSManager, and both public fields must be set before DoUpload, because the thread reads them
 * when it runs.
 */
package com.rentaren.xinwen.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.rentaren.xinwen.interfaces.IUploadCallBack;
import com.rentaren.xinwen.utils.LogUtils;

/**
 * 单个文件（头像等）上传：把本地文件 m_strLocakFilePath 上传到 OSS 的 m_Key，
 * 在工作线程中完成并回调 IUploadCallBack（回调也在该线程）。
 */
public class DefaultTask {
    private static final String TAG = DefaultTask.class.getSimpleName();

    public String m_Key;
    public String m_strLocakFilePath;

    private OSSManager m_OssManager;

    public void Initialise(OSSManager ossManager) {
        m_OssManager = ossManager;
    }

    public void DoUpload(final IUploadCallBack callBack) {
        // Each call starts its own thread, so two calls upload concurrently.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PutObjectResult result = m_OssManager.putObjectRequest(
                            m_OssManager.createPutObjectRequest(m_Key, m_strLocakFilePath));
                    // Success passes the PutObjectResult; failure passes the caught exception in
                    // the same slot with false. Only ClientException and ServiceException reach
                    // the callback.
                    callBack.onUploaded(m_Key, true, result);
                } catch (ClientException e) {
                    LogUtils.e(TAG, "Oss Client exception");
                    callBack.onUploaded(m_Key, false, e);
                } catch (ServiceException e) {
                    LogUtils.e(TAG, "Oss server exception " + e.getErrorCode());
                    callBack.onUploaded(m_Key, false, e);
                }
            }
        }).start();
    }
}
