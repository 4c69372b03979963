/*
 * Serializable error value; toString prints it as "error:code|subCode,msg:msg".
 */
package com.ixraren.protocols.error;

import java.io.Serializable;

public class Error implements Serializable {

    public int code;
    public String subCode;
    public String msg;

    @Override
    public String toString() {
        return "error:" + code + "|" + subCode + ",msg:" + msg;
    }
}
