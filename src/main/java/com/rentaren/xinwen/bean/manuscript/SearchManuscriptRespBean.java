/*
 * Holds the same scripts list of RemoteManuscriptBean as RemoteManuscriptRespBean, but as a
 * distinct type with no code shared between the two.
 */
package com.rentaren.xinwen.bean.manuscript;

import com.rentaren.xinwen.base.BaseRespBean;

import java.util.ArrayList;

public class SearchManuscriptRespBean extends BaseRespBean {

    private ArrayList<RemoteManuscriptBean> scripts;

    public ArrayList<RemoteManuscriptBean> getScripts() {
        return scripts;
    }

    public void setScripts(ArrayList<RemoteManuscriptBean> scripts) {
        this.scripts = scripts;
    }
}
