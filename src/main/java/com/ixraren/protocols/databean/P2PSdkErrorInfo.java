/*
 * Serializable record of one P2P SDK error: its number, a time string, the buffer time that was
 * set and the SDK's own buffer time. It has plain getters and setters and a brace-delimited
 * toString, and VideoProps holds a list of these records.
 */
package com.ixraren.protocols.databean;

import java.io.Serializable;

public class P2PSdkErrorInfo implements Serializable{
    public int err_no;
    public String err_time;
    public int set_bt; /**set BUFFER_TIME 设置的缓冲时长*/
    public int p2psdk_bt;                  /**p2psdk BUFFER_TIME*/

    public int getErr_no() {
        return err_no;
    }

    public String getErr_time() {
        return err_time;
    }

    public int getP2psdk_bt() {
        return p2psdk_bt;
    }

    public int getSet_bt() {
        return set_bt;
    }

    public void setErr_no(int err_no) {
        this.err_no = err_no;
    }

    public void setErr_time(String err_time) {
        this.err_time = err_time;
    }

    public void setP2psdk_bt(int p2psdk_bt) {
        this.p2psdk_bt = p2psdk_bt;
    }

    public void setSet_bt(int set_bt) {
        this.set_bt = set_bt;
    }

    @Override
    public String toString() {
        return "{" +
                "err_no=" + err_no +
                ", err_time='" + err_time + '\'' +
                ", set_bt=" + set_bt +
                ", p2psdk_bt=" + p2psdk_bt +
                '}';
    }
}
