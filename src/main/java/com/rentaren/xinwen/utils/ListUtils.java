/*
 * A null-tolerant emptiness check and an in-place move of one list element.
 */
package com.rentaren.xinwen.utils;

import java.util.Collection;
import java.util.List;

/**
 * 列表工具类
 */
public class ListUtils {

    /**
     * null 或没有元素时为空
     */
    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * 把 from 处的元素移到 to 处
     */
    public static <T> void relocationItem(List<T> list, int from, int to) {
        // to indexes the list after the removal: [a,b,c,d] with from 0 and to 2 becomes [b,c,a,d].
        list.add(to, list.remove(from));
    }
}
