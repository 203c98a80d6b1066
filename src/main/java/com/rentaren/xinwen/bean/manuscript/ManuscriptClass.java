/*
 * Manuscript category pairing a numeric class id with its display name, with plain getters and
 * setters.
 */
package com.rentaren.xinwen.bean.manuscript;

/**
 * 稿件分类
 */
public class ManuscriptClass {
    private int classid;
    private String name;

    public int getClassid() {
        return classid;
    }

    public void setClassid(int classid) {
        this.classid = classid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
