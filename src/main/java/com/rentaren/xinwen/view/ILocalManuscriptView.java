/*
 * Contract for the manuscript list screen, covering local drafts and remote manuscripts. The
 * presenter hands in four adapters: two of the editor type, for accepted and unaccepted items,
 * plus a local one and a remote one. Empty states are reported by passing the list itself. Two
 * separate loading indicators are started and cancelled. Cancel-upload and delete prompts are
 * shown by manuscript id, and local deletion ends in a success or failure call.
 */
package com.rentaren.xinwen.view;

import com.rentaren.xinwen.adapter.EditerManuscriptAdapter;
import com.rentaren.xinwen.adapter.LocalManuscriptAdapter;
import com.rentaren.xinwen.adapter.RemoteManuscriptAdapter;
import com.rentaren.xinwen.bean.manuscript.LocalManuscriptBean;
import com.rentaren.xinwen.bean.manuscript.RemoteManuscriptBean;

import java.util.ArrayList;

public interface ILocalManuscriptView {
	void setAcceptAdapter(EditerManuscriptAdapter acceptAdapter);

	void setUnAcceptAdapter(EditerManuscriptAdapter unAcceptAdapter);

	void setLocalManuscriptAdapter(LocalManuscriptAdapter localManuscriptAdapter);

	void setRemoteManuscriptAdapter(RemoteManuscriptAdapter remoteManuscriptAdapter);

	void showEmptyLocalView(ArrayList<LocalManuscriptBean> localManuscripts);

	void showEmptyRemoteView(ArrayList<RemoteManuscriptBean> remoteManuscripts);

	void startLoadingFinish();

	void startLoadingUnfinish();

	void cancelLoadingFinish();

	void cancelLoadingUnfinish();

	/**
	 * Takes a local manuscript id.
	 */
	void showCancelUpload(int manuscriptId);

	void showDelManuscript(int manuscriptId);

	void deleteLocalManuscriptSuccess();

	void deleteLocalManuscriptFailed();
}
