package com.ralredor.loader;

import java.lang.reflect.Method;

/**
 * Calls a method by name on a loaded plugin class.
 */
public class ReflectionHelper {

    /**
     * Invokes the public or declared method of clazz named name whose parameters accept args
     * (primitive parameters take their boxed values, and null fits any object parameter).
     * receiver is null for static methods. Throws NoSuchMethodException when none fits, and
     * passes on whatever the call throws.
     */
    public static Object invokeMethod(Object receiver, Class clazz, String name, Object... args) throws Exception {
        Method method = findMethod(clazz, name, args);
        if (method == null) {
            throw new NoSuchMethodException(clazz.getName() + "." + name);
        }
        method.setAccessible(true);
        return method.invoke(receiver, args);
    }

    private static Method findMethod(Class clazz, String name, Object[] args) {
        for (Class c = clazz; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                    return method;
                }
            }
        }
        return null;
    }

    private static boolean accepts(Class[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class type = types[i];
            Object arg = args[i];
            if (arg == null) {
                if (type.isPrimitive()) {
                    return false;
                }
            } else if (!box(type).isInstance(arg)) {
                return false;
            }
        }
        return true;
    }

    private static Class box(Class type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }
}
