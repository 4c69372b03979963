package com.ixraren.protocols.msgmodle;

/**
 * 消息的接收者
 */
public interface IObserver<T> {

    void update(Observable o, T msg);
}
