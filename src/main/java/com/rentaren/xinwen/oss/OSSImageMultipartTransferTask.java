/*
 * Uploads an image to OSS in parts under a random key in the manager's folder. It either starts a
 * fresh multipart upload or resumes one whose upload id the entry already carries.
 */
package com.rentaren.xinwen.oss;

import android.text.TextUtils;

import com.rentaren.xinwen.utils.LogUtils;

import java.io.File;
import java.util.UUID;

public class OSSImageMultipartTransferTask extends OSSMultipartTransferTask {

    private static final String TAG = OSSImageMultipartTransferTask.class.getSimpleName();

    public OSSImageMultipartTransferTask(OSSManager ossManager, OSSUploadEntry entry,
                                                         OnOSSTransferListener listener, OnCancelCallback cancelCallback) {
        super(ossManager, entry, listener, cancelCallback);
    }

    @Override
    public boolean DoUpload() {
        LogUtils.e(TAG, "Task is do upload");
        // A null or empty upload id means there is no earlier part upload to continue.
        if (TextUtils.isEmpty(getEntry().getUploadId())){
            return uploadNewClip();
        } else {
            return resumeUpload();
        }
    }

    @Override
    protected String onCreateKey() {
        UUID uuid = UUID.randomUUID();
        // The key is the folder, a separator, the UUID's 32 hex digits without dashes, a dot and
        // the suffix. For folder test and suffix jpg this gives test/<32 hex>.jpg.
        return getOssManager().getFolder() + File.separator + uuid.toString().replace("-", "") + "." + getSuffix();
    }

    @Override
    public String getContentType() {
        // A suffix of png yields image/png.
        return "image/"+ getSuffix();
    }
}
