package com.ixraren.protocols.utils;

import java.lang.reflect.Method;

public class ReflectUtil {

    /**
     * 调用静态方法，类或方法不存在、调用失败时返回null
     */
    public static Object invokeStaticMethod(String className, String methodName, Class[] parameterTypes, Object[] args) {
        try {
            Method method = Class.forName(className).getMethod(methodName, parameterTypes);
            return method.invoke(null, args);
        } catch (Exception e) {
            LogUtils.d("ReflectUtil", "invokeStaticMethod " + className + "." + methodName + " fail: " + e);
            return null;
        }
    }
}
