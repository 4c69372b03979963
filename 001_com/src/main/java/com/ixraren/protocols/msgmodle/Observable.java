package com.ixraren.protocols.msgmodle;

import com.ixraren.protocols.Msg;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 消息的发送方，把每条消息交给所有接收者
 */
public class Observable {

    private final CopyOnWriteArrayList<IObserver<Msg>> observers = new CopyOnWriteArrayList<>();

    public void addObserver(IObserver<Msg> observer) {
        observers.addIfAbsent(observer);
    }

    public void notifyObservers(Msg msg) {
        for (IObserver<Msg> observer : observers) {
            observer.update(this, msg);
        }
    }
}
