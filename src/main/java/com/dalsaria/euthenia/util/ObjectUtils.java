package com.dalsaria.euthenia.util;

/**
 * @desc: 对象工具类
 */
public final class ObjectUtils {
    private ObjectUtils() {
    }

    /**
     * 判断对象是否相同（此处判断较为简单）
     *
     * @param obj1 对象1
     * @param obj2 对象2
     * @return true:相同, false:不同
     */
    public static boolean equal(Object obj1, Object obj2) {
        return (obj1 == obj2) || (obj1 != null && obj1.equals(obj2));
    }
}
