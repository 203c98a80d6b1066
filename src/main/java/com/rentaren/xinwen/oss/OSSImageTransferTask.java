/*
 * Uploads a small image such as an avatar or cover in one put request, to the manager's bucket
 * under a fresh random key. DoUpload builds the request through OSSManager, sends it
 * synchronously, and on success reports the whole file size to the listener as a single progress
 * step. Client and service failures are logged and turn into a false result.
 */
package com.rentaren.xinwen.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.rentaren.xinwen.utils.LogUtils;

import java.io.File;
import java.util.UUID;

/**
 * 上传头像、封面等
 */
public class OSSImageTransferTask extends OSSTransferTask {
    private static final String TAG = OSSImageTransferTask.class.getSimpleName();

    public OSSImageTransferTask(OSSManager ossManager, OSSUploadEntry entry,
                                OnOSSTransferListener listener, OnCancelCallback cancelCallback) {
        super(ossManager, entry, listener, cancelCallback);
    }

    @Override
    public boolean DoUpload() {
        LogUtils.e(TAG, "Task is do upload");
        boolean success = false;
        OnOSSTransferListener listener = getListener();
        // With no listener the upload is not attempted, and the method returns false.
        if (listener != null) {
            OSSManager manager   = getOssManager();
            // The request targets the bucket the manager holds at this moment, which a token fetch
            // may have replaced.
            final PutObjectRequest put = manager.createPutObjectRequest(getKey(), getLocalFilePath());
            try {
                PutObjectResult putResult = manager.putObjectRequest(put);
                logResult(putResult);
                // A single put gives no partial progress, so the full size is reported once after
                // the object is stored.
                listener.onProgress(getEntry().getFileSize());
                success = true;
            } catch (ClientException e) {
                LogUtils.e(TAG, "Oss Client exception");
                e.printStackTrace();
            } catch (ServiceException e) {
                LogUtils.e(TAG, "Oss server exception");
                e.printStackTrace();
                // Service errors carry request and host ids that help trace the failed call on the
                // server side.
                logServiceException(e);
            }

        }
        return success;
    }

    private void logServiceException(ServiceException e) {
        LogUtils.e(TAG, "RequestId" + e.getRequestId());
        LogUtils.e(TAG, "ErrorCode" + e.getErrorCode());
        LogUtils.e(TAG, "HostId" + e.getHostId());
        LogUtils.e(TAG, "RawMessage" + e.getRawMessage());
    }

    private void logResult(PutObjectResult putResult) {
        LogUtils.d(TAG, "UploadSuccess");
        LogUtils.d(TAG, putResult.getETag());
        LogUtils.d(TAG, putResult.getRequestId());
        OSSManager ossManager = getOssManager();
        LogUtils.e(TAG, "HostId is " + ossManager.getEndPoint());
        LogUtils.e(TAG, "folder is " + ossManager.getFolder());
        LogUtils.e(TAG, "mBucketName is " + ossManager.getClipBucket());
    }

    @Override
    protected String onCreateKey() {
        UUID uuid = UUID.randomUUID();
        // Same key scheme as the multipart image task: folder, separator, UUID without dashes, dot
        // and suffix.
        return getOssManager().getFolder() + File.separator + uuid.toString().replace("-", "") + "." + getSuffix();
    }
}
