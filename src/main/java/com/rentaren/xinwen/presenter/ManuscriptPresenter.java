/*
 * Loads, pages and updates manuscript lists for an unfinished tab and a finished tab, choosing the
 * source by the user's role. Reporters and normal users get local drafts from the database, while
 * commissioning editors get unaccepted and accepted drafts from the server. Each fetch fills one
 * of four lists that back the adapters built in initRvAdapter, then notifies that adapter and the
 * view. Local drafts are queried on a worker thread and handed back through handler, while network
 * results arrive in NetCallbackListener callbacks. After registerEventBus, EventBus subscribers
 * keep the lists and the row upload overlays in step with creation, upload, cancel and acceptance
 * events.
 */
package com.rentaren.xinwen.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.VolleyError;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.activity.CreateManuscriptActivity_;
import com.rentaren.xinwen.activity.RemoteManuscriptDetailActivity_;
import com.rentaren.xinwen.adapter.EditerManuscriptAdapter;
import com.rentaren.xinwen.adapter.LocalManuscriptAdapter;
import com.rentaren.xinwen.adapter.RemoteManuscriptAdapter;
import com.rentaren.xinwen.base.BasePresenter;
import com.rentaren.xinwen.bean.entity.UserInfo;
import com.rentaren.xinwen.bean.manuscript.GetAcceptDraftReqBean;
import com.rentaren.xinwen.bean.manuscript.GetAcceptDraftRespBean;
import com.rentaren.xinwen.bean.manuscript.GetUnacceptDraftReqBean;
import com.rentaren.xinwen.bean.manuscript.GetUnacceptDraftRespBean;
import com.rentaren.xinwen.bean.manuscript.GetUserAllManuReqBean;
import com.rentaren.xinwen.bean.manuscript.GetUserAllManuRespBean;
import com.rentaren.xinwen.bean.manuscript.LocalManuscriptBean;
import com.rentaren.xinwen.bean.manuscript.RemoteManuscriptBean;
import com.rentaren.xinwen.dao.ManuscriptDao;
import com.rentaren.xinwen.db.DbHelper;
import com.rentaren.xinwen.eventbus.AcceptManuscriptEvent;
import com.rentaren.xinwen.eventbus.AddRemoteManuscriptEvent;
import com.rentaren.xinwen.eventbus.NotifyDraftStatusEvent;
import com.rentaren.xinwen.eventbus.ToastEvent;
import com.rentaren.xinwen.net.NetCallbackListener;
import com.rentaren.xinwen.oss.ManuscriptUploadTaskManager;
import com.rentaren.xinwen.utils.FileUtils;
import com.rentaren.xinwen.utils.LogUtils;
import com.rentaren.xinwen.utils.ToastUtils;
import com.rentaren.xinwen.view.ILocalManuscriptView;

import java.sql.SQLException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ManuscriptPresenter  extends BasePresenter {

    private Context context;
    private ILocalManuscriptView iLocalManuscriptView;
    /**
     * Scriptid of the last entry on the finished tab's last page, sent as fromTime by history
     * requests. The reporter path and the editor path both read and write it.
     */
    private int finishPageManuId;
    /**
     * Cursor for the editor's unaccepted list, taken the same way from the last returned scriptid.
     */
    private int unFinishPageManuId;
    private DbHelper localManuscriptDbHelper;

    /**
     * Page size for the local query, also sent as needCount by the reporter's finished request.
     */
    private final int LOCAL_MANUSCRIPT_PAGE_LIMIT = 10;

    /**
     * The two what codes sent through sendToTarget and read by handler.
     */
    private final int NOTIFY_LOCAL_MANUSCRIPT = 0;

    private final int NOTIFY_LOCAL_MANUSCRIPT_FAILED = -1;


    RemoteManuscriptAdapter remoteManuscriptAdapter;

    EditerManuscriptAdapter unAcceptAdapter;

    EditerManuscriptAdapter acceptAdapter;

    LocalManuscriptAdapter localManuscriptAdapter;

    /**
     * Row offset into the local draft query; the worker thread reads it and the handler's thread
     * advances it.
     */
    private int offset = 0;

    ArrayList<RemoteManuscriptBean> remoteManuscriptData = new ArrayList<>();

    ArrayList<RemoteManuscriptBean> unacceptManuscriptData = new ArrayList<>();

    ArrayList<RemoteManuscriptBean> acceptManuscriptData = new ArrayList<>();

    ArrayList<LocalManuscriptBean> localManuscriptData = new ArrayList<>();

    /**
     * DbHelper.getInstance supplies the database helper used for local queries and deletions.
     */
    public ManuscriptPresenter(Context context, ILocalManuscriptView iLocalManuscriptView) {
        this.context = context;
        this.iLocalManuscriptView = iLocalManuscriptView;
        localManuscriptDbHelper = DbHelper.getInstance(context);
    }

    /**
     * Must run before any fetch or event, since every callback notifies these adapter fields,
     * which stay null until here. The adapter kept as acceptAdapter gets true and the unaccepted
     * one gets false.
     */
    public void initRvAdapter() {
        remoteManuscriptAdapter = new RemoteManuscriptAdapter(context, this);
        remoteManuscriptAdapter.setData(remoteManuscriptData);

        unAcceptAdapter = new EditerManuscriptAdapter(context, false, this);
        unAcceptAdapter.setData(unacceptManuscriptData);

        acceptAdapter = new EditerManuscriptAdapter(context, true, this);
        acceptAdapter.setData(acceptManuscriptData);

        localManuscriptAdapter = new LocalManuscriptAdapter(context, this);
        localManuscriptAdapter.setData(localManuscriptData);
    }

    /**
     * false reloads the first page and true appends the next one. With no user, or a role other
     * than the three tested, nothing runs, so the unfinished loading state is not cancelled here.
     */
    public void getUnfinishData(boolean isHistory) {
        if (isNotNullUser()) {
            if (UserInfo.USER_IDENTYFY_REPORTER == userInfo.getRole() || UserInfo.USER_IDENTYFY_NORMAL == userInfo.getRole()) {
                getLocalManuscript(isHistory);
            } else if (userInfo.getRole() == UserInfo.USER_IDENTYFY_COMMMISSIONING_EDITOR) {
                getUnacceptDraft(isHistory);
            }
        }

    }


    private void getUnacceptDraft(final boolean isHistory) {
        GetUnacceptDraftReqBean getUnacceptDraftReqBean = new GetUnacceptDraftReqBean();
        getUnacceptDraftReqBean.setFirstFrom(null);
        // -1 asks for the first page; otherwise the scriptid of the last entry already held is
        // sent as the cursor.
        if (!isHistory) {
            getUnacceptDraftReqBean.setFromTime(-1L);
        } else {
            getUnacceptDraftReqBean.setFromTime(unFinishPageManuId);
        }
        getUnacceptDraftReqBean.setNeedCount(10);

        ManuscriptDao.getUnAccetpDraft(context, getUnacceptDraftReqBean, new NetCallbackListener() {
            @Override
            public void onSuccessResponse(Object response) {
                iLocalManuscriptView.cancelLoadingUnfinish();
                // On a refresh the old rows are cleared only once a success arrives, so a failed
                // request keeps the current list.
                if (!isHistory) {
                    unacceptManuscriptData.clear();
                }
                if (response != null) {
                    GetUnacceptDraftRespBean getUnacceptDraftRespBean = (GetUnacceptDraftRespBean) response;
                    if (getUnacceptDraftRespBean.getScripts() != null && getUnacceptDraftRespBean.getScripts().size() > 0) {
                        // For example, a page ending with scriptid 812 makes the next history call
                        // send 812.
                        unFinishPageManuId = getUnacceptDraftRespBean.getScripts().get(getUnacceptDraftRespBean.getScripts().size() - 1).getScriptid();
                        unacceptManuscriptData.addAll(getUnacceptDraftRespBean.getScripts());
                        iLocalManuscriptView.cancelLoadingUnfinish();
                    }
                }
                // The adapter is notified on every success, even when nothing was added.
                unAcceptAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFailedResponse(Object response) {
                // Failures only end the loading state; list and cursor stay unchanged.
                iLocalManuscriptView.cancelLoadingUnfinish();
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                iLocalManuscriptView.cancelLoadingUnfinish();
            }
        });
    }

    private void getLocalManuscript(final boolean isHistory) {
        // A refresh starts the query at row 0.
        if (!isHistory) {
            offset = 0;
        }
        getLocalDraft(isHistory);

    }

    public void getLocalDraft(final boolean isHistory) {
        // The database query runs off the calling thread; results come back through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String userId = userInfo.getUserId();
                    LogUtils.e(TAG, userId);
                    // Without a user id nothing is queried and the failure code is sent, which
                    // only ends loading.
                    if (TextUtils.isEmpty(userId)) {
                        LogUtils.e(TAG, "Get local draft failed, because userid is empty");
                        sendToTarget(NOTIFY_LOCAL_MANUSCRIPT_FAILED);
                        return;
                    }
                    // Newest drafts first by createDate, skipping offset rows and taking at most
                    // 10, filtered by the listed draft and upload flags and by this userId.
                    final ArrayList<LocalManuscriptBean> localManuscriptList = (ArrayList<LocalManuscriptBean>) localManuscriptDbHelper.getLocalManuscriptDao().queryBuilder()
                            .offset(offset).orderBy("createDate", false).limit(LOCAL_MANUSCRIPT_PAGE_LIMIT).where().eq("flag", LocalManuscriptBean.FLAG_IN_DRAFT).
                                    or().eq("flag", LocalManuscriptBean.FLAG_TO_UPLOAD).or().eq("flag", LocalManuscriptBean.FLAG_UPLOADING).or().eq("flag", LocalManuscriptBean.FLAG_UPLOAD_PAUSED).or().eq("flag", LocalManuscriptBean.FLAG_READY_TO_UPLOAD)
                            .and().eq("userId", userId)
                            .query();

                    // 列表（适配器的数据）和 offset 只在 handler 的线程上修改，在通知之前
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The offset advances by the rows actually returned, so the next history
                            // call continues after them. For example, 0 plus a page of 10 gives 10, and
                            // a following page of 4 gives 14. An empty page leaves the offset
                            // unchanged. A refresh counts from 0 again.
                            offset = (isHistory ? offset : 0) + localManuscriptList.size();
                            Log.e(TAG, "offset = " + offset);
                            if (!isHistory) {
                                // A refresh replaces the rows, while a history page is appended
                                // after them.
                                localManuscriptData.clear();
                                localManuscriptData.addAll(localManuscriptList);
                            } else {
                                localManuscriptData.addAll(localManuscriptList);
                            }
                        }
                    });
                    // Sent after the post to the same handler, so the queued list update runs
                    // before handleMessage reads the list and notifies the adapter.
                    sendToTarget(NOTIFY_LOCAL_MANUSCRIPT);
                } catch (SQLException e) {
                    // The posted update never runs on this path, so list and offset keep their
                    // values.
                    sendToTarget(NOTIFY_LOCAL_MANUSCRIPT_FAILED);
                }
            }
        }).start();
    }

    /**
     * Wraps the code in a new Message for handler.
     */
    private void sendToTarget(int what) {
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    /**
     * Built without a Looper argument, so it runs on the looper of the thread that creates the
     * presenter.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Loading ends for both codes; only NOTIFY_LOCAL_MANUSCRIPT has a case, so a failure
            // changes nothing else.
            iLocalManuscriptView.cancelLoadingUnfinish();
            switch (msg.what) {
                case NOTIFY_LOCAL_MANUSCRIPT:
                    // The view receives the list to decide its empty state; the adapter is
                    // notified only when rows remain.
                    iLocalManuscriptView.showEmptyLocalView(localManuscriptData);
                    if (localManuscriptData.size() > 0)
                        localManuscriptAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Reporters read all their remote manuscripts, editors read accepted drafts, and any other
     * role only ends the finished loading state.
     */
    public void getFinishData(boolean isHistory) {
        if (isNotNullUser()) {
            if (userInfo.getRole() == UserInfo.USER_IDENTYFY_REPORTER) {
                getReporterAllManu(isHistory);
            } else if (userInfo.getRole() == UserInfo.USER_IDENTYFY_COMMMISSIONING_EDITOR) {
                getAcceptDraft(isHistory);
            } else {
                iLocalManuscriptView.cancelLoadingFinish();
            }
        }
    }

    private void getReporterAllManu(final boolean isHistory) {
        GetUserAllManuReqBean getUserAllManuReqBean = new GetUserAllManuReqBean();
        // -1 asks for the first page; a history call sends finishPageManuId as the cursor.
        if (!isHistory) {
            getUserAllManuReqBean.setFromTime(-1L);
        } else {
            getUserAllManuReqBean.setFromTime(finishPageManuId);
        }

        getUserAllManuReqBean.setNeedCount(LOCAL_MANUSCRIPT_PAGE_LIMIT);
        // An empty id leaves userid unset; a non-numeric id makes Integer.parseInt throw
        // NumberFormatException.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserId())) {
            getUserAllManuReqBean.setUserid(Integer.parseInt(userInfo.getUserId()));
        }
        getUserAllManuReqBean.setFirstFrom(null);
        ManuscriptDao.getUserAllManuscriptByUid(context, getUserAllManuReqBean, new NetCallbackListener() {
            @Override
            public void onSuccessResponse(Object response) {
                iLocalManuscriptView.cancelLoadingFinish();
                if (!isHistory) {
                    remoteManuscriptData.clear();
                }
                if (response != null) {
                    GetUserAllManuRespBean getUserAllManuRespBean = (GetUserAllManuRespBean) response;
                    if (getUserAllManuRespBean.getScripts() != null && getUserAllManuRespBean.getScripts().size() > 0) {
                        // For example, a page of 10 ending with scriptid 530 makes the next
                        // history request start from 530.
                        finishPageManuId = getUserAllManuRespBean.getScripts().get(getUserAllManuRespBean.getScripts().size() - 1).getScriptid();
                        remoteManuscriptData.addAll(getUserAllManuRespBean.getScripts());
                    }
                }
                // The empty-state check runs on every success, and the adapter is notified only
                // when the list holds rows.
                iLocalManuscriptView.showEmptyRemoteView(remoteManuscriptData);
                if (remoteManuscriptData.size() > 0)
                    remoteManuscriptAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFailedResponse(Object response) {
                // Failures leave the list and finishPageManuId as they were.
                iLocalManuscriptView.cancelLoadingFinish();
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                iLocalManuscriptView.cancelLoadingFinish();
            }
        });
    }

    private void getAcceptDraft(final boolean isHistory) {
        GetAcceptDraftReqBean getAcceptDraftReqBean = new GetAcceptDraftReqBean();
        getAcceptDraftReqBean.setFirstFrom(null);
        if (!isHistory) {
            getAcceptDraftReqBean.setFromTime(-1L);
        } else {
            // Uses the same finishPageManuId that the reporter path writes.
            getAcceptDraftReqBean.setFromTime(finishPageManuId);
        }
        getAcceptDraftReqBean.setNeedCount(10);

        ManuscriptDao.getAccetpDraft(context, getAcceptDraftReqBean, new NetCallbackListener() {
            @Override
            public void onSuccessResponse(Object response) {
                iLocalManuscriptView.cancelLoadingFinish();
                if (!isHistory) {
                    acceptManuscriptData.clear();
                }
                if (response != null) {
                    GetAcceptDraftRespBean getAcceptDraftRespBean = (GetAcceptDraftRespBean) response;
                    if (getAcceptDraftRespBean.getScripts() != null && getAcceptDraftRespBean.getScripts().size() > 0) {
                        // Overwrites the shared cursor with the last accepted scriptid.
                        finishPageManuId = getAcceptDraftRespBean.getScripts().get(getAcceptDraftRespBean.getScripts().size() - 1).getScriptid();
                        acceptManuscriptData.addAll(getAcceptDraftRespBean.getScripts());
                        iLocalManuscriptView.cancelLoadingFinish();
                    }
                }

                // Notified on every success, whether or not rows were added.
                acceptAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailedResponse(Object response) {
                iLocalManuscriptView.cancelLoadingFinish();
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                iLocalManuscriptView.cancelLoadingFinish();
            }
        });
    }

    public void getManuscriptById(int manuscriptId) {
        // Opens the create screen with the local manuscript id set.
        CreateManuscriptActivity_.intent(context).mLocalManuscriptId(manuscriptId).start();
    }

    public void deleteManuscriptById(int id) {
        // Only asks the view to show the delete prompt; deletion happens in confirmDelManuscript.
        iLocalManuscriptView.showDelManuscript(id);
    }

    public void confirmDelManuscript(int id) {
        // Removes the cached row holder, then the database row, the manuscript directory, and the
        // first list entry with that id. An SQLException from the DAO skips the remaining steps
        // after the holder and reports failure to the view.
        try {
            localManuscriptAdapter.getItemHolders().remove(Integer.valueOf(id));
            localManuscriptDbHelper.getLocalManuscriptDao().deleteById(id);
            FileUtils.recursionDeleteFile(FileUtils.getManuscriptDirById(context, id));
            for (int i = 0; i < localManuscriptData.size(); i++) {
                if (id == localManuscriptData.get(i).getId()) {
                    localManuscriptData.remove(i);
                    break;
                }
            }
            localManuscriptAdapter.notifyDataSetChanged();
            iLocalManuscriptView.deleteLocalManuscriptSuccess();

        } catch (SQLException e) {
            iLocalManuscriptView.deleteLocalManuscriptFailed();
        }
    }

    public void cancelUploadById(int id) {
        // Cancels the upload task for this local id through the task manager singleton.
        ManuscriptUploadTaskManager.getInstance(context).cancelTask(id);
    }

    public void showConfirmDiaog(int id) {
        iLocalManuscriptView.showCancelUpload(id);
    }

    public void setRvUnfinishAdapter() {
        // Gives the view the adapter for the same role split that getUnfinishData uses.
        if (isNotNullUser()) {
            if (UserInfo.USER_IDENTYFY_REPORTER == userInfo.getRole() || UserInfo.USER_IDENTYFY_NORMAL == userInfo.getRole()) {
                iLocalManuscriptView.setLocalManuscriptAdapter(localManuscriptAdapter);
            } else if (userInfo.getRole() == UserInfo.USER_IDENTYFY_COMMMISSIONING_EDITOR) {
                iLocalManuscriptView.setUnAcceptAdapter(unAcceptAdapter);
            }
        }
    }

    public void setRvFinishAdapter() {
        // Reporters and normal users get the remote adapter, editors the accepted one.
        if (isNotNullUser()) {
            if (UserInfo.USER_IDENTYFY_REPORTER == userInfo.getRole() || UserInfo.USER_IDENTYFY_NORMAL == userInfo.getRole()) {
                iLocalManuscriptView.setRemoteManuscriptAdapter(remoteManuscriptAdapter);
            } else if (userInfo.getRole() == UserInfo.USER_IDENTYFY_COMMMISSIONING_EDITOR) {
                iLocalManuscriptView.setAcceptAdapter(acceptAdapter);
            }
        }
    }

    public void addRemoteManuSuccess(AddRemoteManuscriptEvent addRemoteManuscriptEvent) {
        // A null event does nothing; otherwise the new remote manuscript goes to index 0, before
        // the empty-state check and the notify.
        if (addRemoteManuscriptEvent != null) {
            remoteManuscriptData.add(0, addRemoteManuscriptEvent.getRemoteManuscriptBean());
            iLocalManuscriptView.showEmptyRemoteView(remoteManuscriptData);
            remoteManuscriptAdapter.notifyDataSetChanged();
        }
    }

    public void getRemoteManuById(String scriptid) {
        RemoteManuscriptDetailActivity_.intent(context).manuscriptId(scriptid).start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCreateManu(LocalManuscriptBean localManuscriptBean) {
        // Any posted LocalManuscriptBean reloads the first page of local drafts.
        offset = 0;
        getLocalDraft(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAddRemoteManuscript(AddRemoteManuscriptEvent addRemoteManuscriptEvent) {
        // The draft is now remote, so its holder and the first matching local entry go; the local
        // empty state is rechecked only if an entry was found, and the remote copy is then
        // prepended.
        localManuscriptAdapter.getItemHolders().remove(Integer.valueOf(addRemoteManuscriptEvent.getLocalManuscriptBean().getId()));
        for (int i = 0; i < localManuscriptData.size(); i++) {
            if (localManuscriptData.get(i).getId() == addRemoteManuscriptEvent.getLocalManuscriptBean().getId()) {
                localManuscriptData.remove(i);
                iLocalManuscriptView.showEmptyLocalView(localManuscriptData);
                localManuscriptAdapter.notifyDataSetChanged();
                break;
            }
        }

        addRemoteManuSuccess(addRemoteManuscriptEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNotifyDraftStatus(NotifyDraftStatusEvent notifyDraftStatusEvent) {
        // Ids of 0 or below are ignored. Every other event records the id in the adapter's
        // uploading ids, a cancel included, whose case removes it again.
        if (notifyDraftStatusEvent != null && notifyDraftStatusEvent.getManuId() > 0) {
            localManuscriptAdapter.getUploadingIds().put(notifyDraftStatusEvent.getManuId(), notifyDraftStatusEvent.getManuId());
            switch (notifyDraftStatusEvent.getEventType()) {
                case NotifyDraftStatusEvent.TYPE_DRAFT_IN_HANDLING:
                    // Handling shows the overlay and resets progress to 0 before the text and
                    // progress are applied.
                    showDraftStatus(notifyDraftStatusEvent, true, true);
                    break;
                case NotifyDraftStatusEvent.TYPE_DRAFT_IN_WAITING:
                    // Waiting sets the text from the string resource and keeps the current
                    // progress.
                    notifyDraftStatusEvent.setText(context.getResources().getString(R.string.txt_waiting_upload));
                    showDraftStatus(notifyDraftStatusEvent, true, false);
                    break;
                case NotifyDraftStatusEvent.TYPE_DRAFT_IN_UPLOADING:
                    // Uploading only updates text and progress on an overlay already shown.
                    showDraftStatus(notifyDraftStatusEvent, true, false);
                    break;

                case NotifyDraftStatusEvent.TYPE_DRAFT_CANCEL_UPLOAD:
                    // Cancel hides the overlay and sets every matching entry in the adapter data
                    // back to FLAG_IN_DRAFT; the loop does not stop at the first match.
                    localManuscriptAdapter.getUploadingIds().remove(Integer.valueOf(notifyDraftStatusEvent.getManuId()));
                    showDraftStatus(notifyDraftStatusEvent, false, false);
                    for (int i = 0; i < localManuscriptAdapter.getData().size(); i++) {
                        if (notifyDraftStatusEvent.getManuId() == localManuscriptAdapter.getData().get(i).getId()) {
                            localManuscriptAdapter.getData().get(i).setFlag(LocalManuscriptBean.FLAG_IN_DRAFT);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * isShow chooses between showing and hiding the upload info and mask; isShowAgain also makes
     * them visible and zeroes the progress first.
     */
    private void showDraftStatus(NotifyDraftStatusEvent notifyDraftStatusEvent, boolean isShow, boolean isShowAgain) {
        // 行尚未绑定或已删除时没有缓存的 holder，绑定时按稿件状态显示
        if (localManuscriptAdapter.getItemHolders().get(notifyDraftStatusEvent.getManuId()) == null) {
            return;
        }
        if (isShow) {
            if (isShowAgain) {
                localManuscriptAdapter.getItemHolders().get(notifyDraftStatusEvent.getManuId()).getLlManuUploadInfo().setVisibility(View.VISIBLE);
                localManuscriptAdapter.getItemHolders().get(notifyDraftStatusEvent.getManuId()).getIvMengban().setVisibility(View.VISIBLE);
                localManuscriptAdapter.getItemHolders().get(notifyDraftStatusEvent.getManuId()).getProgressManuscriptUpload().setProgress(0);
            }

            // Empty text keeps the current label.
            if (!TextUtils.isEmpty(notifyDraftStatusEvent.getText())) {
                localManuscriptAdapter.getItemHolders().get(notifyDraftStatusEvent.getManuId()).getTvUploadDesc().setText(notifyDraftStatusEvent.getText());
            }

            // Progress is applied only above 0, so an event with progress 0 leaves the bar where
            // it is.
            if (notifyDraftStatusEvent.getProgress() > 0) {
                localManuscriptAdapter.getItemHolders().get(notifyDraftStatusEvent.getManuId()).getProgressManuscriptUpload().setProgress(notifyDraftStatusEvent.getProgress());
            }
        } else {
            localManuscriptAdapter.getItemHolders().get(notifyDraftStatusEvent.getManuId()).getLlManuUploadInfo().setVisibility(View.GONE);
            localManuscriptAdapter.getItemHolders().get(notifyDraftStatusEvent.getManuId()).getIvMengban().setVisibility(View.GONE);

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAcceptManuscript(AcceptManuscriptEvent acceptManuscriptEvent) {
        // Nothing happens when the event carries no bean; otherwise the accepted draft is
        // prepended and the first unaccepted entry with the same scriptid is removed.
        if (acceptManuscriptEvent.getRemoteManuscriptBean() != null) {
            acceptManuscriptData.add(0, acceptManuscriptEvent.getRemoteManuscriptBean());
            acceptAdapter.notifyDataSetChanged();
            if (unacceptManuscriptData.size() > 0) {
                for (int i = 0; i < unacceptManuscriptData.size(); i++) {
                    int manuId = unacceptManuscriptData.get(i).getScriptid();
                    if (manuId == acceptManuscriptEvent.getRemoteManuscriptBean().getScriptid()) {
                        unacceptManuscriptData.remove(i);
                        unAcceptAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventToast(ToastEvent toastEvent) {
        // Shows the posted toast text only when it is not empty.
        if (toastEvent != null) {
            if (!TextUtils.isEmpty(toastEvent.getToastStr())) {
                ToastUtils.showToast(context, toastEvent.getToastStr());
            }
        }
    }

    public void registerEventBus() {
        // Subscribers receive events only between this call and unregisterEventBus; EventBus
        // throws if the same object is registered twice.
        EventBus.getDefault().register(this);
    }

    public void unregisterEventBus() {
        // Stops delivery to the subscriber methods above.
        EventBus.getDefault().unregister(this);
    }
}
