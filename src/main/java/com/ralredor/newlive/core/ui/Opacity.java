/*
 * Maps opacity percentages in steps of five to alpha values from 0 to 255. Each value is percent ×
 * 255 / 100 rounded to nearest: for example, 90 gives 229.5, which is stored as 230.
 */
package com.ralredor.newlive.core.ui;

/**
 * 透明度
 */

public enum Opacity {
    OPACITY_100(255),
    OPACITY_95(242),
    OPACITY_90(230),
    OPACITY_85(217),
    OPACITY_80(204),
    OPACITY_75(191),
    OPACITY_70(179),
    OPACITY_65(166),
    OPACITY_60(153),
    OPACITY_55(140),
    OPACITY_50(128),
    OPACITY_45(115),
    OPACITY_40(102),
    OPACITY_35(89),
    OPACITY_30(77),
    OPACITY_25(64),
    OPACITY_20(51),
    OPACITY_15(38),
    OPACITY_10(26),
    OPACITY_5(13),
    OPACITY_0(0),

    ;
    private int value;

    Opacity(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
