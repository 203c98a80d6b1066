package com.rentaren.xinwen.bean.manuscript;

import com.rentaren.xinwen.base.BaseRespBean;

/**
 * Response body holding a single manuscript in script. GetManuscriptDetailRespBean extends it and
 * reuses this field unchanged.
 */
public class AddRemoteManuscriptRespBean extends BaseRespBean {
    private RemoteManuscriptBean script;

    public void setScript(RemoteManuscriptBean script) {
        this.script = script;
    }

    public RemoteManuscriptBean getScript() {
        return script;
    }
}
