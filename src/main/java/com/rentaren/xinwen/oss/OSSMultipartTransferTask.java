/*
 * Uploads a local file to the clip bucket in fixed-size parts through the OSS SDK. It either
 * starts a new multipart upload or continues one whose upload id is already stored on the entry.
 * Both paths read the file in order in PAR_MULTIPART_UPLOAD_SIZE chunks and send each chunk as a
 * numbered part. They collect the part ETags, report each chunk's byte count to the listener and
 * poll the cancel callback after every part. Only a run that is not canceled sends the completion
 * request. Subclasses choose which path to run and supply the content type.
 */
package com.rentaren.xinwen.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.ListPartsRequest;
import com.alibaba.sdk.android.oss.model.ListPartsResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PartETag;
import com.alibaba.sdk.android.oss.model.PartSummary;
import com.alibaba.sdk.android.oss.model.UploadPartRequest;
import com.alibaba.sdk.android.oss.model.UploadPartResult;
import com.rentaren.xinwen.utils.FileUtils;
import com.rentaren.xinwen.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class OSSMultipartTransferTask extends OSSTransferTask {

    private static final String TAG = OSSMultipartTransferTask.class.getSimpleName();

    public OSSMultipartTransferTask(OSSManager ossManager, OSSUploadEntry entry, OnOSSTransferListener listener, OnCancelCallback callback) {
        super(ossManager, entry, listener, callback);
    }

    /**
     * Continues an existing multipart upload: the parts already on the server are
     * skipped in the local file and the remaining parts are uploaded.
     *
     * @return true if the upload was completed, false on error or cancel
     */
    protected boolean resumeUpload() {
        // Without a listener no request is made and false is returned, so the caller treats this
        // as a failed attempt.
        if (getListener() == null) return false;
        OnCancelCallback cancelCallback = getCancelCallback();
        boolean isCanceled = false;
        final OSSManager ossManager = getOssManager();
        final OSSUploadEntry entry = getEntry();
        String uploadId = entry.getUploadId();
        OSS oss = ossManager.getOss();
        RandomAccessFile uploadFile = null;
        try {
            ListPartsRequest listParts = new ListPartsRequest(ossManager.getClipBucket(), entry.getOssKey(), uploadId);
            ListPartsResult result = oss.listParts(listParts);
            List<PartSummary> parts = result.getParts();
            List<PartETag> eTags = new ArrayList<PartETag>();
            // The sizes of the parts already on the server are summed to find how far into the
            // local file the server already holds data. Their ETags are kept so that the
            // completion request lists every part, old and new.
            long fileLength = new File(getLocalFilePath()).length();
            long length = 0;
            for (int i = 0; i < parts.size(); i++) {
                PartSummary partSummary = parts.get(i);
                length += partSummary.getSize();
                eTags.add(new PartETag(partSummary.getPartNumber(), partSummary.getETag()));
            }
            // Numbering continues after the listed parts: with two parts already stored, the next
            // part sent is number 3.
            int partNumber = parts.size() + 1;

            uploadFile = new RandomAccessFile(getLocalFilePath(), "r");

            // Example: two stored 131072-byte parts give length 262144. A 307200-byte file is then
            // read from byte 262144 and sends one last part of 45056 bytes.
            uploadFile.seek(length);

            String bucketName = ossManager.getClipBucket();
            String key = entry.getOssKey();

            while (length < fileLength) {
                // A chunk is never larger than PAR_MULTIPART_UPLOAD_SIZE, so the int cast cannot
                // overflow. Only the final chunk can be shorter.
                int readLength = (int) Math.min(PAR_MULTIPART_UPLOAD_SIZE, fileLength - length);
                byte[] par = FileUtils.readStreamAsBytesArray(uploadFile, readLength);
                UploadPartRequest part = new UploadPartRequest(bucketName, key, uploadId, partNumber);
                part.setPartContent(par);
                UploadPartResult partResult = oss.uploadPart(part);
                eTags.add(new PartETag(partNumber, partResult.getETag()));
                length += readLength;
                partNumber++;
                // The listener gets the size of this one part, not a running total.
                getListener().onProgress(readLength);
                // 判断是否取消
                if (cancelCallback != null && cancelCallback.onCanceled()) {
                    // Cancellation is polled only after a part has finished, so the part in flight
                    // is always sent. A canceled run sends neither a completion nor an abort
                    // request.
                    isCanceled = true;
                    break;
                }
            }
            if (!isCanceled) {
                CompleteMultipartUploadRequest complete = new CompleteMultipartUploadRequest(bucketName, key, uploadId, eTags);
                oss.completeMultipartUpload(complete);
            }
            // True only when every remaining part was sent and the completion request returned. A
            // cancel gives false.
            return !isCanceled;
        } catch (ClientException error) {
            LogUtils.e(TAG, "Oss Client exception");
            error.printStackTrace();
        } catch (ServiceException error) {
            LogUtils.e(TAG, "Oss server exception");
            error.printStackTrace();
        } catch (IOException error) {
            LogUtils.e(TAG, "Something wrong");
            error.printStackTrace();
        } finally {
            // The file handle is closed on every exit, including after a cancel or a failed part.
            if (uploadFile != null) {
                try {
                    uploadFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Each client, service or IO error is logged and falls through to here. The decision to
        // retry is left to the caller.
        return false;
    }

    /**
     * Starts a fresh multipart upload for getKey(), with the content type and a Base64 MD5 of the
     * whole file in its metadata. It then sends the file from byte 0 in numbered parts. Returns
     * true only when all parts were sent and the upload was completed. Returns false on cancel, a
     * missing listener, or any client, service or IO error.
     */
    protected boolean uploadNewClip() {
        OnOSSTransferListener listener = getListener();
        if (listener == null) return false;
        OnCancelCallback cancelCallback = getCancelCallback();
        boolean isCanceled = false;
        final OSSManager ossManager = getOssManager();
        InitiateMultipartUploadRequest init = new InitiateMultipartUploadRequest(ossManager.getClipBucket(), getKey());
        OSS oss = ossManager.getOss();
        InputStream inputStream = null;
        try {
            ObjectMetadata meta = new ObjectMetadata();

            meta.setContentType(getContentType());
            // The digest is taken over the whole local file, not over one part.
            String contentMD5 = BinaryUtil.calculateBase64Md5(getLocalFilePath());
            meta.setContentMD5(contentMD5);

            init.setMetadata(meta);
            InitiateMultipartUploadResult initResult = oss.initMultipartUpload(init);
            String uploadId = initResult.getUploadId();
            // 拿到uploadId 调用UI层记录begin
            getEntry().setUploadId(uploadId);
            // The id is stored on the entry before any part is sent. If this attempt fails, a
            // retry of the same task sees a non-empty upload id and, in the video multipart task,
            // resumes instead of starting over. The listener receives the id and key so it can
            // record them.
            listener.onNewMultipartUploadStart(uploadId, getKey());

            // Part numbers start at 1 and rise by one per chunk. A 307200-byte file gives parts 1
            // and 2 of 131072 bytes and part 3 of 45056 bytes.
            int partNumber = 1;
            File file = new File(getLocalFilePath());
            inputStream = new FileInputStream(file);
            long numWrittenBytes = 0;
            long fileLength = file.length();

            List<PartETag> eTags = new ArrayList<PartETag>();

            // Bucket and key are read back from the init request, so the parts and the completion
            // go to the same object the upload was started for.
            String bucketName = init.getBucketName();
            String key = init.getObjectKey();

            while (numWrittenBytes < fileLength) {
                int readLength = (int) Math.min(PAR_MULTIPART_UPLOAD_SIZE, fileLength - numWrittenBytes);
                byte[] par = FileUtils.readStreamAsBytesArray(inputStream, readLength);
                UploadPartRequest part = new UploadPartRequest(bucketName, key, uploadId, partNumber);
                part.setPartContent(par);
                UploadPartResult partResult = oss.uploadPart(part);
                eTags.add(new PartETag(partNumber, partResult.getETag()));
                numWrittenBytes += readLength;
                partNumber++;
                listener.onProgress(readLength);
                // 判断是否取消
                if (cancelCallback != null && cancelCallback.onCanceled()) {
                    isCanceled = true;
                    break;
                }
            }
            // 收尾
            if (!isCanceled) {
                CompleteMultipartUploadRequest complete = new CompleteMultipartUploadRequest(bucketName, key, uploadId, eTags);
                oss.completeMultipartUpload(complete);
            }
            return !isCanceled;
        } catch (ClientException error) {
            LogUtils.e(TAG, "Oss Client exception");
            error.printStackTrace();
        } catch (ServiceException error) {
            LogUtils.e(TAG, "Oss server exception");
            error.printStackTrace();
        } catch (IOException error) {
            LogUtils.e(TAG, "Something wrong");
            error.printStackTrace();
        } finally {
            // The stream is closed whether the loop finished, broke on cancel or threw.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Builds a random key under the manager's folder: the UUID with its dashes removed (32 hex
     * characters), then a dot and the entry's suffix.
     */
    @Override
    protected String onCreateKey() {
        UUID uuid = UUID.randomUUID();
        return getOssManager().getFolder() + File.separator + uuid.toString().replace("-", "") + "." + getSuffix();
    }


    /**
     * Goes into the metadata only when a new upload is started. Resumed uploads do not send it
     * again.
     */
    public abstract String getContentType();
}
