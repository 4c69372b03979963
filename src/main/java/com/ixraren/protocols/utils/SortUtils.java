package com.ixraren.protocols.utils;

import java.util.Collections;
import java.util.List;

public class SortUtils {

    /**
     * 升序排列并返回同一个列表
     */
    public static List<Integer> sort(List<Integer> list) {
        Collections.sort(list);
        return list;
    }
}
