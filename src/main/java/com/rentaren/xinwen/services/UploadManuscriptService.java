/*
 * Prepares and starts manuscript uploads on the IntentService worker thread through two actions.
 * ACTION_TO_UPLOAD sets one manuscript's flag to FLAG_TO_UPLOAD in the database and then sends
 * ACTION_START to this service. ACTION_START, for the current user, repairs clip files, sums clip
 * sizes, computes each clip's trim-out frame count and marks the manuscripts FLAG_READY_TO_UPLOAD.
 * When the network is up it then starts ManuscriptUploadTaskManager. Both paths use the DbHelper
 * singleton's DAOs and print any SQLException without rethrowing it.
 */
package com.rentaren.xinwen.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.yo.thing.ffmpeglib.FFmpegCmdWrapper;
import com.rentaren.xinwen.App;
import com.rentaren.xinwen.bean.manuscript.LocalClipBean;
import com.rentaren.xinwen.bean.manuscript.LocalManuscriptBean;
import com.rentaren.xinwen.constant.CommonConstant;
import com.rentaren.xinwen.db.DbHelper;
import com.rentaren.xinwen.oss.ManuscriptUploadTaskManager;
import com.rentaren.xinwen.utils.DeviceUtils;
import com.rentaren.xinwen.utils.LocalClipWrapper;

import java.sql.SQLException;
import java.util.List;

/**
 * <p>An {@link IntentService} subclass that prepares the current user's manuscripts
 * and starts their upload on a separate handler thread.</p>
 */
public class UploadManuscriptService extends IntentService {
    public static final String TAG = UploadManuscriptService.class.getSimpleName();
    /**
     * Action strings are compared with equals in onHandleIntent; any other action is ignored.
     */
    public static final String ACTION_START = "start";
    public static final String ACTION_TO_UPLOAD = "to_upload";
    public static final String EXTRA_MANUSCRIPT_ID = "manuscript_id";
    public UploadManuscriptService() {
        super("UploadManuscriptService");
    }

    public static void uploadManuscript(Context context) {
        Intent intent = new Intent(context, UploadManuscriptService.class);
        intent.setAction(ACTION_START);
        context.startService(intent);
    }

    /**
     * manuscriptId is the database id of the manuscript to mark for upload.
     */
    public static void uploadManuscript(Context context, int manuscriptId) {
        Intent intent = new Intent(context, UploadManuscriptService.class);
        intent.setAction(ACTION_TO_UPLOAD);
        intent.putExtra(EXTRA_MANUSCRIPT_ID, manuscriptId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_START.equals(action)) {
                handleStartAction();
            } else if (ACTION_TO_UPLOAD.equals(action)) {
                // Without the extra the id is 0, and the update then changes only a row whose id
                // is 0.
                final int manuscriptId = intent.getIntExtra(EXTRA_MANUSCRIPT_ID, 0);
                handle2UploadAction(manuscriptId);
            }
        }
    }

    /**
     * Marks the given manuscript as to be uploaded and then starts the upload.
     */
    private void handle2UploadAction(int manuscriptId) {
        try {
            DbHelper helper = DbHelper.getInstance(this);
            Dao<LocalManuscriptBean, Integer> dao = helper.getLocalManuscriptDao();
            UpdateBuilder<LocalManuscriptBean, Integer> builder = dao.updateBuilder();
            //修改状态
            builder.setWhere(builder.where().idEq(manuscriptId));
            // The where clause limits the update to the row with this id, and only its flag column
            // is changed.
            builder.updateColumnValue("flag", LocalManuscriptBean.FLAG_TO_UPLOAD);
            PreparedUpdate<LocalManuscriptBean> update = builder.prepare();
            dao.update(update);

            // Sends a new ACTION_START intent, which IntentService runs after the current one
            // returns, so preparation sees the flag just written.
            uploadManuscript(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares the current user's manuscripts marked for upload (clip validation,
     * sizes and trim points) and syncs them when the network is available.
     */
    private void handleStartAction() {
        DbHelper helper = DbHelper.getInstance(this);
        try {
            // With no user, or an empty user id, nothing is prepared and nothing is started.
            if(App.getInstance().getUserInfo()==null||TextUtils.isEmpty(App.getInstance().getUserInfo().getUserId())){
                //未设置用户id
                return;
            }
            Dao<LocalManuscriptBean, Integer> manuscriptDao = helper.getLocalManuscriptDao();
            Dao<LocalClipBean, Integer> clipDao = helper.getLocalClipDao();
            // Only this user's manuscripts still at FLAG_TO_UPLOAD are picked; once processed
            // their flag becomes FLAG_READY_TO_UPLOAD, so a later run skips them.
            List<LocalManuscriptBean> listToUploadManuscript=manuscriptDao.queryBuilder().where()
                    .eq("flag", LocalManuscriptBean.FLAG_TO_UPLOAD).and()
                    .eq("userId", App.getInstance().getUserInfo().getUserId())
                    .query();
            if(listToUploadManuscript!=null) {
                FFmpegCmdWrapper ffmpegCmdWrapper = FFmpegCmdWrapper.getInstance();
                for (LocalManuscriptBean manuscript : listToUploadManuscript) {
                    // The first pass checks each clip before the second pass reads its size and
                    // duration: a video clip is repaired only when its content is invalid, and
                    // every image clip gets an orientation check.
                    for (LocalClipBean localClip : manuscript.getClips()) {
                        LocalClipWrapper clipWrapper = new LocalClipWrapper(localClip);
                        if (clipWrapper.isVideoClip()) {
                            if (clipWrapper.isVideoClipFileContentInvalid()) {
                                clipWrapper.validVideoClipFileContent(this);
                            }
                        } else {
                            clipWrapper.validImageClipOrientation(this);
                        }
                    }

                    // Sum of every clip's size; for example, clips of 3000 and 5000 give 8000.
                    int clipSize = 0;
                    for (LocalClipBean localClip : manuscript.getClips()) {
                        clipSize += localClip.getSize();
                        int trimOut;
                        // trimOut is a frame count equal to fps times duration in ms divided by
                        // 1000, truncated. A 30 fps video of 2500 ms gives 75. Video fps is read
                        // from the file through FFmpegCmdWrapper, and image clips use
                        // DEFAULT_VIDEO_FPS.
                        if (localClip.getType() == LocalClipBean.TYPE_VIDEO) {
                            //是视频
                            trimOut = (int) (ffmpegCmdWrapper.getVideoInfo(localClip.getVideoPath()).getFps() * localClip.getDuration() / 1000d);
                        } else {
                            trimOut = (int) (CommonConstant.DEFAULT_VIDEO_FPS * localClip.getDuration() * 1f / 1000f);
                        }
                        localClip.setTrimOut(trimOut);
                        // Each clip row is saved as soon as its trimOut is set.
                        clipDao.update(localClip);
                    }
                    manuscript.setClipSize(clipSize);
                    // Size and flag are stored together in the single update below.
                    manuscript.setFlag(LocalManuscriptBean.FLAG_READY_TO_UPLOAD);
                    manuscriptDao.update(manuscript);
                }
                // Without a network the manuscripts stay at FLAG_READY_TO_UPLOAD, and the upload
                // is not started by this call.
                if (DeviceUtils.isNetworkAvailable(this)) {
                    ManuscriptUploadTaskManager.getInstance(this).start();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
