/*
 * Callbacks a presenter uses to drive the manuscript creation screen. The presenter reads back the
 * typed title, body, type name and local manuscript id. It pushes errors, type tags, clip counts
 * and clip list changes such as swaps and removals. The save and upload buttons are switched on
 * and off through paired enable and disable calls. Moving to clip selection, image or video
 * editing, the draft list and the local preview goes through the nav2 and toEdit methods.
 */
package com.rentaren.xinwen.view;

import com.rentaren.xinwen.bean.manuscript.LocalClipBean;
import com.rentaren.xinwen.bean.manuscript.ManuscriptClass;

import java.util.ArrayList;

public interface ICreateManuscriptView {
    void showManuscriptTypeError();

    void showEmptyTitleError();

    void showSaveDraftError();

    void showSaveDraftSuccess();

    void showLocalClips();

    String getManuscriptTypeName();

    void createTags(ArrayList<ManuscriptClass> manuscriptClasses, int selectTypePosition);

    void setManuscriptTitle(String manuscriptTitle);

    void setManuscriptBody(String manuscriptBody);

    String getManuscriptTitle();

    String getManuscriptBody();

    void showLocationMessage(String error);

    int getLocalManuscriptId();

    void showIME();

    void enableSaveBtn();

    void disableSaveBtn();

    void refreshClipsRV();

    void notifyClipSwap(int fromPosition, int toPosition);

    void showTagsView();

    void setClipCountDetail(int imageCount, int videoCount);

    void removeClipItem(int selectedClipPosition);

    void toEditImageClip(LocalClipBean bean);

    void toEditVideoClip(LocalClipBean bean);

    void showSaveDraftDialog();

    void enableUploadBtn();

    void disableUploadBtn();

    void showUploadErrorForNoClips();

    void cancelDialog();

    void nav2SelectImgAndVideoView(ArrayList<LocalClipBean> localClips);

    void close();

    void nav2DraftList();

    void nav2LocalPreviewView(int localManuscriptId);
}
