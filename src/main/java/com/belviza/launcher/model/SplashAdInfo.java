/*
 * Bean for a splash ad with an int material type, an int show time and a list of material URLs;
 * getMaterialUrlList returns the stored list itself, so changes by callers affect this object.
 */
package com.belviza.launcher.model;

import java.util.List;

public class SplashAdInfo {

	/**
	 * 素材类型
	 */
	private int materialType;

	public int getMaterialType() {
		return materialType;
	}

	public void setMaterialType(int materialType) {
		this.materialType = materialType;
	}

	/**
	 * 展示时长
	 */
	private int showTime;

	public int getShowTime() {
		return showTime;
	}

	public void setShowTime(int showTime) {
		this.showTime = showTime;
	}

	/**
	 * 素材 Url列表
	 */
	private List<String> materialUrlList;

	public List<String> getMaterialUrlList() {
		return materialUrlList;
	}

	public void setMaterialUrlList(List<String> materialUrlList) {
		this.materialUrlList = materialUrlList;
	}
}
