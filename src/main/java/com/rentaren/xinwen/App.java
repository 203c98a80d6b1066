/*
 * Sets up and holds process-wide state: onCreate publishes the object through a static accessor,
 * then starts image loading, album picking, crash handling, push, analytics, FFmpeg logging,
 * native media libraries and OSS. The same object carries the session (profile, session id, token,
 * login flag and OSS manager), which initUserInfo, updateUserInfo and initOssKeyInfo fill in.
 * initJPush registers the user id as a push alias with a logging callback, and initLocalInfo saves
 * the typed credentials and login mode to preferences.
 */
package com.rentaren.xinwen;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.duanqu.qupai.jni.ApplicationGlue;
import com.yo.thing.ffmpeglib.FFmpegCmdWrapper;
import com.rentaren.xinwen.bean.entity.UserInfo;
import com.rentaren.xinwen.bean.user.GetUserInfoRespBean;
import com.rentaren.xinwen.bean.user.KeyInfo;
import com.rentaren.xinwen.jpush.ExampleUtil;
import com.rentaren.xinwen.libs.album.AlbumManager;
import com.rentaren.xinwen.libs.imageloader.ImageLoaderUtils;
import com.rentaren.xinwen.oss.OSSManager;
import com.rentaren.xinwen.services.UploadManuscriptService;
import com.rentaren.xinwen.utils.CrashHandler;
import com.rentaren.xinwen.utils.LogUtils;
import com.rentaren.xinwen.utils.PrefUtils;
import com.rentaren.xinwen.utils.UMUtil;

import java.util.Set;

public class App extends Application {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * 记录登录的用户账号
     */
    public static final String LOCAL_USER_TEL_NUL = "tel_login_account";
    public static final String LOCAL_USER_PASS = "tel_login_pass";
    public static final String LOCAL_USER_LOGIN_MODE = "login_mode";

    /**
     * 记录当前的用户ID
     */
    public static final String LOCAL_CURRENT_USER_ID = "cur_userid";

    /**
     * Set in onCreate, so getInstance returns null if it is called before the framework has
     * created the application.
     */
    private static App instance;
    /**
     * Session id and token start empty rather than null, so their getters return "" until
     * initUserInfo or the setters run.
     */
    private String sessionId = "";
    private String token = "";

    private UserInfo userInfo;

    private OSSManager ossManager;
    private boolean isLogin;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here, before onCreate, makes classes from secondary dex files
        // loadable by the initialisation code that follows.
        MultiDex.install(base);
    }

    public void onCreate() {
        super.onCreate();

        // Login state is not restored from storage, so each new process starts logged out until
        // setLogin(true) is called.
        isLogin = false;

        // Assigned before CrashHandler.init below, which receives the static instance; moving this
        // line later would hand it null.
        instance = this;

        /**
         * 初始化图片加载类
         */
        ImageLoaderUtils.initImageLoader(this);

        /**
         * 初始化 相册选择工具
         */
        AlbumManager.init(this);

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(instance);

        /**
         * 初始化 极光推送
         */
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        /**
         * 初始化 友盟统计
         */
        UMUtil.init();

        // FFmpegCmdWrapper.init builds its singleton only once, so this call fixes the log path;
        // without it, the first getInstance would create the wrapper with a null path.
        FFmpegCmdWrapper.init("/sdcard/fflog.txt");

        System.loadLibrary("gnustl_shared");
        System.loadLibrary("qupai-media-thirdparty");
        System.loadLibrary("alivc-media-jni");

        ApplicationGlue.initialize(this);

        /**
         * 初始化 OSS
         */
        ossManager = OSSManager.getInstance(this);
    }

    public static App getInstance() {
        return instance;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Replaces all three session values as given, nulls included, with no merging; updateUserInfo
     * is the merging path.
     */
    public void initUserInfo(UserInfo userInfo, String sessionId, String token) {
        setUserInfo(userInfo);
        setSessionId(sessionId);
        setToken(token);
    }

    /**
     * 初始化极光推送
     *
     * @param UserId
     */
    public void initJPush(String UserId) {
        // Empty or invalid ids skip registration entirely, so mAliasCallback is not called and
        // nothing is logged.
        if (!TextUtils.isEmpty(UserId) && ExampleUtil.isValidTagAndAlias(UserId)) {
            JPushInterface.setAliasAndTags(getApplicationContext(), UserId, null, mAliasCallback);
        }
    }

    /**
     * 将用户输入的账号密码保存至本地配置
     *
     * @param context
     * @param userAccount
     * @param userPass
     * @param loginMode
     */
    public void initLocalInfo(Context context, String userAccount, String userPass, int loginMode) {
        // Each call overwrites the previous values under the same keys, so only the last account,
        // password and mode are kept.
        PrefUtils.putString(context, LOCAL_USER_TEL_NUL, userAccount);
        PrefUtils.putString(context, LOCAL_USER_PASS, userPass);
        PrefUtils.putInt(context, LOCAL_USER_LOGIN_MODE, loginMode);
    }

    /**
     * Every result is only logged, at error level, success included; code 6002 also logs when the
     * device has no network, and nothing is retried here.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    LogUtils.e(TAG, logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    LogUtils.e(TAG, logs);
                    if (!ExampleUtil.isConnected(getApplicationContext())) {
                        LogUtils.e(TAG, "No network");
                    }
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    LogUtils.e(TAG, logs);
            }
        }

    };

    public void checkUpload() {
        UploadManuscriptService.uploadManuscript(this);
    }

    /**
     * Merges the response into the current profile rather than replacing it: string fields change
     * only when the incoming value is non-empty, while counters, dates and state are copied from
     * detail unconditionally.
     */
    public void updateUserInfo(GetUserInfoRespBean userBean) {
        if (userBean == null)
            return;

        // Creates an empty profile when none exists, so a refresh works even before initUserInfo.
        if (userInfo == null)
            userInfo = new UserInfo();

        if (userBean.user != null) {
            // The user id may be written up to three times, and the last non-empty source wins:
            // with user.userId "a", detail.userId "" and often.userId "c" the result is "c"; with
            // often.userId empty it stays "a".
            if (!TextUtils.isEmpty(userBean.user.userId))
                userInfo.setUserId(userBean.user.userId);

            if (!TextUtils.isEmpty(userBean.user.email))
                userInfo.setEmail(userBean.user.email);

            if (!TextUtils.isEmpty(userBean.user.tel))
                userInfo.setTel(userBean.user.tel);

            if (userBean.user.detail != null) {
                if (!TextUtils.isEmpty(userBean.user.detail.region))
                    userInfo.setRegion(userBean.user.detail.region);

                if (!TextUtils.isEmpty(userBean.user.detail.userId))
                    userInfo.setUserId(userBean.user.detail.userId);

                userInfo.setAlbumClipCount(userBean.user.detail.albumClipCount);
                userInfo.setBirthDate(userBean.user.detail.birthDate);
                userInfo.setEventCount(userBean.user.detail.eventCount);
                userInfo.setFansCount(userBean.user.detail.fansCount);
                userInfo.setFocusCount(userBean.user.detail.focusCount);
                userInfo.setLoveClipCount(userBean.user.detail.loveClipCount);
                userInfo.setProductCount(userBean.user.detail.productCount);
                userInfo.setRegTime(userBean.user.detail.regTime);

                // sex is a reference that can be null; null is stored as 0 instead of being passed
                // through.
                if (userBean.user.detail.sex == null)
                    userInfo.setSex(0);
                else
                    userInfo.setSex(userBean.user.detail.sex);

                userInfo.setState(userBean.user.detail.state);

                if (userBean.user.detail.often != null) {
                    if (!TextUtils.isEmpty(userBean.user.detail.often.signature))
                        userInfo.setSignature(userBean.user.detail.often.signature);

                    if (!TextUtils.isEmpty(userBean.user.detail.often.head))
                        userInfo.setHead(userBean.user.detail.often.head);

                    if (!TextUtils.isEmpty(userBean.user.detail.often.name))
                        userInfo.setName(userBean.user.detail.often.name);

                    if (!TextUtils.isEmpty(userBean.user.detail.often.userId))
                        userInfo.setUserId(userBean.user.detail.often.userId);
                }
            }
        }
    }


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public OSSManager getOssManager() {
        return ossManager;
    }

    public void setOssManager(OSSManager ossManager) {
        this.ossManager = ossManager;
    }

    /**
     * Does nothing when keyInfo is null or no OSS manager is set, for example before onCreate or
     * after setOssManager(null).
     */
    public void initOssKeyInfo(KeyInfo keyInfo) {
        if (ossManager != null && keyInfo != null) {
            ossManager.initOss(keyInfo.bucket, keyInfo.endPoint, keyInfo.folder, keyInfo.defaultFolder);
        }
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * The only caller-driven change to the flag; onCreate resets it to false.
     */
    public void setLogin(boolean login) {
        isLogin = login;
    }
}
