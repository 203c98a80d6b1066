/*
 * Request body that sends one manuscript in script together with a list of boxed Long clip ids, on
 * top of the common request fields inherited from BaseReqBean.
 */
package com.rentaren.xinwen.bean.manuscript;

import com.rentaren.xinwen.base.BaseReqBean;

import java.util.ArrayList;

public class AddRemoteManuscriptReqBean extends BaseReqBean {

    private ArrayList<Long> clipIds;

    private RemoteManuscriptBean script;

    public ArrayList<Long> getClipIds() {
        return clipIds;
    }

    public void setClipIds(ArrayList<Long> clipIds) {
        this.clipIds = clipIds;
    }

    public RemoteManuscriptBean getScript() {
        return script;
    }

    public void setScript(RemoteManuscriptBean script) {
        this.script = script;
    }
}
