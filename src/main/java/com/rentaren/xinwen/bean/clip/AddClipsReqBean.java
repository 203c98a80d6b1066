/*
 * Request body that sends a list of clips, on top of the common request fields inherited from
 * BaseReqBean.
 */
package com.rentaren.xinwen.bean.clip;

import com.rentaren.xinwen.base.BaseReqBean;

import java.util.ArrayList;

public class AddClipsReqBean extends BaseReqBean {

    private ArrayList<ClipBean> clips;

    public ArrayList<ClipBean> getClips() {
        return clips;
    }

    public void setClips(ArrayList<ClipBean> clips) {
        this.clips = clips;
    }

}
