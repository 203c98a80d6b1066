/*
 * Builds the upload task for a local clip. It copies the clip's paths, suffixes, stored upload id,
 * OSS key and size into an upload entry, then chooses single-request or multipart by size and
 * image or video by type.
 */
package com.rentaren.xinwen.oss;

import com.rentaren.xinwen.App;
import com.rentaren.xinwen.bean.manuscript.LocalClipBean;

public class OSSTransferTaskFactory {

    public static OSSTransferTask createTransferTask(LocalClipBean clipBean, OnOSSTransferListener listener, OnCancelCallback cancelCallback) {
        OSSManager ossManager = App.getInstance().getOssManager();
        // type 1: image, type 0: video
        OSSUploadEntry uploadEntry = new OSSUploadEntry(
                (clipBean.getType() == LocalClipBean.TYPE_IMAGE) ? clipBean.getOriginalLocalPath() : clipBean.getVideoPath(),
                clipBean.getOriginalThumbPath(),
                clipBean.getSuffix(), clipBean.getThumbSuffix(),
                clipBean.getUploadId(), clipBean.getOssKey(), clipBean.getSize());
        // Example: a 102400-byte image gets OSSImageTransferTask, while a 102401-byte video gets
        // OSSVideoMultipartTransferTask.
        if (clipBean.getSize() <= OSSTransferTask.MULTIPART_UPLOAD_LIMIT) {
            if (clipBean.getType() == LocalClipBean.TYPE_IMAGE) {
                return new OSSImageTransferTask(ossManager, uploadEntry, listener, cancelCallback);
            } else if (clipBean.getType() == LocalClipBean.TYPE_VIDEO) {
                return new OSSVideoTransferTask(ossManager, uploadEntry, listener, cancelCallback);

            }
        } else {
            if (clipBean.getType() == LocalClipBean.TYPE_IMAGE) {
                return new OSSImageMultipartTransferTask(ossManager, uploadEntry, listener, cancelCallback);
            } else if (clipBean.getType() == LocalClipBean.TYPE_VIDEO) {
                return new OSSVideoMultipartTransferTask(ossManager, uploadEntry, listener, cancelCallback);
            }
        }
        // Any type other than image or video yields null, so callers must check the result.
        return null;
    }
}
