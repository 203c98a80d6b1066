/*
 * Response body that carries back a list of clips, on top of the common response fields inherited
 * from BaseRespBean.
 */
package com.rentaren.xinwen.bean.clip;

import com.rentaren.xinwen.base.BaseRespBean;

import java.util.ArrayList;

public class AddClipsRespBean extends BaseRespBean {

    private ArrayList<ClipBean> clips;

    public ArrayList<ClipBean> getClips() {
        return clips;
    }

    public void setClips(ArrayList<ClipBean> clips) {
        this.clips = clips;
    }
}
