package com.ixraren.protocols.databean;

/**
 * SDK认证成功的数据
 */
public class AuthBean {

    public String channel;
    public String name;
    public ConfigBean configBean;
}
