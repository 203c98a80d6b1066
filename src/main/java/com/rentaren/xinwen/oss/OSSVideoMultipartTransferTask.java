/*
 * Uploads a video in parts and then its thumbnail as a single object, under two random names fixed
 * when the task is built.
 */
package com.rentaren.xinwen.oss;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.rentaren.xinwen.utils.LogUtils;

import java.io.File;
import java.util.UUID;

public class OSSVideoMultipartTransferTask extends OSSMultipartTransferTask {

    private static final String TAG = OSSVideoMultipartTransferTask.class.getSimpleName();

    /**
     * Generated once per task, so the video key stays the same across retries of this task.
     */
    private String videoKey = UUID.randomUUID().toString().replace("-", "");

    private String thumbKey = UUID.randomUUID().toString().replace("-", "");

    public OSSVideoMultipartTransferTask(OSSManager ossManager, OSSUploadEntry entry, OnOSSTransferListener listener, OnCancelCallback callback) {
        super(ossManager, entry, listener, callback);
    }

    @Override
    public boolean DoUpload() {
        boolean isSuccess = false;
        LogUtils.e(TAG, "Task is do upload");
        // An empty upload id means no multipart upload was started for this entry, so a new one
        // begins; otherwise the stored upload is resumed. The thumbnail is sent only after the
        // video upload completes, and if the thumbnail fails the whole attempt fails.
        if (TextUtils.isEmpty(getEntry().getUploadId())) {
            if (uploadNewClip()) {
                isSuccess = uploadVideoThumb();
            }
        } else {
            if (resumeUpload()) {
                isSuccess = uploadVideoThumb();
            }
        }
        return isSuccess;
    }

    private boolean uploadVideoThumb() {
        final OSSManager ossManager = getOssManager();
        // The thumbnail goes as one put request from the local thumb path to its own key. Client
        // and service errors turn into false.
        PutObjectRequest thumbPutRequest = ossManager.createPutObjectRequest(getThumbKey(), getThumbPath());
        try {
            ossManager.putObjectRequest(thumbPutRequest);
            return true;
        } catch (ClientException | ServiceException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected String onCreateKey() {
        // Uses the fixed videoKey instead of the base class's fresh UUID, so this name is known
        // from construction onward.
        return getOssManager().getFolder() + File.separator + videoKey + "." + getSuffix();
    }

    @Override
    public String getContentType() {
        return "video/mpeg4";
    }

    @Override
    protected String getThumbKey() {
        // Same folder as the video, but a separate UUID and the thumbnail suffix, so the thumbnail
        // never overwrites the video.
        return getOssManager().getFolder() + File.separator + thumbKey + "." + getThumbSuffix();
    }

    @Override
    protected String getThumb() {
        return getThumbKey();
    }
}
