package com.ixraren.protocols.databean;

/**
 * 新认证接口返回的data字段，config为配置的json串
 */
public class AuthBeanNew {

    public String channel;
    public String name;
    public String config;
}
