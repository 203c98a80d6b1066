/*
 * Picks the signed-in user's pending manuscript drafts out of the local database and feeds them as
 * upload tasks into one background queue. The shared instance owns that queue, which is created
 * and started in the constructor. start() starts it again and runs sync(), while stop() halts
 * every task and then the queue. sync() leaves out manuscripts already held by a current task, so
 * repeated calls do not queue the same draft twice while its task is current.
 */
package com.rentaren.xinwen.oss;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.rentaren.xinwen.App;
import com.rentaren.xinwen.bean.manuscript.LocalManuscriptBean;
import com.rentaren.xinwen.db.DbHelper;
import com.rentaren.xinwen.utils.DeviceUtils;
import com.rentaren.xinwen.utils.ListUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 草稿上传任务管理
 */
public class ManuscriptUploadTaskManager {
    private static ManuscriptUploadTaskManager instance;
    public static final String TAG = ManuscriptUploadTaskManager.class.getSimpleName();
    private final Context mContext;
    private final ManuscriptUploadTaskQueue mUploadQueue;

    private ManuscriptUploadTaskManager(Context context) {
        // Keeping the application context means the long-lived singleton holds no reference to an
        // activity.
        mContext = context.getApplicationContext();
        mUploadQueue = new ManuscriptUploadTaskQueue();
        mUploadQueue.start();
    }

    /**
     * Synchronized so two first callers cannot build two queues; the context argument matters only
     * on the first call.
     */
    public static synchronized ManuscriptUploadTaskManager getInstance(Context context) {
        if (null == instance) {
            instance = new ManuscriptUploadTaskManager(context);
        }
        return instance;
    }

    /**
     * 同步本地需要上传的剪片
     */
    public void sync() {
        Dao<LocalManuscriptBean, Integer> dao;
        try {
            dao = DbHelper.getInstance(mContext).getLocalManuscriptDao();

            // Rows are sorted by uploadPriority and then by uploadedClipSize, both descending. The
            // limit is one minus the running task count, so with no task running only the top
            // manuscript is fetched. The filter covers four upload-related flag values and the
            // current user's id.
            Where<LocalManuscriptBean, Integer> where = dao.queryBuilder().orderBy("uploadPriority", false)
                                                           .limit(1 - mUploadQueue.getCurrentTaskCount())
                                                           .orderBy("uploadedClipSize", false)
                                                           .where()
                                                           .eq("flag", LocalManuscriptBean.FLAG_UPLOADING)
                                                           .or()
                                                           .eq("flag", LocalManuscriptBean.FLAG_READY_TO_UPLOAD)
                                                           .or()
                                                           .eq("flag", LocalManuscriptBean.FLAG_UPLOAD_PAUSED)
                                                           .or()
                                                           .eq("flag", LocalManuscriptBean.FLAG_CLIP_CREATED)
                                                           .and()
                                                           .eq("userId", App.getInstance().getUserInfo().getUserId());

            List<Integer> currentTaskNoteIds = new ArrayList<Integer>();
            for (ManuscriptUploadTask task : mUploadQueue.getCurrentTasks()) {
                currentTaskNoteIds.add(task.getManuscript().getId());
            }

            // Excludes manuscripts that a current task already holds, so the same draft is not
            // queued twice.
            if (currentTaskNoteIds.size() > 0) {
                where.and().notIn("_id", currentTaskNoteIds);
            }

            List<LocalManuscriptBean> uploadingNotus = where.query();

            if (!ListUtils.isEmpty(uploadingNotus)) {
                for (LocalManuscriptBean manuscript : uploadingNotus) {
                    // The network is checked for each manuscript; at the first failed check the
                    // loop stops, and the remaining rows wait for a later sync.
                    if (DeviceUtils.isNetworkAvailable(mContext)) {
                        mUploadQueue.add(new ManuscriptUploadTask(mContext, manuscript));
                    } else {
                        break;
                    }
                }
            }
        } catch (SQLException e) {
            // Query errors are only printed, and sync then queues nothing.
            e.printStackTrace();
        }
    }

    /**
     * 取消上传某剪片的任务
     */
    public void cancelTask(final int manuscriptId) {
        // The filter selects every queued task whose manuscript id equals the given id and passes
        // those tasks to cancelAll.
        mUploadQueue.cancelAll(new ManuscriptUploadTaskQueue.TaskFilter() {

            @Override
            public boolean apply(ManuscriptUploadTask task) {
                return task.getManuscript().getId() == manuscriptId;
            }
        });
    }

    public void start() {
        mUploadQueue.start();
        sync();
    }

    public void stop() {
        // Tasks are stopped before the queue itself is stopped.
        mUploadQueue.stopAllTask();
        mUploadQueue.stop();
    }

}
