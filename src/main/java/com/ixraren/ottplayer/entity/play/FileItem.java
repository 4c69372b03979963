/*
 * Serializable description of one entry in a File's itemList: bitrate, ft, rid, width, height,
 * vip, watch, format, token, drm and fps. Every setter only assigns except setWatch, which parses
 * text into the int watch field.
 */
package com.ixraren.ottplayer.entity.play;

import android.text.TextUtils;

import java.io.Serializable;

public class FileItem implements Serializable {
	public static final long serialVersionUID = 1L;
	/**
	 * bitrate and fps are held as strings, so a caller that compares them numerically has to parse
	 * them first.
	 */
	public String bitrate ;
	public int ft ;
	public String rid ;
	public int width ;
	public int height ;
	public int vip ;
	public int watch ;
	public String format;
	public String token;
	public String drm;
	public String fps;

	public FileItem() {
	}

    /**
     * Leaves token, drm and fps null; callers set them afterwards when they need them.
     */
    public FileItem(String bitrate, int ft, String rid, int width, int height, int vip, int watch, String format) {
		this.bitrate = bitrate;
		this.ft = ft;
		this.rid = rid;
		this.width = width;
		this.height = height;
		this.vip = vip;
		this.watch = watch;
		this.format = format;
	}

	public String getBitrate() {
		return bitrate;
	}

    public String getDrm() {
        return drm;
    }

    public String getFormat() {
        return format;
    }

    public String getFps() {
        return fps;
    }

    public int getFt() {
		return ft;
	}

	public int getHeight() {
		return height;
	}

	public String getRid() {
		return rid;
	}

    public String getToken() {
        return token;
    }

    public int getVip() {
		return vip;
	}

	public int getWatch() {
		return watch;
	}

	public int getWidth() {
		return width;
	}

	public void setBitrate(String bitrate) {
		this.bitrate = bitrate;
	}

    public void setDrm(String drm) {
        this.drm = drm;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setFps(String fps) {
        this.fps = fps;
    }

    public void setFt(int ft) {
		this.ft = ft;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

    public void setToken(String token) {
        this.token = token;
    }

    public void setVip(int vip) {
		this.vip = vip;
	}

	/**
	 * Takes a String although getWatch returns an int. A null or empty string gives 1; otherwise
	 * Integer.valueOf parses it, so "0" gives 0. Text such as "abc" throws NumberFormatException
	 * and leaves watch unchanged.
	 */
	public void setWatch(String w) {
		if(TextUtils.isEmpty(w)) {
            this.watch = 1;
        } else {
            this.watch = Integer.valueOf(w);
        }
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public String toString() {
		// Includes token and drm but not fps.
		StringBuilder builder = new StringBuilder("FileItem [bitrate=").append(bitrate)
				.append(", ft=").append(ft)
				.append(", rid=").append(rid)
				.append(", width=").append(width)
				.append(", height=").append(height)
				.append(", vip=").append(vip)
				.append(", watch=").append(watch)
				.append(", format=").append(format)
				.append(", token=").append(token)
				.append(", drm=").append(drm)
				.append("]");
		return builder.toString();
	}

	
}
