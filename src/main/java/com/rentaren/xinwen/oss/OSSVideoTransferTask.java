/*
 * Uploads a small video and its thumbnail as two single-request objects, thumbnail first. Once
 * both succeed, it reports the whole file size as progress. Both keys are random names under the
 * manager's folder, fixed per task, and the thumbnail has its own key. Failures are logged and
 * returned as false, so the base class can retry.
 */
package com.rentaren.xinwen.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.rentaren.xinwen.utils.LogUtils;

import java.io.File;
import java.util.UUID;

public class OSSVideoTransferTask extends OSSTransferTask {

    private static final String TAG = OSSVideoTransferTask.class.getSimpleName();

    private String videoKey = UUID.randomUUID().toString().replace("-", "");

    private String thumbKey = UUID.randomUUID().toString().replace("-", "");

    public OSSVideoTransferTask(OSSManager ossManager, OSSUploadEntry entry, OnOSSTransferListener listener, OnCancelCallback uploadCallback) {
        super(ossManager, entry, listener, uploadCallback);
    }

    @Override
    public boolean DoUpload() {
        boolean isSuccess = false;
        LogUtils.e(TAG, "Task is do upload");
        OnOSSTransferListener listener = getListener();
        // With no listener nothing is sent and false is returned.
        if (listener != null) {
            final OSSManager ossManager = getOssManager();
            PutObjectRequest thumbPutRequest = ossManager.createPutObjectRequest(getThumbKey(), getThumbPath());
            PutObjectRequest videoPutRequest = ossManager.createPutObjectRequest(getKey(), getLocalFilePath());
            try {
                // The thumbnail goes first: if it fails, the video is never sent. If the video
                // fails afterwards, a retry sends the thumbnail again to the same key.
                PutObjectResult thumbResult = ossManager.putObjectRequest(thumbPutRequest);
                logResult(thumbResult);
                PutObjectResult videoResult = ossManager.putObjectRequest(videoPutRequest);
                logResult(videoResult);
                // Progress arrives as a single call with the full file size, since each put is one
                // request.
                listener.onProgress(getEntry().getFileSize());
                isSuccess = true;
            } catch (ClientException error) {
                LogUtils.e(TAG, "Oss Client exception");
                error.printStackTrace();
            } catch (ServiceException error) {
                LogUtils.e(TAG, "Oss server exception");
                logServiceException(error);
            } catch (Exception error) {
                LogUtils.e(TAG, "Oss something wrong");
            }
        }
        return isSuccess;
    }

    /**
     * Writes the OSS request id, error code, host id and raw message to help trace a service-side
     * failure.
     */
    private void logServiceException(ServiceException error) {
        LogUtils.e(TAG, "RequestId" + error.getRequestId());
        LogUtils.e(TAG, "ErrorCode" + error.getErrorCode());
        LogUtils.e(TAG, "HostId" + error.getHostId());
        LogUtils.e(TAG, "RawMessage" + error.getRawMessage());
    }

    /**
     * After each successful put, logs the ETag and request id along with the endpoint, folder and
     * bucket that were used.
     */
    private void logResult(PutObjectResult putResult) {
        LogUtils.d(TAG, "UploadSuccess");
        LogUtils.d(TAG, putResult.getETag());
        LogUtils.d(TAG, putResult.getRequestId());
        final OSSManager ossManager = getOssManager();
        LogUtils.e(TAG, "HostId is " + ossManager.getEndPoint());
        LogUtils.e(TAG, "folder is " + ossManager.getFolder());
        LogUtils.e(TAG, "mBucketName is " + ossManager.getClipBucket());
    }

    @Override
    protected String onCreateKey() {
        return getOssManager().getFolder() + File.separator + videoKey + "." + getSuffix();
    }

    @Override
    protected String getThumbKey() {
        return getOssManager().getFolder() + File.separator + thumbKey + "." + getThumbSuffix();
    }

    @Override
    protected String getThumb() {
        return getThumbKey();
    }
}
