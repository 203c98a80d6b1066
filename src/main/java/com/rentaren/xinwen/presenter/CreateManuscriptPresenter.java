/*
 * Runs the screen that creates or edits a local news manuscript, which has a title, a body, a type
 * tag, a location and an ordered list of image and video clips. onTakeView must run first, because
 * it sets the view, the ORMLite DAOs and the manuscript bean that every save, upload and location
 * callback uses. Saves run on a new thread inside a database transaction, then post their UI
 * results back through a Handler and hand the reloaded bean to EventBus. Two clip lists are kept:
 * the full list, which may hold clips flagged as removed, and the shown selection, which the grid
 * indexes one past the add button. Tags come from the server, with a copy cached in preferences,
 * and the location comes from a repeating AMap client.
 */
package com.rentaren.xinwen.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.activity.CreateManuscriptActivity;
import com.rentaren.xinwen.activity.MyDraftsActivity_;
import com.rentaren.xinwen.base.BaseReqBean;
import com.rentaren.xinwen.bean.manuscript.GetManuscriptClassRespBean;
import com.rentaren.xinwen.bean.manuscript.LocalClipBean;
import com.rentaren.xinwen.bean.manuscript.LocalManuscriptBean;
import com.rentaren.xinwen.bean.manuscript.ManuscriptClass;
import com.rentaren.xinwen.dao.ManuscriptDao;
import com.rentaren.xinwen.db.DbHelper;
import com.rentaren.xinwen.eventbus.NotifyDraftStatusEvent;
import com.rentaren.xinwen.net.NetCallbackListener;
import com.rentaren.xinwen.services.UploadManuscriptService;
import com.rentaren.xinwen.utils.DateTimeUtils;
import com.rentaren.xinwen.utils.FileUtils;
import com.rentaren.xinwen.utils.ListUtils;
import com.rentaren.xinwen.utils.LocalClipBeanComparator;
import com.rentaren.xinwen.utils.LocalClipWrapper;
import com.rentaren.xinwen.utils.LogUtils;
import com.rentaren.xinwen.utils.PrefUtils;
import com.rentaren.xinwen.view.ICreateManuscriptView;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

/**
 * Presenter for the manuscript screen, and also the permission callback for the location request
 * it starts.
 */
public class CreateManuscriptPresenter extends IPresenter<ICreateManuscriptView>
        implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final int MODE_EDIT = 0;
    private static final int MODE_VIEW = 1;
    /**
     * Request code sent with the permission request; onRequestPermissionsResult ignores results
     * that carry any other code.
     */
    private static final int PERMISSON_REQUESTCODE = 0;
    /**
     * Built in the constructor, so it is tied to the looper of the constructing thread; the save
     * threads post their view updates through it.
     */
    private final Handler mH;
    private ICreateManuscriptView mView;
    /**
     * Every clip known to the screen, in save order; unlike mSelectedClips it may still hold clips
     * flagged FLAG_REMOVED, which updateDraft deletes.
     */
    private ArrayList<LocalClipBean> mLocalClips = new ArrayList<>();
    /**
     * Clips shown in the grid; adapter position p maps to index p - 1, because position 0 is the
     * add button.
     */
    private ArrayList<LocalClipBean> mSelectedClips = new ArrayList<>();
    /**
     * The bean being edited; an id equal to LocalManuscriptBean.NONE_ID means it has never been
     * inserted.
     */
    private LocalManuscriptBean mManuscript;
    private DbHelper mManuscriptDbHelper;
    private Dao<LocalManuscriptBean, Integer> mManuscriptDao;
    private Dao<LocalClipBean, Integer> mClipDao;
    /**
     * Preference key under which the last good tag response is stored as JSON.
     */
    private final String LOCAL_CACHE_TAGS = "local_tags";
    /**
     * Set to null by unTakeView; the save threads check it to stop touching files and clips after
     * the screen is gone.
     */
    private volatile Context mContext;
    private Comparator<LocalClipBean> localClipBeanComparator = new LocalClipBeanComparator();
    /**
     * Chosen tag class id; 0 matches the "unknown" class that getManuscriptTags puts first, and
     * uploadManuscript refuses it.
     */
    private int manuscriptType;
    /**
     * Index into mSelectedClips of the clip sent to the editor, kept until changClips gets the
     * result.
     */
    private int editClipIndex = 0;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    private final Activity mActivity;

    /**
     * Both lists start as copies of the passed clips, so the selection equals the full list; the
     * manuscript itself is only loaded in onTakeView.
     */
    public CreateManuscriptPresenter(Activity context, Integer manuscriptId, ArrayList<LocalClipBean> mLocalClip) {
        super(context);
        mContext = context;
        mH = new Handler();
        mActivity = context;
        if(mLocalClip != null){
            mLocalClips.addAll(mLocalClip);
            mSelectedClips.addAll(mLocalClip);
        }
    }

    /**
     * 保存稿件到草稿箱
     */
    public void saveManuscript2Draft() {
        saveManuscript2Draft(null);
    }

    /**
     * save manuscript to draft and do something
     *
     * @param afterAction do somthing runnable
     */
    public void saveManuscript2Draft(Runnable afterAction) {
        // The save button stays off until a failure, toggle2ViewMode or the no-change branch below
        // turns it back on, which blocks double saves.
        mView.disableSaveBtn();

        String title = mView.getManuscriptTitle();
        // An empty title is replaced by the current time formatted by DateTimeUtils, so a draft is
        // never stored without a title.
        if (TextUtils.isEmpty(title)) {
            mManuscript.setTitle(DateTimeUtils.formatDateTime(System.currentTimeMillis()));
        } else {
            mManuscript.setTitle(mView.getManuscriptTitle());
        }
        mView.showSaveDraftDialog();

        // There are three cases: a new manuscript is inserted; a stored one is rewritten only if
        // isManuscriptChanged finds a difference; otherwise nothing is written.
        if (!hasInDraft()) {
            insertManuscript2Draft(afterAction);
        } else {
            if (isManuscriptChanged()) {
                updateDraft(afterAction);
            } else {
                // In this branch afterAction runs at once on the calling thread, whereas the
                // insert and update paths run it on their worker thread after the transaction
                // work.
                if (afterAction != null) {
                    afterAction.run();
                } else {
                    mView.cancelDialog();
                    mView.enableSaveBtn();
                }
            }
        }
    }

    /**
     * 上传稿件
     */
    public void uploadManuscript() {
        // Unlike saving, uploading does not default the title, so an empty field stops here and
        // brings up the keyboard.
        mView.disableUploadBtn();
        mManuscript.setTitle(mView.getManuscriptTitle());

        if (TextUtils.isEmpty(mManuscript.getTitle())) {
            mView.showEmptyTitleError();
            mView.showIME();
            mView.enableUploadBtn();
            return;
        }
        // Both lists must be non-empty; the selection can be empty while the full list still holds
        // removed clips.
        if (mLocalClips.size() == 0 || mSelectedClips.size() == 0) {
            mView.showUploadErrorForNoClips();
            mView.enableUploadBtn();
            return;
        }
        // Type 0 is the "unknown" class, so the user must pick a real tag before uploading.
        if(getManuscriptType() == 0){
            mView.showManuscriptTypeError();
            mView.enableUploadBtn();
            return;
        }
        mView.showSaveDraftDialog();
        // In both branches toUpload runs only after the draft matches the screen, either on the
        // save thread once the write is done or right away when nothing changed.
        if(hasInDraft()){
            //in draft, but changed

            if(isManuscriptChanged()){
                updateDraft(new Runnable() {
                    @Override
                    public void run() {
                        toUpload();
                    }
                });
            }else{
                //no change ,to upload
                toUpload();
            }
        }else{
            insertManuscript2Draft(new Runnable() {
                @Override
                public void run() {
                    toUpload();
                }
            });
        }

    }

    /**
     * Created with the presenter, so what 1 is handled on the presenter's thread even when
     * toUpload is called from a save thread; it closes the dialog, opens the drafts list and
     * closes this screen.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mView.cancelDialog();
                    MyDraftsActivity_.intent(mContext).start();
                    mView.close();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The steps go in this order: announce the draft as being handled, mark it for upload and
     * start the service, then ask mHandler to leave the screen.
     */
    private void toUpload() {
        //通知草稿处理中
        postEvent(mManuscript);
        //上传
        handle2UploadAction(mManuscript.getId());
        //跳转
        Message msg = new Message();
        msg.what = 1;
        mHandler.sendMessage(msg);
    }

    /**
     * Only the flag column of the row with this id is changed, to FLAG_TO_UPLOAD, and then the
     * upload service is started without an id. A SQLException is only printed, and toUpload still
     * navigates away.
     */
    private void handle2UploadAction(int manuscriptId) {
        try {
            DbHelper mDbHelper = DbHelper.getInstance(getContext());
            Dao<LocalManuscriptBean, Integer> dao = mDbHelper.getLocalManuscriptDao();
            UpdateBuilder<LocalManuscriptBean, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.setWhere(updateBuilder.where().idEq(manuscriptId));
            updateBuilder.updateColumnValue("flag", LocalManuscriptBean.FLAG_TO_UPLOAD);
            PreparedUpdate<LocalManuscriptBean> preparedUpdate = updateBuilder.prepare();
            dao.update(preparedUpdate);
            UploadManuscriptService.uploadManuscript(getContext());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an event of type 0 with the draft id and the localized "in handling" text, and posts
     * it on the default EventBus.
     */
    private void postEvent(LocalManuscriptBean mManuscript) {
        NotifyDraftStatusEvent handleDraftEvent = new NotifyDraftStatusEvent();
        handleDraftEvent.setEventType(0);
        handleDraftEvent.setManuId(mManuscript.getId());
        handleDraftEvent.setText(mContext.getResources().getString(R.string.text_draft_in_handling));
        EventBus.getDefault().post(handleDraftEvent);
    }

    /**
     * Starts the service with this manuscript's id directly, instead of flagging the row first,
     * then closes the dialog and the screen.
     */
    private void upload2Service() {
        UploadManuscriptService.uploadManuscript(mContext, mManuscript.getId());
        mView.cancelDialog();
        mView.close();
    }

    /**
     * A bean that has been inserted has a database id other than NONE_ID, so a draft exists.
     */
    private boolean hasInDraft() {
        return mManuscript.getId() != LocalManuscriptBean.NONE_ID;
    }

    /**
     * 更新草稿
     *
     * @param postWork
     */
    private void updateDraft(final Runnable postWork) {
        // Takes body and type from the view, writes the bean, then brings each clip row in line
        // with its flag, all on a new thread inside one transaction.
        new Thread() {
            @Override
            public void run() {
                mManuscriptDbHelper.callInTransaction(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        mManuscript.setText(mView.getManuscriptBody());
                        mManuscript.setManuscriptType(getManuscriptType());
                        mManuscript.setManuscriptTypeName(mView.getManuscriptTypeName());
                        try {
                            mManuscriptDao.update(mManuscript);
                            // No context means the view was released; the bean row is saved, the
                            // clip and file work is skipped, and completeCreateDraft still runs
                            // (it only acts if a view is set).
                            if (mContext == null) {
                                completeCreateDraft();
                                return null;
                            }
                            // Makes sure the per-manuscript directory exists before any clip is
                            // written for this id.
                            File draft = FileUtils.getManuscriptDirById(mContext, mManuscript.getId());
                            if (!draft.exists()) {
                                draft.mkdirs();
                            }
                            int removedCount = 0;
                            // Each clip is handled by its flag: FLAG_VIRTUAL clips are new and get
                            // inserted, FLAG_REMOVED clips are deleted, and the rest only have
                            // their order rewritten.
                            for (int i = 0; i < mLocalClips.size(); i++) {
                                if (mContext == null) {
                                    break;
                                }
                                LocalClipBean clipMedia = mLocalClips.get(i);
                                if (clipMedia.getFlag() == LocalClipBean.FLAG_VIRTUAL) {
                                    insertNewClip(i - removedCount, clipMedia);
                                } else if (clipMedia.getFlag() == LocalClipBean.FLAG_REMOVED) {
                                    removeClip(clipMedia);
                                } else {
                                    updateLocalClip(i - removedCount, clipMedia);
                                }
                            }
                        } catch (SQLException e) {
                            // The exception is caught inside the callable, so callInTransaction
                            // returns normally instead of rolling back; the view is told the save
                            // failed and postWork is skipped.
                            e.printStackTrace();
                            onSaveManuscriptFailed();
                            return null;
                        }

                        onSaveManuscriptSuccess();
                            /* reload manuscript form database */
                        mManuscript = mManuscriptDao.queryForId(mManuscript.getId());
                        EventBus.getDefault().post(mManuscript);
                        // When postWork is given, such as an upload or a preview, it replaces the
                        // list rebuild and the dialog close, and it runs on this worker thread.
                        if (postWork != null) {
                            postWork.run();
                        } else {
                            rebuildLocalClips();
                            completeCreateDraft();
                        }

                        return null;
                    }
                });
            }
        }.start();
    }

    /**
     * Deletes the clip's row by its id.
     */
    private void removeClip(LocalClipBean clipMedia) throws SQLException {
        mClipDao.delete(clipMedia);
    }

    /**
     * Stores the clip's new position; rebuildClipsSet sorts by the comparator, which is expected
     * to read this order.
     */
    private void updateLocalClip(int order, LocalClipBean clipMedia) throws SQLException {
        clipMedia.setOrder(order);
        mClipDao.update(clipMedia);
    }

    /**
     * 插入稿件到草稿索引
     */
    private void insertManuscript2Draft(final Runnable postWork) {
        // Inserts a new manuscript and all of its clips on a new thread inside one transaction,
        // then posts the saved bean and runs postWork or finishes.
        new Thread() {
            @Override
            public void run() {
                mManuscriptDbHelper.callInTransaction(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        String text = mView.getManuscriptBody();
                        // An empty body is not copied over, so the bean keeps whatever text it
                        // already had.
                        if (!TextUtils.isEmpty(text)) {
                            mManuscript.setText(text);
                        }
                        mManuscript.setCreateTime(new Date());
                        mManuscript.setLabel(0);
                        mManuscript.setManuscriptType(getManuscriptType());
                        mManuscript.setManuscriptTypeName(mView.getManuscriptTypeName());
                        // The row is created with FLAG_CREATE, label 0, the current time and a
                        // random UUID written as 32 hex digits without dashes.
                        mManuscript.setUserId(userInfo.getUserId());
                        mManuscript.setFlag(LocalManuscriptBean.FLAG_CREATE);
                        mManuscript.setUniqueId(UUID.randomUUID().toString().replaceAll("-", ""));
                        try {
                            // create fills in the generated id, which the directory and clip rows
                            // below need.
                            mManuscriptDao.create(mManuscript);
                            if (mContext == null) {
                                completeCreateDraft();
                            } else {
                                File draft = FileUtils.getManuscriptDirById(mContext, mManuscript.getId());
                                if (!draft.exists()) {
                                    draft.mkdirs();
                                }
                                // Clips are inserted in list order, so the clip at index i gets
                                // order i; for example, a third clip gets order 2.
                                for (int i = 0; i < mLocalClips.size(); i++) {
                                    if (mContext == null) {
                                        break;
                                    }
                                    LocalClipBean clipMedia = mLocalClips.get(i);
                                    insertNewClip(i, clipMedia);
                                }
                                // The bean is reloaded so it carries its clip collection, then its
                                // flag moves to FLAG_IN_DRAFT once all clips are in.
                                mManuscript = mManuscriptDao.queryForId(mManuscript.getId());
                                mManuscript.setFlag(LocalManuscriptBean.FLAG_IN_DRAFT);
                                mManuscriptDao.update(mManuscript);
                                onSaveManuscriptSuccess();
                                EventBus.getDefault().post(mManuscript);
                                if (null != postWork) {
                                    postWork.run();
                                } else {
                                    rebuildLocalClips();
                                    completeCreateDraft();
                                }
                            }
                        } catch (SQLException e) {
                            // The error is sent through LogUtils.uploadThrowable only while a
                            // context is still set; the failure UI is posted in every case.
                            Context context = getContext();
                            if (context != null) {
                                LogUtils.uploadThrowable(context, e);
                            }
                            e.printStackTrace();
                            onSaveManuscriptFailed();
                        }
                        return null;
                    }
                });
            }
        }.start();
    }

    private void onSaveManuscriptSuccess() {
        // Posted through mH so the view is touched on its thread; the null check covers a screen
        // released while the save ran.
        mH.post(new Runnable() {
            @Override
            public void run() {
                if (mView != null)
                    mView.showSaveDraftSuccess();
            }
        });
    }

    /**
     * Closes the dialog and turns both buttons back on so the user can try again.
     */
    private void onSaveManuscriptFailed() {
        mH.post(new Runnable() {
            @Override
            public void run() {
                if (mView != null) {
                    mView.cancelDialog();
                    mView.showSaveDraftError();
                    mView.enableSaveBtn();
                    mView.enableUploadBtn();
                }
            }
        });
    }

    /**
     * The lists are rebuilt on the calling thread, but the count shown in the view is updated
     * through mH.
     */
    private void rebuildLocalClips() {
        rebuildClipsSet();
        mH.post(new Runnable() {
            @Override
            public void run() {
                if (mView != null)
                    updateClipCountDetail();
            }
        });
    }

    /**
     * Only image and video clips get a row; a clip of any other type is skipped.
     */
    private void insertNewClip(int order, LocalClipBean clipMedia) throws SQLException {
        if (clipMedia.getType() == LocalClipBean.TYPE_IMAGE) {
            insertImageClip(order, clipMedia);
        } else if (clipMedia.getType() == LocalClipBean.TYPE_VIDEO) {
            insertVideoClip(order, clipMedia);
        }
    }

    /**
     * The file and thumbnail suffixes come from the original paths, and the size is that file's
     * current length (File.length gives 0 if the file is missing).
     */
    private void insertVideoClip(int order, LocalClipBean clipMedia) throws SQLException {
        String originalThumbPath = clipMedia.getOriginalThumbPath();
        String originalFilePath = clipMedia.getOriginalLocalPath();
        // Links the clip to the manuscript row, which must already have its id from create.
        clipMedia.setManuscript(mManuscript);
        clipMedia.setFlag(LocalClipBean.FLAG_CREATE);
        clipMedia.setOrder(order);
        clipMedia.setSuffix(FileUtils.getSuffix(originalFilePath));
        clipMedia.setThumbSuffix(FileUtils.getSuffix(originalThumbPath));
        clipMedia.setSize(new File(originalFilePath).length());
        mClipDao.create(clipMedia);
    }

    /**
     * Same as the video insert, except no thumbnail suffix is recorded.
     */
    private void insertImageClip(int order, LocalClipBean clipMedia) throws SQLException {
        clipMedia.setManuscript(mManuscript);
        String originalFilePath = clipMedia.getOriginalLocalPath();
        clipMedia.setOriginalLocalPath(originalFilePath);
        clipMedia.setSize(new File(originalFilePath).length());
        clipMedia.setFlag(LocalClipBean.FLAG_CREATE);
        clipMedia.setOrder(order);
        clipMedia.setSuffix(FileUtils.getSuffix(originalFilePath));
        mClipDao.create(clipMedia);
    }

    /**
     * Posted through mH, and skipped if the view was released meanwhile.
     */
    private void completeCreateDraft() {
        mH.post(new Runnable() {
            @Override
            public void run() {
                if (mView != null)
                    toggle2ViewMode();
            }
        });
    }

    /**
     * Stopping the location client here keeps later location fixes from changing the bean's
     * coordinates after it has been saved.
     */
    private void toggle2ViewMode() {
        mView.cancelDialog();
        mView.enableSaveBtn();
       if(mLocationClient != null) mLocationClient.stopLocation();
    }

    /**
     * For a stored draft, the clips from the database replace any passed in the constructor, and
     * the saved location is shown. For a new draft a fresh bean is made and location lookup
     * starts. The tag list is requested in both cases, with the stored type or 0 as the selection.
     */
    @Override
    public void onTakeView(ICreateManuscriptView view) {
        mView = view;
        mManuscriptDbHelper = DbHelper.getInstance(mContext);
        try {
            mManuscriptDao = mManuscriptDbHelper.getLocalManuscriptDao();
            mClipDao = mManuscriptDbHelper.getLocalClipDao();
            if (mView.getLocalManuscriptId() != LocalManuscriptBean.NONE_ID) {
                mManuscript = mManuscriptDao.queryForId(mView.getLocalManuscriptId());
                mView.setManuscriptTitle(mManuscript.getTitle());
                mView.setManuscriptBody(mManuscript.getText());
                rebuildClipsSet();
                refreshLocationMessage();
                getManuscriptTags(mManuscript.getManuscriptType());
            } else {
                mManuscript = new LocalManuscriptBean();
                mView.enableSaveBtn();
                initLocation();
                getManuscriptTags(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // This runs in both cases, so the counts and the clip grid are shown even when loading
        // failed.
        updateClipCountDetail();

        mView.showLocalClips();
    }

    /**
     * Becomes false after the user denies the permissions; later calls to initLocation then skip
     * the request and go straight to getLocation.
     */
    private boolean isNeedCheck = true;
    private void initLocation(){
    /* get Manuscript location message*/
        if (isNeedCheck) {
            // 检测资源对应的权限集合是否有权限没有授权, 返回没有授权的权限集合
            checkPermissions(needPermissions);
        } else {
            getLocation();
        }
    }

    /**
     * A non-empty server list gets an "unknown" class with id 0 put in front. It is then shown and
     * cached as JSON with that entry included, so the cached fallback also starts with it.
     */
    private void getManuscriptTags(final int selectIndex) {
        BaseReqBean getManuscriptReqBean = new BaseReqBean();
        ManuscriptDao.getManuscriptClasses(mContext, getManuscriptReqBean, new NetCallbackListener() {
            @Override
            public void onSuccessResponse(Object response) {
                // 界面关闭后（unTakeView）才到达的结果不再处理
                if (response != null && mView != null) {
                    GetManuscriptClassRespBean getManuscriptClassRespBean = (GetManuscriptClassRespBean) response;
                    if(!ListUtils.isEmpty(getManuscriptClassRespBean.getScriptclassifies())){
                        ManuscriptClass localManuscriptClass = new ManuscriptClass();
                        localManuscriptClass.setClassid(0);
                        localManuscriptClass.setName(getContext().getResources().getString(R.string.text_unknown));
                        getManuscriptClassRespBean.getScriptclassifies().add(0,localManuscriptClass);
                        mView.createTags(getManuscriptClassRespBean.getScriptclassifies(), selectIndex);
                        String localTags = new Gson().toJson(getManuscriptClassRespBean);
                        PrefUtils.putString(mContext, LOCAL_CACHE_TAGS, localTags);
                    }else{
                        LogUtils.e(TAG,"get manuscript tag from server failed");
                        createLocalTags(selectIndex);
                    }
                }
            }

            @Override
            public void onFailedResponse(Object response) {
                // The error message and code from the server are joined into one log line; then
                // the cached tags are shown instead.
                if(response != null) {
                    GetManuscriptClassRespBean getManuscriptClassRespBean = (GetManuscriptClassRespBean) response;
                    String errInfo = getManuscriptClassRespBean.getErrorMessage() + getManuscriptClassRespBean.getErrorCode();
                    LogUtils.e(TAG, errInfo);
                }
                createLocalTags(selectIndex);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                createLocalTags(selectIndex);
            }
        });
    }

    /**
     * Does nothing once the view is gone, when no tags were ever cached or when the cache holds no
     * classes.
     */
    private void createLocalTags(int selectIndex) {
        if (mView == null) {
            return;
        }
        // The empty default means a key that was never stored reads as empty, so no tags are built
        // from it.
        String localTags = PrefUtils.getString(mContext, LOCAL_CACHE_TAGS,"");
        if(!TextUtils.isEmpty(localTags)){
            GetManuscriptClassRespBean scriptclassifies = new Gson().fromJson(localTags, GetManuscriptClassRespBean.class);
            if(scriptclassifies != null && !ListUtils.isEmpty(scriptclassifies.getScriptclassifies())){
                mView.createTags(scriptclassifies.getScriptclassifies(),selectIndex);
            }
        }
    }

    /**
     * Location, storage and phone-state permissions are checked together; every denied one goes
     * into a single request.
     */
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * 检测权限，有未授权的则申请，否则开始定位
     */
    private void checkPermissions(String... permissions) {
        // If nothing is denied, location starts at once; otherwise getLocation waits for
        // onRequestPermissionsResult.
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        if (needRequestPermissonList != null && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(mActivity,
                    needRequestPermissonList.toArray(
                            new String[needRequestPermissonList.size()]),
                    PERMISSON_REQUESTCODE);
        } else {
            getLocation();
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        // A permission is listed if it is not granted or if the platform says a rationale should
        // be shown for it.
        List<String> needRequestPermissonList = new ArrayList<String>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity,
                    perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    mActivity, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * 检测是否所有的权限都已经授权
     */
    private boolean verifyPermissions(int[] grantResults) {
        // Returns false on the first result that was not granted; an empty array passes.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // If any result was denied, the location is cleared and future checks are skipped; if all
        // were granted, location lookup starts.
        if (requestCode == PERMISSON_REQUESTCODE) {
            if (!verifyPermissions(grantResults)) {
                onRequestLocationPermissionFailed();
                isNeedCheck = false;
            }else{
                getLocation();
            }
        }
    }

    /**
     * Makes a new client each time, asking for address details so district and POI names are
     * available, in high-accuracy mode with a fix every 2000 ms. Each fix changes the bean until
     * the client is stopped.
     */
    private void getLocation() {
        //初始化client
        mLocationClient = new AMapLocationClient(mActivity);
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setNeedAddress(true);
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    // An error code of 0 is a good fix; for example, district A and POI B are
                    // stored as the name "A·B". Any other code is logged and clears the location.
                    if (aMapLocation.getErrorCode() == 0) {
                        mManuscript.setLongitude(aMapLocation.getLongitude());
                        mManuscript.setLatitude(aMapLocation.getLatitude());
                        mManuscript.setLocationName(aMapLocation.getDistrict()+"·"+aMapLocation.getPoiName());
                        refreshLocationMessage();
                    } else {
                        //定位失败
                        LogUtils.e("AmapError","location Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                        emptyLocationMessage();
                    }
                }
            }
        });
        //设置高精确模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }


    /**
     * Shows the unknown text when no location name is stored.
     */
    private void refreshLocationMessage() {
        String locationName = mManuscript.getLocationName();
        mView.showLocationMessage(TextUtils.isEmpty(locationName) ? getContext().getString(R.string.text_unknown) : locationName);
    }

    /**
     * The foreign collection is copied into a list and sorted, then both lists are set to it, so
     * nothing is flagged as pending removal.
     */
    private void rebuildClipsSet() {
        ForeignCollection<LocalClipBean> clips = mManuscript.getClips();
        ArrayList<LocalClipBean> localClips = new ArrayList<>();
        localClips.addAll(clips);
        Collections.sort(localClips, localClipBeanComparator);
        buildClipSet(localClips);
    }

    /**
     * Unlike buildClipSet, this keeps FLAG_REMOVED clips in the full list but leaves them out of
     * the selection, and does not sort.
     */
    private void freshClipSet(ArrayList<LocalClipBean> localClips) {
        mLocalClips.clear();
        mLocalClips.addAll(localClips);
        mSelectedClips.clear();
        for (LocalClipBean clip : mLocalClips) {
            if (clip.getFlag() != LocalClipBean.FLAG_REMOVED)
                mSelectedClips.add(clip);
        }
    }

    /**
     * Sorts the given list in place, then copies it into both lists.
     */
    private void buildClipSet(ArrayList<LocalClipBean> localClips) {
        Collections.sort(localClips, localClipBeanComparator);
        mLocalClips.clear();
        mLocalClips.addAll(localClips);
        mSelectedClips.clear();
        mSelectedClips.addAll(mLocalClips);
    }

    /**
     * Only image and video clips are counted, and only among the shown selection.
     */
    private void updateClipCountDetail() {
        int imgCount = 0;
        int videoCount = 0;
        for (LocalClipBean clip : mSelectedClips) {
            if (clip.getType() == LocalClipBean.TYPE_IMAGE) {
                imgCount++;
            } else if (clip.getType() == LocalClipBean.TYPE_VIDEO) {
                videoCount++;
            }
        }
        mView.setClipCountDetail(imgCount, videoCount);
    }

    /**
     * After this, posted runnables find no view and the save threads stop their clip loops; the
     * location client is stopped and destroyed.
     */
    @Override
    public void unTakeView() {
        mView.cancelDialog();
        mView = null;
        synchronized (mLocalClips) {
            mContext = null;
        }
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
    }

    // 0: add button, 1: image clip, 2: other clip
    public int getItemViewType(int position) {
        // Position 0 is always the add button; any non-image clip is given the video item type.
        int viewType = CreateManuscriptActivity.ClipAdapter.ITEM_TYPE_CLIP_IMG;
        if (position == 0) {
            viewType = CreateManuscriptActivity.ClipAdapter.ITEM_TYPE_ADD_CLIP;
        } else {
            LocalClipBean itemClip = mSelectedClips.get(position - 1);
            if (itemClip.getType() != LocalClipBean.TYPE_IMAGE) {
                viewType = CreateManuscriptActivity.ClipAdapter.ITEM_TYPE_CLIP_VIDEO;
            }
        }
        return viewType;
    }

    public String getClipThumbUrl(int position) {
        // Takes one off the position to skip the add button.
        return new LocalClipWrapper(mSelectedClips.get(position - 1)).getClipThumbUrl();
    }

    public int getClipItemCount() {
        // The add button always takes a slot, so an empty selection still gives a count of 1.
        return ListUtils.isEmpty(mSelectedClips) ? 1 : mSelectedClips.size() + 1;
    }

    //判断草稿是否发生变更
    private boolean isManuscriptChanged() {
        // Title and body are compared with the stored row, and the bean's type with the
        // presenter's type. Any clip pending removal, or a different clip count, counts as a
        // change. Otherwise the stored clips are sorted and compared one by one; for example,
        // three stored clips against four in the list is a change. A SQLException is reported as
        // no change.
        try {
            LocalManuscriptBean manuscript = mManuscriptDao.queryForId(mManuscript.getId());
            if (mView.getManuscriptTitle().equals(manuscript.getTitle()) &&
                    mView.getManuscriptBody().equals(manuscript.getText()) &&
                    mManuscript.getManuscriptType() == getManuscriptType() &&
                    mSelectedClips.equals(mLocalClips) &&
                    mLocalClips.size() == manuscript.getClips().size()) {
                List<LocalClipBean> clipsInDB = new ArrayList<LocalClipBean>();
                clipsInDB.addAll(manuscript.getClips());
                Collections.sort(clipsInDB, localClipBeanComparator);
                for (int i = 0; i < mLocalClips.size(); i++) {
                    LocalClipBean clipDisplayable = mLocalClips.get(i);
                    if (!clipDisplayable.equals(clipsInDB.get(i))) {
                        return true;
                    }
                }
                return false;
            } else return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void onEditClips() {
        // Passes the full list, including clips flagged as removed, to the selection screen.
        mView.nav2SelectImgAndVideoView(mLocalClips);
    }

    public void refreshClips(ArrayList<LocalClipBean> serializableExtra) {
        // Takes the list returned from the selection screen; clips flagged as removed stay in the
        // full list only, so updateDraft can still delete them.
        freshClipSet(serializableExtra);
        mView.refreshClipsRV();
        updateClipCountDetail();
    }

    public void onRequestLocationPermissionFailed() {
        // A refused permission is treated the same as a failed fix.
        emptyLocationMessage();
    }

    /**
     * Empty name and 0.0 coordinates mean "no location", which refreshLocationMessage shows as
     * the unknown text.
     */
    private void emptyLocationMessage() {
        mManuscript.setLocationName("");
        mManuscript.setLongitude(0.0);
        mManuscript.setLatitude(0.0);
        refreshLocationMessage();
    }

    public int getManuscriptType() {
        return manuscriptType;
    }

    public void setManuscriptType(int manuscriptType) {
        this.manuscriptType = manuscriptType;
    }

    public void showTags() {
        // The tag picker is the view's own work.
        mView.showTagsView();

    }

    public void editClip(int position) {
        // Remembered for changClips, which puts the edited clip back at this index in
        // mSelectedClips and in the same clip's place in mLocalClips.
        editClipIndex = position - 1;
        // Adapter positions start at 1 for clips, so position 1 is the first clip.
        LocalClipBean  localClipBean = mSelectedClips.get(position - 1);
        if(localClipBean!= null){
            if(localClipBean.getType() == LocalClipBean.TYPE_IMAGE){
                mView.toEditImageClip(localClipBean);
            }else{
                mView.toEditVideoClip(localClipBean);
            }
        }
    }

    public void changClips( LocalClipBean localClipBean) {
        if(localClipBean != null){
            // mLocalClips may still hold removed clips that mSelectedClips lacks, so its index is
            // found through the clip being edited, as onSelectClipsMove does.
            int localIndex = mLocalClips.indexOf(mSelectedClips.get(editClipIndex));
            // The returned clip replaces the old one in both lists.
            updateClipSource(mSelectedClips,editClipIndex,localClipBean);
            updateClipSource(mLocalClips,localIndex,localClipBean);
            mView.refreshClipsRV();
            updateClipCountDetail();
        }else{
            LogUtils.e(TAG,"edit back clip is null");
        }
    }

    private void updateClipSource(ArrayList<LocalClipBean > updateClips, int index, LocalClipBean localClipBean) {
        // A set into an empty list is skipped.
        if(updateClips!= null && updateClips.size() > 0){
            updateClips.set(index,localClipBean);
        }
    }

    public void exit() {
        // A manuscript that was never saved is left unsaved if title, body and clips are all
        // empty; otherwise it is saved and the drafts list is opened. A stored draft is saved only
        // when it changed, and close always follows at once while the save goes on in the
        // background.
        if(mManuscript == null || !hasInDraft()){
            if(TextUtils.isEmpty(mView.getManuscriptTitle()) && TextUtils.isEmpty(mView.getManuscriptBody()) && mSelectedClips.size()<=0){
                //do nothing
            }else {
                saveManuscript2Draft();
                mView.nav2DraftList();
            }
        }else if(isManuscriptChanged()){
            saveManuscript2Draft();
        }
        mView.close();
    }

    public void delClip(int position) {
        // Position 0 is the add button, so only positions from 1 on delete anything.
        if(position >= 1){
            // The clip is captured before removal so the same object can then be taken out of the
            // full list.
            LocalClipBean delClip = position <= mSelectedClips.size() ? mSelectedClips.get(position - 1) : null;
            if (mSelectedClips.size() > 0 && position <= mSelectedClips.size()) {
                try {
                    final LocalClipBean clipBean = mSelectedClips.get(position - 1);
                    // A clip with an id above 0 already has a row, so the row is deleted at once
                    // on this thread, outside any transaction.
                    if(clipBean.getId() > 0 ){
                        mClipDao.delete(clipBean);
                    }
                    mSelectedClips.remove(clipBean);
                    for (int i = position; i < mSelectedClips.size(); i++) {
                        mSelectedClips.get(i).setOrder(i);
                    }
                } catch (SQLException e) {
                    LogUtils.uploadThrowable(mContext,e);
                }
            }
            if (mLocalClips.size() > 0 && position <= mLocalClips.size()) {
                // mLocalClips may still hold removed clips that mSelectedClips lacks, so the clip
                // itself is removed, not the same index.
                mLocalClips.remove(delClip);
            }
            // The counts are updated before the grid removes the cell at the same adapter
            // position.
            updateClipCountDetail();
            mView.removeClipItem(position);
        }
    }

    public void onPreviewManuscript() {
        // Saves first, so the preview opens on a stored id; the view work is posted through mH
        // because the callback may run on a save thread.
        saveManuscript2Draft(new Runnable() {
            @Override
            public void run() {
                mH.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.cancelDialog();
                        mView.enableSaveBtn();
                        mView.setManuscriptTitle(mManuscript.getTitle());
                        mView.nav2LocalPreviewView(mManuscript.getId());
                    }
                });
            }
        });
    }

    public void onSelectClipsMove(int fromPosition, int toPosition) {
        // A drop on position 0, the add button, is ignored.
        if(toPosition != 0){
            int dataFromPosition = fromPosition - 1;
            int dataToPosition = toPosition - 1;
            // Both indexes in the full list are looked up before either list is changed, because
            // that list may hold removed clips and its indexes can differ from the selection's.
            int originalFromPosition = mLocalClips.indexOf(mSelectedClips.get(dataFromPosition));
            int originalToPosition = mLocalClips.indexOf(mSelectedClips.get(dataToPosition));
            ListUtils.relocationItem(mSelectedClips,dataFromPosition,dataToPosition);
            ListUtils.relocationItem(mLocalClips,originalFromPosition,originalToPosition);
            mView.notifyClipSwap(fromPosition,toPosition);
        }
    }
}
