package com.ixraren.protocols.msgmodle;

/**
 * 消息的发送方
 */
public class Observable {
}
