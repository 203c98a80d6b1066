package com.rentaren.xinwen.bean.manuscript;

import com.rentaren.xinwen.base.BaseRespBean;

import java.util.ArrayList;

/**
 * Response body holding a list of ManuscriptClass entries in scriptclassifies. The list stays null
 * unless the response populates it, so check before iterating.
 */
public class GetManuscriptClassRespBean extends BaseRespBean {

    private ArrayList<ManuscriptClass> scriptclassifies;

    public ArrayList<ManuscriptClass> getScriptclassifies() {
        return scriptclassifies;
    }

    public void setScriptclassifies(ArrayList<ManuscriptClass> scriptclassifies) {
        this.scriptclassifies = scriptclassifies;
    }
}
