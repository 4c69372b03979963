package com.ixraren.ottplayer.entity.play;

import java.io.Serializable;

/**
 * 节目内嵌角标(innerLogo节点)
 */
public class InnerLogoObj implements Serializable {

    public static final long serialVersionUID = 1L;

    public String align;
    public double innerLogo_ax;
    public double innerLogo_ay;
    public double innerLogo_awidth;
    public double innerLogo_aheight;
}
