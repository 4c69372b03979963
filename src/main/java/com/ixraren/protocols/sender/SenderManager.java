package com.ixraren.protocols.sender;

import java.lang.reflect.Proxy;

/**
 * 各Sender接口的代理实例
 */
public class SenderManager {

    private static TvSportsSender tvSportsSender;

    public static synchronized TvSportsSender getTvSportsSender() {
        if (tvSportsSender == null) {
            tvSportsSender = (TvSportsSender) Proxy.newProxyInstance(TvSportsSender.class.getClassLoader(),
                    new Class[]{TvSportsSender.class}, new HttpSenderProxy());
        }
        return tvSportsSender;
    }
}
