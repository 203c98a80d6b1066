/*
 * Base class for uploading a single entry. It holds the OSS manager, the entry, the listener and
 * the cancel callback, and wraps the subclass's DoUpload in an attempt-and-retry loop. doTask runs
 * DoUpload and, unless the task was canceled, reports success or hands over to onUploadFailed.
 * onUploadFailed checks the network, waits, and calls doTask again until the retry budget runs
 * out. Object keys come from the entry when it has one; otherwise they are created once through
 * onCreateKey and cached.
 */
package com.rentaren.xinwen.oss;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.rentaren.xinwen.utils.DeviceUtils;
import com.rentaren.xinwen.utils.LogUtils;

public abstract class OSSTransferTask {

    /**
     * Size of each part in multipart uploads: 131072 bytes.
     */
    public static final int PAR_MULTIPART_UPLOAD_SIZE = 128 * 1024;


    /**
     * Clips of up to 102400 bytes go to single-request tasks. The factory sends larger ones to the
     * multipart tasks.
     */
    public static final int MULTIPART_UPLOAD_LIMIT = 100 * 1024;

    private static String TAG = OSSTransferTask.class.getSimpleName();

    /**
     * Counts retries after the first attempt, so a task calls DoUpload at most four times before
     * onFailure.
     */
    public static final int UPLOAD_RETRY_COUNT = 3;

    private OSSManager ossManager;

    private boolean isFinished;

    private final OSSUploadEntry mEntry;

    private final OnOSSTransferListener mListener;

    private final OnCancelCallback mOnCancelCallback;

    private String mKey = "";

    private int uploadRetryCount = 0;

    private boolean isFailed = false;


    public OSSTransferTask(OSSManager ossManager, OSSUploadEntry entry, OnOSSTransferListener listener, OnCancelCallback cancelCallback) {
        this.ossManager = ossManager;
        this.isFinished = false;
        this.mEntry = entry;
        this.mListener = listener;
        this.mOnCancelCallback = cancelCallback;
    }

    /**
     * 执行上传；未取消时，成功则通知监听器，失败则进入重传逻辑。
     *
     * @throws NetworkUnavailableException 上传失败且网络不可用时抛出
     */
    public void doTask() throws NetworkUnavailableException {
        boolean isSuccess;
        LogUtils.e(TAG, "execute upload");
        isSuccess = DoUpload();
        // A canceled task calls neither onSuccess nor onUploadFailed, so the listener hears
        // nothing from this run.
        if (mOnCancelCallback == null || !mOnCancelCallback.onCanceled()) {
            if (isSuccess) {
                isFailed = false;
                mListener.onSuccess(getKey(), getThumbKey());
            } else {
                onUploadFailed();
            }
        }
    }

    protected String getLocalFilePath() {
        return mEntry.getPath();
    }


    protected void onUploadFailed() throws NetworkUnavailableException {
        // Without a network, retrying stops at once: the exception goes to the caller, no attempt
        // is counted and onFailure is not called.
        if (!DeviceUtils.isNetworkAvailable(getOssManager().getContext())) {
            throw new NetworkUnavailableException();
        }
        isFailed = true;
        if (isFailed && uploadRetryCount < UPLOAD_RETRY_COUNT) {
            LogUtils.e(TAG, "第" + uploadRetryCount + "次重传图片");
            try {
                // The wait grows with the retry count: 0 ms before the first retry, then 300 ms,
                // then 600 ms.
                Thread.sleep(uploadRetryCount * 300);
            } catch (Exception e) {
            }
            uploadRetryCount++;
            // The retry recurses into doTask, so the outcome of the retry is reported from inside
            // that nested call.
            doTask();
        } else {
            LogUtils.e(TAG, UPLOAD_RETRY_COUNT + "次重传图片失败， 上传下一张");
            // Only this path sets isFinished; a successful run leaves it false.
            isFinished = true;
            mListener.onFailure();
        }
    }

    /**
     * Runs asynchronously; the object read from the clip bucket is handed to completedCallback.
     */
    public static void downloadClip(OSSManager ossManager, String ossKey, OSSCompletedCallback<GetObjectRequest, GetObjectResult> completedCallback) {
        GetObjectRequest getObjectRequest = new GetObjectRequest(ossManager.getClipBucket(), ossKey);
        ossManager.getOss().asyncGetObject(getObjectRequest, completedCallback);
    }

    protected abstract boolean DoUpload();


    /**
     * @return 返回是否完成
     */
    public boolean isFinish() {
        return isFinished;
    }

    /**
     * True before the first attempt and after any success; false only after a failed attempt.
     */
    public boolean isSucceed() {
        return !isFailed;
    }

    protected String getThumbSuffix() {
        return mEntry.getThumbSuffix();
    }

    protected String getThumb() {
        return getKey();
    }

    /**
     * A key already on the entry takes priority. Otherwise onCreateKey runs once and its result is
     * cached in mKey for later calls.
     */
    public String getKey() {
        if (!TextUtils.isEmpty(getEntry().getOssKey())) {
            return getEntry().getOssKey();
        }
        if (TextUtils.isEmpty(mKey)) {
            synchronized (mKey) {
                if (TextUtils.isEmpty(mKey)) {
                    mKey = onCreateKey();
                }
            }
        }
        return mKey;
    }

    /**
     * By default the thumbnail uses the object key itself. The video tasks override this.
     */
    protected String getThumbKey() {
        return getKey();
    }

    protected String getThumbPath() {
        return mEntry.getThumbPath();
    }

    protected abstract String onCreateKey();

    public OSSManager getOssManager() {
        return ossManager;
    }

    protected String getSuffix() {
        return mEntry.getSuffix();
    }

    public OnOSSTransferListener getListener() {
        return mListener;
    }

    public OSSUploadEntry getEntry() {
        return mEntry;
    }

    public OnCancelCallback getCancelCallback() {
        return mOnCancelCallback;
    }
}
