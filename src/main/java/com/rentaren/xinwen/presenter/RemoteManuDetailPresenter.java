/*
 * Loads one remote manuscript by id and shows its clips and users through two adapters bound to
 * this presenter's lists, and lets the user take the manuscript into use. setAdapter must run
 * before any response arrives, because the callbacks call notifyDataSetChanged on both adapters.
 * getRemoteManuById stores the loaded script in remoteManuscriptBean, which useManuscript reads;
 * until a load returns a script, useManuscript sends nothing. A successful use prepends the
 * current user to the list and broadcasts an AcceptManuscriptEvent on the default EventBus.
 */
package com.rentaren.xinwen.presenter;

import android.content.Context;

import com.android.volley.VolleyError;
import com.rentaren.xinwen.adapter.ManuscriptUserAdapter;
import com.rentaren.xinwen.adapter.RemoteClipAdapter;
import com.rentaren.xinwen.base.BasePresenter;
import com.rentaren.xinwen.bean.clip.ClipBean;
import com.rentaren.xinwen.bean.entity.ManuscriptUserInfo;
import com.rentaren.xinwen.bean.manuscript.GetManuscriptDetailReqBean;
import com.rentaren.xinwen.bean.manuscript.GetManuscriptDetailRespBean;
import com.rentaren.xinwen.bean.manuscript.RemoteManuscriptBean;
import com.rentaren.xinwen.bean.manuscript.UseManuscriptReqBean;
import com.rentaren.xinwen.bean.manuscript.UseManuscriptRespBean;
import com.rentaren.xinwen.dao.ManuscriptDao;
import com.rentaren.xinwen.eventbus.AcceptManuscriptEvent;
import com.rentaren.xinwen.net.NetCallbackListener;
import com.rentaren.xinwen.view.IRemoteManuDetailView;

import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class RemoteManuDetailPresenter extends BasePresenter {
    private ManuscriptUserAdapter manuscriptUserAdapter;
    private RemoteClipAdapter remoteClipAdapter;
    private IRemoteManuDetailView iRemoteManuDetailView;
    private Context context;
    private RemoteManuscriptBean remoteManuscriptBean;

    /**
     * These two lists are the ones handed to the adapters in setAdapter, so they are cleared and
     * refilled in place rather than replaced.
     */
    ArrayList<ManuscriptUserInfo> manuscriptUsers = new ArrayList<>();
    ArrayList<ClipBean> clips = new ArrayList<>();

    public RemoteManuDetailPresenter(Context context, IRemoteManuDetailView iRemoteManuDetailView) {
        this.context = context;
        this.iRemoteManuDetailView = iRemoteManuDetailView;
    }

    public void getRemoteManuById(String manuscriptId) {
        // A null id sends no request and shows no loading indicator.
        if (manuscriptId != null) {
            iRemoteManuDetailView.showLoading();

            GetManuscriptDetailReqBean getManuscriptDetailReqBean = new GetManuscriptDetailReqBean();
            getManuscriptDetailReqBean.setUniqueid(manuscriptId);
            ManuscriptDao.getManuscriptById(context, getManuscriptDetailReqBean, new NetCallbackListener() {
                @Override
                public void onSuccessResponse(Object object) {
                    iRemoteManuDetailView.hideLoading();
                    if (object != null) {
                        iRemoteManuDetailView.hideEmptyView();
                        // The lists are cleared for any non-null response; if the script is null
                        // they stay empty, the adapters are not notified and remoteManuscriptBean
                        // keeps any earlier value.
                        manuscriptUsers.clear();
                        clips.clear();
                        GetManuscriptDetailRespBean getManuscriptDetailRespBean = (GetManuscriptDetailRespBean) object;
                        iRemoteManuDetailView.setViewData(getManuscriptDetailRespBean);
                        if (getManuscriptDetailRespBean.getScript() != null) {
                            remoteManuscriptBean = getManuscriptDetailRespBean.getScript();

                            // Only a value of exactly 1 disables the use view; every other value
                            // enables it.
                            if (1 == getManuscriptDetailRespBean.getScript().getIsAdapter()) {
                                iRemoteManuDetailView.disableUseView();
                            } else {
                                iRemoteManuDetailView.enableUseView();
                            }

                            clips.addAll(getManuscriptDetailRespBean.getScript().getClips());
                            manuscriptUsers.addAll(getManuscriptDetailRespBean.getScript().getUseroftens());

                            remoteClipAdapter.notifyDataSetChanged();
                            manuscriptUserAdapter.notifyDataSetChanged();
                        }
                    } else {
                        iRemoteManuDetailView.showEmptyView();
                    }
                }

                @Override
                public void onFailedResponse(Object object) {
                    iRemoteManuDetailView.hideLoading();
                    iRemoteManuDetailView.showEmptyView();
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    iRemoteManuDetailView.hideLoading();
                    iRemoteManuDetailView.showEmptyView();
                }
            });
        }
    }

    /**
     * Creates both adapters around the shared lists and gives them to the view; it must be called
     * before getRemoteManuById results arrive.
     */
    public void setAdapter() {
        remoteClipAdapter = new RemoteClipAdapter(context);
        remoteClipAdapter.setClips(clips);

        manuscriptUserAdapter = new ManuscriptUserAdapter(context);
        manuscriptUserAdapter.setManuscriptUser(manuscriptUsers);

        iRemoteManuDetailView.setClipsAdapter(remoteClipAdapter);
        iRemoteManuDetailView.setManuscriptUserAdapter(manuscriptUserAdapter);
    }

    public void useManuscript() {
        // Requires a script loaded by getRemoteManuById that has a script id.
        if (remoteManuscriptBean != null && remoteManuscriptBean.getScriptid() != null) {
            UseManuscriptReqBean useManuscriptReqBean = new UseManuscriptReqBean();
            useManuscriptReqBean.setScriptid(remoteManuscriptBean.getScriptid());
            ManuscriptDao.useManuscript(context, useManuscriptReqBean, new NetCallbackListener() {
                @Override
                public void onSuccessResponse(Object object) {
                    if (object != null) {
                        UseManuscriptRespBean useManuscriptRespBean = (UseManuscriptRespBean) object;

                        // The use view is disabled for any non-null response; the response body
                        // itself is not read further.
                        iRemoteManuDetailView.disableUseView();

                        ManuscriptUserInfo manuscriptUserInfo = new ManuscriptUserInfo();
                        // 如果用户信息为空，则不加到已使用用户栏中
                        if (isNotNullUser()) {
                            manuscriptUserInfo.setName(userInfo.getName());
                            manuscriptUserInfo.setHead(userInfo.getHead());
                            manuscriptUserInfo.setActionTime(new Date().getTime());

                            manuscriptUsers.add(0, manuscriptUserInfo);
                            manuscriptUserAdapter.notifyDataSetChanged();
                        }

                        AcceptManuscriptEvent acceptManuscriptEvent = new AcceptManuscriptEvent();
                        // The action time is written into the shared remoteManuscriptBean itself,
                        // so event subscribers receive that same stamped object.
                        remoteManuscriptBean.setActionTime(new Date().getTime());
                        acceptManuscriptEvent.setRemoteManuscriptBean(remoteManuscriptBean);
                        EventBus.getDefault().post(acceptManuscriptEvent);
                    }
                }

                // Failures and network errors are ignored: the use view stays enabled and no event
                // is posted.
                @Override
                public void onFailedResponse(Object object) {

                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }
    }
}
