/*
 * Wraps a response whose payload is a scripts list of RemoteManuscriptBean on top of BaseRespBean.
 * The list stays null until set.
 */
package com.rentaren.xinwen.bean.manuscript;

import com.rentaren.xinwen.base.BaseRespBean;

import java.util.ArrayList;

public class RemoteManuscriptRespBean extends BaseRespBean {

    private ArrayList<RemoteManuscriptBean> scripts;

    public ArrayList<RemoteManuscriptBean> getScripts() {
        return scripts;
    }

    public void setScripts(ArrayList<RemoteManuscriptBean> scripts) {
        this.scripts = scripts;
    }

}
