/*
 * Uploads one local manuscript and registers it with the server, moving clip and manuscript flags
 * through the local database as it goes. sync drives a run: each unfinished clip goes through an
 * OSS transfer task, then registerClips checks that every clip row is uploaded or registered,
 * registers the clips via addClips unless remote clip ids are already stored, and finally creates
 * the remote manuscript. pause and cancel only set mState, which sync, the upload loop and
 * onCanceled read. Ending paths call finish to hand the task back to its queue, and several then
 * ask the manager to sync again.
 */
package com.rentaren.xinwen.oss;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.rentaren.xinwen.bean.clip.AddClipsReqBean;
import com.rentaren.xinwen.bean.clip.AddClipsRespBean;
import com.rentaren.xinwen.bean.clip.ClipBean;
import com.rentaren.xinwen.bean.manuscript.AddRemoteManuscriptReqBean;
import com.rentaren.xinwen.bean.manuscript.AddRemoteManuscriptRespBean;
import com.rentaren.xinwen.bean.manuscript.LocalClipBean;
import com.rentaren.xinwen.bean.manuscript.LocalManuscriptBean;
import com.rentaren.xinwen.bean.manuscript.RemoteManuscriptBean;
import com.rentaren.xinwen.constant.EJsonErrorCodes;
import com.rentaren.xinwen.dao.ClipDao;
import com.rentaren.xinwen.dao.ManuscriptDao;
import com.rentaren.xinwen.db.DbHelper;
import com.rentaren.xinwen.eventbus.AddRemoteManuscriptEvent;
import com.rentaren.xinwen.eventbus.ManuscriptStartUploadEvent;
import com.rentaren.xinwen.eventbus.NotifyDraftStatusEvent;
import com.rentaren.xinwen.eventbus.UpdateUserInfoEvent;
import com.rentaren.xinwen.net.NetCallbackListener;
import com.rentaren.xinwen.utils.LocalClipBeanComparator;
import com.rentaren.xinwen.utils.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

public class ManuscriptUploadTask extends OnCancelCallback implements Comparable<ManuscriptUploadTask> {

    private final Context mContext;
    private static final String TAG = ManuscriptUploadTask.class.getSimpleName();
    private LocalManuscriptBean mManuscript;
    /**
     * Reset to 0 at the start of each run that is neither paused nor canceled; isSucceed reports
     * true while it is 0.
     */
    private int mFailCount;
    /**
     * Queue that owns this task, set through setUploadQueue; finish does nothing while it is null.
     */
    private ManuscriptUploadTaskQueue mUploadQueue;
    /**
     * Tie-breaker for compareTo among tasks of equal upload priority; the smaller sequence sorts
     * first.
     */
    private int mSequence;

    public enum State {
        Idle, Paused, Canceled
    }

    /**
     * Written only by pause and cancel and read by sync, uploadClips and onCanceled; nothing here
     * sets it back to Idle, so a paused or canceled task stays that way.
     */
    private State mState = State.Idle;

    public ManuscriptUploadTask(Context context, LocalManuscriptBean manuscript) {
        mContext = context;
        mManuscript = manuscript;
    }

    public void pause() {
        mState = State.Paused;
    }

    /**
     * Runs on the caller's thread. Manuscript flag 3 is written before any clip starts, unless it
     * is 7 (clips already registered), and the state is checked again after uploadClips because
     * pause() or cancel() may be called while clips upload.
     */
    public void sync() {
        try {
            // A task canceled before it starts still goes through onFinish, so the manuscript
            // returns to draft and the manager syncs again.
            if (mState == State.Canceled) {
                onFinish();
            } else {
                if (mState == State.Paused) {
                    onPause();
                    return;
                }
                mFailCount = 0;
                if (mManuscript.getFlag() != LocalManuscriptBean.FLAG_CLIP_CREATED)
                    updateManuscriptFlag(LocalManuscriptBean.FLAG_UPLOADING);
                // Announced with the local manuscript id before any clip transfer begins.
                EventBus.getDefault().post(new ManuscriptStartUploadEvent(mManuscript.getId()));
                uploadClips();
                if (mState == State.Canceled) {
                    onFinish();
                } else if (mState == State.Paused) {
                    onPause();
                } else {
                    // do register clips
                    registerClips();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the paused flag, hands the task to its queue's finish, reports the draft as waiting,
     * then asks the manager to sync so another task can be picked.
     */
    private void onPause() throws SQLException {
        Dao<LocalManuscriptBean, Integer> manuscriptDao = DbHelper.getInstance(mContext).getLocalManuscriptDao();
        mManuscript.setFlag(LocalManuscriptBean.FLAG_UPLOAD_PAUSED);
        manuscriptDao.update(mManuscript);
        finish();
        postPauseUploadEvent();
        ManuscriptUploadTaskManager.getInstance(mContext).sync();
    }

    /**
     * Cancellation path: the manuscript goes back to draft and clips left mid-transfer are set
     * from uploading back to created, so a later run takes them through the FLAG_CREATE case of
     * uploadClips.
     */
    private void onFinish() throws SQLException {
        Dao<LocalManuscriptBean, Integer> manuscriptDao = DbHelper.getInstance(mContext).getLocalManuscriptDao();
        Dao<LocalClipBean, Integer> clipDao = DbHelper.getInstance(mContext).getLocalClipDao();

        mManuscript.setFlag(LocalManuscriptBean.FLAG_IN_DRAFT);
        manuscriptDao.update(mManuscript);

        UpdateBuilder<LocalClipBean, Integer> updateBuilder = clipDao.updateBuilder();
        // The where clause filters only on flag, so every clip row in the uploading state is
        // reset, whatever manuscript it belongs to.
        updateBuilder.setWhere(updateBuilder.where().eq("flag", LocalClipBean.FLAG_UPLOADING));
        updateBuilder.updateColumnValue("flag", LocalClipBean.FLAG_CREATE);
        PreparedUpdate<LocalClipBean> prepare = updateBuilder.prepare();
        clipDao.update(prepare);
        finish();
        postCancelUploadEvent();
        ManuscriptUploadTaskManager.getInstance(mContext).sync();
    }

    private void postCancelUploadEvent() {
        NotifyDraftStatusEvent cancelUploadEvent = new NotifyDraftStatusEvent();
        cancelUploadEvent.setManuId(mManuscript.getId());
        cancelUploadEvent.setEventType(NotifyDraftStatusEvent.TYPE_DRAFT_CANCEL_UPLOAD);
        EventBus.getDefault().post(cancelUploadEvent);
    }

    public LocalManuscriptBean getManuscript() {
        return mManuscript;
    }

    /**
     * Uses the in-waiting draft type, so pauses and failed clip registrations are reported the
     * same way.
     */
    private void postPauseUploadEvent() {
        NotifyDraftStatusEvent pauseUploadEvent = new NotifyDraftStatusEvent();
        pauseUploadEvent.setManuId(mManuscript.getId());
        pauseUploadEvent.setEventType(NotifyDraftStatusEvent.TYPE_DRAFT_IN_WAITING);
        EventBus.getDefault().post(pauseUploadEvent);
    }

    /**
     * Runs after the clip loop. If the database count shows every clip uploaded or registered, it
     * either reuses the stored remote clip ids (manuscript flag 7) or first registers the clips
     * through addClips; otherwise every clip is reset and the manuscript queued again through
     * reUploadClips. With an empty clip list nothing is sent and finish is not called here.
     */
    private void registerClips() {

        if (isAllClipUploaded()) {

            if (mManuscript != null && mManuscript.getClips() != null && mManuscript.getClips().size() > 0) {
                final AddClipsReqBean addClipsReqBean = new AddClipsReqBean();
                LocalClipBean[] tempLocalClips = new LocalClipBean[mManuscript.getClips().size()];
                // Array snapshot used by both branches and by the addClips callback; its first
                // element later supplies the manuscript cover key.
                final LocalClipBean[] localClipBeans = mManuscript.getClips().toArray(tempLocalClips);

                //非第一次提交到服务器
                if (mManuscript.getFlag() == LocalManuscriptBean.FLAG_CLIP_CREATED) {
                    ArrayList<Long> clipIds = new ArrayList<>();
                    for (int i = 0; i < localClipBeans.length; i++) {
                        // getRemoteClipId holds the id stored by updateClipsState after an earlier
                        // successful addClips.
                        clipIds.add(localClipBeans[i].getRemoteClipId());
                    }
                    AddRemoteManuscript(clipIds, localClipBeans);

                } else {
                    ArrayList<ClipBean> clipBeans = new ArrayList<>();
                    for (int i = 0; i < localClipBeans.length; i++) {
                        ClipBean clipBean = new ClipBean();
                        clipBean.setAliKey(localClipBeans[i].getOssKey());
                        // Only videos send a thumbnail key; other types send an empty thumb.
                        if (localClipBeans[i].getType() == LocalClipBean.TYPE_VIDEO)
                            clipBean.setThumb(localClipBeans[i].getThumbOssKey());
                        else
                            clipBean.setThumb("");
                        // Resolution is sent as width*height, e.g. width 1920 and height 1080 give
                        // "1920*1080".
                        clipBean.setDpi(localClipBeans[i].getWidth() + "*" + localClipBeans[i].getHeight());
                        clipBean.setLength(localClipBeans[i].getDuration());
                        clipBean.setTypes(localClipBeans[i].getType());
                        clipBean.setName("");
                        clipBean.setDescription("");
                        clipBean.setTrimIn(localClipBeans[i].getTrimIn());
                        clipBean.setTrimOut(localClipBeans[i].getTrimOut());
                        clipBean.setClipId(null);
                        clipBeans.add(clipBean);
                    }
                    addClipsReqBean.setClips(clipBeans);
                    ClipDao.addClips(mContext, addClipsReqBean, new NetCallbackListener<AddClipsRespBean>() {
                        @Override
                        public void onSuccessResponse(AddClipsRespBean response) {
                            if (response != null) {
                                // Ids are collected in response order, while updateClipsState
                                // matches local rows by ossKey rather than by position.
                                if (response.getClips() != null && response.getClips().size() > 0) {
                                    ArrayList<Long> clipIds = new ArrayList<>();
                                    for (int i = 0; i < response.getClips().size(); i++) {
                                        clipIds.add(response.getClips().get(i).getClipId());
                                    }
                                    //更新clip状态flag为4和remote_clip_id为新生成的id
                                    updateClipsState(response.getClips());
                                    AddRemoteManuscript(clipIds, localClipBeans);
                                } else {
                                    // A response with no clips ends the task without registering
                                    // the manuscript and without changing any flag.
                                    ManuscriptUploadTask.this.finish();
                                }
                            }
                        }

                        @Override
                        public void onFailedResponse(AddClipsRespBean response) {
                            if (response != null) {
                                //Reg clip失败，重新上传稿子
                                LogUtils.e(TAG, "Reg clip failed response not null");
                                // An invalid clip key resets every clip and queues the manuscript
                                // for a fresh upload; other error codes are only logged. Either
                                // way the task is finished below.
                                if (response.getErrorCode() == EJsonErrorCodes.INVALID_CLIP_KEY_ERROR.ToInt()) {
                                    reUploadClips();
                                } else {
                                    LogUtils.e(TAG, "" + response.getErrorCode());
                                }


                            } else {
                                LogUtils.e(TAG, "Reg clip failed response is null");
                                // A failed response with no body is reported as waiting, like a
                                // network error.
                                ManuscriptUploadTask.this.postPauseUploadEvent();
                            }
                            ManuscriptUploadTask.this.finish();
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //Reg clip失败
                            LogUtils.e(TAG, "Reg clip failed ");
                            ManuscriptUploadTask.this.postPauseUploadEvent();
                            ManuscriptUploadTask.this.finish();
                        }
                    });
                }


            }
        } else {
            reUploadClips();
        }

    }

    /**
     * Resets every clip in the database, hands this task to its queue's finish, then asks the
     * manager to sync so the manuscript is picked up again with its raised upload priority.
     */
    private void reUploadClips() {
        //重置clips状态，重新提交
        resetClipsToUploadAgain(mManuscript);
        finish();
        ManuscriptUploadTaskManager.getInstance(mContext).sync();
    }

    /**
     * The parameter shadows the field and callers pass the field itself. In one transaction each
     * clip goes back to uploading with its remote id, upload id and both OSS keys cleared, so the
     * next uploadClips pass sends it through the uploading case again.
     */
    private void resetClipsToUploadAgain(final LocalManuscriptBean mManuscript) {
        //更新clip状态重新上传
        if (mManuscript == null || mManuscript.getClips() == null || mManuscript.getClips().size() <= 0)
            return;

        try {
            final Dao<LocalClipBean, Integer> localClipDao = DbHelper.getInstance(mContext).getLocalClipDao();
            final Dao<LocalManuscriptBean, Integer> manuDao = DbHelper.getInstance(mContext).getLocalManuscriptDao();
            DbHelper.getInstance(mContext).callInTransaction(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    LocalClipBean[] tempLocalClips = new LocalClipBean[mManuscript.getClips().size()];
                    LocalClipBean[] localClipBeans = mManuscript.getClips().toArray(tempLocalClips);
                    for (int j = 0; j < localClipBeans.length; j++) {
                        LocalClipBean localClipBean = localClipBeans[j];
                        localClipBean.setFlag(LocalClipBean.FLAG_UPLOADING);
                        localClipBean.setRemoteClipId(0L);
                        localClipBean.setUploadId("");
                        localClipBean.setOssKey("");
                        localClipBean.setThumbOssKey("");
                        localClipDao.update(localClipBean);
                    }
                    // Raising the priority moves this task ahead under compareTo, e.g. going from
                    // 2 to 3 sorts it before tasks still at 2.
                    mManuscript.setUploadPriority(mManuscript.getUploadPriority() + 1);
                    manuDao.update(mManuscript);
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches each returned clip to a local row by OSS key, marks the first match registered with
     * the server's clip id, and in the same transaction sets the manuscript to FLAG_CLIP_CREATED
     * so a later run skips addClips. Clips with an empty key or no matching row are logged and
     * skipped; exceptions are printed, and the caller still goes on to AddRemoteManuscript.
     */
    private void updateClipsState(final ArrayList<ClipBean> clips) {
        if (clips == null || clips.size() <= 0) {
            return;
        }
        try {
            final Dao<LocalClipBean, Integer> localClipDao = DbHelper.getInstance(mContext).getLocalClipDao();
            final Dao<LocalManuscriptBean, Integer> manuscriptDao = DbHelper.getInstance(mContext).getLocalManuscriptDao();
            DbHelper.getInstance(mContext).callInTransaction(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    for (int i = 0; i < clips.size(); i++) {
                        String aliKey = clips.get(i).getAliKey();

                        if (TextUtils.isEmpty(aliKey)) {
                            LogUtils.e(TAG, "key is null");
                            continue;
                        }
                        ArrayList<LocalClipBean> localClipBeans = (ArrayList<LocalClipBean>) localClipDao.queryBuilder()
                                .where().eq("ossKey", aliKey).query();
                        if(localClipBeans!=null&&localClipBeans.size()>0){
                            LocalClipBean clip = localClipBeans.get(0);
                            clip.setFlag(LocalClipBean.FLAG_REGISTERED);
                            clip.setRemoteClipId(clips.get(i).getClipId());
                            localClipDao.update(clip);
                            LogUtils.e(TAG, "update clip set flag = 4 and remote_clip_id = " + clips.get(i).getClipId() + "  success!");
                        }else{

                            LogUtils.e(TAG, "update clip set flag failed! ,alyKey is " + aliKey );
                        }

                    }
                    // Set even when some returned clips found no matching row above.
                    mManuscript.setFlag(LocalManuscriptBean.FLAG_CLIP_CREATED);
                    manuscriptDao.update(mManuscript);

                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when clipIds is null or empty. Builds the remote manuscript from the local
     * title, text, location and type and sends it with the clip ids; a success response carrying a
     * script id stores it with flag 5, posts events and syncs the manager, while every other
     * outcome only finishes the task and leaves the flags as they were.
     */
    private void AddRemoteManuscript(ArrayList<Long> clipIds, LocalClipBean[] localClipBeans) {
        if (clipIds != null && clipIds.size() > 0) {
            final AddRemoteManuscriptReqBean addRemoteManuscriptReqBean = new AddRemoteManuscriptReqBean();
            RemoteManuscriptBean remoteManuscriptBean = new RemoteManuscriptBean();
            remoteManuscriptBean.setName(mManuscript.getTitle());
            remoteManuscriptBean.setClipcount(clipIds.size());
            remoteManuscriptBean.setDescription(mManuscript.getText());
            remoteManuscriptBean.setUniqueid(mManuscript.getUniqueId());
            remoteManuscriptBean.setTypes(mManuscript.getManuscriptType());
            // lx receives the latitude and ly the longitude.
            remoteManuscriptBean.setLx(mManuscript.getLatitude());
            remoteManuscriptBean.setLy(mManuscript.getLongitude());
            remoteManuscriptBean.setPosition(mManuscript.getLocationName());
            remoteManuscriptBean.setClassifiName(mManuscript.getManuscriptTypeName());
            remoteManuscriptBean.setIsAdapter(null);
            // The cover key comes from the first clip: a video's thumbnail key or an image's own
            // key; other types leave it unset.
            LocalClipBean localClipBean = localClipBeans[0];
            if (localClipBean.getType() == LocalClipBean.TYPE_VIDEO) {
                remoteManuscriptBean.setBgkey(localClipBean.getThumbOssKey());
            } else if (LocalClipBean.TYPE_IMAGE == localClipBean.getType()) {
                remoteManuscriptBean.setBgkey(localClipBean.getOssKey());
            }
            addRemoteManuscriptReqBean.setClipIds(clipIds);
            addRemoteManuscriptReqBean.setScript(remoteManuscriptBean);
            ManuscriptDao.addManuscript(mContext, addRemoteManuscriptReqBean, new NetCallbackListener<AddRemoteManuscriptRespBean>() {
                @Override
                public void onSuccessResponse(AddRemoteManuscriptRespBean response) {
                    if (response != null) {
                        try {

                            // Flag 5 and the remote id are stored only when the response carries a
                            // script id. Without one, nothing is stored and the task only
                            // finishes, as on a failed response.
                            if (response.getScript() != null && response.getScript().getScriptid() != null) {
                                //发布稿子成功
                                ManuscriptUploadTask.this.mManuscript.setRemoteManuId(response.getScript().getScriptid());
                                ManuscriptUploadTask.this.mManuscript.setFlag(LocalManuscriptBean.FLAG_REGISTERED);
                                DbHelper.getInstance(ManuscriptUploadTask.this.mContext).getLocalManuscriptDao().update(ManuscriptUploadTask.this.mManuscript);
                                AddRemoteManuscriptEvent addRemoteManuscriptEvent = new AddRemoteManuscriptEvent(ManuscriptUploadTask.this.mManuscript,response.getScript());
                                EventBus.getDefault().post(addRemoteManuscriptEvent);
                                EventBus.getDefault().post(new UpdateUserInfoEvent());

                                ManuscriptUploadTask.this.finish();
                                // Starts the next queued task once this manuscript is stored as
                                // registered.
                                ManuscriptUploadTaskManager.getInstance(mContext).sync();
                                ManuscriptUploadTask.this.finish();
                            } else {
                                ManuscriptUploadTask.this.finish();
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailedResponse(AddRemoteManuscriptRespBean response) {
                    if (response != null) {
                        LogUtils.e(TAG, "" + response.getErrorCode());
                    }
                    ManuscriptUploadTask.this.finish();
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.e(TAG, "add remote manuscript failed");
                    ManuscriptUploadTask.this.finish();
                }
            });
        }
    }

    /**
     * Counts this manuscript's rows in the uploaded or registered state and compares that count
     * with the in-memory clip list size. E.g. 3 clips whose rows have flags 2, 4 and 3 give a
     * count of 2, so the result is false and registerClips resets them. Any SQLException also
     * gives false.
     */
    private boolean isAllClipUploaded() {

        boolean allUploaded = true;
        try {
            Dao<LocalClipBean, Integer> localClipDao = DbHelper.getInstance(mContext).getLocalClipDao();
            QueryBuilder<LocalClipBean, Integer> queryBuilder = localClipDao.queryBuilder();
            queryBuilder.setCountOf(true);
            Where<LocalClipBean, Integer> clipBeanIntegerWhere = queryBuilder.where();
            // clips in flag 2 (uploaded) or 4 (registered)
            clipBeanIntegerWhere.eq("manuscriptId",mManuscript.getId()).and().in("flag", LocalClipBean.FLAG_UPLOADED, LocalClipBean.FLAG_REGISTERED);
            queryBuilder.setWhere(clipBeanIntegerWhere);
            long countOf = localClipDao.countOf(queryBuilder.prepare());
            if (countOf != mManuscript.getClips().size()) {
                allUploaded = false;
            }

        } catch (SQLException e) {
            e.printStackTrace();
            allUploaded = false;
        }
        return allUploaded;
    }


    /**
     * Works on a sorted copy, so the manuscript's own list keeps its order. Uploaded clips are
     * skipped; created clips are first saved as uploading, then fall through into the uploading
     * case, which builds and runs the transfer task. Clips with any other flag, such as
     * registered, match no case and are passed over.
     */
    private void uploadClips() {
        final ArrayList<LocalClipBean> clips = new ArrayList<>();
        clips.addAll(mManuscript.getClips());
        Collections.sort(clips, new LocalClipBeanComparator());

        for (final LocalClipBean clipBean : clips) {
            // Only cancellation is checked between clips; a pause reaches the transfer task
            // through onCanceled and is handled by sync after the loop.
            if (mState == State.Canceled)
                break;

            if (clipBean.getFlag() == LocalClipBean.FLAG_UPLOADED) {
                continue;
            }


            switch (clipBean.getFlag()) {
            case LocalClipBean.FLAG_CREATE:
                if (clipBean.getFlag() == LocalClipBean.FLAG_CREATE) {
                    clipBean.setFlag(LocalClipBean.FLAG_UPLOADING);
                    try {
                        DbHelper.getInstance(mContext).getLocalClipDao().update(clipBean);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            // No break above, so a created clip continues into this case.
            case LocalClipBean.FLAG_UPLOADING:
                // This task is passed as the cancel callback, so the transfer task can query pause
                // and cancel through onCanceled.
                OSSTransferTask clipTask = OSSTransferTaskFactory.createTransferTask(clipBean, new OnOSSTransferListener() {
                    @Override
                    public void onNewMultipartUploadStart(String uploadId, String ossKey) {
                        // The upload id and OSS key are saved as soon as a multipart upload
                        // begins, so the row records the transfer in progress.
                        clipBean.setUploadId(uploadId);
                        clipBean.setFlag(LocalClipBean.FLAG_UPLOADING);
                        clipBean.setOssKey(ossKey);
                        try {
                            DbHelper.getInstance(mContext).getLocalClipDao().update(clipBean);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onSuccess(String aliOssKey, String thumbOSSKey) {
                        // These keys are what registerClips sends as aliKey and thumb, and what
                        // updateClipsState later matches on.
                        clipBean.setOssKey(aliOssKey);
                        clipBean.setThumbOssKey(thumbOSSKey);
                        clipBean.setFlag(LocalClipBean.FLAG_UPLOADED);
                        try {
                            DbHelper.getInstance(mContext).getLocalClipDao().update(clipBean);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onProgress(long currentSize) {

                        // Each callback adds currentSize to the stored total, posts the new
                        // progress and saves the manuscript, so the total is kept in the database.
                        long uploadedClipSize = mManuscript.getUploadedClipSize();
                        uploadedClipSize += currentSize;
                        mManuscript.setUploadedClipSize(uploadedClipSize);
                        try {
                            LogUtils.e(TAG, "uploadSize = " + mManuscript.getUploadedClipSize() + ", totalSize = " + mManuscript.getClipSize());
                            OSSManager.postUploadProgress(mContext, mManuscript.getId(), mManuscript.getUploadedClipSize(), mManuscript.getClipSize());
                            DbHelper.getInstance(mContext).getLocalManuscriptDao().update(mManuscript);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }, this);

                // Without a transfer task the clip keeps its flag and is skipped, so
                // isAllClipUploaded will later report false.
                if (clipTask == null) {
                    continue;
                }

                try {
                    clipTask.doTask();
                } catch (NetworkUnavailableException e) {
                    e.printStackTrace();
                    pause();
                    ManuscriptUploadTaskManager.getInstance(mContext).stop();
                    return;
                }

                // Leaves the switch only; the loop moves on to the next clip.
                break;
            }
        }
    }

    private void updateManuscriptFlag(int flag) throws SQLException {
        mManuscript.setFlag(flag);
        DbHelper.getInstance(mContext).getLocalManuscriptDao().update(mManuscript);
    }

    public boolean isSucceed() {
        return mFailCount == 0;
    }

    public ManuscriptUploadTask setUploadQueue(ManuscriptUploadTaskQueue manuscriptUploadTaskQueue) {
        this.mUploadQueue = manuscriptUploadTaskQueue;
        return this;
    }

    public void cancel() {
        mState = State.Canceled;
    }

    public State getState() {
        return mState;
    }

    /**
     * Higher upload priority sorts first, and equal priorities fall back to sequence. E.g.
     * priorities 3 and 1 give 1 - 3 = -2, so the priority-3 task comes first; both at 2 with
     * sequences 4 and 7 give 4 - 7 = -3, so sequence 4 comes first.
     */
    @Override
    public int compareTo(ManuscriptUploadTask another) {
        int left = getPriority();
        int right = another.getPriority();
        return left == right ? mSequence - another.mSequence : right - left;
    }

    public int getPriority() {
        return mManuscript.getUploadPriority();
    }

    public void setSequence(int sequence) {
        mSequence = sequence;
    }

    /**
     * Paused and Canceled both report true to whatever checks this callback, such as the transfer
     * task built in uploadClips.
     */
    @Override
    public boolean onCanceled() {
        return mState == State.Canceled || mState == State.Paused;
    }

    /**
     * Package-private; hands this task to its queue's finish and is a no-op when no queue was set.
     */
    void finish() {
        if (mUploadQueue != null) {
            mUploadQueue.finish(this);
        }
    }
}
