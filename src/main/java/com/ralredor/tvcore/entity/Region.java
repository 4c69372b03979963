package com.ralredor.tvcore.entity;

/**
 * A region (province level). code is the area code channels carry in getArea.
 */
public class Region {
    private String code;
    private String areaShort;

    public Region(String code, String areaShort) {
        this.code = code;
        this.areaShort = areaShort;
    }

    public String getCode() {
        return code;
    }

    public String getAreaShort() {
        return areaShort;
    }
}
