package com.ralredor.login;

/**
 * 资源引用类
 */
public final class R {
    public static final class string {
        public static final int app_name = 0x7f0b003c;
    }
}
