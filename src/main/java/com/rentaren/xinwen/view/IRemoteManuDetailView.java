/*
 * Detail view for a manuscript loaded from the detail response. It gets adapters for users and
 * clips, enables or disables its controls, switches an empty view, and has loading control.
 */
package com.rentaren.xinwen.view;

import com.rentaren.xinwen.adapter.ManuscriptUserAdapter;
import com.rentaren.xinwen.adapter.RemoteClipAdapter;
import com.rentaren.xinwen.bean.manuscript.GetManuscriptDetailRespBean;

public interface IRemoteManuDetailView extends IBaseLoadingView {
    void setViewData(GetManuscriptDetailRespBean data);

    void setManuscriptUserAdapter(ManuscriptUserAdapter manuscriptUserAdapter);

    void setClipsAdapter(RemoteClipAdapter remoteClipAdapter);

    void disableUseView();

    void enableUseView();

    void hideEmptyView();

    void showEmptyView();
}
