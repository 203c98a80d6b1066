package com.rentaren.xinwen.bean.manuscript;

import com.rentaren.xinwen.base.BaseRespBean;

import java.util.ArrayList;

/**
 * Response body holding a list of manuscripts in scripts. The list stays null unless the response
 * populates it, so check it before iterating.
 */
public class GetAcceptDraftRespBean extends BaseRespBean {

    private ArrayList<RemoteManuscriptBean> scripts;

    public ArrayList<RemoteManuscriptBean> getScripts() {
        return scripts;
    }

    public void setScripts(ArrayList<RemoteManuscriptBean> scripts) {
        this.scripts = scripts;
    }
}
