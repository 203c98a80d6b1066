/*
 * Holds the app's single OSS client together with the endpoint, bucket and folders that uploads
 * use. InitialiseOSS builds the client with fixed timeouts and retries, plus a credential provider
 * that fetches temporary keys from the app server. Each fetch also overwrites the endpoint,
 * bucket, folder and default folder, which the transfer tasks read when they build keys and
 * requests. initOss and the setters change the same fields directly. The static postUploadProgress
 * turns byte counts into a percent and posts it on the default EventBus.
 */
package com.rentaren.xinwen.oss;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.base.BaseDao;
import com.rentaren.xinwen.bean.user.GetOssKeyRespBean;
import com.rentaren.xinwen.eventbus.NotifyDraftStatusEvent;
import com.rentaren.xinwen.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

public class OSSManager {
    private static final String TAG = OSSManager.class.getSimpleName();
    private static OSSManager instance;
    /**
     * These defaults stay in use until a token fetch or initOss replaces them.
     */
    private String endPoint = "http://photo.media.example";
    private String clipBucket = "mediaroot";
    private String defaultFolder = "";
    private String folder = "test";
    private OSS oss;
    private Context mContext;

    private OSSManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized OSSManager getInstance(Context context) {
        if (instance == null) {
            instance = new OSSManager(context);
        }
        return instance;
    }

    public void InitialiseOSS() {
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次

        // The SDK calls this whenever it needs credentials. When the server gives no key info it
        // returns null and the stored settings keep their previous values.
        OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                GetOssKeyRespBean ossKeyInfo = getOssKeyInfo();

                if (ossKeyInfo == null) {
                    return null;
                }
                // These fields change as a side effect of each token fetch, so later keys and
                // requests use the server's bucket and folder.
                endPoint = ossKeyInfo.endPoint;
                clipBucket = ossKeyInfo.bucket;
                folder = ossKeyInfo.folder;
                defaultFolder = ossKeyInfo.defaultFolder;
                return new OSSFederationToken(ossKeyInfo.key, ossKeyInfo.secret, ossKeyInfo.sercurityToken, ossKeyInfo.expiration);
            }
        };

        // The client receives the endPoint string as it stands at this call; reassigning the field
        // afterwards does not change the client's endpoint.
        oss = new OSSClient(mContext, endPoint, credentialProvider, conf);
    }

    /**
     * 从应用服务端获取OSSToken数据
     */
    public GetOssKeyRespBean getOssKeyInfo() {
        // Called from the credential provider on each token fetch.
        return BaseDao.getOssKey(mContext, GetOssKeyRespBean.class);
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * get bucket name
     */
    public String getClipBucket() {
        return clipBucket;
    }

    /**
     * get End Point
     */
    public String getEndPoint() {
        return endPoint;
    }

    /**
     * get folder
     */
    public String getFolder() {
        return folder;
    }

    /**
     * Stays null until InitialiseOSS runs, so putObjectRequest needs that call first.
     */
    public OSS getOss() {
        return oss;
    }

    @NonNull
    PutObjectRequest createPutObjectRequest(String key, String localFilePath) {
        return new PutObjectRequest(getClipBucket(), key, localFilePath);
    }

    PutObjectResult putObjectRequest(PutObjectRequest put) throws ClientException, ServiceException {
        // Blocks the calling thread until the upload finishes or throws.
        return getOss().putObject(put);
    }

    @Override
    public String toString() {
        return "NxOssTransferTaskManager{, endPoint='" + endPoint + '\'' + ", clipBucket='" + clipBucket + '\'' + ", folder='" + folder + '\'' + ", oss=" + oss + ", mContext=" + mContext + '}';
    }

    public static void postUploadProgress(Context mContext, int manuscriptId, long uploadedSize, long clipsTotalSize) {

        // A zero or negative total posts nothing, which also avoids dividing by zero.
        if (clipsTotalSize > 0) {

            // Multiplying before dividing keeps precision: 333 of 1000 bytes gives 33300 / 1000 =
            // 33, while dividing first would give 0.
            int curProgress = (int) (100L * uploadedSize / clipsTotalSize);
            LogUtils.e(TAG, "uploadedProgress = " + uploadedSize + ", totalSize = " + clipsTotalSize + ", progress = " + curProgress);
            NotifyDraftStatusEvent uploadEventProgress = new NotifyDraftStatusEvent();
            uploadEventProgress.setManuId(manuscriptId);
            uploadEventProgress.setEventType(NotifyDraftStatusEvent.TYPE_DRAFT_IN_UPLOADING);
            uploadEventProgress.setText(mContext.getResources().getString(R.string.text_draft_in_uploading));
            uploadEventProgress.setProgress(curProgress);
            EventBus.getDefault().post(uploadEventProgress);

        }
    }

    /**
     * Updates the settings without rebuilding the client, so the client's endpoint stays as built
     * while the bucket and folder apply to new requests and keys.
     */
    public void initOss(String bucket,String endPoint,String folder,String defaultFolder) {
        this.endPoint = endPoint;
        this.clipBucket = bucket;
        this.folder = folder;
        this.defaultFolder = defaultFolder;
    }

    public String getDefaultFolder() {
        return defaultFolder;
    }

    public void setDefaultFolder(String defaultFolder) {
        this.defaultFolder = defaultFolder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }
}
