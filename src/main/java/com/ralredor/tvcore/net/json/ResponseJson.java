package com.ralredor.tvcore.net.json;

import java.util.List;

/**
 * 接口返回值外层：{"errcode":0,"actions":[{"version":"...","data":...}]}
 */
public class ResponseJson {
    private int errcode;
    private List<ActionJson> actions;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public List<ActionJson> getActions() {
        return actions;
    }

    public void setActions(List<ActionJson> actions) {
        this.actions = actions;
    }
}
