/*
 * A comparator for sorting clip beans, where the sign of the order difference decides: 2 against 5
 * gives -3, so the clip with order 2 comes first.
 */
package com.rentaren.xinwen.utils;

import com.rentaren.xinwen.bean.manuscript.LocalClipBean;

import java.util.Comparator;

/**
 * 按 order 升序排列素材
 */
public class LocalClipBeanComparator implements Comparator<LocalClipBean> {
    @Override
    public int compare(LocalClipBean lhs, LocalClipBean rhs) {
        return lhs.getOrder() - rhs.getOrder();
    }
}
