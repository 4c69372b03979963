/*
 * Serializable bean of six strings: towIcon with towIconText, a title, an annotation and the ok
 * and cancel button texts, each with a plain getter and setter. Every field has Gson's @Expose, so
 * a Gson built with excludeFieldsWithoutExposeAnnotation still maps all six. The fixed
 * serialVersionUID of 1 lets Java serialization accept stored forms while the class stays
 * compatible.
 */
package com.belviza.launcher.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CopyrightInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    private String towIcon;
    @Expose
    private String towIconText;
    @Expose
    private String title;
    @Expose
    private String annotation;
    @Expose
    private String btnokText;
    @Expose
    private String btncancelText;

    public String getAnnotation() {
        return annotation;
    }

    public String getBtncancelText() {
        return btncancelText;
    }

    public String getBtnokText() {
        return btnokText;
    }

    public String getTitle() {
        return title;
    }

    public String getTowIcon() {
        return towIcon;
    }

    public String getTowIconText() {
        return towIconText;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public void setBtncancelText(String btncancelText) {
        this.btncancelText = btncancelText;
    }

    public void setBtnokText(String btnokText) {
        this.btnokText = btnokText;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTowIcon(String towIcon) {
        this.towIcon = towIcon;
    }

    public void setTowIconText(String towIconText) {
        this.towIconText = towIconText;
    }

}
