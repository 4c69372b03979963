/*
 * Mutable holder for a bound device: a display name, an int type and two string identifiers.
 */
package com.ralredor.tvcore.voice.entity;

public class BindDeviceInfo {
    public String name;
    public static final int TYPE_MOBILE = 1;
    public static final int TYPE_BAIDU = 2;
    public static final int TYPE_MORE = 0;

    /**
     * Not checked against the TYPE_ constants, so any int can be stored; a freshly built object
     * has type 0, which equals TYPE_MORE.
     */
    public int type;
    public String rUuid;
    public String rAppid;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getrAppid() {
        return rAppid;
    }

    public String getrUuid() {
        return rUuid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setrAppid(String rAppid) {
        this.rAppid = rAppid;
    }

    public void setrUuid(String rUuid) {
        this.rUuid = rUuid;
    }
}
